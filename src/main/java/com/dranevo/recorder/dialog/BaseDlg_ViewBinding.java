/*
 * Connects a BaseDlg to its inflated layout. The constructor looks up each view by id, stores it
 * in the dialog's fields, and routes clicks on the close icon and both buttons to the dialog's
 * onClick. It keeps those three views so that unbind can remove their listeners and null every
 * field; a second unbind throws.
 */
package com.dranevo.recorder.dialog;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranevo.recorder.R;

public class BaseDlg_ViewBinding implements Unbinder {
  private BaseDlg target;

  private View closeView;

  private View leftBtnView;

  private View rightBtnView;

  @UiThread
  public BaseDlg_ViewBinding(final BaseDlg target, View source) {
    this.target = target;

    View view;
    // The findRequired helpers throw if the id is missing or the view has the wrong type, and they
    // name the field in the message.
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", FrameLayout.class);
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mContentView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'mIvClose' and method 'onClick'");
    target.mIvClose = Utils.castView(view, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    closeView = view;
    // DebouncingOnClickListener ignores a click that follows another too closely, so a quick
    // double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_left, "field 'mLeftBtn' and method 'onClick'");
    target.mLeftBtn = Utils.castView(view, R.id.tv_left, "field 'mLeftBtn'", TextView.class);
    leftBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_right, "field 'mRightBtn' and method 'onClick'");
    target.mRightBtn = Utils.castView(view, R.id.tv_right, "field 'mRightBtn'", TextView.class);
    rightBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseDlg target = this.target;
    // target is cleared just below, so a repeated unbind stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainer = null;
    target.mContentView = null;
    target.mIvClose = null;
    target.mLeftBtn = null;
    target.mRightBtn = null;
    target.mTitleView = null;

    closeView.setOnClickListener(null);
    closeView = null;
    leftBtnView.setOnClickListener(null);
    leftBtnView = null;
    rightBtnView.setOnClickListener(null);
    rightBtnView = null;
  }
}
