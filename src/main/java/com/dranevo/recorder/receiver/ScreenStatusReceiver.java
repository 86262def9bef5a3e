package com.dranevo.recorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dranevo.recorder.settings.SettingsPrefs;
import com.dranevo.recorder.utils.RecordMode;
import com.dranevo.recorder.utils.RxBus;

/**
 * Screen on/off (registered at run time by MainActivity). Unless the "record normally with the
 * screen off" setting is on, a capture in progress is paused when the screen goes off (133, as
 * the notification's pause and PhoneStateReceiver post) and resumed when it comes back on (132,
 * as the notification's resume posts), but only if it was paused here.
 */
public class ScreenStatusReceiver extends BroadcastReceiver {
    private String tag = ScreenStatusReceiver.class.getSimpleName();
    private boolean pausedByScreenOff = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(tag, "ScreenStatusReceiver action ====>: " + action);
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            if (RecordMode.isRecording() && !SettingsPrefs.isScreenOffRecNormal(context)) {
                pausedByScreenOff = true;
                RxBus.getInstance().post(133);
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            if (pausedByScreenOff) {
                pausedByScreenOff = false;
                if (!RecordMode.isStopped()) {
                    RxBus.getInstance().post(132);
                }
            }
        }
    }
}
