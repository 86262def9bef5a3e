/*
 * Exposes the clip table through a content provider. A URI names either the whole table or one
 * row, by an id appended to the table path, and query, insert, update and delete each turn that
 * URI into a SQL call on the helper's database. onCreate opens the database and registers both URI
 * patterns on the shared static matcher, and the data methods depend on it having succeeded.
 * Changes that touch at least one row notify observers, and applyBatch runs a list of operations
 * inside one transaction.
 */
package com.dranevo.recorder.db.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

/*
视频文件列表的数据提供者
 */
public class ClipsProvider extends ContentProvider
{
    private ContentResolver mResolver;
    private Context mContext;
    private ClipsDbHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Static and shared by every instance. Its patterns are registered only in onCreate: code 1 is
     * the table path, and code 2 is the table path followed by a numeric id.
     */
    private static final UriMatcher uriMatcher;
    /**
     * SQLiteQueryBuilder rejects any projection column that is not a key in this map.
     */
    private static final HashMap<String, String> projectionMap;


    static
    {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Create and initialize projection map for all columns.  This is
        // simply an identity mapping.
        projectionMap = new HashMap<String, String>();
        projectionMap.put(ClipsDbHelper._ID, ClipsDbHelper._ID);
        projectionMap.put(ClipsDbHelper.NAME, ClipsDbHelper.NAME);
        projectionMap.put(ClipsDbHelper.SIZE, ClipsDbHelper.SIZE);
        projectionMap.put(ClipsDbHelper.DURATION, ClipsDbHelper.DURATION);
        projectionMap.put(ClipsDbHelper.TYPE, ClipsDbHelper.TYPE);
        projectionMap.put(ClipsDbHelper.SAVED_TIME, ClipsDbHelper.SAVED_TIME);
        projectionMap.put(ClipsDbHelper.THUMBNAIL, ClipsDbHelper.THUMBNAIL);
        projectionMap.put(ClipsDbHelper.PATH, ClipsDbHelper.PATH);
        projectionMap.put(ClipsDbHelper.WIDTH, ClipsDbHelper.WIDTH);
        projectionMap.put(ClipsDbHelper.HEIGHT, ClipsDbHelper.HEIGHT);

    }

    /**
     * The id has to come first because query puts the id condition into the WHERE clause ahead of
     * the caller's selection, so its placeholder is bound first. For example, id "5" with args
     * {"a","b"} gives {"5","a","b"}, and with null args it gives {"5"}.
     */
    private String[] prependArg(String[] selectionArgs, String id)
    {
        if (selectionArgs == null){
            return new String[]{id};
        }

        String[] newSelectionArgs = new String[selectionArgs.length + 1];

        newSelectionArgs[0] = id;
        System.arraycopy(selectionArgs, 0, newSelectionArgs, 1, selectionArgs.length);
        return newSelectionArgs;
    }

    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(
            @NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException
    {
        // The operations run by super.applyBatch call back into insert, update and delete on this
        // same mDb, so they all share this transaction. If any of them throws, endTransaction runs
        // without setTransactionSuccessful and the whole batch is rolled back.
        mDb.beginTransaction();
        try {
            ContentProviderResult[] retResult = super.applyBatch(operations);
            mDb.setTransactionSuccessful();
            return retResult;
        } finally {
            mDb.endTransaction();
        }
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs)
    {
        int count = 0;

        // A URI that matches neither pattern leaves count at 0 and deletes nothing, whereas insert
        // and query throw. For a single-row URI, the caller's selection and args are ignored.
        switch (uriMatcher.match(uri)){
            case 1:
                count = mDb.delete(ClipsDbHelper.TABLE_NAME, selection, selectionArgs);
                break;
            case 2:
                long rowId = ContentUris.parseId(uri);
                String idString = String.valueOf(rowId);
                String[] args = {idString};
                count = mDb.delete(ClipsDbHelper.TABLE_NAME, ClipsDbHelper._ID + "=?", args);
                break;
        }

        // Observers are told about the URI that was passed in, and only if at least one row was
        // removed.
        if (count > 0){
            mResolver.notifyChange(uri, null);
        }
        return count;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri)
    {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values)
    {
        Uri ret = null;
        switch (uriMatcher.match(uri)){
            case 1:
                long index = mDb.insert(ClipsDbHelper.TABLE_NAME, null, values);
                // SQLiteDatabase.insert returns -1 on failure, and the method then returns null
                // without notifying anyone.
                if (index < 0){
                    break;
                }
                if (index > 0) { //成功添加之后对订阅者进行回调
                    // Observers are told about the new row's own URI, for example the table URI
                    // with 7 appended.
                    ret = ContentUris.withAppendedId(uri, index);
                    mResolver.notifyChange(ret, null);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        return ret;
    }

    @Override
    public boolean onCreate()
    {
        // Any RuntimeException while opening the database or registering the patterns makes
        // onCreate return false.
        try{
            mContext = this.getContext();
            mResolver = mContext.getContentResolver();
            mDbHelper = ClipsDbHelper.getInstance(mContext);
            mDb = mDbHelper.getWritableDatabase();
            uriMatcher.addURI(ClipsAuthority.getAuthority(mContext), ClipsDbHelper.TABLE_NAME, 1);
            uriMatcher.addURI(ClipsAuthority.getAuthority(mContext), ClipsDbHelper.TABLE_NAME + "/#", 2);
        }catch (RuntimeException e){
            return false;
        }
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
            @Nullable String[] selectionArgs, @Nullable String sortOrder)
    {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)){
            case 1:
                qb.setTables(ClipsDbHelper.TABLE_NAME);
                qb.setProjectionMap(projectionMap);
                break;
            case 2:

                qb.setTables(ClipsDbHelper.TABLE_NAME);
                qb.setProjectionMap(projectionMap);
                // Segment 0 is the table name, so segment 1 is the id; for example, works_list/12
                // gives "12".
                selectionArgs = prependArg(selectionArgs, uri.getPathSegments().get(1));
                qb.appendWhere(ClipsDbHelper._ID + "=?");
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // Run the query
        Cursor c = qb.query(db, projection, selection, selectionArgs, null,
                null, sortOrder);

        return c;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
            @Nullable String[] selectionArgs)
    {
        int count = 0;
        // As in delete, an unmatched URI updates nothing and returns 0, and a single-row URI
        // ignores the caller's selection.
        switch (uriMatcher.match(uri)){
            case 1:
                count = mDb.update(ClipsDbHelper.TABLE_NAME, values, selection, selectionArgs);
                break;
            case 2:
                long rowId = ContentUris.parseId(uri);
                String idString = String.valueOf(rowId);
                String[] args = {idString};
                count = mDb.update(ClipsDbHelper.TABLE_NAME, values,
                        ClipsDbHelper._ID + "=?", args);
                break;
        }
        if (count > 0){
            mResolver.notifyChange(uri, null); //通知观察者数据已变化
        }
        return count;
    }
}
