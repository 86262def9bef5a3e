/*
 * Builds the app's folder paths once from the external storage root. Folder getters create a
 * folder on demand before returning its path. The file helpers serve ffmpeg jobs:
 * copyToTempIfSpaces builds on getTempDirectory and copyFile, and writeConcatList writes the list
 * that VideoMerger hands to ffmpeg. I/O failures are printed and reported as false, or ignored.
 */
package com.dranevo.recorder.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The app's folders on external storage (each path ends with '/') and file helpers. TEMP_DIR,
 * MUSIC_DIR and AUDIO_DIR are other names of tempDir, musicDir and videoVoiceDir.
 */
public class StorageUtils {
    /**
     * Read once when the class loads; every other folder is this path plus a subfolder, so each
     * ends with '/' and can take a file name by plain concatenation, as VideoMerger does with
     * tempDir.
     */
    public static final String appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Recorder/";
    public static final String thumbnailDir = appDir + "thumbnail/";
    public static final String tempDir = appDir + "temp/";
    public static final String TEMP_DIR = tempDir;
    public static final String recordDir = appDir + "record/";
    public static final String screenDir = appDir + "screen/";
    public static final String videoDir = appDir + "video/";
    public static final String videoVoiceDir = appDir + "voice/";
    public static final String AUDIO_DIR = videoVoiceDir;
    public static final String musicDir = appDir + "music/";
    public static final String MUSIC_DIR = musicDir;

    /**
     * The result of mkdirs is ignored, so the path comes back even when the folder could not be
     * made; an existing folder is left alone.
     */
    public static String ensureDirectory(String dir) {
        new File(dir).mkdirs();
        return dir;
    }

    public static String getRecordDirectory() {
        return ensureDirectory(recordDir);
    }

    public static String getScreenDirectory() {
        return ensureDirectory(screenDir);
    }

    public static String getVideoDir() {
        return ensureDirectory(videoDir);
    }

    public static String getTempDirectory() {
        return ensureDirectory(tempDir);
    }

    public static String getCoverCacheDir() {
        return ensureDirectory(thumbnailDir);
    }

    /**
     * A null or empty path gives false without touching the disk.
     */
    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * A missing file gives 0, as File.length does.
     */
    public static long getFileSize(File file) {
        return file.length();
    }

    /**
     * TextUtils.equals treats two nulls as equal.
     */
    public static boolean isSameText(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * Only the last dot counts: "take.2.mp4" gives "take.2", and a name without a dot comes back
     * whole.
     */
    public static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** A name with anything but letters, digits, '_', '-', '.' or Chinese can't go into an ffmpeg command. */
    public static boolean hasInvalidChars(String name) {
        // The whole name must match; \w here means ASCII letters, digits and '_', and the range
        // covers the common CJK ideographs, so an empty name counts as valid.
        return !name.matches("[\\u4e00-\\u9fa5\\w.\\-]*");
    }

    public static boolean renameFile(String from, String to) {
        // Parent folders of the target are made first, because renameTo gives false when they are
        // missing.
        new File(to).getParentFile().mkdirs();
        return new File(from).renameTo(new File(to));
    }

    /** Copies source to dest; a file is never copied onto itself. */
    public static boolean copyFile(File source, File dest) {
        // Comparing absolute paths keeps the streams below from opening the source for writing,
        // which would truncate it; the result then only says whether the file is there.
        if (isSameText(source.getAbsolutePath(), dest.getAbsolutePath())) {
            return source.exists();
        }
        dest.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports the end of the source.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // try-with-resources closes both streams on every path; any IOException, such as a
            // missing source, is printed and gives false, and part of dest may already be written.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** ffmpeg's command lines are split on spaces: a path holding one is copied to tempDir without them. */
    public static String copyToTempIfSpaces(String path) {
        // Null and space-free paths pass through unchanged.
        if (path == null || !path.contains(" ")) {
            return path;
        }
        // Only the file name is kept, with spaces turned into '_': "/x/my clip.mp4" becomes
        // tempDir + "my_clip.mp4".
        File copy = new File(getTempDirectory(), new File(path).getName().replace(" ", "_"));
        // If the copy fails, the original path is returned, spaces and all.
        return copyFile(new File(path), copy) ? copy.getAbsolutePath() : path;
    }

    /** Writes the list file of ffmpeg's concat demuxer. */
    public static void writeConcatList(List<String> paths, String dir, String fileName) {
        // The folder must exist before FileWriter opens the file; any earlier content of that file
        // is replaced.
        ensureDirectory(dir);
        try (FileWriter writer = new FileWriter(new File(dir, fileName))) {
            for (String path : paths) {
                // Each path goes in single quotes, one per line, e.g. /a/1.mp4 becomes file
                // '/a/1.mp4'.
                writer.write("file '" + path + "'\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so compress ignores the quality 100; the result is compress's own,
            // and a stream error is printed and gives false.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        // listFiles gives null for a plain file or an unreadable folder, which ends the recursion;
        // children go first because File.delete removes only empty folders.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static long getAvailableSpace(String path) {
        // Bytes free to the app on the file system that holds path; StatFs throws
        // IllegalArgumentException for a path it can't read.
        StatFs statFs = new StatFs(path);
        return statFs.getAvailableBytes();
    }

    /**
     * The file system's full size, used or not.
     */
    public static long getTotalSpace(String path) {
        StatFs statFs = new StatFs(path);
        return statFs.getTotalBytes();
    }
}
