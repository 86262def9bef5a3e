/*
 * Builds the content URI for the preference authority and hands lookups to
 * MultiProcessSharedPreferences, so the app and the wallpaper service read the same "wallpaper"
 * values.
 */
package com.dranevo.recorder.wallpaper.multiprocesssp;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.dranevo.recorder.application.RecordApplication;

public class MultiProcessPreferences {
    /**
     * Loading this class needs RecordApplication's context to be set already, because the
     * authority is built from its package name.
     */
    public static final String PREFERENCE_AUTHORITY = RecordApplication.getContext().getPackageName() + ".preference";
    public static final Uri CONTENT_URI;

    static {
        CONTENT_URI = Uri.parse("content://" + PREFERENCE_AUTHORITY);
        Uri.withAppendedPath(CONTENT_URI, "create");
        Uri.withAppendedPath(CONTENT_URI, "changed");

    }

    public static SharedPreferences getPreferences(@NonNull Context context, String spName) {
        return MultiProcessSharedPreferences.getSharedPreferences(context, spName);
    }

}
