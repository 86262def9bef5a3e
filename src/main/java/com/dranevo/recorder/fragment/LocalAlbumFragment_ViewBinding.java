/*
 * Connects LocalAlbumFragment's view fields and its click handler to the inflated layout. The
 * constructor looks up each view by id, failing if a required one is absent or of the wrong type.
 * It gives the three buttons debouncing listeners that all call onViewClicked with the clicked
 * view. The button views are kept so unbind can detach those listeners; unbind then clears every
 * field on the fragment and may be called only once.
 */
package com.dranevo.recorder.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranevo.recorder.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class LocalAlbumFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; a null target marks the bindings as already
     * cleared.
     */
    private LocalAlbumFragment target;

    /**
     * Held only so unbind can remove the click listeners.
     */
    private View btSelectAllView;
    private View btCancelView;
    private View btDeleteView;

    @UiThread
    public LocalAlbumFragment_ViewBinding(final LocalAlbumFragment target, View source) {
        this.target = target;

        // The description strings name the field in the error raised when a view is missing or has
        // the wrong type.
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.rvRecView = Utils.findRequiredViewAsType(source, R.id.rvRecView, "field 'rvRecView'", RecyclerView.class);
        target.llDelete = Utils.findRequiredViewAsType(source, R.id.llDelete, "field 'llDelete'", LinearLayout.class);

        View view;
        // Each button is first looked up as a plain View so the same reference can get the
        // listener and be stored, then cast to TextView for the field.
        view = Utils.findRequiredView(source, R.id.btDelete, "field 'btDelete' and method 'onViewClicked'");
        target.btDelete = Utils.castView(view, R.id.btDelete, "field 'btDelete'", TextView.class);
        btDeleteView = view;
        // ButterKnife's DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap
        // reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });

        view = Utils.findRequiredView(source, R.id.btCancel, "field 'btCancel' and method 'onViewClicked'");
        target.btCancel = Utils.castView(view, R.id.btCancel, "field 'btCancel'", TextView.class);
        btCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });

        view = Utils.findRequiredView(source, R.id.btSelectAll, "field 'btSelectAll' and method 'onViewClicked'");
        target.btSelectAll = Utils.castView(view, R.id.btSelectAll, "field 'btSelectAll'", TextView.class);
        btSelectAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LocalAlbumFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refreshLayout = null;
        target.rvRecView = null;
        target.llDelete = null;
        target.btDelete = null;
        target.btCancel = null;
        target.btSelectAll = null;

        // Detaching the listeners drops their captured reference to the fragment.
        btDeleteView.setOnClickListener(null);
        btDeleteView = null;
        btCancelView.setOnClickListener(null);
        btCancelView = null;
        btSelectAllView.setOnClickListener(null);
        btSelectAllView = null;
    }
}
