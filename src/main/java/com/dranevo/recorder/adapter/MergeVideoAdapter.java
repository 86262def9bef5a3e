/*
 * Binds RecordFileModel items into rows with a center-cropped thumbnail and a title, using the
 * layout passed to the constructor. The thumbnail is the stored thumb image when its path is
 * non-empty and the file exists; otherwise Glide is pointed at the video file itself.
 */
package com.dranevo.recorder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dranevo.recorder.R;
import com.dranevo.recorder.bean.RecordFileModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.util.List;

public class MergeVideoAdapter extends BaseQuickAdapter<RecordFileModel, BaseViewHolder> {
    private Context context;

    public MergeVideoAdapter(Context context, int layoutResId, @Nullable List<RecordFileModel> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, RecordFileModel item) {
        if (!TextUtils.isEmpty(item.getThumbImgValue()) && new File(item.getThumbImgValue()).exists()) {
            Glide.with(context).load(item.getThumbImgValue()).apply(RequestOptions.centerCropTransform()).
                    into((ImageView) helper.getView(R.id.thumb_img));
        } else {
            Glide.with(context).load(item.getFilePath()).apply(RequestOptions.centerCropTransform()).
                    into((ImageView) helper.getView(R.id.thumb_img));
        }
        helper.setText(R.id.tvTitle,item.getTitleValue());
    }
}
