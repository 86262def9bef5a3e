/*
 * Shows SplicingItem entries as a thumbnail with a duration label in a RecyclerView, and reports
 * taps on a container view inside each row to an optional listener. onCreateViewHolder inflates
 * the row, and VideoSplicingHolder keeps the thumbnail, duration and container views.
 * onBindViewHolder loads the thumbnail URL with Glide, using one drawable as both placeholder and
 * error and caching on disk. It then formats the duration as hours, minutes and seconds.
 */
package com.dranevo.recorder.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevo.recorder.bean.SplicingItem;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class VideoSplicingAdapter extends RecyclerView.Adapter {
    /**
     * Null until setListener is called, and a tap does nothing while it is null.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private Activity activity;
    private List<SplicingItem> items;

    public VideoSplicingAdapter(Activity activity, List<SplicingItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        VideoSplicingHolder holder = (VideoSplicingHolder) viewHolder;
        com.bumptech.glide.Glide.with(activity)
                .load(items.get(position).getUrl())
                .error(2131624058)
                .placeholder(2131624058)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.thumbnail);
        // Milliseconds are rounded to whole seconds before they are split. For example, 59,500 ms
        // gives 59.5, which rounds to 60 s, shown as 0 h, 1 min and 0 s.
        int duration = Math.round(items.get(position).getDuration() / 1000.0f);
        int hour = duration / 3600;
        int minute = (duration % 3600) / 60;
        int second = (duration % 3600) % 60;
        holder.durationText.setText(String.format(activity.getResources().getString(2131755475), hour, minute, second));
        // Only the container view reports taps, so touches on other parts of the row do not reach
        // the listener. The position passed is the one captured at bind time.
        holder.container.setOnClickListener(new View.OnClickListener() {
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
        return new VideoSplicingHolder(LayoutInflater.from(activity).inflate(2131492931, parent, false));
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public static class VideoSplicingHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView durationText;
        LinearLayout container;

        /**
         * Caches the three views once per holder, so each bind reuses them.
         */
        public VideoSplicingHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(2131296761);
            durationText = itemView.findViewById(2131297213);
            container = itemView.findViewById(2131296810);
        }
    }
}
