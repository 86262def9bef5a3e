/*
 * Shows SelectableVideo clips as rows, each with a rounded thumbnail loaded by Glide, a formatted
 * duration and a marker whose selected state mirrors the clip. BaseAdapter supplies inflation and
 * click forwarding. The clips list is kept as the reference the caller passed, so the caller's
 * changes appear after a notify.
 */
package com.dranevo.recorder.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevo.recorder.bean.SelectableVideo;
import com.dranevo.recorder.settings.MediaFileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dranevo.recorder.R;

import java.util.List;

public class ClipVideoAdapter extends BaseAdapter {
    private List<SelectableVideo> clips;
    private Context context;

    public ClipVideoAdapter(Context context, List<SelectableVideo> clips) {
        super(context);
        this.clips = clips;
        this.context = context;
    }

    @Override
    public int getItemLayoutId() {
        return com.dranevo.recorder.R.layout.item_clip;
    }

    @Override
    public void bindItemView(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are left unbound.
        if (holder instanceof ClipVideoViewHolder) {
            ClipVideoViewHolder viewHolder = (ClipVideoViewHolder) holder;
            SelectableVideo video = clips.get(position);
            viewHolder.selectedView.setSelected(video.isSelected());
            viewHolder.durationView.setText(MediaFileUtils.formatDuration(video.getDuration()));
            // Glide's RoundedCorners radius is given in pixels.
            RequestOptions ro = new RequestOptions().transform(new RoundedCorners(6));
            Glide.with(context).load(video.getThumbPath()).apply(ro).into(viewHolder.thumbView);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(@NonNull View itemView) {
        return new ClipVideoViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return clips != null ? clips.size() : 0;
    }

    /**
     * Looks up the three child views once per inflated row, so binding does not repeat
     * findViewById.
     */
    class ClipVideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        ImageView selectedView;
        TextView durationView;

        public ClipVideoViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(com.dranevo.recorder.R.id.thumb);
            selectedView = itemView.findViewById(R.id.selected);
            durationView = itemView.findViewById(com.dranevo.recorder.R.id.duration);
        }
    }
}
