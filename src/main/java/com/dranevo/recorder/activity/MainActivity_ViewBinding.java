/*
 * Connects MainActivity's annotated fields and tab click handler to views in the given layout, and
 * clears them again on unbind. The constructor looks up each required view by id and casts it to
 * the field's type. For the four tab buttons it also installs a debouncing listener that forwards
 * to MainActivity.onClick, and it keeps those four views in fields so unbind can remove the
 * listeners. unbind may run only once after construction.
 */
package com.dranevo.recorder.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranevo.recorder.R;
import com.dranevo.recorder.view.CustomViewPager;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    /**
     * Kept only so that unbind can remove the click listeners set here.
     */
    private View viewVideo;
    private View viewHome;
    private View viewVideoEdit;
    private View viewMy;

    @UiThread
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        // Throws if the layout has no view with this id; the message names the field and method
        // that need it.
        View rbVideo = Utils.findRequiredView(source, R.id.rb_video, "field 'rbVideo' and method 'onClick'");
        target.rbVideo = Utils.castView(rbVideo, R.id.rb_video, "field 'rbVideo'", RadioButton.class);
        viewVideo = rbVideo;
        // Debounced, so a second click arriving in the same frame is dropped before it reaches
        // onClick.
        rbVideo.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View rbHome = Utils.findRequiredView(source, R.id.rb_home, "field 'rbHome' and method 'onClick'");
        target.rbHome = Utils.castView(rbHome, R.id.rb_home, "field 'rbHome'", RadioButton.class);
        viewHome = rbHome;
        rbHome.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        View rbVideoEdit = Utils.findRequiredView(source, R.id.rb_video_edit, "field 'rbVideoEdit' and method 'onClick'");
        target.rbVideoEdit = Utils.castView(rbVideoEdit, R.id.rb_video_edit, "field 'rbVideoEdit'", RadioButton.class);
        viewVideoEdit = rbVideoEdit;
        rbVideoEdit.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        View rbMy = Utils.findRequiredView(source, R.id.rb_my, "field 'rbMy' and method 'onClick'");
        target.rbMy = Utils.castView(rbMy, R.id.rb_my, "field 'rbMy'", RadioButton.class);
        viewMy = rbMy;
        rbMy.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });


        // The remaining views need no listener, so they are only looked up and cast.
        target.rgBottom = Utils.findRequiredViewAsType(source, R.id.rg_bottom, "field 'rgBottom'", RadioGroup.class);
        target.rlContent = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
        target.rlMain = Utils.findRequiredViewAsType(source, R.id.rl_main, "field 'rlMain'", RelativeLayout.class);
        target.vpViewPager = Utils.findRequiredViewAsType(source, R.id.vp_viewpager, "field 'vpViewPager'", CustomViewPager.class);


    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity activity = this.target;
        // A second unbind throws, because the first one cleared target.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            activity.rbVideo = null;
            activity.rbHome = null;
            activity.rbVideoEdit = null;
            activity.rbMy = null;
            activity.rgBottom = null;
            activity.rlContent = null;
            activity.rlMain = null;
            activity.vpViewPager = null;

            // Removing the listeners stops these views from holding the activity through the
            // forwarding callbacks.
            this.viewVideo.setOnClickListener(null);
            this.viewVideo = null;
            this.viewHome.setOnClickListener(null);
            this.viewHome = null;

            this.viewVideoEdit.setOnClickListener(null);
            this.viewVideoEdit = null;
            this.viewMy.setOnClickListener(null);
            this.viewMy = null;

        }
    }
}
