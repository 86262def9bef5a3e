/*
 * Fills EditItem rows with up to two icons and two texts. An icon of -1 or an empty text leaves
 * that view unchanged, so a recycled row can still show values from an earlier item.
 */
package com.dranevo.recorder.adapter;

import android.text.TextUtils;

import com.dranevo.recorder.bean.EditItem;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class VideoEditUiAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public VideoEditUiAdapter(int itemPosition, List<MultiItemEntity> dataList) {
        super(dataList);
        addItemType(0, itemPosition);
    }

    @Override
    protected void convert(final BaseViewHolder holder, MultiItemEntity item) {

        final EditItem editItem = (EditItem) item;
        // No ids are added after this clear, so rows in this adapter register no child clicks.
        holder.getChildClickViewIds().clear();

        if (editItem.leftIcon != -1)
            holder.setImageResource(2131296756, editItem.leftIcon);
        if (editItem.rightIcon != -1)
            holder.setImageResource(2131296757, editItem.rightIcon);
        if (!TextUtils.isEmpty(editItem.leftText))
            holder.setText(2131297227, editItem.leftText);
        if (!TextUtils.isEmpty(editItem.rightText))
            holder.setText(2131297226, editItem.rightText);
    }
}
