/*
 * Previews one local video, looping, in an IjkVideoView, and on confirm registers it through
 * RecordFileUtils.createRecord. It shows a success toast and closes. start() supplies the path in
 * the "url" extra. Butter Knife binds the view and the two buttons before initViews runs. The
 * lifecycle methods start playback on resume, pause it on pause and release the player on destroy.
 */
package com.dranevo.recorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranevo.recorder.R;
import com.dranevo.recorder.base.BaseActivity;
import com.dranevo.recorder.media.IjkVideoView;
import com.dranevo.recorder.settings.RecordFileUtils;
import com.dranevo.recorder.utils.MediaUtils2;

public class GetLocalVideoActivity extends BaseActivity {

    @BindView(R.id.mVideoView)
    IjkVideoView mVideoView;
    private String videoUrl;

    public static void start(Activity activity, String videoPath, int type) {
        Intent intent = new Intent(activity, GetLocalVideoActivity.class);
        intent.putExtra("url", videoPath);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_get_local_video;
    }

    @Override
    public void initViews() {
        videoUrl = getIntent().getStringExtra("url");
        getIntent().getIntExtra("type", 1);
        // The path comes straight from the launching intent with no check here, so start() must be
        // given a playable path.
        mVideoView.setVideoPath(videoUrl);
        mVideoView.setVideoStateListener(new IjkVideoView.VideoStateListener() {
            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoProgress(long position, long duration, int extra) {

            }

            @Override
            public void onVideoPrepared() {
                // Looping is switched on once the player reports it is prepared, so the preview
                // repeats until the screen closes.
                mVideoView.setLooping(true);
            }

            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoComplete() {

            }
        });
    }

    @OnClick({R.id.btn_back, R.id.btn_confirm})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_confirm:
                // Registers the previewed path as a record; the screen then closes whatever
                // createRecord does.
                RecordFileUtils.createRecord(videoUrl, false);
                MediaUtils2.showToastOnMain(getString(R.string.load_success));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null checks guard against the binding having already been cleared.
        if (mVideoView != null) {
            mVideoView.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming restarts the preview, including the first resume after initViews set the path.
        if (mVideoView != null && !mVideoView.isPlaying()) {
            mVideoView.start();
        }
    }
}
