/*
 * Binds RecordFileModel entries into a multi-type list and skips rows whose view type equals the
 * VideoItem ad position. Starred records register two click views and show one set of views, while
 * unstarred records register five click views and show the opposite set. Both then fill the times,
 * size, title, a thumbnail, the uploaded check state and a sample-rate-by-bitrate label. The
 * thumbnail comes from the stored thumbnail path when that file exists; otherwise Glide loads it
 * from the record's file path.
 */
package com.dranevo.recorder.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dranevo.recorder.bean.RecordFileModel;
import com.dranevo.recorder.common.AdPosition;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.File;
import java.util.List;

public class VideoAllAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public VideoAllAdapter(Activity activity, int itemPosition, List<MultiItemEntity> dataList) {
        super(dataList);
        addItemType(0, itemPosition);
    }

    @Override
    protected void convert(final BaseViewHolder holder, MultiItemEntity item) {
        // Returning before the cast leaves rows of the ad view type untouched.
        if (holder.getItemViewType() == AdPosition.VideoItem.getPosition()) {
            return;
        }
        final RecordFileModel recordFileModel = (RecordFileModel) item;
        // Clearing first leaves only the ids added in the branch below as clickable for this bind.
        holder.getChildClickViewIds().clear();

        // The two branches set the same three views in opposite ways, so a recycled row always has
        // their visibility set again.
        if (recordFileModel.isStarred()) {
            holder.addOnClickListener(2131296699);
            holder.addOnClickListener(2131296710);
            holder.setGone(2131296699, true);
            holder.setGone(2131296722, false);
            holder.setGone(2131296374, false);
        } else {
            holder.addOnClickListener(2131296703);
            holder.addOnClickListener(2131296711);
            holder.addOnClickListener(2131296731);
            holder.addOnClickListener(2131296704);
            holder.addOnClickListener(2131296710);
            holder.setGone(2131296699, false);
            holder.setGone(2131296722, true);
            holder.setGone(2131296374, true);
        }

        holder.setGone(2131297259, false);
        holder.setText(2131296719, recordFileModel.getRecordTimeValue());
        holder.setText(2131296722, recordFileModel.getFileSize());
        holder.setText(2131296702, recordFileModel.getSaveTimeValue());
        holder.setText(2131296728, recordFileModel.getTitleValue());
        // The stored thumbnail is used only when its path is non-empty and the file exists. Either
        // way the image is center-cropped into the same view.
        if (!TextUtils.isEmpty(recordFileModel.getThumbImgValue())
                && new File(recordFileModel.getThumbImgValue()).exists()) {
            com.bumptech.glide.Glide.with(mContext)
                    .load(recordFileModel.getThumbImgValue()).apply(com.bumptech.glide.request.RequestOptions.centerCropTransform())
                    .into((ImageView) holder.getView(2131296710));
        } else {
            com.bumptech.glide.Glide.with(mContext)
                    .load(recordFileModel.getFilePath()).apply(com.bumptech.glide.request.RequestOptions.centerCropTransform())
                    .into((ImageView) holder.getView(2131296710));
        }
        holder.setChecked(2131296699, recordFileModel.isUploaded());
        // The two values are joined with a × sign and no units.
        holder.setText(2131297286, recordFileModel.getSampleRateValue() + "×" + recordFileModel.getBitrate());

        // The sync view is hidden on each bind and shown only for synced records, so a recycled
        // row does not keep another record's indicator.
        View sync = holder.getView(2131297259);
        if (recordFileModel.isSyncedValue()) {
            sync.setVisibility(View.VISIBLE);
        }
    }
}
