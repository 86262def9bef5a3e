/*
 * Base RecyclerView adapter like BaseAdapter, but it only reports long presses, to an
 * OnItemLongClickListener. It takes no Context in its constructor, so getContext returns null
 * until the first holder has been created.
 */
package com.dranevo.recorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseClipVideoAdapter extends RecyclerView.Adapter implements View.OnLongClickListener {
    private Context context;
    protected OnItemLongClickListener itemLongClickListener;

    public Context getContext() {
        return context;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemView(holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The context is captured again from the parent each time a holder is created.
        context = parent.getContext();
        int layoutResId = getItemLayoutId();
        if (layoutResId > 0) {
            View view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            view.setOnLongClickListener(this);
            return createItemViewHolder(view);
        }
        return null;
    }

    @Override
    public boolean onLongClick(View view) {
        if (itemLongClickListener != null) {
            itemLongClickListener.onLongClick(view);
        }
        return false;
    }

    /**
     * Registers the long-click listener that onLongClick forwards to.
     */
    public void setItemClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public interface OnItemLongClickListener {
        void onLongClick(View view);
    }

    public abstract void bindItemView(@NonNull RecyclerView.ViewHolder holder, int position);

    public abstract int getItemLayoutId();

    public abstract RecyclerView.ViewHolder createItemViewHolder(@NonNull View itemView);
}
