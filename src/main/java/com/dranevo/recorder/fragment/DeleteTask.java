/*
 * Deletes each selected record on a worker thread, then posts a RefreshTask to the main thread so
 * the fragment can update its views.
 */
package com.dranevo.recorder.fragment;

import com.dranevo.recorder.bean.RecordFileModel;
import com.dranevo.recorder.settings.RecordFileUtils;

class DeleteTask implements Runnable {
    final BatchDeleteListener listener;
    final boolean deleteFromStorage;

    DeleteTask(BatchDeleteListener listener, boolean deleteFromStorage) {
        this.listener = listener;
        this.deleteFromStorage = deleteFromStorage;
    }

    @Override
    public void run() {
        // Iterate the collection using an index
        for (int i = listener.fragment.data.size() - 1; i >= 0; i--) {
            if (!(listener.fragment.data.get(i) instanceof RecordFileModel)) {
                continue;
            }
            RecordFileModel model = (RecordFileModel) listener.fragment.data.get(i);
            // The uploaded flag serves as the select-mode mark, so unselected records and
            // non-record entries stay in the list.
            if (model.isUploadedValue()) {
                RecordFileUtils.deleteRecord(listener.fragment.activity.getContentResolver(), model, deleteFromStorage);
                listener.fragment.data.remove(model);
            }
        }
        listener.fragment.postMain(new RefreshTask(this));
    }
}
