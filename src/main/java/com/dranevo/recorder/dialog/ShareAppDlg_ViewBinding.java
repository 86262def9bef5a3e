/*
 * Connects five clickable views in the dialog's root view to ShareAppDlg.onClick and undoes this
 * in unbind(). The views are kept in fields only so that unbind can detach their listeners;
 * nothing is written into the dialog's own fields.
 */
package com.dranevo.recorder.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranevo.recorder.R;

/**
 * Binds the four share buttons and the close button of ShareAppDlg; all of them call the same
 * onClick, which must tell them apart by view id.
 */
public class ShareAppDlg_ViewBinding implements Unbinder {
  private ShareAppDlg target;

  private View shareMoreView;

  private View shareQqView;

  private View shareWeiboView;

  private View closeView;

  private View shareWechatView;

  @UiThread
  public ShareAppDlg_ViewBinding(ShareAppDlg target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException, naming the id and the description string,
    // when the view is missing, so the layout must contain all five ids.
    view = Utils.findRequiredView(source, R.id.dlg_share_more, "method 'onClick'");
    shareMoreView = view;
    // The debouncing listener ignores a click that arrives before a previous debounced click has
    // been handled, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_qq, "method 'onClick'");
    shareQqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_weibo, "method 'onClick'");
    shareWeiboView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.clode_dialog, "method 'onClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.dlg_share_wechat, "method 'onClick'");
    shareWechatView = view;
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
    // Clearing target first makes a second unbind() throw instead of running again; the listeners
    // are then removed so the views stop calling into the dialog.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    shareMoreView.setOnClickListener(null);
    shareMoreView = null;
    shareQqView.setOnClickListener(null);
    shareQqView = null;
    shareWeiboView.setOnClickListener(null);
    shareWeiboView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    shareWechatView.setOnClickListener(null);
    shareWechatView = null;
  }
}
