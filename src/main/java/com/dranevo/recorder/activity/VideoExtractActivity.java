/*
 * Lets the user paste text that contains a link, sends it to the server's parse endpoint, and
 * plays the returned video URL in a looping IjkVideoView. The user can then save that video to the
 * album or copy its URL. The one piece of state the actions share is videoUrl: it is empty until a
 * parse succeeds, and save and copy refuse to run while it is empty. For free users (ad flag "0"),
 * a credit counter in SettingsPrefs gates extract, save and copy; when the counter is zero or
 * below, a dialog offers a reward ad whose result adds one credit. UI changes from callbacks are
 * wrapped in runOnUiThread, and toasts go through MediaUtils2.showToastOnMain.
 */
package com.dranevo.recorder.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranevo.recorder.ad.AdLoadListener;
import com.dranevo.recorder.ad.AdLoader;
import com.dranevo.recorder.application.RecordApplication;
import com.dranevo.recorder.base.BaseActivity;
import com.dranevo.recorder.common.FileCopyManager;
import com.dranevo.recorder.dialog.RemoveWaterVideoDlg;
import com.dranevo.recorder.http.BaseResponse;
import com.dranevo.recorder.http.OkHttpManager;
import com.dranevo.recorder.http.VideoWaterRsp;
import com.dranevo.recorder.media.IjkVideoView;
import com.dranevo.recorder.settings.SettingsPrefs;
import com.dranevo.recorder.utils.AppConfig;
import com.dranevo.recorder.utils.JsonUtils;
import com.dranevo.recorder.utils.MediaUtils;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.R;

import java.net.URLEncoder;

import org.apache.commons.lang3.StringEscapeUtils;

