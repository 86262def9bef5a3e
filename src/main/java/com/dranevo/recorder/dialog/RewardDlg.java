/*
 * Shows a reward offer dialog whose top button, when ads are enabled, closes the dialog and plays
 * a rewarded ad, while a close icon just dismisses it. The constructor needs an Activity, which is
 * then used for preferences, ad loading and animations. onCreate fills the title and message,
 * wires both clicks to onClick and prepares an AdLoader only when isAdEnabled() holds. show() runs
 * the superclass first so that onCreate has bound the views, then shows or hides the top button
 * and starts the gift icon's shake under the same ad check.
 */
package com.dranevo.recorder.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import com.dranevo.recorder.R;
import com.dranevo.recorder.ad.AdLoader;
import com.dranevo.recorder.settings.SettingsPrefs;
import com.dranevo.recorder.common.FloatPermissionHelper;
import com.dranevo.recorder.utils.AppConfig;

public class RewardDlg extends Dialog implements View.OnClickListener {

    private TextView titleView, messageView;
    private String title = null;
    private CharSequence message = null;
    private Activity activity;
    private RelativeLayout confirmBtn;
    private ImageView giftIcon, closeBtn;

    private AdLoader adLoader;

    public RewardDlg(Context context) {
        super(context, R.style.Activity_Theme_DialogDimMore);
        // The cast means any context that is not an Activity throws ClassCastException here.
        this.activity = (Activity) context;
    }

    private boolean isAdEnabled() {
        // A stored value of "0" is what enables ads; any other value disables them.
        return SettingsPrefs.getShowAd(activity).equals("0");
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_top_btn:
                dismiss();
                MobclickAgent.onEvent(getContext(), "Export_Video_Success_Reward");
                // Passing null as the listener means the outcome of the ad is not reported back to
                // this dialog.
                adLoader.showRewardAd(AppConfig.adSlotIdH, AppConfig.adSlotIdI, null);
                break;
            // close button
            case 2131296572:
                dismiss();
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reward);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        titleView = findViewById(R.id.vip_dlg_title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        messageView = (TextView) findViewById(R.id.message);
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setText(message);
        }

        confirmBtn = findViewById(R.id.dlg_top_btn);
        confirmBtn.setOnClickListener(this);

        giftIcon = findViewById(R.id.dlg_top_btn_go);

        closeBtn = findViewById(2131296572);
        closeBtn.setOnClickListener(this);

        if (isAdEnabled()) {
            adLoader = new AdLoader(activity);
            adLoader.prepare();
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // 300 dp converted by the display density: at density 3.0 this is 900 px, truncated by the
        // int cast.
        lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, activity.getResources().getDisplayMetrics());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The overlay type is set only when the permission check passes; TYPE_APPLICATION_OVERLAY
        // is the type apps must use from Android O.
        if (FloatPermissionHelper.hasOverlayPermission(getContext())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
        }

        getWindow().setAttributes(lp);

    }

    @Override public void setTitle(int resId) {
        this.title = getContext().getString(resId);
    }

    /**
     * Runs on every show, so the button visibility follows the current preference each time and
     * the animation restarts.
     */
    @Override public void show() {
        super.show();
        if (isAdEnabled()) {
            confirmBtn.setVisibility(View.VISIBLE);
            Animation titleAnim = AnimationUtils.loadAnimation(activity, R.anim.skewed_shaking);
            giftIcon.startAnimation(titleAnim);
        } else {
            confirmBtn.setVisibility(View.GONE);
        }
    }

}
