/*
 * Lets the user walk the external storage tree one directory at a time and pick a video or music
 * file, handing its absolute path back to the caller as the activity result. start() passes the
 * mode in the "type" extra, and initViews reads it, builds the list and starts loader 1 on the
 * storage root. PathCursorLoader builds a cursor for currentDir, and onLoadFinished swaps it into
 * the adapter. A tap goes through onFileChosen: a directory becomes the new currentDir and the
 * loader restarts, while a file is checked against the mode and returned through returnPath.
 */
package com.dranevo.recorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.dranevo.recorder.R;
import com.dranevo.recorder.adapter.FileCursorAdapter;
import com.dranevo.recorder.base.BaseActivity;
import com.dranevo.recorder.utils.FileListCursor;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.PathCursorLoader;

import java.io.File;
import java.io.IOException;

public class FileExplorerActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    private FileCursorAdapter adapter;
    private LoaderManager loaderManager;
    private ListView listView;
    private TextView tvTitle;
    private TextView btnBack;

    /**
     * 0 selects video mode and 1 selects music mode; any other value leaves the title unset and
     * makes taps on files do nothing.
     */
    private int fileType = 0;
    /**
     * Read by onCreateLoader, so it must be updated before every restartLoader call.
     */
    private String currentDir;

    /**
     * The caller gets the chosen file in onActivityResult under this requestCode, in the "path"
     * extra.
     */
    public static void start(Activity activity, int fileType, int requestCode) {
        Intent intent = new Intent(activity, FileExplorerActivity.class);
        intent.putExtra("type", fileType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The only place a result is set; leaving through the back button finishes with Android's
     * default cancelled result.
     */
    private void returnPath(String currentPath) {
        Intent intent = new Intent();
        intent.putExtra("path", currentPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_file_explorer;
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra falls back to 0, so the screen opens in video mode.
            fileType = intent.getIntExtra("type", 0);
        }

        btnBack = findViewById(R.id.btn_back);
        tvTitle = findViewById(R.id.tv_title);
        btnBack.setOnClickListener(this);

        switch (fileType) {
            case 0: tvTitle.setText("请选择导入的视频"); break;
            case 1: tvTitle.setText("请选择导入的音乐"); break;
            default: break;
        }

        listView = findViewById(R.id.list_files);
        adapter = new FileCursorAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are refused while a listing is loading, so a position cannot act on a
                // cursor that is about to be replaced.
                if (loaderManager.hasRunningLoaders()) {
                    Toast.makeText(FileExplorerActivity.this, "请稍后重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                String path = adapter.getPathAt(position);
                if (!TextUtils.isEmpty(path)) {
                    onFileChosen(new File(path));
                }
            }
        });

        // Set before initLoader because onCreateLoader reads it when the loader is first created.
        currentDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        loaderManager = getSupportLoaderManager();
        // initLoader reuses an existing loader with id 1 when there is one, so the listing
        // survives recreation; onFileChosen uses restartLoader to force a fresh one.
        loaderManager.initLoader(1, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        if (TextUtils.isEmpty(currentDir)) {
            return null;
        }
        return new PathCursorLoader(this, currentDir);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        swapCursorData(loader, data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    public void onFileChosen(File target) {
        try {
            // Canonicalising resolves ".." and links, so /storage/emulated/0/Music/.. is stored in
            // currentDir as /storage/emulated/0.
            File file = target.getAbsoluteFile().getCanonicalFile();
            // An empty canonical path is treated as the filesystem root.
            if (TextUtils.isEmpty(file.toString())) {
                file = new File("/");
            }
            if (file.isDirectory()) {
                currentDir = file.toString();
                // Restarting id 1 discards the old loader and makes onCreateLoader build a
                // PathCursorLoader for the new currentDir.
                loaderManager.restartLoader(1, null, this);
            } else if (file.exists()) {
                switch (fileType) {
                    case 0:
                        // The check uses only the file name, so the contents are never inspected.
                        if (!FileListCursor.isVideoFile(file.getName())) {
                            Toast.makeText(this, "请选择视频文件", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        returnPath(file.getAbsolutePath());
                        break;
                    case 1:
                        if (!FileListCursor.isMusicFile(file.getName())) {
                            Toast.makeText(this, "请选择音乐", Toast.LENGTH_SHORT).show();
                        } else {
                            long duration = MediaUtils2.getMediaDuration(file.getAbsolutePath());
                            // Music must be longer than 2000 as returned by getMediaDuration: 2000
                            // is rejected and 2001 is accepted.
                            if (duration <= 2000) {
                                Toast.makeText(this, "音乐时长过短", Toast.LENGTH_SHORT).show();
                            } else {
                                returnPath(file.getAbsolutePath());
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            // A failed canonicalisation only logs the error; the view stays in the current
            // directory.
            e.printStackTrace();
        }
    }

    public void swapCursorData(@NonNull Loader loader, Cursor cursor) {
        adapter.swapCursor(cursor);
        // Forces the list to redraw against the new cursor.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}
