package com.dranevo.recorder.utils;

import android.content.Context;

import java.io.File;

public class CacheUtils {
    /** Empties the app's internal and external cache folders (Glide's disk cache lives there too). */
    public static void clearCache(Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
    }

    private static void deleteChildren(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                StorageUtils.deleteFile(child);
            }
        }
    }
}
