/*
 * Binds TaskItem entries into a multi-type list in which type 0 uses the layout id given to the
 * constructor. convert skips the item at adapter position 0. For every other item it fills the
 * icon, a title with the count, the subtitle and a background chosen by the selected flag, then
 * registers one child click view.
 */
package com.dranevo.recorder.adapter;

import android.text.TextUtils;

import com.dranevo.recorder.R;

import com.dranevo.recorder.bean.TaskItem;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class TaskCenterAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public TaskCenterAdapter(int itemPosition, List<MultiItemEntity> dataList) {
        super(dataList);
        addItemType(0, itemPosition);
    }

    @Override
    protected void convert(final BaseViewHolder holder, MultiItemEntity item) {
        // The row at position 0 keeps its inflated layout and gets no data.
        if (holder.getAdapterPosition() == 0) {
            return;
        }
        final TaskItem recordFileModel = (TaskItem) item;
        // Clearing the ids first means the single id added at the end of convert is the only child
        // click registered for this bind.
        holder.getChildClickViewIds().clear();

        if(recordFileModel.type == 0){
            holder.setGone(2131296645, true);
        }

        if (recordFileModel.iconRes != -1)
            holder.setImageResource(R.id.icon, recordFileModel.iconRes);
        if (!TextUtils.isEmpty(recordFileModel.title))
            holder.setText(R.id.title, recordFileModel.title + "  (" + recordFileModel.count + ")");
        if (!TextUtils.isEmpty(recordFileModel.subtitle))
            holder.setText(2131296503, recordFileModel.subtitle);
        // Both branches set the background, so a recycled row never keeps another item's selected
        // look.
        if(recordFileModel.selected){
            holder.setBackgroundRes(2131297118, 2131231301);
        }else{
            holder.setBackgroundRes(2131297118, 2131231299);
        }
        holder.addOnClickListener(2131297118);
    }
}
