/*
 * Wraps each screen in one shared toolbar layout. onCreate sets that layout first, and
 * setContentView recognises it by id, caches the toolbar, title, side icons, texts and container,
 * and empties the container. Any later setContentView with another layout is inflated into that
 * container instead of replacing the window. The toolbar is then hidden, createToolbar is offered
 * to subclasses, the system bars are styled with ImmersionBar and the toolbar becomes the support
 * action bar. The else branch relies on the fields set by that first call.
 */
package com.dranevo.recorder.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dranevo.recorder.R;
import com.gyf.barlibrary.ImmersionBar;

/**
 * 有标题栏的基类Activity
 *
 */
public class BaseToolBarActivity extends AppCompatActivity {
    public ImmersionBar immersionBar;
    protected TextView titleView;
    protected ImageView titleIcon;
    protected Toolbar toolbar;
    protected View toolbarDivider;
    protected FrameLayout container;
    protected ImageView leftIcon;
    protected TextView leftText;
    protected ImageView rightIcon;
    protected TextView rightText;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492892);
        immersionBar = ImmersionBar.with(this);
    }

    @Override
    protected void onDestroy() {
        if (immersionBar != null) {
            immersionBar.destroy();
        }
        super.onDestroy();
    }

    public void setToolbarHidden(boolean hidden) {
        // Toolbar and divider change together; GONE also frees their space in the layout.
        toolbar.setVisibility(hidden ? View.GONE : View.VISIBLE);
        toolbarDivider.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * A visible icon takes the place of the right text by hiding it, but hiding the icon does not
     * bring the text back.
     */
    public void setRightIcon(int resId, int visibility, View.OnClickListener listener) {
        rightIcon.setImageResource(resId);
        rightIcon.setOnClickListener(listener);
        rightIcon.setVisibility(visibility);
        if (visibility == View.VISIBLE && rightText.getVisibility() == View.VISIBLE) {
            rightText.setVisibility(View.GONE);
        }
    }

    public void setLeftTextRes(int resId, int visibility, int superColor, View.OnClickListener listener) {
        // Resolves resId to its string and hands everything else to setLeftText unchanged.
        setLeftText(getString(resId), visibility, superColor, listener);
    }

    /**
     * superColor is passed to getColorStateList, so it must be a color resource id, not a color
     * int; a visible text hides the left icon, mirroring setRightIcon.
     */
    public void setLeftText(String title, int visibility, int superColor, View.OnClickListener listener) {
        leftText.setVisibility(visibility);
        leftText.setText(title);
        leftText.setTextColor(getResources().getColorStateList(superColor));
        leftText.setOnClickListener(listener);
        if (visibility == View.VISIBLE && leftIcon.getVisibility() == View.VISIBLE) {
            leftIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only the exact layout set in onCreate takes this branch; every other method here relies
        // on the views it looks up.
        if (2131492892 == layoutResID) {
            super.setContentView(layoutResID);
            container = findViewById(R.id.container);
            toolbar = findViewById(2131297144);
            toolbarDivider = findViewById(2131297145);
            titleView = findViewById(2131297152);
            titleIcon = findViewById(2131297154);
            rightIcon = findViewById(2131296782);
            rightText = findViewById(2131296783);
            leftIcon = findViewById(2131296954);
            leftText = findViewById(2131296955);
            container.removeAllViews();
        } else {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with a null parent, so the root's own layout params are dropped and
            // MATCH_PARENT is given explicitly to fill the container.
            container.addView(inflater.inflate(layoutResID, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The toolbar starts hidden; a subclass that wants it shown must make it visible in
            // createToolbar, because the bar styling below checks visibility right after that
            // call.
            setToolbarHidden(true);
            createToolbar();
            // The two styling branches differ only in fitsSystemWindows, which is turned on when
            // the toolbar shows.
            if (toolbar.getVisibility() == View.VISIBLE) {
                immersionBar.barColor(2131099725);
                immersionBar.statusBarDarkFont(false);
                immersionBar.fitsSystemWindows(true);
                immersionBar.transparentStatusBar();
                immersionBar.navigationBarColor(2131099725);
                immersionBar.init();
            } else {
                immersionBar.barColor(2131099725);
                immersionBar.statusBarDarkFont(false);
                immersionBar.transparentStatusBar();
                immersionBar.navigationBarColor(2131099725);
                immersionBar.init();

            }
            // The toolbar becomes the support action bar even when hidden, and its own title
            // display is turned off so only titleView shows the title.
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
    }


    @Override
    public void setTitleColor(int colorInt) {
        titleView.setTextColor(colorInt);
    }

    public void setTitleText(String title) {
            // A null or empty title hides titleView; a non-empty one shows it and hides titleIcon,
            // so after this call the two are not both visible.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleIcon.setVisibility(View.GONE);
                titleView.setText(title);
            }

    }


    /**
     * Hook called from setContentView after the toolbar is hidden; this default does nothing, and
     * setContentView ignores the returned value.
     */
    public Toolbar createToolbar() {
        return null;
    }

}
