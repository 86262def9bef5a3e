// Stand-in for BaseRecyclerViewAdapterHelper 2.x (no registry serves it): an adapter whose rows pick their layout by MultiItemEntity.getItemType().
package com.chad.library.adapter.base;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Unlike the library, a type never passed to addItemType gives layout 0 here, and a null row gets
 * type 0.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private SparseIntArray layouts;

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    protected void addItemType(int type, int layoutResId) {
        if (layouts == null) {
            layouts = new SparseIntArray();
        }
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        T item = mData.get(position);
        return item != null ? item.getItemType() : 0;
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return layouts.get(viewType);
    }
}
