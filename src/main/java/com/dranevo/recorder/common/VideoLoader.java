/*
 * Queries the device media store for MP4 videos longer than 3000 ms, newest first, and turns each
 * new row into a RecordFileModel passed to a callback. loadVideos registers loader id 102 with the
 * activity's LoaderManager, and the loader is a CursorLoader subclass that sets its URI, selection
 * and sort order itself. When the cursor arrives, buildVideoList skips rows whose file is absent
 * or already known to RecordFileUtils, and fills a model for each remaining row. When the cursor
 * left duration or size at zero, it opens the file with MediaPlayer to get them. releaseLoader
 * destroys that same id 102, so both methods must keep using one id.
 */
package com.dranevo.recorder.common;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dranevo.recorder.bean.RecordFileModel;
import com.dranevo.recorder.settings.MediaFileUtils;
import com.dranevo.recorder.settings.RecordFileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class VideoLoader {

    /**
     * Receives the whole result of one load at once; the list is never null but may be empty.
     */
    public interface LoadCallback {
        void onVideosLoaded(List<RecordFileModel> videos);
    }

    /**
     * A null callback returns before any loader is registered, so nothing is queried. Calling
     * again while loader 102 exists reuses that loader rather than starting a second query.
     */
    public static void loadVideos(Activity activity, LoadCallback callback) {
        if (callback == null)
            return;

        activity.getLoaderManager().initLoader(102, null,
                new LoaderManager.LoaderCallbacks<Cursor>() {
                    @Override
                    public Loader<Cursor> onCreateLoader(int id,
                                                         Bundle args) {
                        return new VideoCursorLoader(activity);
                    }

                    @Override
                    public void onLoadFinished(Loader<Cursor> loader,
                                               Cursor data) {
                        // onLoadFinished runs on the main thread under LoaderManager, so the whole
                        // list build below, including any MediaPlayer probing, runs there too.
                        buildVideoList(loader, data);
                    }

                    @Override
                    public void onLoaderReset(Loader<Cursor> loader) {
                    }


                    public void buildVideoList(Loader<Cursor> loader, Cursor data) {
                        // A null cursor still produces a callback, with an empty list, so callers
                        // always get an answer.
                        if (data == null) {
                            callback.onVideosLoaded(new ArrayList<RecordFileModel>());
                            return;
                        }

                        List<RecordFileModel> list = new ArrayList<>();
                        RecordFileModel model = null;
                        while (data.moveToNext()) {
                            // The DATA and MIME_TYPE constants come from the shared media columns,
                            // so the Images name resolves to the same column in the video table.
                            String videoFilePath = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                            // Rows whose path is empty or whose file has been deleted from disk
                            // are dropped.
                            if (TextUtils.isEmpty(videoFilePath)
                                    || !new File(videoFilePath).exists())
                                continue;
                            // Paths already stored by RecordFileUtils are skipped, so a row that
                            // is known already does not produce a second model.
                            if (RecordFileUtils.existsByPath(videoFilePath))
                                continue;

                            model = new RecordFileModel();
                            model.setId(UUID.randomUUID().toString());
                            long currentTime = System.currentTimeMillis();
                            model.setSaveTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentTime));
                            model.setDuration(currentTime);
                            model.setTitle(data.getString(data.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE)));
                            // subtract the time zone offset so the value formats as HH:mm:ss
                            long creatTime = data.getLong(data.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)) - TimeZone.getDefault().getRawOffset();
                            // Example: a 65000 ms duration in a zone with a raw offset of 28800000
                            // becomes 65000 - 28800000. Formatting in that same zone adds the
                            // offset back, giving 00:01:05. This holds for durations under 24
                            // hours.
                            model.setRecordTime(new SimpleDateFormat("HH:mm:ss").format(creatTime));
                            model.setFilePath(videoFilePath);
                            model.setUploaded(false);
                            model.setSelectedFlag(false);
                            model.setStarred(false);
                            model.setFileSize(MediaFileUtils.formatFileSize(data.getLong(data.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE))));
                            model.setCreateTimeValue(creatTime);
                            model.setSampleRate(data.getInt(data.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.WIDTH)));
                            model.setBitrate(data.getInt(data.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.HEIGHT)));
                            model.setSynced(false);

                            // When any of the three values is zero, the file is prepared
                            // synchronously with MediaPlayer, and its decoded duration, width and
                            // height replace the cursor values. The record time is then rebuilt
                            // with formatDuration instead of the offset trick above. On
                            // IOException the cursor values stay, and the finally block frees the
                            // player either way.
                            if (model.getSampleRateValue() == 0 || model.getBitrate() == 0 || model.getCreateTime() == 0) {
                                MediaPlayer mediaPlayer = new MediaPlayer();
                                try {
                                    mediaPlayer.setDataSource(model.getFilePath());
                                    mediaPlayer.prepare();
                                    model.setCreateTimeValue(mediaPlayer.getDuration());
                                    model.setSampleRate(mediaPlayer.getVideoWidth());
                                    model.setBitrate(mediaPlayer.getVideoHeight());
                                    model.setRecordTime(MediaFileUtils.formatDuration(mediaPlayer.getDuration()));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    mediaPlayer.release();
                                }
                            }
                            // True only when the height field exceeds the width field. For example
                            // 1080x1920 gives true, while 1920x1080 or a square frame gives false.
                            model.setEncrypted(model.getBitrate() > model.getSampleRateValue());
                            list.add(model);
                        }
                        callback.onVideosLoaded(list);
                    }
                });
    }


    /**
     * Destroys the loader that loadVideos registered. A later loadVideos call then creates a fresh
     * loader and runs the query again.
     */
    public static void releaseLoader(Activity activity) {
        activity.getLoaderManager().destroyLoader(102);
    }


    /**
     * No projection is set, so the query returns every column. This is needed because
     * buildVideoList looks columns up with getColumnIndexOrThrow.
     */
    private static class VideoCursorLoader extends CursorLoader {

        public VideoCursorLoader(Context context) {
            super(context);

            setUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            setSortOrder(MediaStore.Video.Media.DATE_ADDED + " DESC");
            // The two placeholders bind in order: the MIME type must equal "video/mp4" and the
            // duration must be over 3000 ms.
            setSelection(MediaStore.Images.Media.MIME_TYPE + "=?"
                    + " and duration>? ");
            setSelectionArgs(new String[]{
                    "video/mp4",
                    "3000"});
        }
    }
}
