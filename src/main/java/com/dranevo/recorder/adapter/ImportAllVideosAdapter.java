/*
 * Lists recorded videos for import and marks those already imported. An imported row shows the
 * imported marker instead of the checkbox; any other row shows the checkbox, checked from
 * isUploadedValue. Items are matched by id against the list given to setImportedList. The
 * thumbnail is the stored thumb image when that file exists, otherwise Glide is pointed at the
 * video file.
 */
package com.dranevo.recorder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import java.util.ArrayList;
import java.util.List;

public class ImportAllVideosAdapter extends BaseQuickAdapter<RecordFileModel, BaseViewHolder> {
    private List<RecordFileModel> importedPaths = new ArrayList<>();
    private Context context;

    public ImportAllVideosAdapter(Context context, int layoutResId, @Nullable List<RecordFileModel> data) {
        super(layoutResId, data);
        this.context = context;
    }

    /**
     * Linear scan by id, run twice per bind (once for the log). TextUtils.equals treats two nulls
     * as equal, so a null id matches an imported entry with a null id.
     */
    private boolean isImported(String id) {
        for (int i = 0; i < importedPaths.size(); i++) {
            if (TextUtils.equals(id, importedPaths.get(i).getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies into the adapter's own list. A null or empty argument keeps the previous list, so it
     * cannot be cleared this way, and visible rows refresh only after a notify.
     */
    public void setImportedList(List<RecordFileModel> importedPaths) {
        if (importedPaths != null && !importedPaths.isEmpty()) {
            this.importedPaths.clear();
            this.importedPaths.addAll(importedPaths);
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, RecordFileModel item) {
        Log.d("Orin-ImportAdapter", "item=" + item.getTitleValue() + ", Imported=" + isImported(item.getId()));
        // Both branches set the visibility of both views, because rows are recycled between
        // imported and non-imported items.
        if (isImported(item.getId())) {
            helper.getView(R.id.select).setVisibility(View.GONE);
            helper.getView(R.id.imported).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.select).setVisibility(View.VISIBLE);
            helper.getView(R.id.imported).setVisibility(View.GONE);
            helper.setChecked(R.id.select, item.isUploadedValue());
        }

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
