/*
 * Butter Knife view binding for ImportVideoActivity. The constructor fills the activity's four
 * view fields from the given root and sends clicks on the back icon and the select button to
 * onViewClicked. unbind nulls those fields, detaches the listeners and may run only once, because
 * the stored target is cleared on the first call.
 */
package com.dranevo.recorder.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranevo.recorder.R;

public class ImportVideoActivity_ViewBinding implements Unbinder {
  private ImportVideoActivity target;

  private View viewBack;

  private View viewSelect;

  @UiThread
  public ImportVideoActivity_ViewBinding(final ImportVideoActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler; castView then checks that the view
    // is an ImageView.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Views without click handlers are looked up and type-checked in a single call that throws if
    // they are absent.
    target.pbProgress = Utils.findRequiredViewAsType(source, R.id.pb_progress, "field 'pbProgress'", ProgressBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_select, "field 'tvSelect' and method 'onViewClicked'");
    target.tvSelect = Utils.castView(view, R.id.tv_select, "field 'tvSelect'", TextView.class);
    viewSelect = view;
    // Debouncing keeps a double tap from delivering the selection to the callback twice.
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
    ImportVideoActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.pbProgress = null;
    target.recyclerView = null;
    target.tvSelect = null;

    // Listeners are detached so the views no longer reference the activity after unbinding.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSelect.setOnClickListener(null);
    viewSelect = null;
  }
}
