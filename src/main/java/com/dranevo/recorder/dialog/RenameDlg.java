/*
 * Edit dialog prefilled with the current name. Save trims the input and checks its length (1 to
 * 14) and its characters, then dismisses and passes the new name to the listener. Cancel only
 * notifies the listener. The keyboard is shown during setup and hidden in dismiss.
 */
package com.dranevo.recorder.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dranevo.recorder.R;
import com.dranevo.recorder.utils.NetworkUtils;

public class RenameDlg extends BaseDlg {
    private EditText nameInput;
    private RenameListener listener;

    public interface RenameListener {
        void onConfirm(String newName);
        void cancel();
    }

    /**
     * The previous name is stored under "input" and read back in setupContent; null leaves the
     * field empty.
     */
    public static RenameDlg newInstance(String prevName) {
        RenameDlg dlg = new RenameDlg();
        Bundle args = new Bundle();
        args.putString("input", prevName);
        dlg.setArguments(args);
        return dlg;
    }

    private boolean isValidName(String str) {
        return str.matches("[\u4e00-\u9fa5\\w]+");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dlg_edit_input_layout;
    }

    @Override
    protected void setupContent(View contentView) {
        setTitleText(getString(R.string.video_rename));
        setContentVisibility(View.GONE);
        setLeftButtonText(getString(R.string.cancel));
        setRightButtonText(getString(R.string.save));
        nameInput = contentView.findViewById(R.id.name_input);
        String prevName = getArguments().getString("input");
        nameInput.setText(prevName);
        // Puts the cursor at the end of the prefilled text so typing extends the name.
        nameInput.setSelection(nameInput.getText().length());
        NetworkUtils.showKeyboard(nameInput);
    }

    @Override
    protected void onLeftClick() {
        // The listener may be null, in which case cancelling notifies no one.
        if (listener != null) {
            listener.cancel();
        }
    }

    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
        super.dismiss();
    }

    @Override
    protected void onRightClick() {
        String input = nameInput.getText().toString().trim();
        // An empty name and an over-long one get the same toast. Trimming first means surrounding
        // spaces don't count, so 14 characters pass and 15 fail.
        if (TextUtils.isEmpty(input) || input.length() > 14) {
            Toast.makeText(getContext(), getResources().getString(R.string.video_name_is_too_long), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isValidName(input)) {
            String tip = "注意文件名不能包含特殊字符！";
            Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
            return;
        }
        // Dismisses and hides the keyboard before handing the name to the listener.
        dismiss();
        if (listener != null) {
            listener.onConfirm(input);
        }
    }

    public void setListener(RenameListener listener) {
        this.listener = listener;
    }
}
