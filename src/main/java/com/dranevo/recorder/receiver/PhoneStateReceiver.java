package com.dranevo.recorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dranevo.recorder.settings.SettingsPrefs;
import com.dranevo.recorder.utils.RecordMode;
import com.dranevo.recorder.utils.RxBus;

public class PhoneStateReceiver extends BroadcastReceiver {
    private String tag = PhoneStateReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(tag, "PhoneStateReceiver action ====>: " + action);
        String state = intent.getStringExtra("state");
        Log.d(tag, "PhoneStateReceiver onReceive state ====>: " + state);
        // Posts 133, the same code the notification pause action posts, only while ringing,
        // RecordMode.isRecording() holds and caller pause is enabled. Calling equalsIgnoreCase on the
        // constant tolerates a missing state extra.
        if(TelephonyManager.EXTRA_STATE_RINGING.equalsIgnoreCase(state) && RecordMode.isRecording() && SettingsPrefs.isCallerPause(context)) RxBus.getInstance().post(133);
    }
}
