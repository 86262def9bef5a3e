/*
 * Attaches one debounced listener to each of the back, horizontal, vertical and multi buttons, all
 * routed to VideoSplicingChoiceActivity.onClick. Each view is kept so unbind can detach it again.
 */
package com.dranevo.recorder.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranevo.recorder.R;

public class VideoSplicingChoiceActivity_ViewBinding implements Unbinder {
    private VideoSplicingChoiceActivity target;

    /**
     * One field per bound button, used only by unbind.
     */
    private View backView;
    private View multiView;
    private View verticalView;
    private View horizontalView;

    @UiThread
    public VideoSplicingChoiceActivity_ViewBinding(final VideoSplicingChoiceActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the quoted description when the id is absent from the
        // layout, so every button listed in @OnClick must exist there.
        view = Utils.findRequiredView(source, R.id.btnBack, "method 'onClick'");
        backView = view;
        // Debouncing drops a click that follows another too closely, so a fast double tap does not
        // open two splicing screens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_horizontal, "method 'onClick'");
        horizontalView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_vertical, "method 'onClick'");
        verticalView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_multi, "method 'onClick'");
        multiView = view;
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
        VideoSplicingChoiceActivity target = this.target;
        // Throws on a second unbind; target is nulled right after the check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;


        // This activity has no bound fields, so only the four listeners and their view references
        // are cleared.
        backView.setOnClickListener(null);
        backView = null;
        multiView.setOnClickListener(null);
        multiView = null;
        verticalView.setOnClickListener(null);
        verticalView = null;
        horizontalView.setOnClickListener(null);
        horizontalView = null;
    }
}
