/*
 * Shows a four-column grid of the device's videos and hands the picked path to a screen chosen by
 * the "type" extra. Once read permission is granted, loadVideos queries MediaStore on an I/O
 * thread and fills videoList on the main thread. The adapter holds that same list, so it is
 * updated in place and never replaced. Before dispatching, a pick may first rename a file whose
 * name is invalid. A result code of 920 received back is passed on to this activity's caller.
 */
package com.dranevo.recorder.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import com.dranevo.recorder.R;
import com.dranevo.recorder.adapter.VideoSelectedAdapter;
import com.dranevo.recorder.base.BaseActivity;
import com.dranevo.recorder.bean.SplicingItem;
import com.dranevo.recorder.utils.MediaUtils;
import com.dranevo.recorder.utils.StorageUtils;
import com.tbruyelle.rxpermissions3.RxPermissions;
import com.thekhaeng.recyclerviewmargin.LayoutMarginDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoSelectedActivity extends BaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    private VideoSelectedAdapter adapter;
    /**
     * Shared with the adapter by reference; loadVideos and the click handler change its contents
     * rather than reassigning it.
     */
    private List<SplicingItem> videoList = new ArrayList<>();
    private RxPermissions permissionRequester;
    /**
     * Read from the intent with a default of 0; only 1, 4, 5 and 6 lead anywhere, so any other
     * value makes a pick do nothing.
     */
    private int type;

    private void loadVideos(final Context context) {

        // The query runs on subscription on Schedulers.io, and the result is delivered on the main
        // thread.
        Observable.create(new ObservableOnSubscribe<List<SplicingItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<SplicingItem>> emitter) {
                List<SplicingItem> medias = new ArrayList<>();
                SplicingItem itemMedia;
                Cursor cursor = null;
                try {
                    // With no projection or selection, every column of every external video is
                    // returned, newest modification first.
                    cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            null, null, null,
                            "date_modified desc");
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            itemMedia = new SplicingItem();

                            // 跳过时长为 0 的片段
                            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                            if (duration == 0) {
                                continue;
                            }//片段时长
                            itemMedia.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                            //获取路径
                            itemMedia.setUrl(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));

                            // Rows whose file no longer exists on disk are dropped, so the list
                            // holds only paths present at query time.
                            File file = new File(itemMedia.getUrl());
                            if (!file.exists()) continue;
                            medias.add(itemMedia);
                        }
                        cursor.close();
                    }
                    emitter.onNext(medias);
                } catch (Throwable throwable) {
                    // On any exception the cursor is closed and the error goes to the second
                    // consumer, which only logs it.
                    if (cursor != null) {
                        cursor.close();
                    }
                    emitter.onError(throwable);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<SplicingItem>>() {
            @Override
            public void accept(List<SplicingItem> splicingItems) {
                // An empty result leaves whatever the grid already shows instead of clearing it.
                if (!splicingItems.isEmpty()) {
                    videoList.clear();
                    videoList.addAll(splicingItems);
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                Log.e("devlog", "load local videos failed", e);
            }
        });
    }

    public static void start(Activity activity, int type) {
        Intent intent = new Intent(activity, VideoSelectedActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    public void initViews() {
        type = getIntent().getIntExtra("type", 0);
        // A vertical grid of 4 columns; the margin decoration uses the same column count.
        LinearLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        adapter = new VideoSelectedAdapter(this, videoList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LayoutMarginDecoration(4, (int) getResources().getDimension(R.dimen.px5)));
        adapter.setListener(new VideoSelectedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // If the base name, extension stripped, has invalid characters, the file is moved
                // into videoDir as <currentTimeMillis>.mp4 and rescanned, and the list item is
                // updated, so the new path is the one dispatched.
                String url = videoList.get(position).getUrl();
                String s = new File(url).getName();
                if (StorageUtils.hasInvalidChars(StorageUtils.stripExtension(s))) {
                    url = StorageUtils.videoDir + System.currentTimeMillis() + ".mp4";
                    StorageUtils.renameFile(videoList.get(position).getUrl(), url);
                    MediaUtils.scanFile(VideoSelectedActivity.this, url);
                    videoList.get(position).setUrl(url);
                }
                // Worked example: type 5 opens the editor with function 2 and type 6 with function
                // 3 (type - 3), both with request code 52001.
                switch (type) {
                    case 4://视频压缩
                        VideoCompressActivity.start(VideoSelectedActivity.this, url);
                        break;
                    case 5:
                    case 6:
                        EditVideoActivity.launch(VideoSelectedActivity.this, url, type - 3, 52001);
                        break;
                    case 1://视频播放
                        PlayActivity.start(VideoSelectedActivity.this, url);
                }

            }
        });
        // Loading waits for the permission result, so the grid stays empty until access is
        // granted.
        requestPermission();
    }

    public void requestPermission() {
        permissionRequester = new RxPermissions(this);
        permissionRequester.request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) {
                // A denial only skips loading; nothing asks again.
                if (granted) {
                    loadVideos(VideoSelectedActivity.this);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_selected;
    }

    @OnClick(R.id.close)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("devlog", "video selected resultCode = " + resultCode);
        // A result code of 920 is forwarded as RESULT_OK with its data, and this picker closes;
        // any other code keeps it open.
        if (resultCode == 920) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
