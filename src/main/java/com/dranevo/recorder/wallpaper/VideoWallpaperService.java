/*
 * Plays a video file as a looping live wallpaper and reports back to the app by broadcast. The
 * video path, volume flag and temporary mute flag belong to the service and are shared by every
 * engine it creates. They are loaded from the "wallpaper" preferences when a surface appears and
 * saved once playback is prepared. Each engine listens for app-internal broadcasts that switch the
 * video, set the volume or mute it. It answers a video request with 100 once prepared, 101 for a
 * missing file or 102 if setup throws. Visibility changes pause or resume playback after a 500 ms
 * delay.
 */
package com.dranevo.recorder.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.dranevo.recorder.wallpaper.multiprocesssp.MultiProcessPreferences;

import java.io.File;

public class VideoWallpaperService extends WallpaperService {
  private String videoPath;
  private boolean volumeEnabled;
  private boolean temporaryVolume;

  private void loadPreferences() {
    SharedPreferences sPref = MultiProcessPreferences.getPreferences(this, "wallpaper");

    videoPath = sPref.getString("extra_file_path", "");
    volumeEnabled = sPref.getBoolean("extra_volume", false);
    temporaryVolume = sPref.getBoolean("extra_temporary_volume", false);
  }

  /**
   * Nothing is written without a path, so an empty value never overwrites a saved one; the
   * temporary mute flag is not written here.
   */
  private void savePreferences() {
    if (!TextUtils.isEmpty(videoPath)) {
      SharedPreferences.Editor sPref =
          MultiProcessPreferences.getPreferences(this, "wallpaper").edit();
      sPref.putString("extra_file_path", videoPath);
      sPref.putBoolean("extra_volume", volumeEnabled);
      sPref.apply();
    }
  }

  @Override public Engine onCreateEngine() {
    return new WallpaperEngine();
  }

  /**
   * The broadcast goes only to this app's package; the codes used in this file are 100 prepared,
   * 101 bad file and 102 setup failure.
   */
  private void sendResponse(int resCode) {
    Intent intent = new Intent("com.dranevo.recorder.video.response");
    intent.setPackage(getPackageName());
    intent.putExtra("extra_response_code", resCode);
    sendBroadcast(intent);
  }

  class WallpaperEngine extends Engine {
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private final Handler handler = new Handler();

    private SurfaceHolder surfaceHolder;

