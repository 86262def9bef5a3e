/*
 * A dialog for sharing the app, offering three share targets chosen by package name, a general
 * share option and a close control. onCreateView binds the clicks, fills in the heading and sizes
 * the window. onClick compares the clicked view's id with its cases. Each case that needs an
 * installed package shows a toast and returns without dismissing when that package is missing.
 * Every other path ends in dismiss.
 */
package com.dranevo.recorder.dialog;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dranevo.recorder.R;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.NetworkUtils;

public class ShareAppDlg extends DialogFragment {
    private void setupAppName(View rootView) {
        TextView appName = rootView.findViewById(R.id.app_name);
        // The heading is the how_to_share_fmt string with the app's name put into its placeholder.
        appName.setText(getString(R.string.how_to_share_fmt, getString(com.dranevo.recorder.R.string.app_name)));
    }

    private void applyWindowStyle() {
        Window window = getDialog().getWindow();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // The same sizing as the other dialogs: screen width minus 32 dp on each side, with the
        // height fitted to the content.
        params.width = metrics.widthPixels - (int) (2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, metrics));
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @OnClick({R.id.share_wechat, R.id.share_qq, R.id.share_weibo, R.id.share_more, R.id.clode_dialog})
    public void onClick(View view) {
        // Matching is on the clicked view's id; an id that fits no case falls to default and is
        // still dismissed below.
        switch (view.getId()) {
            case R.id.dlg_share_wechat: {
                // Shares only when the package is installed. Otherwise the toast names the missing
                // app, and the early return keeps the dialog open so another option can be chosen.
                if (NetworkUtils.isAppInstalled(getContext(), "com.tencent.mm")) {
                    MediaUtils2.shareApp(getContext(), "com.tencent.mm");
                } else {
                    MediaUtils2.showToastOnMain(getString(R.string.not_install_tip, "微信"));
                    return;
                }
                break;
            }
            case R.id.share_qq: {
                if (NetworkUtils.isAppInstalled(getContext(), "com.tencent.mobileqq")) {
                    MediaUtils2.shareApp(getContext(), "com.tencent.mobileqq");
                } else {
                    MediaUtils2.showToastOnMain(getString(R.string.not_install_tip, "QQ"));
                    return;
                }
                break;
            }
            case R.id.share_weibo: {
                if (NetworkUtils.isAppInstalled(getContext(), "com.sina.weibo")) {
                    MediaUtils2.shareApp(getContext(), "com.sina.weibo");
                } else {
                    MediaUtils2.showToastOnMain(getString(R.string.not_install_tip, "微博"));
                    return;
                }
                break;
            }
            case R.id.dlg_share_more: {
                MediaUtils2.shareApp(getContext(), "");
                break;
            }
            case R.id.clode_dialog:
                dismiss();
                break;
            default:
                break;
        }
        // Reached after a share, after close, or after an unmatched id, so each of those paths
        // closes the dialog.
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the RoundDialog theme without a title bar, set before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.RoundDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_share_app, container, false);
        ButterKnife.bind(this, contentView);
        setupAppName(contentView);
        applyWindowStyle();
        return contentView;
    }
}
