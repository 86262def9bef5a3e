/*
 * Connects SettingsActivity to its layout. Eight view fields are looked up and type-checked, and
 * nine views get a click listener that forwards to the activity's onClick. unbind undoes the work
 * in the same two groups: it nulls the fields, then detaches and drops each listener view. It must
 * run on the UI thread and at most once, since a second call throws.
 */
package com.dranevo.recorder.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranevo.recorder.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Cleared first in unbind, and its null value marks the bindings as already cleared.
   */
  private SettingsActivity target;

  /**
   * One field per clickable view, kept only so unbind can remove its listener. Three of these
   * views are also activity fields; the other six are click-only.
   */
  private View viewClearCache;

  private View viewProtocol;

  private View viewUpdate;

  private View viewControlPermission;

  private View viewPrivacy;

  private View viewAbout;

  private View viewHelp;

  private View viewWallpaper;

  private View viewShare;

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: it is looked up once, cast into a field where the activity
    // has one, stored, then given its listener.
    View view;
    // The description names both the field and the method, so an error for a missing id says what
    // depends on it.
    view = Utils.findRequiredView(source, R.id.rl_clear_cache, "field 'rlClearCache' and method 'onClick'");
    // castView checks the same view against RelativeLayout and fails if the layout declares
    // another type.
    target.rlClearCache = Utils.castView(view, R.id.rl_clear_cache, "field 'rlClearCache'", RelativeLayout.class);
    viewClearCache = view;
    // Debounced listeners drop taps that arrive in a quick burst, so one press calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Plain fields with no click handler use the single-step typed lookup.
    target.scWifiPlay = Utils.findRequiredViewAsType(source, R.id.sc_wifi_play, "field 'scWifiPlay'", SwitchCompat.class);
    target.tvCacheSize = Utils.findRequiredViewAsType(source, R.id.tv_cache_size, "field 'tvCacheSize'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_protocol, "field 'tvProtocol' and method 'onClick'");
    target.tvProtocol = Utils.castView(view, R.id.tv_protocol, "field 'tvProtocol'", TextView.class);
    viewProtocol = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvQuality = Utils.findRequiredViewAsType(source, R.id.tv_quality, "field 'tvQuality'", TextView.class);
    target.tvSetNotification = Utils.findRequiredViewAsType(source, R.id.tv_set_notification, "field 'tvSetNotification'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_update, "field 'tvUpdate' and method 'onClick'");
    target.tvUpdate = Utils.castView(view, R.id.tv_update, "field 'tvUpdate'", TextView.class);
    viewUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.versionText = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'versionText'", TextView.class);
    // From here on, views are bound for clicks only and are never stored on the activity.
    view = Utils.findRequiredView(source, R.id.ll_setting_control_permission, "method 'onClick'");
    viewControlPermission = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_privacy, "method 'onClick'");
    viewPrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_about, "method 'onClick'");
    viewAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_help, "method 'onClick'");
    viewHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_wallpaper, "method 'onClick'");
    viewWallpaper = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_share, "method 'onClick'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    // A second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled through the local copy, since this.target is already null.
    target.rlClearCache = null;
    target.scWifiPlay = null;
    target.tvCacheSize = null;
    target.tvProtocol = null;
    target.tvQuality = null;
    target.tvSetNotification = null;
    target.tvUpdate = null;
    target.versionText = null;

    // Each listener is removed before its reference is dropped, so the views no longer call into
    // the activity.
    viewClearCache.setOnClickListener(null);
    viewClearCache = null;
    viewProtocol.setOnClickListener(null);
    viewProtocol = null;
    viewUpdate.setOnClickListener(null);
    viewUpdate = null;
    viewControlPermission.setOnClickListener(null);
    viewControlPermission = null;
    viewPrivacy.setOnClickListener(null);
    viewPrivacy = null;
    viewAbout.setOnClickListener(null);
    viewAbout = null;
    viewHelp.setOnClickListener(null);
    viewHelp = null;
    viewWallpaper.setOnClickListener(null);
    viewWallpaper = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
  }
}
