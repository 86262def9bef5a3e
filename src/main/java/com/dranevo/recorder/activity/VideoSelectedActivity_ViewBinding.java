/*
 * Butter Knife binding for VideoSelectedActivity: it binds the recycler view field and routes
 * clicks on the close view to onClick, and unbind clears both.
 */
package com.dranevo.recorder.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranevo.recorder.R;

public class VideoSelectedActivity_ViewBinding implements Unbinder {
  private VideoSelectedActivity target;

  /**
   * The close view is bound only for its click and no activity field holds it, so this reference
   * is what lets unbind remove the listener.
   */
  private View viewClose;

  @UiThread
  public VideoSelectedActivity_ViewBinding(final VideoSelectedActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'onClick'");
    viewClose = view;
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
    VideoSelectedActivity target = this.target;
    // Throws if unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
