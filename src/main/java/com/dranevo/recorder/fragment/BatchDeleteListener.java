/*
 * Bridges the batch delete dialog to background work: once the user confirms, it shows a toast and
 * posts a DeleteTask to the fragment's worker, passing along whether files are removed from
 * storage.
 */
package com.dranevo.recorder.fragment;

import com.dranevo.recorder.R;
import com.dranevo.recorder.dialog.DeleteDlg;
import com.dranevo.recorder.utils.MediaUtils2;

class BatchDeleteListener implements DeleteDlg.DeleteListener {
    final LocalVideoFragment fragment;

    BatchDeleteListener(LocalVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void delete(boolean deleteFromStorage) {
        MediaUtils2.showToastOnMain(fragment.getString(R.string.file_deleting));
        fragment.postWorker(new DeleteTask(this, deleteFromStorage));
    }
}
