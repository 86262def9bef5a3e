/*
 * Confirms leaving. It shows an optional message and an exit button that dismisses the dialog and
 * then tells the listener. The left button keeps BaseDlg's empty hook, so it only closes the
 * dialog.
 */
package com.dranevo.recorder.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dranevo.recorder.R;

public class ExitDlg extends BaseDlg
{
    private ExitListener listener;
    public static ExitDlg newInstance(String content)
    {
        ExitDlg fragment = new ExitDlg();

        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResId()
    {
        // -1 adds no layout of its own, so only the shared text view is used.
        return -1;
    }

    @Override
    protected void setupContent(View contentView)
    {

        String content = getArguments().getString("content");
        // Null or empty content sets an empty body.
        if (!TextUtils.isEmpty(content)) {
            setContentText(content);
        } else {
            setContentText("");
        }
        setTitleText(getString(R.string.exit));
        setLeftButtonText(getString(R.string.cancel));
        setRightButtonText(getString(R.string.exit));
    }

    @Override
    protected void onRightClick()
    {
        dismiss();
        if (listener != null)
            listener.onExitConfirmed();
    }

    public void setListener(ExitListener listener)
    {
        this.listener = listener;
    }

    public interface ExitListener
    {
        void onExitConfirmed();
    }

}
