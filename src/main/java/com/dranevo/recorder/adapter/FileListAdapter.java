/*
 * Lists FileEntry items with a name, an icon, a duration and select and check controls, and
 * previews music files through one IjkMediaPlayer held by the adapter. getView inflates or reuses
 * a row, and bindItem wires it. Tapping the check view flips the entry's checked flag, starts or
 * stops looped playback of that file, and clears checked on every other entry. Tapping the select
 * view, or in root mode tapping the whole row when the select view is hidden, passes the entry to
 * the OnFileClickListener. pause, play and release act on the same player; after release the field
 * is null and every player call is skipped.
 */
package com.dranevo.recorder.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranevo.recorder.bean.FileEntry;
import com.dranevo.recorder.utils.FileListCursor;

import java.io.File;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class FileListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<FileEntry> files;
    private boolean showParent;
    private boolean rootMode;
    private OnFileClickListener listener;
    /**
     * A single player serves every preview; reset before each new data source lets it move from
     * one file to the next.
     */
    private IjkMediaPlayer mediaPlayer = new IjkMediaPlayer();

    public FileListAdapter(Context context, List<FileEntry> files, boolean showParent, boolean rootMode, OnFileClickListener listener) {
        this.context = context;
        this.files = files;
        this.inflater = LayoutInflater.from(context);
        this.showParent = showParent;
        this.rootMode = rootMode;
        this.listener = listener;
    }

    /**
     * The listeners capture position, so when a row is clicked they read whatever entry sits at
     * that index in the list.
     */
    private void bindItem(final ViewHolder holder, final int position) {
        final String file_name = files.get(position).name;
        final File file = new File(files.get(position).path);
        holder.nameView.setText(file_name);
        holder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = files.get(position).name;
                String filePath = files.get(position).path;
                // Going from unchecked to checked, a music file is played by resetting the player,
                // setting the path, turning on looping, preparing asynchronously and starting; any
                // exception is only printed.
                if (!files.get(position).checked) {
                    files.get(position).checked = true;
                    if (FileListCursor.isMusicFile(fileName) && mediaPlayer != null) {
                        try {
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(filePath);
                            mediaPlayer.setLooping(true);
                            mediaPlayer.prepareAsync();
                            mediaPlayer.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Unchecking stops the player only for music files; for other entries it just
                    // clears the flag.
                    try {
                        files.get(position).checked = false;
                        if (FileListCursor.isMusicFile(fileName) && mediaPlayer != null) {
                            mediaPlayer.stop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // After this row is updated, the loop clears checked on all other entries so at
                // most one stays checked; other visible rows show the change only when getView
                // binds them again.
                holder.checkView.setSelected(files.get(position).checked);

                //每次只能选择一个文件
                for (int i = 0; i < files.size(); i++) {
                    if (i != position) {
                        files.get(i).checked = false;
                    }
                }
            }
        });

        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onFileClick(files.get(position));

            }
        });
        // In root mode with no parent entry, the first row is a storage root. Both controls are
        // hidden, and a name of "sdcard" is shown as the internal-storage label instead.
        if (rootMode && position == 0 && !showParent) {
            holder.selectView.setVisibility(View.GONE);
            holder.checkView.setVisibility(View.GONE);
            if (TextUtils.equals("sdcard", file_name))
                holder.nameView.setText("内部存储");
        } else {
            // Directories and non-music files hide the duration and both controls, and only music
            // files show them. Each branch sets visibility explicitly because recycled rows keep
            // the previous row's state.
            if (file.isDirectory()) {
                holder.iconView.setImageDrawable(context.getResources().getDrawable(2131623999));
                holder.durationView.setVisibility(View.GONE);
                holder.selectView.setVisibility(View.GONE);
                holder.checkView.setVisibility(View.GONE);
            } else {
                Drawable drawable = null;
                if (FileListCursor.isMusicFile(file_name)) {
                    drawable = context.getResources().getDrawable(2131623999);
                    holder.durationView.setText(formatDuration(files.get(position).duration));
                    holder.durationView.setVisibility(View.VISIBLE);
                    holder.selectView.setVisibility(View.VISIBLE);
                    holder.checkView.setVisibility(View.VISIBLE);
                } else {
                    drawable = context.getResources().getDrawable(2131623999);
                    holder.durationView.setVisibility(View.GONE);
                    holder.selectView.setVisibility(View.GONE);
                    holder.checkView.setVisibility(View.GONE);
                }
                holder.iconView.setImageDrawable(drawable);
            }
        }
        // In root mode, a row with no select view opens on a tap anywhere, and a row that has one
        // gets its row click cleared so a recycled row loses the old listener. Outside root mode
        // the click area is left as it is.
        if (holder.selectView.getVisibility() == View.GONE && rootMode) {
            holder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onFileClick(files.get(position));
                }
            });
        } else if (rootMode) {
            holder.clickArea.setOnClickListener(null);
        }
        try {
            holder.checkView.setSelected(files.get(position).checked);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Integer division runs before Math.round, so part-seconds are dropped. For example, 3,725,900
     * ms gives 3725 s, which is 1 h, 2 min and 5 s, passed in that order to a format string from
     * resources.
     */
    private String formatDuration(long millisSeconds) {
        int total = Math.round(millisSeconds / 1000);
        int hour = total / 3600;
        int minute = (total % 3600) / 60;
        int second = (total % 3600) % 60;
        return String.format(context.getResources().getString(2131755475), hour, minute, second);
    }

    public void pause() {
        try {
            if (mediaPlayer != null)
                mediaPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play() {
        try {
            if (mediaPlayer != null)
                mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing creates the player again, so after this call previews stay off for this adapter.
     */
    public void release() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        if (files != null)
            return files.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(2131492941, null);
            holder = new ViewHolder();
            holder.durationView = convertView.findViewById(2131297130);
            holder.nameView = convertView.findViewById(2131297131);
            holder.iconView = convertView.findViewById(2131296679);
            holder.selectView = convertView.findViewById(2131296492);
            holder.checkView = convertView.findViewById(2131296491);
            holder.clickArea = convertView.findViewById(2131296793);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindItem(holder, position);
        return convertView;
    }

    private class ViewHolder {
        TextView nameView, durationView, selectView, checkView;
        ImageView iconView;
        RelativeLayout clickArea;

    }

    /**
     * Receives the FileEntry of the row that was tapped.
     */
    public interface OnFileClickListener {
        void onFileClick(FileEntry file);
    }
}
