/*
 * Floating result panel for the latest saved recording, offering play, share, edit, delete and an
 * optional rewarded-ad button. The constructor binds the buttons, prepares the ad loader when the
 * show-ad setting is "0", and reads the latest record. onAttachedToWindow fills the thumbnail and
 * shows or hides the reward button. onClick performs the chosen action and then calls the
 * DismissCallback's close, except when sharing is blocked by a missing network. Delete hands off
 * to a second floating confirm window whose callback does the actual removal.
 */
package com.dranevo.recorder.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dranevo.recorder.R;
import com.dranevo.recorder.ad.AdLoader;
import com.dranevo.recorder.activity.EditVideoActivity;
import com.dranevo.recorder.activity.VideoPlayActivity;
import com.dranevo.recorder.bean.RecordFileModel;
import com.dranevo.recorder.common.FloatWindowManager;
import com.dranevo.recorder.settings.RecordFileUtils;
import com.dranevo.recorder.settings.SettingsPrefs;
import com.dranevo.recorder.utils.AppConfig;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.NetworkUtils;
import com.dranevo.recorder.utils.RxBus;
import com.dranevo.recorder.view.callback.ConfirmCallback;
import com.dranevo.recorder.view.callback.DismissCallback;
import com.bumptech.glide.request.RequestOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class FloatRecordResultWindowView extends LinearLayout implements View.OnClickListener {

    private Activity activity;

    private ImageView closeButton;

    private ImageView thumbnailView;

    private ImageView playButton;

    private ImageView shareButton;

    private ImageView editButton;

    private ImageView deleteButton;

    private RecordFileModel recordFile;

    private DismissCallback resultListener;

    private RelativeLayout rewardLayout;

    private ImageView loadingIcon;

    private AdLoader rewardVideoAd;

    public FloatRecordResultWindowView(Context context) {
        super(context);
        // The context must be an Activity or this cast throws ClassCastException; it serves Glide,
        // activity launches and the ad loader.
        this.activity = (Activity) context;
        View view = LayoutInflater.from(context).inflate(R.layout.float_record_result_layout_list, this);
        closeButton = view.findViewById(R.id.iv_close);
        thumbnailView = view.findViewById(R.id.iv_thumbnail);
        playButton = view.findViewById(R.id.iv_play);
        shareButton = view.findViewById(R.id.iv_share);
        editButton = view.findViewById(R.id.iv_edit);
        deleteButton = view.findViewById(R.id.iv_delete);
        rewardLayout = view.findViewById(R.id.layout_reward_btn);
        loadingIcon = view.findViewById(R.id.iv_loading_icon);
        closeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        rewardLayout.setOnClickListener(this);

        // The ad loader is created only if the setting reads "0" here; onAttachedToWindow reads
        // the setting again to decide the button's visibility.
        if (isRewardEnabled()) {
            rewardVideoAd = new AdLoader(activity);
            rewardVideoAd.prepare();
        }

        // The latest record is read once, at construction. It may be null; the thumbnail, play,
        // share, edit and delete paths check for that.
        recordFile = RecordFileUtils.getLatestRecord();
    }

    private void showFeedbackToast() {
        MediaUtils2.showToastOnMain(activity.getString(R.string.float_toast_feedback_tip));
        RxBus.getInstance().post(197);
    }

    private boolean isRewardEnabled() {
        // True only when getShowAd returns exactly the string "0".
        return SettingsPrefs.getShowAd(activity).equals("0");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (recordFile != null) {
            // Prefers the stored thumbnail when its path is non-empty and the file exists;
            // otherwise Glide is given the recording's own file path.
            if (!TextUtils.isEmpty(recordFile.getThumbImgValue()) && new File(recordFile.getThumbImgValue()).exists()) {
                com.bumptech.glide.Glide.with(activity).load(recordFile.getThumbImgValue()).apply(RequestOptions.centerCropTransform()).into(thumbnailView);
            } else {
                com.bumptech.glide.Glide.with(activity).load(recordFile.getFilePath()).apply(RequestOptions.centerCropTransform()).into(thumbnailView);
            }
        }


        // While ads are enabled the reward button shows with a spinning loading icon, restarted on
        // each attach.
        if (isRewardEnabled()) {
            rewardLayout.setVisibility(VISIBLE);
            Animation rotateAnim = AnimationUtils.loadAnimation(activity, R.anim.loading_circle_anim);
            loadingIcon.startAnimation(rotateAnim);
        } else {
            rewardLayout.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Close does nothing itself; like the other cases it falls through to
            // resultListener.close() below.
            case R.id.iv_close: //关闭窗口
                break;
            case R.id.iv_play: //播放刚录制的视频

                // No record means nothing plays; a record whose file is gone shows a toast
                // instead. The analytics event is sent either way.
                if (recordFile != null) {

                    File file = new File(recordFile.getFilePath());
                    if (file.exists()) {
                        VideoPlayActivity.start(activity, recordFile);
                    } else {
                        Toast.makeText(activity, getResources().getString(R.string.record_file_tips), Toast.LENGTH_SHORT).show();
                    }
                }

                MobclickAgent.onEvent(activity, "record_result_play");
                break;
            case R.id.iv_share: //分享视频
                // Without network the method returns before the analytics event and before close,
                // so the panel stays open.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    MediaUtils2.showToastOnMain("当前网络不可用");
                    return;
                }
                MobclickAgent.onEvent(activity, "record_result_share");
                // Shares only when recordFile is non-null.
                if (recordFile != null) {
                    MediaUtils2.shareFile(activity, new File(recordFile.getFilePath()), true);
                }
                break;
            case R.id.iv_edit://编辑视频
                MobclickAgent.onEvent(activity, "record_result_edit");
                if (recordFile != null) {
                    // The editor receives the path, the model and func 1 as extras on an explicit
                    // intent with a custom action.
                    Intent intent = new Intent(activity, EditVideoActivity.class);
                    intent.setAction("EditVideoActivity.INTERNAL_ACTION");
                    intent.putExtra("func", 1);
                    intent.putExtra("path", recordFile.getFilePath());
                    intent.putExtra("model", recordFile);
                    activity.startActivity(intent);
                }
                break;
            case R.id.iv_delete://删除视频
                MobclickAgent.onEvent(activity, "record_result_delete");
                //弹出二次确认对话窗
                FloatWindowManager.removeRecordResultView(activity);
                FloatWindowManager.showRecordResultDeleteWindow(activity, new ConfirmCallback() {
                    @Override
                    public void cancel() {
                        FloatWindowManager.removeRecordResultDeleteView(activity);
                    }

                    @Override
                    public void delete(boolean delStorage) {
                        // Both callback paths remove the confirm window first; the deleted toast
                        // shows before deleteRecord runs, even when recordFile is null, and
                        // delStorage is the confirm window's checkbox state.
                        FloatWindowManager.removeRecordResultDeleteView(activity);
                        MediaUtils2.showToastOnMain(activity.getString(R.string.record_deleted_tips));
                        if (recordFile != null) {
                            RecordFileUtils.deleteRecord(activity.getContentResolver(), recordFile, delStorage);
                        }
                        // Shows a second toast and posts event 197.
                        showFeedbackToast();
                    }
                });
                break;

            case R.id.layout_reward_btn:
                MobclickAgent.onEvent(getContext(), "Reward_Video_Success_Reward");
                // Uses the loader built in the constructor when the setting was "0"; the button is
                // shown only while the setting reads "0".
                rewardVideoAd.showRewardAd(AppConfig.adSlotIdH, AppConfig.adSlotIdI, null);

                break;

        }
        // Runs after every case that breaks, closing the panel through the owner's callback; with
        // no listener the panel stays.
        if (resultListener != null) {
            resultListener.close();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    /**
     * With no listener set, taps still perform their action but the panel never closes.
     */
    public void setRecordResultListener(DismissCallback listener) {
        this.resultListener = listener;
    }

}
