/*
 * Confirms deleting a number of media files, with an optional checkbox whose state is passed to
 * the listener when delete is pressed. The count and the checkbox visibility are kept in the
 * fragment arguments, so they survive recreation.
 */
package com.dranevo.recorder.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.dranevo.recorder.R;

public class DeleteDlg extends BaseDlg
{
    private DeleteListener listener;
    private AppCompatCheckBox checkBox;
    public static DeleteDlg newInstance(int count, boolean showCheckbox)
    {
        DeleteDlg fragment = new DeleteDlg();

        Bundle bundle = new Bundle();
        bundle.putInt("count", count);
        bundle.putBoolean("showCheck", showCheckbox);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.dialog_delete;
    }

    @Override
    protected void setupContent(View contentView)
    {
        setTitleText(getString(R.string.delete));
        setContentText(String.format(getResources().getString(R.string.media_file_delete), getArguments().getInt("count")));
        setLeftButtonText(getString(R.string.cancel));
        setRightButtonText(getString(R.string.delete));

        // Found inside the container that BaseDlg passes in, which holds the added dialog_delete
        // layout.
        checkBox = contentView.findViewById(R.id.checkbox_move_to_trash);
        if (getArguments().getBoolean("showCheck")) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLeftClick()
    {
        dismiss();
    }

    @Override
    protected void onRightClick()
    {
        dismiss();
        // isChecked is read even when the checkbox was set to GONE, so the listener always gets a
        // value.
        if (listener != null)
            listener.delete(checkBox.isChecked());
    }

    public void setListener(DeleteListener listener)
    {
        this.listener = listener;
    }

    public interface DeleteListener
    {
        void delete(boolean checked);
    }

}
