// Stand-in for the Umeng common SDK (no registry serves it): keeps the settings, sends nothing.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;
    private static boolean encryptEnabled;

    public static void preInit(Context context, String appkey, String channel) {
        log("preInit appkey=" + appkey + ", channel=" + channel);
    }

    /**
     * Only logs here, while the real SDK's init starts its analytics reporting.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
        log("init deviceType=" + deviceType);
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setEncryptEnabled(boolean enabled) {
        encryptEnabled = enabled;
    }

    public static void log(String msg) {
        if (logEnabled) {
            Log.d("UMConfigure", msg);
        }
    }
}
