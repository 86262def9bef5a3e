/*
 * Deletes a recorded file off the main thread and then removes matching rows from the media store.
 * Before that, it can also delete a separate temporary file. Only the application context is kept,
 * and it is used for the content resolver.
 */
package com.dranevo.recorder.record;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dranevo.recorder.utils.StorageUtils;

import java.io.File;

public class FileDeleteTask extends AsyncTask<Void, Void, Void> {

    private boolean deleteTemp;
    private String tempPath;
    private String filePath;
    private Context appContext;

    public FileDeleteTask(Context context, String filePath) {
        this(context, filePath, null, false);
    }

    public FileDeleteTask(Context context, String filePath, String tempPath, boolean deleteTemp) {
        this.filePath = filePath;
        this.appContext = context.getApplicationContext();
        this.tempPath = tempPath;
        this.deleteTemp = deleteTemp;
    }

    /**
     * The temp file is handled first and does not depend on filePath, so it is deleted even when
     * filePath is empty or missing. Those two cases then return before the media store is touched.
     */
    protected Void removeFiles(Void... args) {
        if (deleteTemp && !TextUtils.isEmpty(tempPath)) {
            File tempFile = new File(tempPath);
            if (tempFile.exists())
                tempFile.delete();
        }
        if (TextUtils.isEmpty(filePath))
            return null;

        File file = new File(filePath);
        if (!file.exists())
            return null;

        StorageUtils.deleteFile(file);

        try {
            // The LIKE pattern matches the path itself and any longer path that begins with it.
            // For example, "/a/b.mp4" also matches "/a/b.mp4.tmp". Any exception from the resolver
            // is swallowed.
            appContext.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + " like ?", new String[]{filePath + "%"});
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return removeFiles(params);
    }
}
