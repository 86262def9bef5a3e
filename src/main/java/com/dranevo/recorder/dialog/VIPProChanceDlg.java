/*
 * A DialogFragment offering a rewarded video. Its arguments supply adType, videoCodeId and title;
 * onCreate builds and prepares an AdLoader, and onCreateView binds the views, fills the title,
 * styles the window and starts the button icon's shake. A tap on the top button, or a close when
 * adType is the chaoqing name, dismisses the dialog, notifies the DismissListener and requests the
 * ad. When the ad reports back, requestReward records an unlock in SettingsPrefs according to
 * adType.
 */
package com.dranevo.recorder.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dranevo.recorder.R;
import com.dranevo.recorder.ad.AdLoadListener;
import com.dranevo.recorder.ad.AdLoader;
import com.dranevo.recorder.settings.SettingsPrefs;
import com.dranevo.recorder.bean.AdType;

public class VIPProChanceDlg extends DialogFragment {

    private AdLoader adLoader;
    @BindView(R.id.vip_dlg_title) TextView dlgTitle;
    @BindView(R.id.dlg_top_btn) RelativeLayout dlgTopBtn;
    @BindView(R.id.dlg_top_btn_content) TextView dlgTopBtnContent;
    @BindView(R.id.dlg_top_btn_go) ImageView dlg_top_btn_go;
    private Activity activity;
    /**
     * Optional; called right after dismiss() on either click, before any ad is requested.
     */
    private DismissListener dismissListener;
    private String adType;
    private String videoCodeId;

    public void setDialogDismissListener(DismissListener l) {
        this.dismissListener = l;
    }

    /**
     * onClick dismisses before this runs, so the callback writes through the activity field
     * captured in onCreateView rather than through getActivity(), which returns null once the
     * fragment is detached. The callback ignores its arguments and stores an unlock for any
     * result; an adType that matches none of the four names stores nothing.
     */
    private void requestReward() {
        adLoader.showRewardAd(videoCodeId, null, new AdLoadListener() {
            @Override
            public void onResult(boolean replyOrComplete, int codeId, String multipleId) {
                Log.d("VIPProChanceDlg", "===>>> onRewardVerify adType = " + adType);

                if (AdType.firstLogin.getName().equals(adType)) {
                    SettingsPrefs.setFirstLogin(activity, true);
                } else if (AdType.chaoqing.getName().equals(adType)) {
                    SettingsPrefs.setChaoqingUnlockTime(activity);
                } else if (AdType.export.getName().equals(adType)) {
                    SettingsPrefs.setExportUnlockTime(activity);
                } else if (AdType.toGif.getName().equals(adType)) {
                    SettingsPrefs.setToGifLock(activity, true);
                }

            }
        });

    }

    private void applyWindowStyle() {
        // getDialog() is non-null here because DialogFragment creates its dialog before
        // onCreateView runs.
        Window window = getDialog().getWindow();
        // Zero decor padding keeps the decor from narrowing the 300 dp content; at density 2.75
        // the width is 825 px.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Must run after ButterKnife.bind because it writes to bound views; a null or empty title
     * hides the title view, and the button label is always set to the same fixed string.
     */
    public void setTitleAndContent(String title, String content) {

        dlgTopBtnContent.setText("\u89c2\u770b\u7cbe\u5f69\u89c6\u9891\u6253\u8d4f");

        if (!TextUtils.isEmpty(title)) {
            dlgTitle.setText(title);
        } else {
            dlgTitle.setVisibility(View.GONE);
        }
    }

    @OnClick({ R.id.dlg_top_btn, R.id.dlg_close }) public void onClick(View view) {
        dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }

        switch (view.getId()) {
            case R.id.dlg_top_btn:
                requestReward();
                break;
            case R.id.dlg_close:

                // Closing counts as accepting the offer only for the chaoqing type.
                if (AdType.chaoqing.getName().equals(adType)) {
                    requestReward();
                }
                break;
        }
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's title area.
        setStyle(STYLE_NO_TITLE, 2131820769);

        adLoader = new AdLoader(getActivity());
        adLoader.prepare();
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_recharge_speed, container, false);
        ButterKnife.bind(this, view);

        activity = getActivity();
        // getArguments() must be non-null or the next line throws NullPointerException; missing
        // keys read as null.
        Bundle bundle = getArguments();
        adType = bundle.getString("adType");
        videoCodeId = bundle.getString("videoCodeId");

        String title = bundle.getString("title");
        String content = bundle.getString("content");
        setTitleAndContent(title, content);

        applyWindowStyle();

        Animation titleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.skewed_shaking);
        dlg_top_btn_go.startAnimation(titleAnim);

        return view;
    }

    public interface DismissListener {
        void onDismiss();
    }

}
