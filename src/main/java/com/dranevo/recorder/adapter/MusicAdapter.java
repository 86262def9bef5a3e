/*
 * Shows songs as rows with a name and a duration formatted by MediaFileUtils. BaseAdapter inflates
 * item_music and forwards clicks. The list is kept as the reference the caller passed, and a null
 * list shows no rows.
 */
package com.dranevo.recorder.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.bean.Song;
import com.dranevo.recorder.settings.MediaFileUtils;

import java.util.List;

public class MusicAdapter extends BaseAdapter {
    private List<Song> musics;

    public MusicAdapter(Context context, List<Song> musics) {
        super(context);
        this.musics = musics;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_music;
    }

    @Override
    public void bindItemView(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are left unbound.
        if (holder instanceof MusicViewHolder) {
            MusicViewHolder viewHolder = (MusicViewHolder) holder;
            Song music = musics.get(position);
            viewHolder.nameView.setText(music.getName());
            viewHolder.durationView.setText(MediaFileUtils.formatDuration(music.getDuration()));
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(@NonNull View itemView) {
        return new MusicViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null list gives a count of zero.
        return musics != null ? musics.size() : 0;
    }

    class MusicViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView durationView;

        public MusicViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            durationView = itemView.findViewById(R.id.duration);
        }
    }
}
