/*
 * Binds VideoCompressActivity's video view and three quality labels. It also attaches debouncing
 * click listeners to those labels and to the back and start buttons, and every listener forwards
 * to the activity's single onClick. Each clickable view is kept in a field so unbind can detach
 * its listener. unbind nulls the activity's four bound fields, and a second call throws
 * IllegalStateException.
 */
package com.dranevo.recorder.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranevo.recorder.R;
import com.dranevo.recorder.media.IjkVideoView;

public class VideoCompressActivity_ViewBinding implements Unbinder {
  private VideoCompressActivity target;

  private View tvHighView;

  private View tvLowView;

  private View tvMiddleView;

  private View backView;

  private View startRecordView;

  @UiThread
  public VideoCompressActivity_ViewBinding(final VideoCompressActivity target, View source) {
    this.target = target;

    View view;
    // The video view gets a field but no click handler; findRequiredViewAsType throws if the id is
    // missing or has the wrong type.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.videoview, "field 'mVideoView'", IjkVideoView.class);
    // Each label is both stored on the activity and given a listener, so one lookup serves both
    // uses.
    view = Utils.findRequiredView(source, R.id.tv_high, "field 'tv_high' and method 'onClick'");
    target.tv_high = Utils.castView(view, R.id.tv_high, "field 'tv_high'", TextView.class);
    tvHighView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_low, "field 'tv_low' and method 'onClick'");
    target.tv_low = Utils.castView(view, R.id.tv_low, "field 'tv_low'", TextView.class);
    tvLowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_middle, "field 'tv_middle' and method 'onClick'");
    target.tv_middle = Utils.castView(view, R.id.tv_middle, "field 'tv_middle'", TextView.class);
    tvMiddleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The back and start buttons are bound only for clicks; the activity has no fields for them.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.start_record, "method 'onClick'");
    startRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoCompressActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so a repeated unbind finds null and throws instead of running twice.
    this.target = null;

    target.mVideoView = null;
    target.tv_high = null;
    target.tv_low = null;
    target.tv_middle = null;

    // Each anonymous listener holds the final target, so detaching them stops the views from
    // keeping the activity reachable.
    tvHighView.setOnClickListener(null);
    tvHighView = null;
    tvLowView.setOnClickListener(null);
    tvLowView = null;
    tvMiddleView.setOnClickListener(null);
    tvMiddleView = null;
    backView.setOnClickListener(null);
    backView = null;
    startRecordView.setOnClickListener(null);
    startRecordView = null;
  }
}
