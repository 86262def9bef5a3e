/*
 * Reports the total and free space of primary external storage by passing its path to
 * StorageUtils.
 */
package com.dranevo.recorder.utils;

import android.os.Environment;

public final class StorageUtils2 {
    
    public static long getTotalStorage() {
        return StorageUtils.getTotalSpace(getExternalStoragePath());
    }
    
    
    public static long getAvailableStorage() {
        return StorageUtils.getAvailableSpace(getExternalStoragePath());
    }
    
    public static String getExternalStoragePath() {
        if (isExternalStorageMounted()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        
        // When storage is not mounted, both size methods pass this empty path on.
        return "";
    }
    
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
