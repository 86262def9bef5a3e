/*
 * Binds three views from the inflated layout into fields of VideoWallpaperActivity and clears them
 * again on unbind, which may be called only once.
 */
package com.dranevo.recorder.wallpaper;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranevo.recorder.R;
import com.dranevo.recorder.video.DouYinView;
import com.dranevo.recorder.view.thumbnail.VideoThumbnailView;

public class VideoWallpaperActivity_ViewBinding implements Unbinder {
  private VideoWallpaperActivity target;

  @UiThread
  public VideoWallpaperActivity_ViewBinding(VideoWallpaperActivity target, View source) {
    this.target = target;

    // Each lookup is required, so a layout without the id, or with a view of another type, fails
    // here instead of leaving a null field.
    target.videoThumbnailView = Utils.findRequiredViewAsType(source, R.id.video_thumbnail, "field 'videoThumbnailView'", VideoThumbnailView.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", DouYinView.class);
    target.wallpaperRatioTip = Utils.findRequiredViewAsType(source, R.id.ratio_tip, "field 'wallpaperRatioTip'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoWallpaperActivity target = this.target;
    // Nulling the target first makes a second unbind call fail fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoThumbnailView = null;
    target.videoView = null;
    target.wallpaperRatioTip = null;
  }
}
