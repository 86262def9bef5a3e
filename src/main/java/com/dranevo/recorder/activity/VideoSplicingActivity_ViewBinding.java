/*
 * Connects VideoSplicingActivity's two RecyclerViews and its back and confirm buttons to the
 * layout, and sends both button clicks to the activity's single onClick method. unbind undoes all
 * of it.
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

public class VideoSplicingActivity_ViewBinding implements Unbinder {
    private VideoSplicingActivity target;

    /**
     * The button views are kept so unbind can detach their listeners.
     */
    private View backView;
    private View confirmView;

    @UiThread
    public VideoSplicingActivity_ViewBinding(final VideoSplicingActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails with the quoted description if the id is missing or has
        // another type, so a layout mismatch surfaces at bind time.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.rv_selected_video = Utils.findRequiredViewAsType(source, R.id.rv_selected_video, "field 'rv_selected_video'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btnBack, "method 'onClick'");
        backView = view;
        // DebouncingOnClickListener drops a click that follows another too closely, so a fast
        // double tap on confirm is handled once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'onClick'");
        confirmView = view;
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
        VideoSplicingActivity target = this.target;
        // A second unbind throws; target is cleared right after the check so this holds.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fields and listeners are cleared so that neither the activity nor the views stay
        // referenced after unbind.
        target.recyclerView = null;
        target.rv_selected_video = null;

        backView.setOnClickListener(null);
        backView = null;
        confirmView.setOnClickListener(null);
        confirmView = null;
    }
}
