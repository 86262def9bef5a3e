/*
 * Lets the user pick a music file, either from a list of local songs or through
 * FileExplorerActivity. The choice is returned with RESULT_OK as a "path" extra, plus "title" when
 * known. initViews builds the list and starts LoadMusicTask, which scans songs off the main thread
 * and hands them to showMusicList. Both routes go through returnSelectedMusic, which rejects very
 * short tracks.
 */
package com.dranevo.recorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dranevo.recorder.R;
import com.dranevo.recorder.adapter.BaseAdapter;
import com.dranevo.recorder.adapter.MusicAdapter;
import com.dranevo.recorder.base.BaseActivity;
import com.dranevo.recorder.bean.Song;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.LocalMusicScanner;
import com.dranevo.recorder.view.EmptyRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SelectMusicActivity extends BaseActivity implements View.OnClickListener {

    private TextView backText;
    private TextView selectFileText;
    private EmptyRecyclerView musicListView;
    private List<Song> musicList = new ArrayList<>();
    private MusicAdapter musicAdapter;

    private void returnSelectedMusic(String title, String path) {
        long duration = MediaUtils2.getMediaDuration(path);
        // A duration of 2000 or less, e.g. 1500, shows a toast and keeps the screen open with
        // nothing returned.
        if (duration <= 2000) {
            Toast.makeText(this, "音乐时长过短", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        // Files chosen through the explorer pass a null title, so their result carries no "title"
        // extra.
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        intent.putExtra("path", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showMusicList(List<Song> musicList){
        // The field is refilled in place rather than reassigned, because its reference was given
        // to MusicAdapter.
        this.musicList.clear();
        this.musicList.addAll(musicList);
        musicAdapter.notifyDataSetChanged();
    }

    @Override
    public void initViews() {
        backText = findViewById(R.id.back_img);
        selectFileText = findViewById(R.id.select_file_text);
        backText.setOnClickListener(this);
        selectFileText.setOnClickListener(this);
        musicListView = findViewById(R.id.music_list_view);
        musicAdapter = new MusicAdapter(this, musicList);
        musicAdapter.setItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped row's adapter position indexes musicList directly.
                Song musicInfo = musicList.get(musicListView.getChildAdapterPosition(view));
                returnSelectedMusic(musicInfo.getName(), musicInfo.getPath());
            }

            @Override
            public void onLongClick(View view) {

            }
        });
        musicListView.setLayoutManager(new LinearLayoutManager(this));
        musicListView.setAdapter(musicAdapter);
        musicListView.setEmptyView(findViewById(R.id.empty_list_view));
        new LoadMusicTask(this).execute();
    }

    /**
     * 获取onActivityResult带过来的音乐信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 921 matches the request code passed to FileExplorerActivity.start below; the path is
        // read from that screen's result.
        if (resultCode == RESULT_OK && requestCode == 921) {
            returnSelectedMusic(null, data.getStringExtra("path"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.select_file_text:
                FileExplorerActivity.start(this, 1,
                        921);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_music;
    }

    static class LoadMusicTask extends AsyncTask<Void,Void,List<Song>>{

        private WeakReference<Activity> activityRef;

        /**
         * A weak reference lets the activity be collected if it closes while the scan is still
         * running.
         */
        public LoadMusicTask(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected List<Song> doInBackground(Void... voids) {
            Activity activity = activityRef.get();
            // If the activity is closed or already collected, the scan is skipped and the task
            // yields null.
            if(activity != null && !activity.isDestroyed()){
                return LocalMusicScanner.loadSongs(activity);
            }else{
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Song> musicInfos) {
            Activity activity = activityRef.get();
            // Null or empty results leave the list untouched, so the empty view stays shown. The
            // cast assumes the task was started by SelectMusicActivity, as initViews does.
            if(activity != null && !activity.isDestroyed() && musicInfos != null && !musicInfos.isEmpty()){
                ((SelectMusicActivity)activity).showMusicList(musicInfos);
            }
        }
    }
}
