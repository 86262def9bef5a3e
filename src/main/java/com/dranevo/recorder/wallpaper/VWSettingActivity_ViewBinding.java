/*
 * Butter Knife binder that fills VWSettingActivity's switch field from the inflated view. It
 * clears that field again on unbind.
 */
package com.dranevo.recorder.wallpaper;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranevo.recorder.R;

public class VWSettingActivity_ViewBinding implements Unbinder {
  private VWSettingActivity target;

  @UiThread
  public VWSettingActivity_ViewBinding(VWSettingActivity target, View source) {
    this.target = target;

    // Throws if R.id.sc_wallpaper_volume is missing or is not a SwitchCompat.
    target.scWallpaperVolume = Utils.findRequiredViewAsType(source, R.id.sc_wallpaper_volume, "field 'scWallpaperVolume'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VWSettingActivity target = this.target;
    // A second unbind fails here, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scWallpaperVolume = null;
  }
}
