/*
 * RecyclerView adapter that shows a list of VideoFrameInfo entries as fixed-size image cells,
 * loading each entry's file path with Glide.
 */
package com.dranevo.recorder.view.thumbnail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class NewVideoFrameAdapter extends RecyclerView.Adapter<NewVideoFrameAdapter.FrameViewHolder> {
    /**
     * The caller's list is kept by reference, not copied.
     */
    private List<VideoFrameInfo> frames;
    private int thumbWidth;
    private int thumbHeight;

    private Context context;

    public NewVideoFrameAdapter(Context context, int thumbWidth, int thumbHeight, List<VideoFrameInfo> frames){
        this.context = context;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
        this.frames = frames;
    }


    @Override
    public void onBindViewHolder(@NonNull FrameViewHolder holder, int position) {
        VideoFrameInfo frameInfo = frames.get(position);
        // Glide loads the file at path into the recycled view; the time field is not used here.
        com.bumptech.glide.Glide.with(context)
                .load(frameInfo.path)
                .into(holder.imageView);
    }

    @NonNull
    @Override
    public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each cell is a bare ImageView sized thumbWidth x thumbHeight and center-cropped, so
        // FrameViewHolder can cast the item view directly.
        ImageView imageView = new ImageView(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(thumbWidth, thumbHeight);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(lp);
        return new FrameViewHolder(imageView);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return frames!=null?frames.size():0;
    }

    class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        public FrameViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView)itemView;
        }
    }
}
