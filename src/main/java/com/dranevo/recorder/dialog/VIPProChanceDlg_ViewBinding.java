/*
 * Fills VIPProChanceDlg's four bound view fields from the inflated root and routes taps on the top
 * button and the close button to its onClick; unbind() reverses both.
 */
package com.dranevo.recorder.dialog;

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

public class VIPProChanceDlg_ViewBinding implements Unbinder {
  private VIPProChanceDlg target;

  private View topBtnView;

  private View closeView;

  @UiThread
  public VIPProChanceDlg_ViewBinding(final VIPProChanceDlg target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException with the field description when the id
    // is missing or the view is not a TextView.
    target.dlgTitle = Utils.findRequiredViewAsType(source, R.id.vip_dlg_title, "field 'dlgTitle'", TextView.class);
    // The top button is both a field and a click target, so it is found once as a View and then
    // cast, keeping the untyped reference for unbind.
    view = Utils.findRequiredView(source, R.id.dlg_top_btn, "field 'dlgTopBtn' and method 'onClick'");
    target.dlgTopBtn = Utils.castView(view, R.id.dlg_top_btn, "field 'dlgTopBtn'", RelativeLayout.class);
    topBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.dlgTopBtnContent = Utils.findRequiredViewAsType(source, R.id.dlg_top_btn_content, "field 'dlgTopBtnContent'", TextView.class);
    target.dlg_top_btn_go = Utils.findRequiredViewAsType(source, R.id.dlg_top_btn_go, "field 'dlg_top_btn_go'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.dlg_close, "method 'onClick'");
    closeView = view;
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
    // A local copy lets the field be cleared first, so a repeated unbind() throws, while the old
    // target's fields still get nulled.
    VIPProChanceDlg target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dlgTitle = null;
    target.dlgTopBtn = null;
    target.dlgTopBtnContent = null;
    target.dlg_top_btn_go = null;

    topBtnView.setOnClickListener(null);
    topBtnView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
