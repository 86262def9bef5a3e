/*
 * Binds LocalVideoFragment's layout views to its fields and sends clicks on its four buttons to
 * onViewClicked. Each lookup is required, so the constructor must run on an inflated layout that
 * contains every id. unbind undoes each field assignment and click listener, so the fragment keeps
 * no view references afterwards.
 */
package com.dranevo.recorder.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranevo.recorder.R;

public class LocalVideoFragment_ViewBinding implements Unbinder {
  private LocalVideoFragment target;

  /**
   * The clickable views are kept here so unbind can detach their listeners after the fragment's
   * fields are cleared.
   */
  private View viewBtDelete;

  private View viewBtCancel;

  private View viewBtSelectAll;

  private View viewRlImportVideo;

  @UiThread
  public LocalVideoFragment_ViewBinding(final LocalVideoFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView and findRequiredViewAsType throw IllegalStateException, naming the field in
    // the message, when the id is missing or has the wrong type.
    target.llDelete = Utils.findRequiredViewAsType(source, R.id.ll_delete, "field 'llDelete'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.bt_delete, "field 'btDelete' and method 'onViewClicked'");
    target.btDelete = Utils.castView(view, R.id.bt_delete, "field 'btDelete'", TextView.class);
    viewBtDelete = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
    // thread, so a rapid double tap calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_cancel, "field 'btCancel' and method 'onViewClicked'");
    target.btCancel = Utils.castView(view, R.id.bt_cancel, "field 'btCancel'", TextView.class);
    viewBtCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_select_all, "field 'btSelectAll' and method 'onViewClicked'");
    target.btSelectAll = Utils.castView(view, R.id.bt_select_all, "field 'btSelectAll'", TextView.class);
    viewBtSelectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_import_video, "field 'rlImportVideo' and method 'onViewClicked'");
    target.rlImportVideo = Utils.castView(view, R.id.rl_import_video, "field 'rlImportVideo'", RelativeLayout.class);
    viewRlImportVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The RecyclerView is bound without a click listener; its clicks go through the fragment's
    // item touch listener.
    target.rvRecView = Utils.findRequiredViewAsType(source, R.id.rv_rec_view, "field 'rvRecView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalVideoFragment target = this.target;
    // A second unbind throws. target is cleared before anything else, so an unbind that fails
    // partway cannot run twice either.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llDelete = null;
    target.btDelete = null;
    target.btCancel = null;
    target.btSelectAll = null;
    target.rlImportVideo = null;
    target.rvRecView = null;

    // Each click listener is detached before its view is released, so no listener keeps the
    // fragment reachable.
    viewBtDelete.setOnClickListener(null);
    viewBtDelete = null;
    viewBtCancel.setOnClickListener(null);
    viewBtCancel = null;
    viewBtSelectAll.setOnClickListener(null);
    viewBtSelectAll = null;
    viewRlImportVideo.setOnClickListener(null);
    viewRlImportVideo = null;
  }
}
