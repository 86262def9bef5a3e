package com.dranevo.recorder.settings;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * Test stand-in for the device's MediaStore (authority "media"): the video, video-thumbnail and image
 * tables as SQLite tables with the legacy columns the app reads, answering selections and sort orders
 * as the device's provider does. (Robolectric's own media provider deletes only by item URI.)
 */
public class DeviceMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    /** Puts a fresh, empty store in place of the device's media provider. */
    public static DeviceMediaStore install() {
        return Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, date_added INTEGER,"
                + " date_modified INTEGER, _display_name TEXT, title TEXT, _size INTEGER, duration INTEGER, mime_type TEXT)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, video_id INTEGER)");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        String path = uri.getPath();
        if (path.contains("/video/media")) return "video";
        if (path.contains("/video/thumbnails")) return "thumbnails";
        if (path.contains("/images/media")) return "images";
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
