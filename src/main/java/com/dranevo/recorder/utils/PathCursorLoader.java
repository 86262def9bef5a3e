package com.dranevo.recorder.utils;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

import java.io.File;

/**
 * Loads one directory's listing as a FileListCursor, off the main thread. The listing is kept and
 * handed out again on the next start; FileListCursor holds no resources, so nothing is closed.
 */
public class PathCursorLoader extends AsyncTaskLoader<Cursor> {
    private final String path;
    private Cursor cursor;

    public PathCursorLoader(Context context, String path) {
        super(context);
        this.path = path;
    }

    @Override
    public Cursor loadInBackground() {
        File dir = new File(path);
        return new FileListCursor(dir, dir.listFiles());
    }

    @Override
    public void deliverResult(Cursor data) {
        cursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        cursor = null;
    }
}
