/*
 * Runs on the main thread after DeleteTask and hands its storage choice to the fragment's
 * onFilesDeleted.
 */
package com.dranevo.recorder.fragment;

class RefreshTask implements Runnable {
    final DeleteTask deleteTask;

    RefreshTask(DeleteTask deleteTask) {
        this.deleteTask = deleteTask;
    }

    @Override
    public void run() {
        deleteTask.listener.fragment.onFilesDeleted(deleteTask.deleteFromStorage);
    }
}
