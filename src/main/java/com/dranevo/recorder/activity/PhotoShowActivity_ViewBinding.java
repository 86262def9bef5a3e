/*
 * Fills PhotoShowActivity's three view fields from its layout and clears them again on unbind.
 */
package com.dranevo.recorder.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranevo.recorder.R;

public class PhotoShowActivity_ViewBinding implements Unbinder {
  private PhotoShowActivity target;

  @UiThread
  public PhotoShowActivity_ViewBinding(PhotoShowActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or holds another view type; the
    // quoted text names the field in that error.
    target.mPhoto = Utils.findRequiredViewAsType(source, R.id.iv_screen_shot, "field 'mPhoto'", ImageView.class);
    target.rlTopbar = Utils.findRequiredViewAsType(source, R.id.rl_topbar, "field 'rlTopbar'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoShowActivity target = this.target;
    // A second unbind fails here, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPhoto = null;
    target.rlTopbar = null;
    target.tvTitle = null;
  }
}
