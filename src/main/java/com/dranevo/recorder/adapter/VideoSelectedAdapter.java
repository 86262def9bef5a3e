/*
 * Shows SplicingItem entries as a thumbnail with a duration label in a RecyclerView, and reports
 * taps by position to an optional listener. onCreateViewHolder inflates the row, and
 * VideoSelectedHolder keeps its two views. onBindViewHolder loads the thumbnail URL through Glide,
 * using one drawable as both placeholder and error and caching on disk, then formats the duration
 * as hours, minutes and seconds.
 */
package com.dranevo.recorder.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevo.recorder.bean.SplicingItem;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class VideoSelectedAdapter extends RecyclerView.Adapter {
    /**
     * Null until setListener is called; taps are ignored while it is null.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private Activity activity;
    private List<SplicingItem> items;

    public VideoSelectedAdapter(Activity activity, List<SplicingItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        VideoSelectedHolder holder = (VideoSelectedHolder) viewHolder;
        com.bumptech.glide.Glide.with(activity)
                .load(items.get(position).getUrl())
                .error(2131624058)
                .placeholder(2131624058)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.thumbnail);
        // Milliseconds are rounded to the nearest second. For example, 3,725,600 ms gives 3725.6,
        // which rounds to 3726 s, or 1 h, 2 min and 6 s.
        int duration = Math.round(items.get(position).getDuration() / 1000.0f);
        int hour = duration / 3600;
        int minute = (duration % 3600) / 60;
        int second = (duration % 3600) % 60;
        holder.durationText.setText(String.format(activity.getResources().getString(2131755475), hour, minute, second));
        // The whole row is the tap target, and the listener gets the position captured at bind
        // time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoSelectedHolder(LayoutInflater.from(activity).inflate(2131492930, parent, false));
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public static class VideoSelectedHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView durationText;

        /**
         * Looks up the thumbnail and duration views once, so binds do not search the view tree
         * again.
         */
        public VideoSelectedHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(2131296761);
            durationText = itemView.findViewById(2131297213);
        }
    }
}