public class VideoExtractActivity extends BaseActivity {

    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.day_task_text)
    TextView dayTaskText;
    @BindView(R.id.edit_tv)
    EditText editTv;
    @BindView(R.id.tiqu_btn)
    TextView tiquBtn;
    @BindView(R.id.video_layout)
    RelativeLayout videoLayout;
    @BindView(R.id.save_btn)
    TextView saveBtn;
    @BindView(R.id.copyBtn)
    TextView copyBtn;
    @BindView(R.id.ivv_video)
    IjkVideoView ivvVideo;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    /**
     * Holds the most recently shown credit dialog, so that a still-visible one can be dismissed
     * before a new one replaces it.
     */
    private RemoveWaterVideoDlg waterDialog;

    /**
     * Text passed in by startWithCopyContent, used only to prefill the input field in initViews.
     */
    private String copyContent;
    /**
     * Starts as "" rather than null, so the TextUtils.isEmpty checks in save and copy mean
     * "nothing extracted yet". Only playVideo assigns it.
     */
    private String videoUrl = "";

    /**
     * Fetched in initViews; copyVideoLink relies on initViews having run first.
     */
    private ClipboardManager clipboardManager;

    /**
     * Created and prepared in initViews, then used by the three credit dialogs to show reward ads.
     */
    private AdLoader presenter;
    /**
     * Kept in a field so the download success callback can register the same file that saveVideo
     * chose.
     */
    private String savedVideoPath;

    @Override
    public int getLayoutId() {
        return 2131492919;
    }

    /**
     * Opens the screen with no extra, so the input field starts empty.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, VideoExtractActivity.class));
    }

    /**
     * The extra key "copyContent" must match the key read in initViews.
     */
    public static void startWithCopyContent(Context context, String copyContent) {
        Intent intent = new Intent(context, VideoExtractActivity.class);
        intent.putExtra("copyContent", copyContent);
        context.startActivity(intent);
    }

    private void parseVideoUrl() {
        String url = editTv.getText().toString();
        if (TextUtils.isEmpty(url)) {
            MediaUtils2.showToastOnMain("请填入视频链接！");
            return;
        }
        if(!url.contains("http")){
            MediaUtils2.showToastOnMain("输入内容未检测到视频链接！");
            return;
        }

        // Encodes the full text as GBK for use as a query value, so "a b/c" becomes "a+b%2Fc". If
        // encoding throws, the stack trace is printed and the raw text is appended instead.
        try {
            url = URLEncoder.encode(url, "GBK");
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpManager.getInstance().get(110, new OkHttpManager.HttpCallBack() {
            @Override
            public void onSuccess(int code, String response) {
                Log.d("VideoExtractAct", "===>> onResponse response = " + response);
                // This first parse only reads the status code. A parse failure leaves baseResponse
                // null and leads to the failure toast, and only code 0 goes on to the full parse.
                BaseResponse baseResponse = null;
                try {
                    baseResponse = JsonUtils.fromJson(response, BaseResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (baseResponse != null && baseResponse.getCode() == 0) {
                    // The full parse succeeds only when a body with a non-empty video_url is
                    // present; any other outcome shows the same failure toast as a bad status
                    // code.
                    VideoWaterRsp rsp = JsonUtils.fromJson(response, VideoWaterRsp.class);
                    if (rsp != null && rsp.getBody() != null && !TextUtils.isEmpty(rsp.getBody().getVideo_url())) {
                        // Playback and view changes must run on the main thread, so the success
                        // branch is posted there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //提取成功"
                                playVideo(StringEscapeUtils.unescapeJava(rsp.getBody().getVideo_url()));
                                SettingsPrefs.reduceExtraVideoCount(VideoExtractActivity.this, 1);
                                // Only free users see the counter in the button label, so only
                                // they get the refreshed text.
                                if (isFreeUser()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tiquBtn.setText(getString(2131755190, String.valueOf(SettingsPrefs.getExtraVideoCount(VideoExtractActivity.this))));
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        MediaUtils2.showToastOnMain("提取视频失败！");
                    }
                } else {
                    MediaUtils2.showToastOnMain("提取视频失败！");
                }
            }

            @Override
            public void onFailure(int code, String error) {
                Log.d("VideoExtractAct", "===>> onFailure error = " + error);
                MediaUtils2.showToastOnMain("提取视频失败！");
            }
        }, "manager/channels/normalParse?updateurl=" + url);
    }

    /**
     * Swaps the input area for the player. It stops any earlier playback before setting the new
     * path, and it stores the unescaped URL so that save and copy use exactly what is playing.
     */
    private void playVideo(String videoUrl) {
        scrollView.setVisibility(View.GONE);
        videoLayout.setVisibility(View.VISIBLE);
        ivvVideo.stopPlayback();
        ivvVideo.setRender(IjkVideoView.RENDER_TEXTURE_VIEW);
        this.videoUrl = videoUrl;
        ivvVideo.setVideoPath(videoUrl);
        ivvVideo.start();
    }

    /**
     * Reads the launch extra, obtains the clipboard service and prepares the ad loader. The only
     * player callback that does anything is onVideoPrepared, which turns on looping so the
     * extracted clip repeats until the user leaves.
     */
    @Override
    public void initViews() {
        copyContent = getIntent().getStringExtra("copyContent");
        if (!TextUtils.isEmpty(copyContent)) {
            editTv.setText(copyContent);
        }

        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        presenter = new AdLoader(this);
        presenter.prepare();
        ivvVideo.setVideoStateListener(new IjkVideoView.VideoStateListener() {
            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoProgress(long current, long duration, int percent) {

            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onVideoPrepared() {
                ivvVideo.setLooping(true);
            }

            @Override
            public void onVideoPause() {

            }
        });
    }

    /**
     * Uses the given view's window token; it is called on the input field before extraction so the
     * keyboard closes before the player appears.
     */
    public void hideInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The player gets the first chance at Back. The activity only closes when handleBackPressed
     * returns false or the player is missing.
     */
    @Override
    public void onBackPressed() {
        if (!(ivvVideo != null && ivvVideo.handleBackPressed())) {
            super.onBackPressed();
        }
    }

    /**
     * Pauses the player so the video does not keep playing while the screen is hidden.
     */
    @Override
    protected void onPause() {
        ivvVideo.pause();
        super.onPause();
    }

    /**
     * Resumes the player and, for free users, refreshes the count and shows the task link.
     * Returning from TaskCenterActivity therefore shows the current credit count.
     */
    @Override
    protected void onResume() {
        ivvVideo.start();
        super.onResume();
        if (isFreeUser()) {
            tiquBtn.setText(getString(2131755190, String.valueOf(SettingsPrefs.getExtraVideoCount(this))));
            dayTaskText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches the five clickable views. Extract, save and copy share one gate: free users with
     * a count of zero or below get the reward dialog instead of the action, while paid users go
     * straight to the action without checking the count.
     */
    @OnClick({R.id.back_btn, R.id.day_task_text, R.id.tiqu_btn, R.id.save_btn, R.id.copyBtn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.day_task_text:
                TaskCenterActivity.start(this);
                break;
            case R.id.tiqu_btn:
                hideInputMethod(editTv);
                if (isFreeUser()) {
                    if (SettingsPrefs.getExtraVideoCount(this) <= 0) {
                        // Dismisses a dialog that is still visible before a new one is created, so
                        // at most one credit dialog is showing under the "extractNumber" tag.
                        if (waterDialog != null && waterDialog.isVisible()) {
                            waterDialog.dismiss();
                        }
                        waterDialog = RemoveWaterVideoDlg.newInstance("要提取无水印的视频吗？",
                                "您当前没有提取视频的次数了，赶紧来免费领取吧~~", "免费领取");
                        waterDialog.setListener(new RemoveWaterVideoDlg.ActionListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                // The reward result adds one credit to the shared counter and
                                // refreshes the button label on the main thread; the user then has
                                // to tap again to run the action.
                                presenter.showRewardAd(AppConfig.adSlotIdH, AppConfig.adSlotIdI, new AdLoadListener() {
                                    @Override
                                    public void onResult(boolean adShowed, int rewardAmount1, String rewardName) {
                                        SettingsPrefs.addExtraVideoCount(VideoExtractActivity.this, 1);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tiquBtn.setText(getString(2131755190, String.valueOf(SettingsPrefs.getExtraVideoCount(VideoExtractActivity.this))));
                                            }
                                        });
                                    }
                                });
                            }
                        });
                        waterDialog.show(getSupportFragmentManager(), "extractNumber");
                    } else {
                        parseVideoUrl();
                    }
                } else {
                    parseVideoUrl();
                }
                break;
            case R.id.save_btn:
                // Save requires an extracted URL before any credit check, so an empty URL never
                // opens the dialog.
                if (TextUtils.isEmpty(videoUrl)) {
                    MediaUtils2.showToastOnMain("视频链接地址不能为空");
                    return;
                }
                if (isFreeUser()) {
                    if (SettingsPrefs.getExtraVideoCount(this) <= 0) {
                        if (waterDialog != null && waterDialog.isVisible()) {
                            waterDialog.dismiss();
                        }
                        // Same reward flow as extraction with different wording; since the counter
                        // is shared, a credit earned here also allows an extraction.
                        waterDialog = RemoveWaterVideoDlg.newInstance("要把无水印的视频保存到相册吗？",
                                "您当前没有保存的次数了，赶紧来免费领取吧~~", "免费领取");
                        waterDialog.setListener(new RemoveWaterVideoDlg.ActionListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                presenter.showRewardAd(AppConfig.adSlotIdH, AppConfig.adSlotIdI, new AdLoadListener() {
                                    @Override
                                    public void onResult(boolean adShowed, int rewardAmount1, String rewardName) {
                                        SettingsPrefs.addExtraVideoCount(VideoExtractActivity.this, 1);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tiquBtn.setText(getString(2131755190, String.valueOf(SettingsPrefs.getExtraVideoCount(VideoExtractActivity.this))));
                                            }
                                        });
                                    }
                                });
                            }
                        });
                        waterDialog.show(getSupportFragmentManager(), "extractNumber");
                    } else {
                        saveVideo();
                    }
                } else {
                    saveVideo();
                }

                break;
            case R.id.copyBtn:
                if (isFreeUser()) {
                    if (SettingsPrefs.getExtraVideoCount(this) <= 0) {
                        if (waterDialog != null && waterDialog.isVisible()) {
                            waterDialog.dismiss();
                        }
                        // Same reward flow again for copying the link, feeding the same shared
                        // counter.
                        waterDialog = RemoveWaterVideoDlg.newInstance("要复制视频链接吗？",
                                "您当前没有复制视频链接次数了，赶紧来免费领取吧~~", "免费领取");
                        waterDialog.setListener(new RemoveWaterVideoDlg.ActionListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                presenter.showRewardAd(AppConfig.adSlotIdH, AppConfig.adSlotIdI, new AdLoadListener() {
                                    @Override
                                    public void onResult(boolean adShowed, int rewardAmount1, String rewardName) {
                                        SettingsPrefs.addExtraVideoCount(VideoExtractActivity.this, 1);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tiquBtn.setText(getString(2131755190, String.valueOf(SettingsPrefs.getExtraVideoCount(VideoExtractActivity.this))));
                                            }
                                        });
                                    }
                                });
                            }
                        });
                        waterDialog.show(getSupportFragmentManager(), "extractNumber");
                    } else {
                        copyVideoLink();
                    }
                } else {
                    copyVideoLink();
                }
                break;
        }
    }

    /**
     * The user counts as free only when the stored ad flag equals "0"; any other value is treated
     * as paid.
     */
    private boolean isFreeUser() {
        return SettingsPrefs.getShowAd(this).equals("0");
    }

    /**
     * Puts the current URL on the clipboard as plain text, confirms with a toast, then takes one
     * credit and updates the label.
     */
    private void copyVideoLink() {
        if (TextUtils.isEmpty(videoUrl)) {
            MediaUtils2.showToastOnMain("视频链接地址不能为空");
            return;
        }
        ClipData clip = ClipData.newPlainText("copy from demo", videoUrl);
        clipboardManager.setPrimaryClip(clip);

        MediaUtils2.showToastOnMain("已经复制视频链接.");
        SettingsPrefs.reduceExtraVideoCount(this, 1);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tiquBtn.setText(getString(2131755190, String.valueOf(SettingsPrefs.getExtraVideoCount(VideoExtractActivity.this))));
            }
        });
    }

    /**
     * Shows a progress dialog and downloads videoUrl into a camera file named after the current
     * millisecond, for example "1234567890123.mp4". On success it registers the file with the
     * album via MediaUtils and, for free users, takes one credit. On failure it only closes the
     * progress dialog, with no toast.
     */
    private void saveVideo() {
        showProgressDialog("正在保存中...");
        String fileName = System.currentTimeMillis() + ".mp4";
        savedVideoPath = FileCopyManager.getCameraFile(String.valueOf(fileName)).getAbsolutePath();
        OkHttpManager.getInstance().downloadFile(120, new OkHttpManager.HttpCallBack() {
            @Override
            public void onSuccess(int code, String response) {
                dismissProgressDialog();

                MediaUtils2.showToastOnMain("保存成功！请到相册里面查看！");
                MediaUtils.insertVideoToAlbum(RecordApplication.getContext(), savedVideoPath);
                if (isFreeUser()) {
                    SettingsPrefs.reduceExtraVideoCount(VideoExtractActivity.this, 1);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tiquBtn.setText(getString(2131755190, String.valueOf(SettingsPrefs.getExtraVideoCount(VideoExtractActivity.this))));
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String error) {
                dismissProgressDialog();
            }
        }, videoUrl, savedVideoPath);
    }

}
