/*
 * Android service that refuses binding and is started through static helpers that build an
 * explicit intent naming itself. It also exposes a static player reference through getPlayer.
 */
package com.dranevo.recorder.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerService extends Service {
    private static IMediaPlayer player;

    public MediaPlayerService() {
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means bindService clients cannot connect, so the service is reached only
        // through startService.
        return null;
    }

    public static IMediaPlayer getPlayer(){
        return player;
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        return intent;
    }

    /**
     * Builds the explicit intent with createIntent and starts the service through the given
     * context.
     */
    public static void startService(Context context) {
        Intent intent = createIntent(context);
        context.startService(intent);
    }

}
