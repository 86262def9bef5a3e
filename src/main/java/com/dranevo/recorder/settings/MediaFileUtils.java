/*
 * Turns MediaStore video rows and raw numbers into display-ready RecordFileModel fields.
 * loadVideoFiles walks the external video table, newest-modified first. For each row it formats
 * the date, size and duration through the three format helpers, and it runs a second query per
 * video for the thumbnail path. updateMediaRecord writes a renamed path and title back to
 * MediaStore, but only for records whose id is numeric.
 */
package com.dranevo.recorder.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dranevo.recorder.bean.RecordFileModel;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class MediaFileUtils {
    /**
     * 格式化日期
     *
     * @param timestamp 毫秒级别 1539879189000
     * @return xxxx-xx-xx xx:xx:xx
     */
    public static String formatDateTime(long timestamp) {
        // A new formatter is built on each call, because SimpleDateFormat is not thread-safe. It
        // uses the default time zone and locale, so one timestamp renders differently on devices
        // set to different zones.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(new Date(timestamp));
    }


    /**
     * 格式化时间 13:14:15
     *
     * @param duration 毫秒级别的时间 44432
     * @return xx:xx:xx
     */
    public static String formatDuration(long duration) {
        // A duration is not a point in time, so the zone offset is subtracted to cancel the
        // shift the formatter adds: 44432 ms gives "00:00:44". HH only runs to 23, so this fits
        // durations under a day. The offset is the one in force at that 1970 instant, not today's
        // raw offset, which would give "01:00:44" in London and "23:30:44" in Singapore.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        return formatter.format(duration - TimeZone.getDefault().getOffset(duration));
    }


    /**
     *
     * 格式化文件大小(1024*1024byte)
     *
     * @param fileLength
     * @return
     */
    public static String formatFileSize(long fileLength) {
        // The pattern always prints two decimals and would print zero as ".00", so zero has its
        // own branch. For example 1 gives "1.00B", 1536 gives "1.50KB" and 5242880 gives "5.00MB".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileLength==0) {
            fileSizeString = "0B";
        } else if (fileLength < 1024) {
            fileSizeString = df.format((double) fileLength) + "B";
        } else if (fileLength < 1048576) {
            fileSizeString = df.format((double) fileLength / 1024) + "KB";
        } else if (fileLength < 1073741824) {
            fileSizeString = df.format((double) fileLength / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileLength / 1073741824) + "GB";
        }
        return fileSizeString;
    }


    /**
     * 扫描媒体库中所有视频文件的信息
     *
     * @param context 上下文
     */
    public static List<RecordFileModel> loadVideoFiles(Context context) {
        ContentResolver localContentResolver = context.getContentResolver();
        List<RecordFileModel> models = new ArrayList<>();

        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] videoColumns = new String[]{
                MediaStore.Video.Media._ID,                 //视频ID
                MediaStore.Video.Media.DATA,                //文件地址
                MediaStore.Video.Media.DATE_ADDED,          //创建日期
                MediaStore.Video.Media.DATE_MODIFIED,       //修改日期
                MediaStore.Video.Media.DISPLAY_NAME,        //带后缀名的文件标题
                MediaStore.Video.Media.TITLE,               //文件标题
                MediaStore.Video.Media.SIZE,                //文件大小
                MediaStore.Video.Media.DURATION,            //播放时长
                MediaStore.Video.Media.MIME_TYPE            //video/mp4
        };

        // The null selection returns every video on the external volume, and the sort order puts
        // the newest DATE_MODIFIED first.
        Cursor cursor = localContentResolver.query(
                uri, videoColumns,
                null,
                null,
                MediaStore.Video.Media.DATE_MODIFIED + " desc");

        // When the resolver returns no cursor, the method returns an empty list instead of
        // throwing.
        if (null == cursor) return models;
        try {
            // moveToFirst is false when there are zero rows, so an empty table skips the loop.
            if (cursor.moveToFirst()) {
                do {
                    RecordFileModel model = new RecordFileModel();
                    //在数据库 MediaStore.Video.Media 中的 _ID
                    model.setId(cursor.getString(cursor.getColumnIndex(videoColumns[0])));
                    //文件路径
                    model.setFilePath(cursor.getString(cursor.getColumnIndex(videoColumns[1])));
                    //修改日期
                    long date = cursor.getLong(cursor.getColumnIndex(videoColumns[3]));
                    // DATE_MODIFIED is stored in seconds, so it is scaled to milliseconds for
                    // formatDateTime; for example 60 becomes 60000.
                    model.setSaveTime(formatDateTime(date * 1000));
                    //文件标题
                    model.setTitle(cursor.getString(cursor.getColumnIndex(videoColumns[5])));
                    //文件大小
                    long size = cursor.getLong(cursor.getColumnIndex(videoColumns[6]));
                    model.setFileSize(formatFileSize(size));
                    //时长
                    long duration = cursor.getLong(cursor.getColumnIndex(videoColumns[7]));
                    // DURATION is already in milliseconds, so it is passed unscaled; for example
                    // 125000 gives "00:02:05".
                    model.setDurationText(formatDuration(duration));
                    //缩略图在SD卡中的路径
                    model.setThumbnailPath(queryThumbnailPath(localContentResolver, model.getId()));

                    model.setCollect(false);
                    Log.d("Lumo-DbUtils", model.toString());

                    models.add(model);
                } while (cursor.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even if a column read or a thumbnail lookup
            // throws.
            cursor.close();
        }
        return models;
    }

    /**
     * 查询指定视频的缩略图
     *
     * @param contentResolver
     * @return
     */
    private static String queryThumbnailPath(ContentResolver contentResolver, String videoId) {
        // Returns DATA from the first thumbnail row whose VIDEO_ID equals videoId. It returns the
        // empty path if no row matches or the query throws, and exceptions are printed and
        // swallowed. loadVideoFiles calls it once per video row.
        String path = "";
        Cursor cursor = null;
        try {
            String[] thumbColumns = new String[]{
                    MediaStore.Video.Thumbnails.DATA,       //缩略图文件地址
                    MediaStore.Video.Thumbnails.VIDEO_ID    //在数据库 MediaStore.Video.Media 中的 _ID
            };
            // videoId is placed into the selection unquoted, so it must be the numeric MediaStore
            // _ID that loadVideoFiles reads.
            cursor = contentResolver.query(
                    MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    thumbColumns,
                    thumbColumns[1] + "=" + videoId,
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(thumbColumns[0]));
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            // The cursor may already exist when a later read throws, so it is closed here either
            // way.
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }


    /**
     * 更新媒体库中已存储的视频路径和标题
     *
     * @param contentResolver
     * @param record
     */
    public static void updateMediaRecord(ContentResolver contentResolver, @NonNull RecordFileModel record) {
        // Ids read by loadVideoFiles are MediaStore digit strings, so they pass this check. Ids
        // made by RecordFileUtils.buildRecord are random UUID strings with letters and dashes, so
        // for them no MediaStore row is changed.
        Pattern pattern = Pattern.compile("[0-9]*"); //判断字符串是否为数字
        if (pattern.matcher(record.getId()).matches()){
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, record.getFilePath());
            values.put(MediaStore.Video.Media.TITLE, record.getTitle());
            // The selection matches on _ID alone, so only the row with that id gets the new DATA
            // and TITLE.
            contentResolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    values,
                    MediaStore.Video.Media._ID + "=" + record.getId(), null);
        }
    }
}
