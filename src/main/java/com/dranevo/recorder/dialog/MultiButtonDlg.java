/*
 * Shows a centered dialog from dialog_multi_button with an optional title, a message that may
 * carry spans and links, four text buttons and an optional extra content layout. The setters only
 * store values in fields, and onCreate, which runs once when the dialog is first created, copies
 * them into the views, so everything must be set before the first show(). Each button stays hidden
 * unless it has non-empty text, and its listener is attached only when one was given. The window
 * is sized to the screen width minus a margin and becomes an overlay window when the overlay
 * permission check passes.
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

public class MultiButtonDlg extends Dialog {

    /**
     * Buttons map to layout ids as button1 to btn_button1, button2 to dlg_top_btn, button3 to
     * btn_confirm and button4 to btn_cancel.
     */
    protected TextView button4;
    protected TextView button3;
    protected TextView button2;
    protected TextView button1;
    protected FrameLayout contentContainer;
    private String titleText = null, // 标题
            button1Text = null,
            button2Text = null,
            button3Text = null,
            button4Text = null;
    /**
     * Kept as CharSequence so spans such as links survive into the TextView, where
     * LinkMovementMethod makes them tappable.
     */
    private CharSequence messageText = null; // 内容
    private TextView titleView, messageView;
    /**
     * -1 marks no extra content, which hides the container.
     */
    private int contentLayoutRes = -1;

    private boolean applyTopMargin = true;
    private boolean useOverlayWindow = true;

    private View.OnClickListener
            button1Listener = null,
            button2Listener = null,
            button3Listener = null,
            button4Listener = null;

    public MultiButtonDlg(Context context) {
        super(context, R.style.Activity_Theme_DialogDimMore);
    }

    /**
     * Null or empty text leaves button1 hidden even when a listener is given.
     */
    public void setButton1(String text, View.OnClickListener listener) {
        this.button1Text = text;
        button1Listener = listener;
    }

    public void setMessage(CharSequence message) {
        this.messageText = message;
    }

    public void setTitleText(String title) {
        this.titleText = title;
    }

    public void setButton2(String text, View.OnClickListener listener) {
        this.button2Text = text;
        button2Listener = listener;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_multi_button);
        // A transparent window background leaves only what the layout draws itself visible around
        // the content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        if (!applyTopMargin) {
            LinearLayout top = findViewById(com.dranevo.recorder.R.id.top);
            // Throws ClassCastException unless top's parent is a RelativeLayout.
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
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setText(messageText);
        }

        button1 = findViewById(R.id.btn_button1);
        if (!TextUtils.isEmpty(button1Text)) {
            button1.setVisibility(View.VISIBLE);
            button1.setText(button1Text);
        } else {
            button1.setVisibility(View.GONE);
        }
        if (button1Listener != null) {
            button1.setOnClickListener(button1Listener);
        }

        button2 = findViewById(R.id.dlg_top_btn);
        if (!TextUtils.isEmpty(button2Text)) {
            button2.setVisibility(View.VISIBLE);
            button2.setText(button2Text);
        } else {
            button2.setVisibility(View.GONE);
        }
        if (button2Listener != null) {
            button2.setOnClickListener(button2Listener);
        }

        button3 = findViewById(R.id.btn_confirm);
        if (!TextUtils.isEmpty(button3Text)) {
            button3.setVisibility(View.VISIBLE);
            button3.setText(button3Text);
        } else {
            button3.setVisibility(View.GONE);
        }
        if (button3Listener != null) {
            button3.setOnClickListener(button3Listener);
        }

        button4 = findViewById(R.id.btn_cancel);
        if (!TextUtils.isEmpty(button4Text)) {
            button4.setVisibility(View.VISIBLE);
            button4.setText(button4Text);
        } else {
            button4.setVisibility(View.GONE);
        }
        if (button4Listener != null) {
            button4.setOnClickListener(button4Listener);
        }

        contentContainer = findViewById(R.id.content);
        if (contentLayoutRes == -1) {
            contentContainer.setVisibility(View.GONE);
        } else {
            // With a null root the inflated view's own root layout_ attributes are ignored and the
            // container's defaults apply; unlike MessageDlg, there is no hook after inflation.
            View view = LayoutInflater.from(getContext()).inflate(contentLayoutRes, null);
            contentContainer.addView(view);
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // For example, a 1080 px screen minus dp2px(64.0F) = 192 gives an 888 px window.
        lp.width = ScreenUtils.screenWidth - ScreenUtils.dp2px(64.0F);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // From Android O apps must use TYPE_APPLICATION_OVERLAY for windows over other apps, and
        // earlier versions use TYPE_SYSTEM_ALERT; without the permission the window keeps its
        // default type.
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
     * Skips super, so it only stores text for the custom title view and has an effect only before
     * onCreate.
     */
    @Override public void setTitle(int resId) {
        this.titleText = getContext().getString(resId);
    }
}
