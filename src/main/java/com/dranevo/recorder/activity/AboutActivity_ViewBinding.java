/*
 * Attaches click handling for AboutActivity's four clickable views and keeps each view so unbind
 * can detach it again. The constructor looks up each id in source and gives it a
 * DebouncingOnClickListener that forwards the clicked view to target.onViewClicked, where the id
 * selects the action. The layout must already be inflated when the constructor runs, and unbind
 * can be called only once.
 */
package com.dranevo.recorder.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View backView;

  private View serviceProtocolView;

  private View privacyView;

  private View qqView;

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not in source; the description string names the binding
    // in that error.
    view = Utils.findRequiredView(source, 2131296569, "method 'onViewClicked'");
    backView = view;
    // The debouncing listener filters rapid repeat clicks, so a double tap does not run
    // onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, 2131296338, "method 'onViewClicked'");
    serviceProtocolView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, 2131296911, "method 'onViewClicked'");
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, 2131296924, "method 'onViewClicked'");
    qqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target doubles as the bound flag: the first unbind clears it, so a second call throws
    // instead of detaching views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Detaching each listener and nulling each view drops this binding's references to the
    // activity's view tree.
    backView.setOnClickListener(null);
    backView = null;
    serviceProtocolView.setOnClickListener(null);
    serviceProtocolView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
    qqView.setOnClickListener(null);
    qqView = null;
  }
}
