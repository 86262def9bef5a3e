/*
 * Reads and writes app settings and flags in SharedPreferences, almost all in the private "record"
 * file; only the float-hide tip uses its own "FloatHideTip" file. Each getter returns a hard-coded
 * default until its setter has run. Every setter uses apply, which updates the in-memory values at
 * once and writes to disk in the background. Some methods derive the value they store: the two
 * toggles flip between "0" and "1", the extra-video count is read and rewritten, and the time
 * setters stamp the current local time.
 */
package com.dranevo.recorder.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsPrefs {
    /**
     * 清除 vivo 提示
     *
     * @param ctx
     */
    public static void clearVivoTip(Context ctx) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE).edit();
        // Stores false rather than removing the key, so later reads see false and never fall back
        // to a default.
        editor.putBoolean("vivo_tip", false);
        editor.apply();
    }

    public static boolean isFloatHideTip(Context ctx) {
        // Kept in its own file under isTip, and false until setFloatHideTip stores a value.
        return ctx.getSharedPreferences("FloatHideTip",
                Context.MODE_PRIVATE).getBoolean("isTip", false);
    }

    /**
     * 设置悬浮窗隐藏提示
     *
     * @param ctx
     * @param isTip
     */
    public static void setFloatHideTip(Context ctx, boolean isTip) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("FloatHideTip",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("isTip", isTip);
        editor.apply();
    }

    public static String getBitrate(Context ctx) {
        // The default string is returned only while no bitrate is stored. setBitrate stores
        // whatever string it is given, without checking it.
        return ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE).getString("bitrate", "自动(推荐)");
    }

    public static void setBitrate(Context ctx, String value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE).edit();
        editor.putString("bitrate", value);
        editor.apply();
    }

    public static int getCountdown(Context ctx) {
        // Defaults to 1 until setCountdown runs, and the stored value has no range check.
        return ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE).getInt("countdown", 1);
    }

    public static void setCountdown(Context ctx, int value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE).edit();
        editor.putInt("countdown", value);
        editor.apply();
    }

    public static boolean isWithAudio(Context ctx) {
        return ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE).getBoolean("withaudio", true);
    }

    public static void setWithAudio(Context ctx, boolean value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("withaudio", value);
        editor.apply();
    }

    public static int getOrientation(Context ctx) {
        // Defaults to 2, as getQuality does; both are raw ints stored without validation.
        return ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE).getInt("setting_orientation", 2);
    }

    public static void setOrientation(Context ctx, int value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE).edit();
        editor.putInt("setting_orientation", value);
        editor.apply();
    }

    public static int getQuality(Context ctx) {
        return ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE).getInt("quality", 2);
    }

    public static void setQuality(Context ctx, int value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE).edit();
        editor.putInt("quality", value);
        editor.apply();
    }

    public static String getFramerate(Context ctx) {
        // Uses the same default label as getBitrate, so both settings start out equal.
        return ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE).getString("framerate", "自动(推荐)");
    }

    public static void setFramerate(Context ctx, String value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE).edit();
        editor.putString("framerate", value);
        editor.apply();
    }

    public static void setScreenOffRecNormal(Context ctx, boolean value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("screenoff_rec_normal", value);
        editor.apply();
    }

    public static boolean isScreenOffRecNormal(Context ctx) {
        // Defaults to false until setScreenOffRecNormal stores a value.
        return ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE).getBoolean("screenoff_rec_normal", false);
    }

    public static void setBaiduVideo(Context context, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("record",
                Context.MODE_PRIVATE).edit();
        editor.putString("baiduVideo", value);
        editor.apply();
    }

    public static void setSplashAdType(Context ctx, String type) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE).edit();
        editor.putString("splashAdType", type);
        editor.apply();
    }

    public static String getSplashAdType(Context ctx) {
        // Defaults to "0" when nothing is stored. toggleSplashAdType treats an unset key the same
        // way and turns it into "1".
        return ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE).getString("splashAdType", "0");
    }

    /**
     * 隐私政策弹窗，同意前每次启动都显示
     */
    public static boolean isShowPrivacyDialog(Context ctx) {
        // True until setShowPrivacyDialog(false) is stored, so the check passes on every start
        // before that.
        return ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE).getBoolean("showPrivacyDialog", true);
    }

    public static void setShowPrivacyDialog(Context ctx, boolean show) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("showPrivacyDialog", show);
        editor.apply();
    }

    /**
     * 开屏广告类型在 0 和 1 之间切换，未设置时为 1
     */
    public static String toggleSplashAdType(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String type = preferences.getString("splashAdType", "");
        // The value changes as follows: unset or "0" becomes "1", and "1" becomes "0". Any other
        // stored string is written back unchanged and returned.
        if (TextUtils.isEmpty(type) || "0".equals(type)) {
            type = "1";
        } else if ("1".equals(type)) {
            type = "0";
        }
        editor.putString("splashAdType", type);
        editor.apply();
        // Returns the value just written, so callers get the new type without a second read.
        return type;
    }

    /**
     * 激励视频广告类型在 0 和 1 之间切换，未设置时为 0
     */
    public static String toggleVideoRewardType(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String type = preferences.getString("videoRewardType", "");
        // Only a stored "0" becomes "1"; unset, "1" or any other value becomes "0". Starting from
        // unset, repeated calls return "0", "1", "0".
        if (!TextUtils.isEmpty(type) && "0".equals(type)) {
            type = "1";
        } else {
            type = "0";
        }
        editor.putString("videoRewardType", type);
        editor.apply();
        return type;
    }

    /**
     * is_show_ad 为 "0" 时不显示广告
     */
    public static boolean isAdHidden(Context ctx) {
        String showAdType = getShowAd(ctx);
        // Only the exact string "0" hides ads; the default "1" and any other value keep them
        // shown.
        return showAdType.equals("0");
    }

    /**
     * 记录超清解锁时间
     *
     * @param context
     */
    public static void setChaoqingUnlockTime(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("record", Context.MODE_PRIVATE).edit();
        // Minute precision in local time, as "yyyy/MM/dd HH:mm", unlike the dash-separated day
        // string stored by setRewardTime.
        String nowtime = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
        editor.putString("chaoqingUnlockTime", nowtime);
        editor.apply();
    }

    /**
     * 首次打开app
     *
     * @param context
     * @param firstOpen
     */
    public static void setFirstOpen(Context context, boolean firstOpen) {
        SharedPreferences.Editor editor = context.getSharedPreferences("record", Context.MODE_PRIVATE).edit();
        editor.putBoolean("firstOpen", firstOpen);
        editor.apply();
    }

    public static boolean isFirstOpen(Context context) {
        // True until setFirstOpen(false) is stored.
        return context.getSharedPreferences("record",
                Context.MODE_PRIVATE).getBoolean("firstOpen", true);
    }

    /**
     * 首次登录状态
     *
     * @param firstLogin
     */
    public static void setFirstLogin(Context context, boolean firstLogin) {
        SharedPreferences.Editor editor = context.getSharedPreferences("record", Context.MODE_PRIVATE).edit();
        editor.putBoolean("firstLogin", firstLogin);
        editor.apply();
    }

    /**
     * 记录视频导出解锁时间
     *
     * @param context
     */
    public static void setExportUnlockTime(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("record", Context.MODE_PRIVATE).edit();
        String nowtime = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
        // Uses the same minute format as setChaoqingUnlockTime, kept under its own key.
        editor.putString("exportUnlockTime", nowtime);
        editor.apply();
    }

    /**
     * 获取是否显示广告
     * 默认 "1"
     *
     * @param ctx
     * @return
     */
    public static String getShowAd(Context ctx) {
        return ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE).getString("is_show_ad", "1");
    }

    public static void setShowAd(Context ctx, String value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("record", Context.MODE_PRIVATE).edit();
        editor.putString("is_show_ad", value);
        editor.apply();
    }

    public static boolean isCallerPause(Context ctx) {
        // Defaults to false until setCallerPause stores a value.
        return ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE).getBoolean("caller_pause", false);
    }

    public static void setCallerPause(Context ctx, boolean value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("record", Context.MODE_PRIVATE).edit();
        editor.putBoolean("caller_pause", value);
        editor.apply();
    }

    public static boolean isControlShake(Context ctx) {
        return ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE).getBoolean("controlShake", false);
    }

    public static void setControlShake(Context ctx, boolean value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("record", Context.MODE_PRIVATE).edit();
        editor.putBoolean("controlShake", value);
        editor.apply();
    }


    public static boolean isTaskItemDone(Context ctx, int id) {
        // Each id has its own key, so id 3 reads "taskItem3", and an id that was never set reads
        // false.
        return ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE).getBoolean("taskItem" + id, false);
    }

    public static void setTaskItem(Context ctx, int id, boolean value) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences("record", Context.MODE_PRIVATE).edit();
        editor.putBoolean("taskItem" + id, value);
        editor.apply();
    }

    public static void addExtraVideoCount(Context ctx, int value) {
        SharedPreferences sp = ctx.getSharedPreferences("record", Context.MODE_PRIVATE);
        // Read-modify-write where a missing key counts as 0; for example a stored 3 plus a value
        // of 2 stores 5.
        int count = sp.getInt("extraVideoCount", 0);

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("extraVideoCount", count + value);
        editor.apply();
    }


    public static void reduceExtraVideoCount(Context ctx, int value) {
        SharedPreferences sp = ctx.getSharedPreferences("record", Context.MODE_PRIVATE);
        int count = sp.getInt("extraVideoCount", 0) - value;

        SharedPreferences.Editor editor = sp.edit();
        // Floors the count at zero; for example a stored 1 minus 3 gives -2, which is stored as 0.
        editor.putInt("extraVideoCount", count < 0 ? 0 : count);
        editor.apply();
    }


    /**
     * 记录奖励日期 年-月-日
     *
     * @param ctx
     */
    public static void setRewardTime(Context ctx) {
        // Day precision in local time, so every call on the same day stores the same string.
        String time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        SharedPreferences.Editor editor = ctx.getSharedPreferences("record", Context.MODE_PRIVATE).edit();
        editor.putString("rewardtime", time);
        editor.apply();
    }


    public static int getExtraVideoCount(Context ctx) {
        // Defaults to 0, the same base that the add and reduce methods use for a missing key.
        return ctx.getSharedPreferences("record",
                Context.MODE_PRIVATE).getInt("extraVideoCount", 0);
    }


    public static void setFloatWindowStatus(Context context, boolean open) {
        // Uses the same fwStatus key that isFloatWindowOn reads.
        SharedPreferences.Editor editor = context.getSharedPreferences("record", Context.MODE_PRIVATE).edit();
        editor.putBoolean("fwStatus", open);
        editor.apply();
    }

    /**
     * 获取悬浮窗开关状态
     * @param context
     * @return
     */
    public static boolean isFloatWindowOn(Context context) {
        SharedPreferences sp = context.getSharedPreferences("record", Context.MODE_PRIVATE);
        // Defaults to false, so the window counts as off until setFloatWindowStatus(true) is
        // stored.
        return sp.getBoolean("fwStatus", false);
    }


    /**
     * 转 GIF 锁定设置
     *
     * @param context
     * @param toGifLock
     */
    public static void setToGifLock(Context context, boolean toGifLock) {
        SharedPreferences.Editor editor = context.getSharedPreferences("record", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isToGifLock", toGifLock);
        editor.apply();
    }

}
