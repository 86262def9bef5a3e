/*
 * Shows one video frame image for each VideoEditInfo, sets its width to itemWidth, and loads it
 * with Glide from a local path.
 */
package com.dranevo.recorder.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dranevo.recorder.bean.VideoEditInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class VideoFrameAdapter extends BaseQuickAdapter<VideoEditInfo, BaseViewHolder> {
    private Context context;
    private int itemWidth;

    protected VideoFrameAdapter() {
        super(null);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoEditInfo item) {
        ImageView imageView = (ImageView) helper.getView(2131296665);
        // The cast needs the ImageView's parent to be a LinearLayout; with any other parent it
        // throws.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        //设置图片宽度
        layoutParams.width = itemWidth;
        imageView.setLayoutParams(layoutParams);
        Log.d("SPARKE", "convert: "+item.path);
        context = imageView.getContext();
        com.bumptech.glide.Glide.with(context).load("file://" + item.path).into(imageView);
    }
}