    /**
     * Replaces any existing player with a fresh one bound to the given surface. With no surface
     * nothing happens and no response is sent, even when respond is true.
     */
    private void startPlayer(final SurfaceHolder surfaceHolder, String videoPath, boolean volume,
        final boolean respond) {
      if (surfaceHolder != null) {
        try {
          if (mediaPlayer != null) {
            mediaPlayer.release();
          }
          mediaPlayer = new MediaPlayer();
          // Stays false until onPrepared runs, so visibility callbacks do not start or pause a
          // player that is still preparing.
          prepared = false;
          mediaPlayer.setSurface(surfaceHolder.getSurface());
          mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override public void onPrepared(MediaPlayer mp) {
              prepared = true;
              Log.d("DSPARKE", "Need Send Response: " + respond);
              if (respond) {
                sendResponse(100);
              }
              // Playback and the preference save happen only after preparation succeeds, so the
              // saved path is one that actually loaded.
              mediaPlayer.start();
              savePreferences();
            }
          });
          mediaPlayer.setDataSource(videoPath);
          mediaPlayer.setLooping(true);
          // A pending temporary mute wins: volume true with temporaryVolume false gives 1.0, while
          // temporaryVolume true gives 0.0 whatever volume is.
          float volumeValue = !temporaryVolume && volume ? 1.0f : 0.0f;
          mediaPlayer.setVolume(volumeValue, volumeValue);
          mediaPlayer.prepareAsync();
        } catch (Exception e) {
          e.printStackTrace();
          sendResponse(102);
        }
      }
    }

    @Override public void onCreate(SurfaceHolder surfaceHolder) {
      super.onCreate(surfaceHolder);

      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("com.dranevo.recorder.video.set_wallpaper_volume");
      intentFilter.addAction("com.dranevo.recorder.video.request");
      intentFilter.addAction("com.dranevo.recorder.video.set_wallpaper_temporary_volume");
      // From Android 13 the receiver is not exported, so only this app's package-scoped broadcasts
      // reach it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
      } else {
        registerReceiver(receiver, intentFilter);
      }

    }

    @Override public void onDestroy() {
      super.onDestroy();

      if (receiver != null) {
        unregisterReceiver(receiver);
      }

      // Drops any pending delayed visibility task so it cannot run after the engine is destroyed.
      if (handler != null) {
        handler.removeCallbacksAndMessages(null);
      }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        if (intent == null) {
          return;
        }
        String action = intent.getAction();
        if ("com.dranevo.recorder.video.request".equals(action)) {
          videoPath = intent.getStringExtra("extra_file_path");
          Log.d("DSPARKE", "Receive Set Video: "+videoPath);
          // A missing or nonexistent file is answered with 101 and the current player keeps
          // running.
          if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            sendResponse(101);
            return;
          }
          volumeEnabled = intent.getBooleanExtra("extra_volume", false);
          // The new video starts muted; the stored volume is applied at the next visibility
          // change.
          temporaryVolume = true;
          startPlayer(surfaceHolder, videoPath, volumeEnabled, true);
        } else if ("com.dranevo.recorder.video.set_wallpaper_temporary_volume".equals(action)) {
          temporaryVolume = true;
          if (mediaPlayer != null) {
            mediaPlayer.setVolume(0f, 0f);
          }
        } else if ("com.dranevo.recorder.video.set_wallpaper_volume".equals(action)) {
          // While no player exists the message is ignored, and the stored volume flag is left
          // unchanged too.
          if (mediaPlayer != null) {
            volumeEnabled = intent.getBooleanExtra("extra_volume", false);
            float volumeValue = volumeEnabled ? 1.0f : 0.0f;
            mediaPlayer.setVolume(volumeValue, volumeValue);
          }
        }
      }
    };

    @Override public void onSurfaceCreated(SurfaceHolder holder) {
      super.onSurfaceCreated(holder);
      // Kept so later video requests from the receiver can attach a new player to this surface.
      this.surfaceHolder = holder;
      // Reloading picks up a path the app saved before the wallpaper was chosen in the system
      // picker.
      loadPreferences();
      if (!TextUtils.isEmpty(videoPath)) {
        startPlayer(holder, videoPath, volumeEnabled, false);
      }
    }

    @Override public void onSurfaceDestroyed(SurfaceHolder holder) {
      super.onSurfaceDestroyed(holder);
      surfaceHolder = null;
      if (mediaPlayer != null) {
        mediaPlayer.release();
        mediaPlayer = null;
      }
    }

    @Override public void onVisibilityChanged(final boolean visible) {
      if (mediaPlayer != null) {
        // Cancelling the earlier task debounces rapid changes, so only the last visibility state
        // within 500 ms is applied.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
          @Override public void run() {
            Log.d("SSS", "onVisibilityChanged=" + visible);
            // the surface may have been destroyed during the delay
            if (mediaPlayer == null) {
              return;
            }
            // Ends a temporary mute by restoring the stored volume, whether the wallpaper is
            // becoming visible or hidden.
            if (temporaryVolume) {
              temporaryVolume = false;
              float left = volumeEnabled ? 1f : 0f;
              float right = volumeEnabled ? 1f : 0f;
              mediaPlayer.setVolume(left, right);
            }
            // start and pause are only valid on a prepared player.
            if (!prepared) {
              return;
            }
            if (visible) {
              mediaPlayer.start();
            } else {
              mediaPlayer.pause();
            }
          }
        }, 500L);
      }
    }
  }
}
