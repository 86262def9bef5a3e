/*
 * Binds RemoveWaterVideoDlg's annotated fields to views found under a root view, and sends clicks
 * on the action container and the close icon to its onClick through debouncing listeners. The
 * constructor does all the binding. unbind clears the fields and listeners and may run only once.
 */
package com.dranevo.recorder.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranevo.recorder.R;

public class RemoveWaterVideoDlg_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private RemoveWaterVideoDlg target;

  /**
   * Kept so that unbind can remove the click listeners from the two clickable views.
   */
  private View dlgTopBtnView;
  private View dialogCloseView;

  @UiThread
  public RemoveWaterVideoDlg_ViewBinding(final RemoveWaterVideoDlg target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is missing or the view has another type; the quoted
    // description goes into that error.
    target.dlgTitle = Utils.findRequiredViewAsType(source, R.id.dlg_title, "field 'dlgTitle'", TextView.class);
    target.dlgContent = Utils.findRequiredViewAsType(source, R.id.dlg_content, "field 'dlgContent'", TextView.class);
    // Looked up once as a plain View so the listener can be set on it, and cast separately for the
    // typed field.
    view = Utils.findRequiredView(source, R.id.dlg_top_btn, "field 'dlgTopBtn' and method 'onClick'");
    target.dlgTopBtn = Utils.castView(view, R.id.dlg_top_btn, "field 'dlgTopBtn'", LinearLayout.class);
    dlgTopBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.removeBtn = Utils.findRequiredViewAsType(source, R.id.remove_btn, "field 'removeBtn'", TextView.class);
    view = Utils.findRequiredView(source, R.id.dialog_close, "field 'dialogClose' and method 'onClick'");
    target.dialogClose = Utils.castView(view, R.id.dialog_close, "field 'dialogClose'", ImageView.class);
    dialogCloseView = view;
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
    RemoveWaterVideoDlg target = this.target;
    // A repeated unbind stops here before touching anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dlgTitle = null;
    target.dlgContent = null;
    target.dlgTopBtn = null;
    target.removeBtn = null;
    target.dialogClose = null;

    // Removing the listeners drops the anonymous listeners, which hold a reference to the dialog.
    dlgTopBtnView.setOnClickListener(null);
    dlgTopBtnView = null;
    dialogCloseView.setOnClickListener(null);
    dialogCloseView = null;
  }
}
