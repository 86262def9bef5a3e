/*
 * Lists the device's music, scanned by LocalMusicScanner, in a ListView and returns the tapped
 * song's name and path with RESULT_OK. Scanning and filtering happen synchronously in initViews.
 * Only entries whose name passes FileListCursor.isMusicFile and whose duration is positive are
 * kept. The adapter's play, pause and release follow the activity's resume, pause and destroy. A
 * result for request 1001 is forwarded with result code 101 instead.
 */
package com.dranevo.recorder.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dranevo.recorder.R;
import com.dranevo.recorder.adapter.FileListAdapter;
import com.dranevo.recorder.base.BaseActivity;
import com.dranevo.recorder.bean.FileEntry;
import com.dranevo.recorder.bean.Song;
import com.dranevo.recorder.utils.FileListCursor;
import com.dranevo.recorder.utils.LocalMusicScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalMusicActivity extends BaseActivity {

    private ProgressDialog loadingDialog;

    /**
     * Keys under which callers read the chosen song's path and name from the result intent.
     */
    public static String EXTRA_PATH="path";
    public static String EXTRA_NAME="name";
    private FileListAdapter musicAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_local_music;
    }

    @Override
    public void initViews() {
        getIntent().getStringExtra("PATH");
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setTitle("获取本地音乐中...");

        ((TextView) findViewById(R.id.lv_music)).setVisibility(View.VISIBLE);
        TextView tvEmptyHint = findViewById(R.id.tv_empty);
        ListView lvMusic = findViewById(R.id.lv_music2);
        TextView back = findViewById(R.id.btn_back);

        new LinearLayoutManager(this);

        // The scan runs on the main thread before the list is shown.
        List<Song> dataList = LocalMusicScanner.loadSongs(this);

        List<FileEntry> audios = new ArrayList<>();
        for (Song song : dataList) {
            // An entry with a zero or negative duration is dropped even when its name looks like
            // music.
            if (FileListCursor.isMusicFile(song.getName()) && song.getDuration() > 0) {
                // The constructor's placeholder values are overwritten field by field just below.
                FileEntry entry = new FileEntry(false, "", "", 0L);

                entry.name=song.getName();
                entry.path=song.getPath();
                entry.duration=song.getDuration();
                entry.checked=false;

                audios.add(entry);
            }
        }

        // The empty hint follows the filtered list.
        if (audios.isEmpty()) {
            tvEmptyHint.setVisibility(View.VISIBLE);
        } else {
            tvEmptyHint.setVisibility(View.GONE);
        }

        musicAdapter = new FileListAdapter(this, audios, false, false, new FileListAdapter.OnFileClickListener() {
            @Override
            public void onFileClick(FileEntry fileEntry) {
                String musicName=fileEntry.name;
                String musicPath=fileEntry.path;
                Intent intent = new Intent();
                intent.putExtra(EXTRA_NAME,musicName);
                intent.putExtra(EXTRA_PATH,musicPath);
                // A tap returns the song at once, with no further check on the file.
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        lvMusic.setAdapter(musicAdapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 1001 is handled; its "SELECT_MUSIC" path is sent
        // back under the same two keys.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            File file = new File(data.getExtras().getString("SELECT_MUSIC"));
            Intent intent = new Intent();
            intent.putExtra(EXTRA_PATH, file.getPath());
            intent.putExtra(EXTRA_NAME, file.getName());
            // This path uses result code 101 rather than RESULT_OK, so callers must accept both
            // codes.
            setResult(101, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter exists only after initViews, hence the null checks in all three lifecycle
        // methods.
        if (musicAdapter != null) {
            musicAdapter.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (musicAdapter != null) {
            musicAdapter.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (musicAdapter != null) {
            musicAdapter.play();
        }
    }
}
