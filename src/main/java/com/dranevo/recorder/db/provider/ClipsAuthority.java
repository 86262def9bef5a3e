package com.dranevo.recorder.db.provider;

import android.content.Context;

public final class ClipsAuthority
{
    /**
     * Gets the authority used for {@link ClipsProvider}, built from the process name.
     */
    public static String getAuthority(Context context) {
        // The process name can differ from the package name. Example: process "com.dranevo.recorder"
        // gives "com.dranevo.recorder.ClipsProvider".
        return context.getApplicationInfo().processName + ".ClipsProvider";
    }
}
