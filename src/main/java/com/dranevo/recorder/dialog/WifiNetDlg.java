/*
 * Configures BaseDlg as a prompt asking whether to continue on mobile data without Wi-Fi, with
 * cancel and confirm buttons and a checkbox taken from dlg_use_data_net.
 */
package com.dranevo.recorder.dialog;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.dranevo.recorder.R;

public class WifiNetDlg extends BaseDlg {

    private AppCompatCheckBox dontRemindCheck;

    @Override
    protected int getLayoutResId() {
        return R.layout.dlg_use_data_net;
    }

    @Override
    protected void setupContent(View parent) {
        setTitleText("提示");
        setContentText("当前未连接WIFI，确定使用流量？");
        setLeftButtonText("取消");
        setRightButtonText("确定");

        // findViewById returns null if the layout lacks ui_dlg_checkbox, and the next line would
        // then throw.
        dontRemindCheck = parent.findViewById(R.id.ui_dlg_checkbox);
        dontRemindCheck.setVisibility(View.VISIBLE);
        dontRemindCheck.setText("不再提示");

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
