/*
 * Base RecyclerView adapter that inflates one layout for every item and sets itself as click and
 * long-click listener on each row. Those events go to a single OnItemClickListener. Subclasses
 * supply the layout id, the holder and the binding, and onBindViewHolder only delegates to
 * bindItemView.
 */
package com.dranevo.recorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {
    private OnItemClickListener itemClickListener;
    private Context context;

    public BaseAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemView(holder, position);
    }

    @Override
    public final void onClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onClick(view);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutResId = getItemLayoutId();
        // A layout id of 0 or less produces no view and no holder.
        if (layoutResId > 0) {
            View view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            return createItemViewHolder(view);
        }
        return null;
    }

    @Override
    public boolean onLongClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onLongClick(view);
        }
        return false;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(View view);
        void onLongClick(View view);
    }

    public abstract void bindItemView(@NonNull RecyclerView.ViewHolder holder, int position);

    public abstract int getItemLayoutId();

    public abstract RecyclerView.ViewHolder createItemViewHolder(@NonNull View itemView);
}
