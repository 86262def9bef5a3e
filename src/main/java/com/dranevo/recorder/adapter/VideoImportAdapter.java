/*
 * Lists RecordFileModel items in a fixed row layout with a thumbnail, a title and a checkbox that
 * shows isUploadedValue.
 */
package com.dranevo.recorder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.dranevo.recorder.bean.RecordFileModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.util.List;

public class VideoImportAdapter extends BaseQuickAdapter<RecordFileModel, BaseViewHolder> {
    private Context context;

    public VideoImportAdapter(Context context, List<RecordFileModel> data) {
        super(2131493053, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, RecordFileModel item) {
        // The stored thumbnail is loaded only when its path is non-empty and the file exists;
        // otherwise Glide loads from the record's file path. The image is center-cropped in both
        // cases.
        if (!TextUtils.isEmpty(item.getThumbImgValue()) && new File(item.getThumbImgValue()).exists()) {
            com.bumptech.glide.Glide.with(context).load(item.getThumbImgValue()).apply(com.bumptech.glide.request.RequestOptions.centerCropTransform())
                    .into((ImageView) helper.getView(2131296743));
        } else {
            com.bumptech.glide.Glide.with(context).load(item.getFilePath()).apply(com.bumptech.glide.request.RequestOptions.centerCropTransform())
                    .into((ImageView) helper.getView(2131296743));
        }
        helper.setText(2131297279, item.getTitleValue());
        CheckBox checkBox = (CheckBox) helper.getView(2131296433);
        // The checkbox is set from the model on every bind, so recycled rows show the right state.
        // Nothing here writes a tap back to the model.
        checkBox.setChecked(item.isUploadedValue());
    }
}
