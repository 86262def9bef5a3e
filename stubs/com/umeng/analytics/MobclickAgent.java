// Stand-in for the Umeng analytics SDK (no registry serves it): events go to the log only, nothing is sent.
package com.umeng.analytics;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
        UMConfigure.log("onEvent " + eventId);
    }

    public static void onResume(Context context) {
        UMConfigure.log("onResume " + (context == null ? null : context.getClass().getSimpleName()));
    }

    public static void onPause(Context context) {
        UMConfigure.log("onPause " + (context == null ? null : context.getClass().getSimpleName()));
    }

    public static void onPageStart(String page) {
        UMConfigure.log("onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        UMConfigure.log("onPageEnd " + page);
    }
}
