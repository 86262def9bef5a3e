/*
 * Connects an ImportVideoDlg to its layout. The constructor finds the two buttons, the empty-state
 * image and the list by id, stores them in the dialog's fields, and sends clicks on both buttons
 * to the dialog's onClick. unbind nulls those fields and removes both listeners, and it throws if
 * called a second time.
 */
package com.dranevo.recorder.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranevo.recorder.R;

public class ImportVideoDlg_ViewBinding implements Unbinder {
  private ImportVideoDlg target;

  private View cancelView;

  private View importView;

  @UiThread
  public ImportVideoDlg_ViewBinding(final ImportVideoDlg target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks this id or the view is not a TextView, and names the field in the
    // message.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'mBtnCancel' and method 'onClick'");
    target.mBtnCancel = Utils.castView(view, R.id.btn_cancel, "field 'mBtnCancel'", TextView.class);
    cancelView = view;
    // Clicks that follow another too closely are dropped, so a quick double tap cannot run onClick
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_import, "field 'mBtnImport' and method 'onClick'");
    target.mBtnImport = Utils.castView(view, R.id.btn_import, "field 'mBtnImport'", TextView.class);
    importView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.iv_empty_view, "field 'mEmptyView'", ImageView.class);
    target.mVideoListView = Utils.findRequiredViewAsType(source, R.id.video_list_container, "field 'mVideoListView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImportVideoDlg target = this.target;
    // target is nulled before the fields are cleared, so a second unbind is caught here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnCancel = null;
    target.mBtnImport = null;
    target.mEmptyView = null;
    target.mVideoListView = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    importView.setOnClickListener(null);
    importView = null;
  }
}
