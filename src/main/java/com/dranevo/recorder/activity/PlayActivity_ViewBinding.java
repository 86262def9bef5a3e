/*
 * Binds PlayActivity's video view and save text, and sends clicks on the save text and the back
 * image to its onClick. unbind undoes both.
 */
package com.dranevo.recorder.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranevo.recorder.R;
import com.dranevo.recorder.media.IjkVideoView;

public class PlayActivity_ViewBinding implements Unbinder {
  private PlayActivity target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View viewSaveText;

  private View viewBack;

  @UiThread
  public PlayActivity_ViewBinding(final PlayActivity target, View source) {
    this.target = target;

    View view;
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", IjkVideoView.class);
    view = Utils.findRequiredView(source, R.id.save_txt, "field 'saveText' and method 'onClick'");
    target.saveText = Utils.castView(view, R.id.save_txt, "field 'saveText'", TextView.class);
    viewSaveText = view;
    // The debouncing listener drops taps that land in a quick burst, so one press reaches onClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // back_img is wired for clicks only; the activity keeps no field for it.
    view = Utils.findRequiredView(source, R.id.back_img, "method 'onClick'");
    viewBack = view;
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
    PlayActivity target = this.target;
    // Calling unbind twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoView = null;
    target.saveText = null;

    // Listeners are removed after the fields are nulled, so the views stop calling into an
    // activity whose bindings are gone.
    viewSaveText.setOnClickListener(null);
    viewSaveText = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
