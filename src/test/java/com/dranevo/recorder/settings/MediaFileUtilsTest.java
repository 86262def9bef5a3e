/*
 * Checks MediaFileUtils against a device media store. Videos are read from a DeviceMediaStore that
 * each test installs, and come back newest-modified first, each joined to its thumbnail row by
 * video id. Sizes, durations and dates are rendered as text. Tests change the default time zone to
 * pin the date output, so every test restores the zone captured when the test instance was built.
 */
package com.dranevo.recorder.settings;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import com.dranevo.recorder.bean.RecordFileModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TimeZone;

/** Job: the device's videos from the MediaStore (MediaFileUtils) and its text formats. */
@RunWith(RobolectricTestRunner.class)
public class MediaFileUtilsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Captured when the instance is built, before any test changes the default, so restoreZone can
     * put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * Runs after every test, pass or fail. Without it, a zone set here would carry into later
     * tests in the same JVM and shift their date strings.
     */
    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Inserts one video row and returns its id, parsed from the last segment of the returned URI,
     * where DeviceMediaStore appends the new row id. The added and modified dates get the same
     * seconds value.
     */
    private static long video(ContentResolver cr, String path, String title, long modifiedSec, long size, long durationMs) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DATA, path);
        v.put(MediaStore.Video.Media.DISPLAY_NAME, title + ".mp4");
        v.put(MediaStore.Video.Media.TITLE, title);
        v.put(MediaStore.Video.Media.DATE_ADDED, modifiedSec);
        v.put(MediaStore.Video.Media.DATE_MODIFIED, modifiedSec);
        v.put(MediaStore.Video.Media.SIZE, size);
        v.put(MediaStore.Video.Media.DURATION, durationMs);
        v.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        return Long.parseLong(cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v).getLastPathSegment());
    }

    @Test
    public void loadVideoFilesReturnsTheDevicesVideosLatestModifiedFirst() {
        // Shanghai is UTC+8 with no daylight saving, so the expected string is fixed: 1700003600 s
        // is 2023-11-14 23:13:20 UTC, which reads 2023-11-15 07:13:20 there.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // Replaces the media provider before the resolver is used, so the inserts below land in a
        // fresh, empty store.
        DeviceMediaStore.install();
        ContentResolver cr = ctx.getContentResolver();
        video(cr, "/sdcard/DCIM/old.mp4", "old", 1700000000L, 2048, 44432);
        // Inserted second but dated later, so a read in insertion order would list it last; first
        // place must come from the sort by date.
        long newId = video(cr, "/sdcard/DCIM/new.mp4", "new", 1700003600L, 5242880, 3723000);
        ContentValues thumb = new ContentValues();
        thumb.put(MediaStore.Video.Thumbnails.DATA, "/sdcard/DCIM/.thumbnails/new.jpg");
        // Links the thumbnail to the newer video only; the older video has none, to check the
        // empty-string fallback below.
        thumb.put(MediaStore.Video.Thumbnails.VIDEO_ID, newId);
        cr.insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumb);

        List<RecordFileModel> videos = MediaFileUtils.loadVideoFiles(ctx);

        assertEquals(2, videos.size());
        RecordFileModel latest = videos.get(0);
        assertEquals(String.valueOf(newId), latest.getId());
        assertEquals("/sdcard/DCIM/new.mp4", latest.getFilePath());
        assertEquals("new", latest.getTitle());
        assertEquals("2023-11-15 07:13:20", latest.getSaveTime());
        // 5242880 bytes is 5 × 1048576, hence 5.00MB; 3723000 ms is 3723 s, or 1 h 2 min 3 s,
        // hence 01:02:03.
        assertEquals("5.00MB", latest.getFileSize());
        assertEquals("01:02:03", latest.getRecordTime());
        assertEquals("/sdcard/DCIM/.thumbnails/new.jpg", latest.getThumbnailPath());
        assertEquals("old", videos.get(1).getTitle());
        assertEquals("", videos.get(1).getThumbnailPath());
    }

    @Test
    public void formatsSizesDurationsAndDates() {
        // Zero is the only size shown without decimals. 512 stays in bytes with two decimals, 1536
        // is 1.5 × 1024, and 3L << 30 is three binary gigabytes.
        assertEquals("0B", MediaFileUtils.formatFileSize(0));
        assertEquals("512.00B", MediaFileUtils.formatFileSize(512));
        assertEquals("1.50KB", MediaFileUtils.formatFileSize(1536));
        assertEquals("5.00MB", MediaFileUtils.formatFileSize(5242880));
        assertEquals("3.00GB", MediaFileUtils.formatFileSize(3L << 30));

        // Dates are read in the default zone, so setting UTC pins the expected string.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals("2018-10-18 16:13:09", MediaFileUtils.formatDateTime(1539879189000L));
        // A duration is no point in time: it must read the same in every zone, including those
        // whose offset in 1970 differs from today's (London kept +1 all year then).
        for (String id : new String[]{"UTC", "Asia/Shanghai", "Europe/London", "Asia/Singapore"}) {
            TimeZone.setDefault(TimeZone.getTimeZone(id));
            assertEquals(id, "00:00:44", MediaFileUtils.formatDuration(44432));
        }
    }
}
