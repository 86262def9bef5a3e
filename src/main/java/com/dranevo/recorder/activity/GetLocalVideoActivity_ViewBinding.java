/*
 * Butter Knife view binding for GetLocalVideoActivity. The constructor looks up the video view and
 * both buttons in the given root, stores the video view in the activity and routes both buttons'
 * clicks to the activity's onClick. unbind reverses this and may run only once.
 */
package com.dranevo.recorder.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranevo.recorder.R;
import com.dranevo.recorder.media.IjkVideoView;

public class GetLocalVideoActivity_ViewBinding implements Unbinder {
  private GetLocalVideoActivity target;

  private View viewBack;

  private View viewConfirm;

  @UiThread
  public GetLocalVideoActivity_ViewBinding(final GetLocalVideoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has a different type,
    // naming the field in the message.
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.mVideoView, "field 'mVideoView'", IjkVideoView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    viewBack = view;
    // The debouncing listener drops extra clicks that arrive within the same frame, so a double
    // tap cannot run confirm twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onClick'");
    viewConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GetLocalVideoActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;

    // Listeners are detached so the views no longer hold a reference to the activity.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
  }
}
