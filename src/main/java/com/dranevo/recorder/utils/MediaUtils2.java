package com.dranevo.recorder.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dranevo.recorder.R;
import com.dranevo.recorder.application.RecordApplication;

import java.io.File;

/**
 * Media probing, toasts from any thread, and sharing.
 */
public class MediaUtils2 {
    private static final long DEBOUNCE_MS = 500;
    private static long lastClickTime;

    /** Duration of a media file in ms, 0 if it can't be read. */
    public static long getMediaDuration(String path) {
        String duration = extractMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean hasAudioTrack(String path) {
        return "yes".equals(extractMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
    }

    /** One metadata value of a media file, null if it can't be read. */
    private static String extractMetadata(String path, int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.extractMetadata(key);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** True for a tap that comes too soon after the last one. */
    public static synchronized boolean isDebounced() {
        long now = SystemClock.elapsedRealtime();
        boolean debounced = now - lastClickTime < DEBOUNCE_MS;
        lastClickTime = now;
        return debounced;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastOnMain(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showToast(RecordApplication.getContext(), text);
            }
        });
    }

    /** Shares a video or an image file through the app's FileProvider. */
    public static void shareFile(Context context, File file, boolean isVideo) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isVideo ? "video/*" : "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Shares the app's download link, to one app when a package is given. */
    public static void shareApp(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)
                + " https://a.app.qq.com/o/simple.jsp?pkgname=" + context.getPackageName());
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
            context.startActivity(intent);
        } else {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
        }
    }
}
