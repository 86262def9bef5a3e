/*
 * Base for the confirmation dialogs. It inflates a shared frame with a title, a text, a close icon
 * and two buttons, and lets a subclass add its own layout into the middle container. It then calls
 * the subclass to fill in the texts. Every click on those three controls ends in dismiss, and the
 * two buttons also run overridable hooks. The setters write straight into bound views, so they
 * only work from setupContent onward.
 */
package com.dranevo.recorder.dialog;

import android.os.Bundle;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dranevo.recorder.R;

public abstract class BaseDlg extends DialogFragment
{
    @BindView(R.id.container)
    FrameLayout mContainer;
    @BindView(R.id.tv_content)
    TextView mContentView;
    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.tv_left)
    TextView mLeftBtn;
    @BindView(R.id.tv_right)
    TextView mRightBtn;
    @BindView(R.id.title)
    TextView mTitleView;


    protected void setContentSpanned(Spanned content)
    {
        mContentView.setText(content);
    }
    protected void setContentText(String content)
    {
        mContentView.setText(content);
    }
    protected void setContentVisibility(int content)
    {
        mContentView.setVisibility(content);
    }

    protected void setLeftButtonText(String leftButtonText)
    {
        mLeftBtn.setText(leftButtonText);
    }
    protected void setRightButtonText(String rightButtonText)
    {
        mRightBtn.setText(rightButtonText);
    }

    /**
     * The left button dismisses before its hook runs. The right button runs its hook first and
     * then reaches the dismiss below. The close icon only dismisses.
     */
    @OnClick({R.id.tv_left, R.id.tv_right, R.id.iv_close})
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_left:
                dismiss();
                onLeftClick();
                break;
            case R.id.tv_right:
                onRightClick();
                break;
        }
        dismiss();
    }
    protected void onLeftClick() {}
    protected void onRightClick() {}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MeetingDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = inflater.inflate(R.layout.dialog_base, container, false);
        ButterKnife.bind(this, contentView);

        // A subclass returns -1 to show only the shared text view. Any other value is inflated and
        // added to the container.
        int layoutResID = getLayoutResId();
        if (layoutResID != -1) {
            View layoutContentView = inflater.inflate(layoutResID, container, false);
            mContainer.addView(layoutContentView);
        }

        // The subclass receives the container rather than its own inflated layout, so its
        // findViewById calls search inside the added layout.
        setupContent(mContainer);
        applyDialogLayout();

        return contentView;
    }

    private void applyDialogLayout() {
        Window window = getDialog().getWindow();
        DisplayMetrics dm = getResources().getDisplayMetrics();

        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // The width is the screen width minus 32dp on each side. For example, a 1080px screen at
        // density 3 gives 1080 - 2*96 = 888px.
        lp.width = dm.widthPixels - (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 32, dm) * 2);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    protected abstract int getLayoutResId();
    protected abstract void setupContent(View contentView);

    protected void setTitleText(String title)
    {
        mTitleView.setText(title);
    }

}
