/*
 * Connects the activity's fields and its click handler to views in the inflated layout. The
 * constructor looks up each view in source, casts it and stores it on the target; for the five
 * clickable views it also installs a debouncing listener that forwards to onViewClicked. unbind
 * reverses this by nulling the fields and detaching those listeners, and it may run only once per
 * binding.
 */
package com.dranevo.recorder.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranevo.recorder.media.IjkVideoView;
import com.dranevo.recorder.R;

public class VideoExtractActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null here marks the binding as already released.
   */
  private VideoExtractActivity target;

  /**
   * The five clickable views are kept here so that unbind can detach their listeners after the
   * target's fields have been nulled.
   */
  private View view2131296359;

  private View view2131296494;

  private View view2131297136;

  private View view2131296987;

  private View view2131296476;

  @UiThread
  public VideoExtractActivity_ViewBinding(VideoExtractActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'onViewClicked'");
    target.backBtn = Utils.castView(view, R.id.back_btn, "field 'backBtn'", ImageView.class);
    view2131296359 = view;
    // DebouncingOnClickListener drops further clicks that arrive before the current one has been
    // processed, so a double tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.day_task_text, "field 'dayTaskText' and method 'onViewClicked'");
    target.dayTaskText = Utils.castView(view, R.id.day_task_text, "field 'dayTaskText'", TextView.class);
    view2131296494 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Views with no click handler are looked up and cast in a single call and are not kept in a
    // field here.
    target.editTv = Utils.findRequiredViewAsType(source, R.id.edit_tv, "field 'editTv'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tiqu_btn, "field 'tiquBtn' and method 'onViewClicked'");
    target.tiquBtn = Utils.castView(view, R.id.tiqu_btn, "field 'tiquBtn'", TextView.class);
    view2131297136 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.save_btn, "field 'saveBtn' and method 'onViewClicked'");
    target.saveBtn = Utils.castView(view, R.id.save_btn, "field 'saveBtn'", TextView.class);
    view2131296987 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.copyBtn, "field 'copyBtn' and method 'onViewClicked'");
    target.copyBtn = Utils.castView(view, R.id.copyBtn, "field 'copyBtn'", TextView.class);
    view2131296476 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivvVideo = Utils.findRequiredViewAsType(source, R.id.ivv_video, "field 'ivvVideo'", IjkVideoView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoExtractActivity target = this.target;
    // A second unbind throws instead of silently doing nothing, because target is set to null on
    // the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtn = null;
    target.dayTaskText = null;
    target.editTv = null;
    target.tiquBtn = null;
    target.videoLayout = null;
    target.saveBtn = null;
    target.copyBtn = null;
    target.ivvVideo = null;
    target.scrollView = null;

    // Detaching the listeners stops the retained views from calling back into an activity that has
    // been unbound.
    view2131296359.setOnClickListener(null);
    view2131296359 = null;
    view2131296494.setOnClickListener(null);
    view2131296494 = null;
    view2131297136.setOnClickListener(null);
    view2131297136 = null;
    view2131296987.setOnClickListener(null);
    view2131296987 = null;
    view2131296476.setOnClickListener(null);
    view2131296476 = null;
  }
}
