/*
 * Binds screen recordings in a multi-item adapter with a single item type, 0, mapped to the given
 * layout; every item is cast to RecordEntity. Starred entries show the star mark and hide the size
 * and delete area; the others register child clicks and show both. The file size is computed on
 * first bind and saved with ScreenRecordUtils.saveScreenRecord, so later binds reuse it.
 */
package com.dranevo.recorder.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dranevo.recorder.R;
import com.dranevo.recorder.bean.RecordEntity;
import com.dranevo.recorder.settings.ScreenRecordUtils;
import com.dranevo.recorder.settings.MediaFileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.File;
import java.util.List;

public class ScreenAllAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    private Activity activity;

    public ScreenAllAdapter(Activity activity, int layoutResId, @Nullable List<MultiItemEntity> data) {
        super(data);
        // Only type 0 is registered, so every item must report item type 0.
        addItemType(0,layoutResId);
        this.activity = activity;
    }
    @Override
    protected void convert(@NonNull BaseViewHolder helper, MultiItemEntity item) {
        RecordEntity bean = (RecordEntity) item;
        // Recycled holders keep child click ids from earlier items. Clearing them stops a starred
        // row reused from an unstarred one from still answering selectStarred and clickSelect
        // taps.
        helper.getChildClickViewIds().clear();
        if (bean.isStarred()) {
            helper.setGone(R.id.imgStarred,true);
            helper.setGone(R.id.tvSize,false);
            helper.setGone(R.id.my_alarm_delete_layout,false);
        } else {
            helper.addOnClickListener(R.id.selectStarred);
            helper.addOnClickListener(R.id.clickSelect);
            helper.setGone(R.id.imgStarred,false);
            helper.setGone(R.id.tvSize,true);
            helper.setGone(R.id.my_alarm_delete_layout,true);
        }


        // The image is loaded from the recording file itself.
        Glide.with(activity).load(new File(bean.getFilePathValue())).apply(RequestOptions.centerCropTransform())
                .into((ImageView) helper.getView(R.id.imgScreen));

        helper.setText(R.id.timeTxt, bean.getTitle());
        // A missing file stores "", which is still empty, so the size is recomputed and saved
        // again on every bind until the file exists.
        if (TextUtils.isEmpty(bean.getFileSizeValue())) {
            File file = new File(bean.getFilePathValue());
            if (file.exists()) {
                bean.setFileSize(MediaFileUtils.formatFileSize(file.length()));
            } else {
                bean.setFileSize("");
            }
            ScreenRecordUtils.saveScreenRecord(bean);
        }
        helper.setText(R.id.tvSize, bean.getFileSizeValue());
        helper.setText(R.id.timeTxt2, bean.getSaveTimeValue());
        // The star's checked state follows the synced value.
        helper.setChecked(R.id.imgStarred,bean.getSyncedValue());

    }
}
