/*
 * Binds VideoEditFragment's toolsRecView to the RecyclerView with id video_edit_tools in the
 * source view, throwing if it is missing, and nulls the field again on unbind.
 */
package com.dranevo.recorder.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranevo.recorder.R;

public class VideoEditFragment_ViewBinding implements Unbinder {
  private VideoEditFragment target;

  @UiThread
  public VideoEditFragment_ViewBinding(VideoEditFragment target, View source) {
    this.target = target;

    target.toolsRecView = Utils.findRequiredViewAsType(source, R.id.video_edit_tools, "field 'toolsRecView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoEditFragment target = this.target;
    // Clearing target before the field means a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolsRecView = null;
  }
}
