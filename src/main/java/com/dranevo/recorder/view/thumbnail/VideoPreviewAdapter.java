/*
 * RecyclerView adapter for a row of ThumbnailInfo items: each cell's image view is resized to the
 * item's width and height, then handed with the item to the shared VideoPreviewHelper instance for
 * binding. It supplies the layout id R.layout.thumb_list_layout and a holder that finds
 * thumb_image in it.
 */
package com.dranevo.recorder.view.thumbnail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.adapter.BaseAdapter;
import com.dranevo.recorder.view.VideoPreviewHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoPreviewAdapter extends BaseAdapter {
    /**
     * Owned copy of the items; setItems replaces its contents instead of keeping the caller's
     * list.
     */
    private List<ThumbnailInfo> items = new ArrayList<ThumbnailInfo>();
    private VideoPreviewHelper imageLoader;

    public VideoPreviewAdapter(Context context){
        super(context);
        this.imageLoader = VideoPreviewHelper.getInstance();
    }

    @Override
    public void bindItemView(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof PreviewViewHolder){
            ThumbnailInfo item = items.get(position);
            PreviewViewHolder itemViewHolder = (PreviewViewHolder)holder;
            // Sizes are set before binding so each recycled cell takes the current item's
            // dimensions.
            itemViewHolder.thumbnailView.getLayoutParams().width = item.getWidth();
            itemViewHolder.thumbnailView.getLayoutParams().height = item.getHeight();
            imageLoader.bindThumbnail(item, itemViewHolder.thumbnailView);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View view) {
        return new PreviewViewHolder(view);
    }

    public void setItems(List<ThumbnailInfo> items){
        // A null list is ignored and the previous items stay on screen.
        if(items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items!=null?items.size():0;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.thumb_list_layout;
    }

    class PreviewViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;
        public PreviewViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView)itemView.findViewById(R.id.thumb_image);
        }
    }
}
