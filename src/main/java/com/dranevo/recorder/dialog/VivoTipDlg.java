/*
 * Fills BaseDlg's title, an HTML message with one red span, and cancel and settings buttons for a
 * prompt asking for floating-window permission.
 */
package com.dranevo.recorder.dialog;

import android.text.Html;
import android.view.View;

import com.dranevo.recorder.R;

public class VivoTipDlg extends BaseDlg {

    @Override
    protected void setupContent(View parent) {
        setTitleText("设置悬浮窗");
        setContentSpanned(Html.fromHtml("vivo机型下<font color='#ff0000'>回桌面悬浮窗会被系统隐藏</font>，需要给予悬浮窗权限才能正常在桌面显示"));
        setLeftButtonText(getString(R.string.ui_cancel));
        setRightButtonText("去设置");
    }

    @Override
    protected int getLayoutResId() {
        return -1;
    }
}
