/*
 * Holds the SQLite database that stores the clip list as one process-wide instance, and creates
 * its single table when the database is first opened. Each row holds a clip's name, size,
 * duration, type, width, height, thumbnail text, path and saved time, and the integer columns
 * default to 0 when an insert leaves them out.
 */
package com.dranevo.recorder.db.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class ClipsDbHelper extends SQLiteOpenHelper
{


    //视频文件列表
    public static final String TABLE_NAME = "works_list";
    //表格内各列的字段
    public static final String _ID = BaseColumns._ID;
    //视频文件名称
    public static final String NAME = "name";
    //视频文件大小
    public static final String SIZE = "size";
    //视频文件时长
    public static final String DURATION = "duration";
    //视频文件类型
    public static final String TYPE = "type";
    //保存视频的时间
    public static final String SAVED_TIME = "saved_time";
    //视频的缩率图
    public static final String THUMBNAIL = "thumbnail";
    //视频文件路径
    public static final String PATH = "path";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";



    private static volatile ClipsDbHelper INSTANCE = null;
    private static String dbName = "Clips.db";

    private ClipsDbHelper(Context context)
    {
        super(context, dbName, null, 2);
        Context applicationContext = context.getApplicationContext();
    }

    //单例模式
    public static ClipsDbHelper getInstance(Context context)
    {
        // The outer check skips the lock once an instance exists. The inner check stops two
        // threads that both saw null from each building a helper. The volatile field makes the
        // finished object visible to other threads. Only the first caller's context is used.
        if (INSTANCE == null){
            synchronized (ClipsDbHelper.class){
                if (INSTANCE == null){
                    INSTANCE = new ClipsDbHelper(context);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // _ID is an AUTOINCREMENT key, so row ids keep increasing and are not reused after
        // deletes. The provider builds its single-row URIs from these ids.
        String sql = "CREATE TABLE " + TABLE_NAME + " ("
                + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + NAME + " TEXT,"
                + SIZE + " INTEGER DEFAULT 0,"
                + DURATION + " INTEGER DEFAULT 0,"
                + TYPE + " INTEGER DEFAULT 0,"
                + WIDTH + " INTEGER DEFAULT 0,"
                + HEIGHT + " INTEGER DEFAULT 0,"
                + THUMBNAIL + " TEXT,"
                + PATH + " TEXT,"
                + SAVED_TIME + " INTEGER DEFAULT 0"
                + ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

}
