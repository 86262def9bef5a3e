/*
 * Attaches debouncing click listeners to the three quality rows of SelectQualityDlg so that taps
 * reach its onClick. No fields are bound, because the dialog uses only method binding. unbind
 * removes the listeners and may run only once.
 */
package com.dranevo.recorder.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranevo.recorder.R;

public class SelectQualityDlg_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated call is detected.
   */
  private SelectQualityDlg target;

  /**
   * Kept so that unbind can detach the listener from each row.
   */
  private View wifiView;
  private View hdView;
  private View superView;

  @UiThread
  public SelectQualityDlg_ViewBinding(final SelectQualityDlg target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is absent from the layout; the quoted text names the
    // binding in that error.
    view = Utils.findRequiredView(source, R.id.select_wifi, "method 'onClick'");
    wifiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.select_hd, "method 'onClick'");
    hdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.select_super, "method 'onClick'");
    superView = view;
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
    SelectQualityDlg target = this.target;
    // A second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Detaching the listeners releases their references to the dialog.
    wifiView.setOnClickListener(null);
    wifiView = null;
    hdView.setOnClickListener(null);
    hdView = null;
    superView.setOnClickListener(null);
    superView = null;
  }
}
