/*
 * Asks the user to confirm deleting a recording. The message passed to newInstance becomes the
 * body, and the right button dismisses the dialog and then calls the listener.
 */
package com.dranevo.recorder.dialog;

import android.os.Bundle;
import android.view.View;

import com.dranevo.recorder.R;

public class DeleteAudioDlg extends BaseDlg
{
    private DeleteAudioListener listener;
    public static DeleteAudioDlg newInstance(String content)
    {
        DeleteAudioDlg fragment = new DeleteAudioDlg();

        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResId()
    {
        // -1 tells BaseDlg to add no extra layout, so only the shared text view shows the message.
        return -1;
    }

    @Override
    protected void setupContent(View contentView)
    {
        String content = getArguments().getString("content");
        setContentText(content);
        setTitleText("提示");
        setLeftButtonText(getString(R.string.cancel));
        setRightButtonText("删除");
    }

    protected void delete()
    {
        dismiss();
        if (listener != null)
            listener.delete();
    }

    /**
     * No extra action is needed here, because BaseDlg already dismisses the dialog around this
     * hook.
     */
    @Override
    protected void onLeftClick()
    {

    }

    @Override
    protected void onRightClick()
    {
        delete();
    }

    public void setListener(DeleteAudioListener listener)
    {
        this.listener = listener;
    }

    public interface DeleteAudioListener
    {
        void delete();
    }

}
