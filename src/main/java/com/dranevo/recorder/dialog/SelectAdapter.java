/*
 * Turns SelectableOption items into rows of one layout, showing the option name and a selected or
 * unselected check image. Every row uses view type 0, registered with the layout passed to the
 * constructor.
 */
package com.dranevo.recorder.dialog;

import android.content.Context;

import com.dranevo.recorder.R;
import com.dranevo.recorder.bean.SelectableOption;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class SelectAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public SelectAdapter(Context context, int layoutId, List<MultiItemEntity> data) {
        super(data);
        // Only type 0 is registered, so every item is shown with the given layout.
        addItemType(0, layoutId);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // The cast means every item in the list must be a SelectableOption.
        SelectableOption option = (SelectableOption) item;
        // Empties the holder's child-click id set each time a row is bound, so the rows register
        // no child click views.
        helper.getChildClickViewIds().clear();
        if (option.isSelected()) {
            helper.setImageResource(R.id.select_image, R.drawable.setting_check_selected);
        } else {
            helper.setImageResource(R.id.select_image, R.drawable.setting_check_unselected);
        }
        helper.setText(R.id.option_name, option.getItemName());
    }
}
