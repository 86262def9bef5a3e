/*
 * Tests the clips content provider only through the application's ContentResolver, the way any
 * client reaches it, against the works_list table URI. Every test starts from an empty table
 * because the database helper outlives each test's application. clip builds a row with a name, a
 * size and a path derived from the name, and names lists the name column for a selection, sorted
 * and joined by commas. The tests cover table and row URIs for insert, query, update and delete,
 * and whether applyBatch commits a batch as a whole.
 */
package com.dranevo.recorder.db.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Job: the clips content provider, reached as any client would, through the app's resolver. */
@RunWith(RobolectricTestRunner.class)
public class ClipsProviderTest {
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * The table URI; a row URI is this with the row id appended, as ContentUris builds it.
     */
    private final Uri table = Uri.parse("content://com.dranevo.recorder.ClipsProvider/works_list");

    @Before
    public void emptyTable() {
        // ClipsDbHelper is a process-wide singleton, so the table outlives each test's application.
        cr.delete(table, null, null);
    }

    private static ContentValues clip(String name, long size) {
        ContentValues v = new ContentValues();
        v.put(ClipsDbHelper.NAME, name);
        v.put(ClipsDbHelper.SIZE, size);
        // The path follows the name, so clip b gets b.mp4 in the same folder.
        v.put(ClipsDbHelper.PATH, "/sdcard/Recorder/" + name + ".mp4");
        return v;
    }

    private String names(String selection, String... args) {
        StringBuilder sb = new StringBuilder();
        // Sorting by name makes the joined string deterministic, and try-with-resources closes the
        // cursor even if reading throws.
        try (Cursor c = cr.query(table, new String[]{ClipsDbHelper.NAME}, selection, args, ClipsDbHelper.NAME)) {
            while (c.moveToNext()) {
                // A comma goes before every name but the first, so rows a, b, c give a,b,c and no
                // rows give an empty string.
                sb.append(sb.length() == 0 ? "" : ",").append(c.getString(0));
            }
        }
        return sb.toString();
    }

    @Test
    public void insertQueryUpdateAndDeleteWorksList() {
        // The authority the app reports must equal the one written into the table URI, or the
        // resolver would not route these calls to this provider.
        assertEquals(table.getAuthority(), ClipsAuthority.getAuthority(RuntimeEnvironment.getApplication()));
        Uri a = cr.insert(table, clip("a", 10));
        Uri b = cr.insert(table, clip("b", 20));
        // Insert returns the table URI with the new id appended; removing the id yields the table
        // URI again.
        assertEquals(table, ContentUris.removeId(a));

        // A row URI combined with a selection: both must match, and b's size 20 passes the SIZE >
        // 5 test.
        try (Cursor row = cr.query(b, null, ClipsDbHelper.SIZE + ">?", new String[]{"5"}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("b", row.getString(row.getColumnIndexOrThrow(ClipsDbHelper.NAME)));
            assertEquals("/sdcard/Recorder/b.mp4", row.getString(row.getColumnIndexOrThrow(ClipsDbHelper.PATH)));
            // DURATION was not supplied on insert, and it reads back as 0.
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow(ClipsDbHelper.DURATION)));
            assertFalse(row.moveToNext());
        }

        ContentValues rename = new ContentValues();
        rename.put(ClipsDbHelper.NAME, "c");
        // Updating through a row URI changes only that row, renaming a to c.
        assertEquals(1, cr.update(a, rename, null, null));
        ContentValues big = new ContentValues();
        big.put(ClipsDbHelper.TYPE, 1);
        // The two sizes, 10 and 20, both satisfy >= 10, so the count is 2.
        assertEquals(2, cr.update(table, big, ClipsDbHelper.SIZE + ">=?", new String[]{"10"}));
        // After the rename the two rows sort as b,c.
        assertEquals("b,c", names(ClipsDbHelper.TYPE + "=1"));

        // Deleting through b's row URI removes only that row.
        assertEquals(1, cr.delete(b, null, null));
        assertEquals("c", names(null));
        assertEquals(1, cr.delete(table, ClipsDbHelper.NAME + "=?", new String[]{"c"}));
        assertEquals("", names(null));
    }

    @Test
    public void applyBatchAppliesAllOperationsOrNone() throws Exception {
        ArrayList<ContentProviderOperation> ok = new ArrayList<>();
        ok.add(ContentProviderOperation.newInsert(table).withValues(clip("a", 1)).build());
        ok.add(ContentProviderOperation.newInsert(table).withValues(clip("b", 2)).build());
        ok.add(ContentProviderOperation.newDelete(table).withSelection(ClipsDbHelper.NAME + "=?", new String[]{"a"}).build());
        // Operations run in list order, so the delete finds the row a inserted by the first
        // operation.
        ContentProviderResult[] results = cr.applyBatch(table.getAuthority(), ok);
        assertEquals(3, results.length);
        // The third result comes from the delete, which reports a row count where an insert
        // reports a URI.
        assertEquals(Integer.valueOf(1), results[2].count);
        assertEquals("b", names(null));

        ArrayList<ContentProviderOperation> failing = new ArrayList<>();
        failing.add(ContentProviderOperation.newInsert(table).withValues(clip("c", 3)).build());
        // Inserting on a row URI is refused, so the whole batch must be rolled back.
        failing.add(ContentProviderOperation.newInsert(ContentUris.withAppendedId(table, 9)).withValues(clip("d", 4)).build());
        try {
            cr.applyBatch(table.getAuthority(), failing);
            // Reaching this line would mean the insert on a row URI was accepted.
            fail("the batch should fail");
        } catch (IllegalArgumentException expected) {
        }
        // Only b remains, so row c from the failed batch was not kept.
        assertEquals("b", names(null));
    }
}
