/*
 * Connects MainFragment's annotated view fields and its onClick handler to the inflated layout.
 * The constructor finds each required view by id under source, casts it to the field's type and
 * assigns it on the target. The twelve clickable views also get a DebouncingOnClickListener that
 * forwards to target.onClick, and they are kept in private fields. unbind reverses this by nulling
 * the sixteen target fields and detaching the twelve listeners, and it may run only once per
 * binding.
 */
package com.dranevo.recorder.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranevo.recorder.R;

public class MainFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the bindings; unbind sets it to null, which marks the binding as
   * cleared.
   */
  private MainFragment target;

  /**
   * This and the following View fields are kept only so unbind can detach their listeners.
   * extraVideoView has no matching field on the fragment.
   */
  private View cbVoiceView;

  private View cbZhuBoView;

  private View floatSwitchView;

  private View ivHengpingView;

  private View ivShupingView;

  private View standardDefinitionView;

  private View highDefinitionView;

  private View superDefinitionView;

  private View tvHengpingStopView;

  private View tvShupingStopView;

  private View scratchTextView;

  private View extraVideoView;

  /**
   * Runs on the UI thread. A missing id or a view of the wrong type throws, and the quoted
   * description names the field or method involved in the error message.
   */
  @UiThread
  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    target.adClick = Utils.findRequiredViewAsType(source, R.id.ad_click, "field 'adClick'", ImageView.class);
    // Reused for each clickable view: it is looked up once, cast into the fragment field, stored
    // for unbind, and then given its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.cb_voice, "field 'cbVoice' and method 'onClick'");
    target.cbVoice = Utils.castView(view, R.id.cb_voice, "field 'cbVoice'", ImageView.class);
    cbVoiceView = view;
    // ButterKnife's debouncing listener drops a click that follows another too quickly, so a rapid
    // double tap reaches onClick once. Every clickable view below forwards the same way.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_zhubo, "field 'cbZhuBo' and method 'onClick'");
    target.cbZhuBo = Utils.castView(view, R.id.cb_zhubo, "field 'cbZhuBo'", ImageView.class);
    cbZhuBoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_float, "field 'floatSwitch' and method 'onClick'");
    target.floatSwitch = Utils.castView(view, R.id.cb_float, "field 'floatSwitch'", ImageView.class);
    floatSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_hengping, "field 'ivHengping' and method 'onClick'");
    target.ivHengping = Utils.castView(view, R.id.iv_hengping, "field 'ivHengping'", ImageView.class);
    ivHengpingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_shuping, "field 'ivShuping' and method 'onClick'");
    target.ivShuping = Utils.castView(view, R.id.iv_shuping, "field 'ivShuping'", ImageView.class);
    ivShupingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_standard_definition, "field 'standardDefinitionText' and method 'onClick'");
    target.standardDefinitionText = Utils.castView(view, R.id.text_standard_definition, "field 'standardDefinitionText'", TextView.class);
    standardDefinitionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_high_definition, "field 'highDefinitionText' and method 'onClick'");
    target.highDefinitionText = Utils.castView(view, R.id.text_high_definition, "field 'highDefinitionText'", TextView.class);
    highDefinitionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_super_definition, "field 'superDefinitionText' and method 'onClick'");
    target.superDefinitionText = Utils.castView(view, R.id.text_super_definition, "field 'superDefinitionText'", TextView.class);
    superDefinitionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // Labels and dots have no click handler, so each is found and cast in one step and is not kept
    // for unbind.
    target.tvHengping = Utils.findRequiredViewAsType(source, R.id.tv_hengping, "field 'tvHengping'", TextView.class);
    target.tvHengpingDot = Utils.findRequiredViewAsType(source, R.id.tv_hengping_dot, "field 'tvHengpingDot'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_hengping_stop, "field 'tvHengpingStop' and method 'onClick'");
    target.tvHengpingStop = Utils.castView(view, R.id.tv_hengping_stop, "field 'tvHengpingStop'", ImageView.class);
    tvHengpingStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.tvShuping = Utils.findRequiredViewAsType(source, R.id.tv_shuping, "field 'tvShuping'", TextView.class);
    target.tvShupingDot = Utils.findRequiredViewAsType(source, R.id.tv_shuping_dot, "field 'tvShupingDot'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_shuping_stop, "field 'tvShupingStop' and method 'onClick'");
    target.tvShupingStop = Utils.castView(view, R.id.tv_shuping_stop, "field 'tvShupingStop'", ImageView.class);
    tvShupingStopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.scratch_text, "field 'scratchText' and method 'onClick'");
    target.scratchText = Utils.castView(view, R.id.scratch_text, "field 'scratchText'", TextView.class);
    scratchTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // extra_video is bound only for its click, so the view is stored for unbind but nothing is
    // assigned on the fragment.
    view = Utils.findRequiredView(source, R.id.extra_video, "method 'onClick'");
    extraVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainFragment target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared before the fields, so any later call hits the guard above.
    this.target = null;

    // Each bound field on the fragment goes back to null, so fragment code running after unbind
    // sees null views rather than views from the old layout.
    target.adClick = null;
    target.cbVoice = null;
    target.cbZhuBo = null;
    target.floatSwitch = null;
    target.ivHengping = null;
    target.ivShuping = null;
    target.standardDefinitionText = null;
    target.highDefinitionText = null;
    target.superDefinitionText = null;
    target.tvHengping = null;
    target.tvHengpingDot = null;
    target.tvHengpingStop = null;
    target.tvShuping = null;
    target.tvShupingDot = null;
    target.tvShupingStop = null;
    target.scratchText = null;

    // Listeners are detached and references dropped, so the old views no longer reach the fragment
    // through forwarding listeners.
    cbVoiceView.setOnClickListener(null);
    cbVoiceView = null;
    cbZhuBoView.setOnClickListener(null);
    cbZhuBoView = null;
    floatSwitchView.setOnClickListener(null);
    floatSwitchView = null;
    ivHengpingView.setOnClickListener(null);
    ivHengpingView = null;
    ivShupingView.setOnClickListener(null);
    ivShupingView = null;
    standardDefinitionView.setOnClickListener(null);
    standardDefinitionView = null;
    highDefinitionView.setOnClickListener(null);
    highDefinitionView = null;
    superDefinitionView.setOnClickListener(null);
    superDefinitionView = null;
    tvHengpingStopView.setOnClickListener(null);
    tvHengpingStopView = null;
    tvShupingStopView.setOnClickListener(null);
    tvShupingStopView = null;
    scratchTextView.setOnClickListener(null);
    scratchTextView = null;
    extraVideoView.setOnClickListener(null);
    extraVideoView = null;
  }
}
