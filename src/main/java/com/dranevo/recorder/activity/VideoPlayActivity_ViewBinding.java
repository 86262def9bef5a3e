/*
 * Butter Knife view binding for VideoPlayActivity. The constructor looks up each required view in
 * source, stores it on the activity's fields and routes clicks on the back and menu icons to
 * onViewClicked, which tells them apart by view id. unbind undoes all of this exactly once.
 */
package com.dranevo.recorder.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranevo.recorder.R;
import com.dranevo.recorder.media.IjkVideoView;

public class VideoPlayActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  private VideoPlayActivity target;

  /**
   * Kept here so unbind can still detach the listener after it has nulled the activity's own
   * field.
   */
  private View viewIvBack;

  private View viewIvMenus;

  @UiThread
  public VideoPlayActivity_ViewBinding(final VideoPlayActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming the quoted field and method, if the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    viewIvBack = view;
    // DebouncingOnClickListener filters rapid repeated clicks before forwarding to the activity's
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_menus, "field 'ivMenus' and method 'onViewClicked'");
    target.ivMenus = Utils.castView(view, R.id.iv_menus, "field 'ivMenus'", ImageView.class);
    viewIvMenus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivTitle = Utils.findRequiredViewAsType(source, R.id.iv_title, "field 'ivTitle'", TextView.class);
    target.ivvVideo = Utils.findRequiredViewAsType(source, R.id.ivv_video, "field 'ivvVideo'", IjkVideoView.class);
    target.top = Utils.findRequiredViewAsType(source, R.id.top, "field 'top'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPlayActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.ivMenus = null;
    target.ivTitle = null;
    target.ivvVideo = null;
    target.top = null;

    // Removing the listeners stops the views from keeping references back to the activity.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewIvMenus.setOnClickListener(null);
    viewIvMenus = null;
  }
}
