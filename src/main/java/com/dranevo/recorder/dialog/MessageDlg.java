/*
 * Builds a centered dialog from the shared dialog_base layout with an optional title, a message,
 * up to two buttons with listeners and an optional extra content layout; the setters only store
 * values, and onCreate turns that state into views. onCreate reads the fields once, when the
 * dialog is first created (normally by the first show()), so every setter must be called before
 * that, and later calls change the fields but not the views. Null or empty text hides the matching
 * view. Nothing in this class dismisses the dialog on a tap. Subclasses reach the extra content
 * through onContentInflated.
 */
package com.dranevo.recorder.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.common.FloatPermissionHelper;
import com.dranevo.recorder.utils.ScreenUtils;

public class MessageDlg extends Dialog {

    protected TextView negativeButton;
    protected TextView positiveButton;
    protected FrameLayout contentContainer;
    private String titleText = null, // 标题
            messageText = null; // 内容
    private TextView titleView, messageView;
    /**
     * -1 means no extra content, and onCreate then hides the content container instead of
     * inflating anything.
     */
    private int contentLayoutRes = -1;

    /**
     * When false, onCreate zeroes every margin of the layout's top view.
     */
    private boolean applyTopMargin = true;
    /**
     * When true and FloatPermissionHelper.hasOverlayPermission returns true, onCreate gives the
     * window an overlay type.
     */
    private boolean useOverlayWindow = true;

    private String positiveText = null, // 确定按钮
            negativeText = null; // 取消按钮
    private View.OnClickListener positiveListener = null, negativeListener = null;

    public MessageDlg(Context context) {
        super(context, R.style.Activity_Theme_DialogDimMore);
    }

    public void setContentLayout(int contentLayoutRes) {
        this.contentLayoutRes = contentLayoutRes;
    }

    public void setMessageRes(int resId) {
        this.messageText = getContext().getString(resId);
    }

    public void setMessage(String message) {
        this.messageText = message;
    }

    public void setPositiveButtonRes(int text, View.OnClickListener listener) {
        this.positiveText = getContext().getString(text);
        positiveListener = listener;
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        this.positiveText = text;
        positiveListener = listener;
    }

    public void setNegativeButtonRes(int text, View.OnClickListener listener) {
        negativeText = getContext().getString(text);
        negativeListener = listener;
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_base);
        // dialog_base also holds BaseDlg's buttons and close icon, which this dialog doesn't wire.
        findViewById(R.id.tv_left).setVisibility(View.GONE);
        findViewById(R.id.tv_right).setVisibility(View.GONE);
        findViewById(R.id.iv_close).setVisibility(View.GONE);

        if (!applyTopMargin) {
            LinearLayout top = findViewById(com.dranevo.recorder.R.id.top);
            // The cast assumes top sits directly in a RelativeLayout; any other parent type makes
            // it throw ClassCastException.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) top.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            top.setLayoutParams(lp);
        }

        titleView = findViewById(R.id.vip_dlg_title);
        if (TextUtils.isEmpty(titleText)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(titleText);
        }

        messageView = (TextView) findViewById(R.id.message);
        if (TextUtils.isEmpty(messageText)) {
            messageView.setVisibility(View.GONE);
        } else {
            // LinkMovementMethod lets links in the message receive taps; it is set only when there
            // is text to show.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setText(messageText);
        }

        // Positive
        positiveButton = (TextView) findViewById(R.id.btn_confirm);
        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveText);
        } else {
            positiveButton.setVisibility(View.GONE);
        }
        if (positiveListener != null) {
            positiveButton.setOnClickListener(positiveListener);
        }

        //negative
        negativeButton = findViewById(R.id.btn_cancel);
        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeText);
        } else {
            negativeButton.setVisibility(View.GONE);
        }
        if (negativeListener != null) {
            negativeButton.setOnClickListener(negativeListener);
        }

        contentContainer = findViewById(R.id.content);
        if (contentLayoutRes == -1) {
            contentContainer.setVisibility(View.GONE);
        } else {
            // Inflating with a null root drops the layout root's own layout_ attributes, so the
            // container's default layout params apply to it.
            View view = LayoutInflater.from(getContext()).inflate(contentLayoutRes, null);
            contentContainer.addView(view);
            // Runs after the view is attached to the container but before the window attributes
            // below are applied.
            onContentInflated(view);
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // Leaves 64 dp of total horizontal margin: with screenWidth 1080 and dp2px(64.0F)
        // returning 192, the window is 888 px wide.
        lp.width = ScreenUtils.screenWidth - ScreenUtils.dp2px(64.0F);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Overlay types let the dialog appear above other apps; from Android O apps must use
        // TYPE_APPLICATION_OVERLAY, and TYPE_SYSTEM_ALERT is used on older versions, while without
        // the permission the default window type is kept.
        if (useOverlayWindow && FloatPermissionHelper.hasOverlayPermission(getContext())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
        }
        getWindow().setAttributes(lp);
    }

    /**
     * Empty hook for subclasses, called with the inflated content root only when a content layout
     * was set.
     */
    public void onContentInflated(View contentView) {
        // Override
    }

    /**
     * Does not call super, so the platform window title stays unset; the text only reaches the
     * custom title view if it is set before onCreate.
     */
    @Override
    public void setTitle(int resId) {
        this.titleText = getContext().getString(resId);
    }
}
