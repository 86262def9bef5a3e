/*
 * Checks whether the manufacturer or brand contains "vivo", matching case exactly.
 */
package com.dranevo.recorder.utils;

import android.os.Build;

public class VivoUtils {
    public static boolean isVivo() {
        return Build.MANUFACTURER.contains("vivo") || Build.BRAND.contains("vivo");
    }
}
