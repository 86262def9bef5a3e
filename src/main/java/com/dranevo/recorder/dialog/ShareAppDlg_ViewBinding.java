package com.dranevo.recorder.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranevo.recorder.R;

/**
 * Binds the five share buttons of ShareAppDlg; all of them call the same onClick, which must tell
 * them apart by view id.
 */
public class ShareAppDlg_ViewBinding implements Unbinder {
  private ShareAppDlg target;

  private View shareMoreView;

  private View shareDouyinView;

  private View shareKsView;

  private View shareWechatMomentsView;

  private View shareWechatView;

  @UiThread
  public ShareAppDlg_ViewBinding(ShareAppDlg target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id; the quoted text only names the binding
    // in that error message.
    view = Utils.findRequiredView(source, R.id.dlg_share_more, "method 'onClick'");
    shareMoreView = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous one has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.dlg_share_douyin, "method 'onClick'");
    shareDouyinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.dlg_share_ks, "method 'onClick'");
    shareKsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.dlg_share_wechat_moments, "method 'onClick'");
    shareWechatMomentsView = view;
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
    // Calling unbind a second time is a usage error, so it fails loudly instead of being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Listeners are cleared so the views no longer hold the dialog after unbinding.
    shareMoreView.setOnClickListener(null);
    shareMoreView = null;
    shareDouyinView.setOnClickListener(null);
    shareDouyinView = null;
    shareKsView.setOnClickListener(null);
    shareKsView = null;
    shareWechatMomentsView.setOnClickListener(null);
    shareWechatMomentsView = null;
    shareWechatView.setOnClickListener(null);
    shareWechatView = null;
  }
}
