/*
 * Runs the launch screen: when the activity is the task root it asks a server which splash ad
 * source to use and stores the answer, then shows the privacy dialog on first run or goes straight
 * to the permission request. Once permissions are granted it creates the app's storage directories
 * and, if the network is up and ads are not hidden, loads either a TTSplashAd with its own
 * six-second skip countdown or a SplashAD into splashContainer; otherwise it waits splashTimeout.
 * The ad, timer and skip paths end in goToMain, which opens MainActivity and finishes this screen.
 * The adClicked flag and skipTimer tie the ad callbacks to onPause and onResume.
 */
package com.dranevo.recorder.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.dranevo.recorder.R;
import com.dranevo.recorder.ad.AdConfig;
import com.dranevo.recorder.ad.AdSdkManager;
import com.dranevo.recorder.ad.ClickEyeManager;
import com.dranevo.recorder.base.BaseActivity;
import com.dranevo.recorder.dialog.MultiButtonDlg;
import com.dranevo.recorder.http.AdStatusRsp;
import com.dranevo.recorder.http.OkHttpManager;
import com.dranevo.recorder.settings.SettingsPrefs;
import com.dranevo.recorder.utils.AppConfig;
import com.dranevo.recorder.utils.JsonUtils;
import com.dranevo.recorder.utils.NetworkUtils;
import com.dranevo.recorder.utils.StorageUtils;
import com.dranevo.recorder.utils.permission.PermissionCallback;
import com.dranevo.recorder.utils.permission.PermissionHelper;
import com.dranevo.recorder.view.PermissionDialog;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.ISplashClickEyeListener;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.commonsdk.UMConfigure;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * All callbacks that reach goToMain or touch views are expected on the main thread; the HTTP
 * callbacks hop there with runOnUiThread before showing any UI.
 */
public class SplashActivity extends BaseActivity {

    private static final String TAG = "SplashActivity";

    /**
     * Read by goToMain to hold the screen open for the click-eye animation, and copied by value
     * into SplashClickEyeListener when a TT ad is bound, so later changes are not seen by that
     * listener.
     */
    private boolean mIsSplashClickEye = false;
    /**
     * Set when the SplashAD request starts, so onNoAD can work out how much of splashTimeout is
     * left.
     */
    private long startTime = 0L;

    private ClickEyeManager clickEyeMananger;

    /**
     * Minimum splash time in milliseconds, used when no ad is requested and as the floor when the
     * SplashAD request fails quickly.
     */
    private int splashTimeout = 800;
    /**
     * Set only by the TT ad click callback; onResume then moves on to MainActivity instead of
     * restarting the countdown.
     */
    private boolean adClicked = false;

    private MultiButtonDlg privacyDialog;

    private TTAdNative adNative;
    private TTSplashAd splashAd;
    private SplashAD qqSplashAd;
    /**
     * Kept as a field so the listener handed to the TT ad is also referenced by this activity.
     */
    private SplashClickEyeListener clickEyeListener;

    private FrameLayout splashContainer;
    private ImageView logoImage;
    private ImageView bottomImage;

    /**
     * Created only when a TT ad view is added, so it stays null on the SplashAD path and on the
     * no-ad path, and onPause and onResume skip it there.
     */
    private CountDownTimer skipTimer;
    private TextView skipText;

    /**
     * Built in initViews before any request, because requestPermissions uses it from the HTTP
     * callbacks.
     */
    private PermissionHelper permissionRequester;

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initViews() {
        permissionRequester = new PermissionHelper(this);
        splashContainer = findViewById(R.id.splash_container);
        skipText = findViewById(R.id.skip_view);
        logoImage = findViewById(R.id.splash_logo_image);
        bottomImage = findViewById(R.id.splash_bottom_image);
        // Tapping the skip text goes to MainActivity at once, since a delay of 0 skips the
        // Handler.
        skipText.setOnClickListener(v -> delayGoToMain(0));
        // A launch that is not the root of its task finishes at once, so a second launch does not
        // run the splash flow again on top of the running app.
        if (isTaskRoot()) {
            String pkgName = getPackageName();
            String channelName = NetworkUtils.getChannelName(this);
            int versionCode = NetworkUtils.getVersionCode(this);
            Log.d(TAG, "===>> http params pkgName = " + pkgName + ", channelName = " + channelName + ", versionCode = " + versionCode);
            // Tag 100 only labels this request for the callbacks; the query carries package name,
            // channel and version code so the server can answer per channel.
            OkHttpManager.getInstance().get(100, new OkHttpManager.HttpCallBack() {
                @Override
                public void onSuccess(int tag, String response) {
                    Log.d(TAG, "===>> onResponse response = " + response);
                    try {
                        AdStatusRsp resp = JsonUtils.fromJson(response, AdStatusRsp.class);
                        // A response without data or with an empty status falls back to type "0",
                        // the TT ad path, just like a parse exception or a network failure.
                        if (resp != null && resp.getData() != null && !TextUtils.isEmpty(resp.getData().getStatus())) {
                            SettingsPrefs.setSplashAdType(SplashActivity.this, resp.getData().getStatus());
                            SettingsPrefs.setBaiduVideo(SplashActivity.this, resp.getData().getUpdateUrl());
                        }else {
                            SettingsPrefs.setSplashAdType(SplashActivity.this, "0");
                        }
                    } catch (Exception e) {
                        SettingsPrefs.setSplashAdType(SplashActivity.this, "0");
                    }
                    // The callback may arrive off the main thread, so the dialog and permission
                    // request are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (SettingsPrefs.isShowPrivacyDialog(SplashActivity.this)) {
                                showPrivacyDialog();
                            } else {
                                requestPermissions();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int tag, String error) {
                    Log.d(TAG, "===>> onFailure error = " + error);
                    // A failed request still moves on: the type is forced to "0" and the same
                    // dialog-or-permissions choice follows.
                    SettingsPrefs.setSplashAdType(SplashActivity.this, "0");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (SettingsPrefs.isShowPrivacyDialog(SplashActivity.this)) {
                                showPrivacyDialog();
                            } else {
                                requestPermissions();
                            }
                        }
                    });
                }
            }, "manager/channels/getChannel?name=" + pkgName + "&channel=" + channelName + "&version=" + versionCode);
        }else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches any ad view from the container before the activity is torn down.
        if (splashContainer != null) {
            splashContainer.removeAllViews();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallowing back, and home where it is delivered, keeps the user on the splash until an
        // ad or timer path calls goToMain.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Cancelling the timer here stops onFinish from opening MainActivity while another
        // screen, such as an ad landing page, is in front. After that, onResume restarts it, or
        // moves on by itself after an ad click.
        super.onPause();
        if (skipTimer != null) {
            skipTimer.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1024 is forwarded to PermissionDialog; other codes get only the base
        // class handling.
        if (requestCode == 1024) {
            PermissionDialog.onRequestPermissionsResult(permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        // Coming back from an ad landing page after a click goes straight to MainActivity.
        // Otherwise CountDownTimer.start begins again from the full 6000 ms, not from where
        // onPause stopped it.
        if (adClicked) {
            goToMain();
        } else if (skipTimer != null) {
            skipTimer.start();
        }
        super.onResume();
    }

    /**
     * Asks for phone state and storage write access. onGranted chooses between an ad and the plain
     * delay, onPermissionsGranted goes directly to MainActivity, and onPermissionsDenied does
     * nothing, so that path moves on by no other route.
     */
    private void requestPermissions() {
        permissionRequester.requestPermissions(new PermissionCallback() {
            @Override
            public void onGranted() {
                initAppDirs();
                // An ad is tried only when the network is up and the ads-hidden setting is off;
                // otherwise the screen stays for splashTimeout.
                if (NetworkUtils.isNetworkAvailable(SplashActivity.this) && !SettingsPrefs.isAdHidden(SplashActivity.this)) {
                    showSplashAd();
                } else {
                    delayGoToMain(splashTimeout);
                }
            }

            @Override
            public void onPermissionsGranted(List<String> granted) {
                goToMain();
            }

            @Override
            public void onPermissionsDenied(List<String> denied) {

            }
        }, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void showQqSplashAd() {
        startTime = System.currentTimeMillis();
        // The SplashAD loads and shows itself in splashContainer through fetchAndShowIn; its
        // dismissal, not skipTimer, ends this path.
        qqSplashAd = new SplashAD(this, AppConfig.adSlotIdD, new SplashADListener() {
            @Override
            public void onADDismissed() {
                Log.d(TAG, "===>>> SplashADDismissed");
                goToMain();
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.d(TAG, "===>>> onNoAD " + String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()));
                long elapsed = System.currentTimeMillis() - startTime;
                // Keeps the total splash at least splashTimeout: with 800 ms and a failure after
                // 300 ms the wait is 500 ms; after 1200 ms it is 0 and goToMain runs at once.
                delayGoToMain(elapsed > splashTimeout ? 0 : splashTimeout - elapsed);
            }

            @Override
            public void onADPresent() {
                Log.d(TAG, "===>>> SplashADPresent");
                // Hides the static logo and bottom images so that only the ad is visible.
                logoImage.setVisibility(View.GONE);
                bottomImage.setVisibility(View.GONE);
            }

            @Override
            public void onADClicked() {
                Log.d(TAG, "===>>> SplashADClicked clickUrl: " + (qqSplashAd.getExt() != null ? qqSplashAd.getExt().get("clickUrl") : ""));
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                Log.d(TAG, "===>>> SplashADTick " + millisUntilFinished + "ms");
            }

            @Override
            public void onADExposure() {
                Log.d(TAG, "===>>> SplashADExposure");
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                Log.i(TAG, "SplashADFetch expireTimestamp: " + expireTimestamp + ", eCPMLevel = " + qqSplashAd.getECPMLevel() + ", ECPM: " + qqSplashAd.getECPM());
                // The download confirmation listener is attached only while
                // AdConfig.isDownloadConfirmEnabled is set.
                if (AdConfig.isDownloadConfirmEnabled) {
                    qqSplashAd.setDownloadConfirmListener(AdConfig.downloadConfirmListener);
                }
            }
        }, 0);
        qqSplashAd.fetchAndShowIn(splashContainer);
    }

    private void goToMain() {
        // Leaves the screen unless both the click-eye flag and ClickEyeManager support are true;
        // in that case the click-eye listener's animation finish is what finishes the activity.
        boolean supportSplashClickEye = ClickEyeManager.getInstance().isSupported();
        Log.d(TAG, "--- mIsSplashClickEye = " + mIsSplashClickEye + ", isSupport = " + supportSplashClickEye);

        if (mIsSplashClickEye && supportSplashClickEye) {
            return;
        }
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Does nothing for a null ad or view. Otherwise the listener gets the container, not the ad
     * view, as the view to animate, plus the current mIsSplashClickEye value.
     */
    private void setupClickEye(TTSplashAd ad, View splashView) {
        if (ad == null || splashView == null) {
            return;
        }
        //设置开屏可点睛的监听
        ad.setSplashClickEyeListener(clickEyeListener = new SplashClickEyeListener(this, ad, splashContainer, mIsSplashClickEye));
        clickEyeMananger = ClickEyeManager.getInstance();
        // ClickEyeManager keeps the ad, its view and the window's decor view for the click-eye
        // animation.
        clickEyeMananger.bindSplashAd(ad, splashView, getWindow().getDecorView());
    }

    /**
     * A delay of exactly 0 runs goToMain synchronously; any other value is posted to the Looper of
     * the calling thread.
     */
    private void delayGoToMain(long delayMills) {
        if (delayMills==0L) {
            goToMain();
        }else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToMain();
                }
            }, delayMills);
        }
    }

    private void showSplashAd() {
        // The type stored by the HTTP callback picks the ad source: "0" for TTSplashAd, "1" for
        // SplashAD.
        String adType = SettingsPrefs.getSplashAdType(this);
        Log.d(TAG, "====>>> splashAdType = " + adType);
        // Hidden until a TT ad view is actually added. The Tencent ad path never shows it. Values
        // other than "0" and "1" start no ad and go on after splashTimeout.
        skipText.setVisibility(View.INVISIBLE);
        if ("0".equals(adType)) {
            loadTtSplashAd();
        } else if ("1".equals(adType)) {
            showQqSplashAd();
        } else {
            delayGoToMain(splashTimeout);
        }
    }

    private void loadTtSplashAd() {
        //创建TTAdNative对象
        adNative = AdSdkManager.getInstance().createAdNative(this);
        // Click-eye is switched off before loading; the listener's isSupportSplashClickEye
        // switches it back on only if the ad reports support.
        ClickEyeManager.getInstance().setEnabled(false);

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppConfig.adSlotIdC)
                .setImageAcceptedSize(1080, 1920)
                .build();
        //请求开屏广告，对回调的广告作渲染处理
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            // Load errors, timeouts and a null ad go straight to MainActivity with no minimum
            // wait, unlike the SplashAD failure path.
            @MainThread
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "===>>> onError :" + message);
                goToMain();
            }

            @MainThread
            @Override
            public void onTimeout() {
                Log.d(TAG, "===>>> 开屏广告加载超时");
                goToMain();
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d(TAG, "===>>> 开屏广告请求成功");
                if (ad == null) {
                    goToMain();
                    return;
                }
                //获取SplashView
                splashAd = ad;
                View splashView = ad.getSplashView();
                // Click-eye is bound before the view checks, so the listener is set even when the
                // screen then moves on without showing the view.
                setupClickEye(splashAd, splashView);
                // The view is added only when it exists, the container exists and the activity is
                // not finishing; in any other case goToMain runs.
                if (splashView != null && splashContainer != null && !SplashActivity.this.isFinishing()) {
                    splashContainer.removeAllViews();
                    logoImage.setVisibility(View.GONE);
                    bottomImage.setVisibility(View.GONE);
                    //把SplashView添加到ViewGroup中
                    splashContainer.addView(splashView);
                    skipText.setVisibility(View.VISIBLE);
                    //不使用SDK自带的倒计时，改用自己的跳过倒计时
                    ad.setNotAllowSdkCountdown();
                    // Replaces the SDK countdown: 6000 ms total, ticking every 1000 ms, and
                    // onFinish moves to MainActivity unless onPause cancelled it first.
                    skipTimer = new CountDownTimer(6000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Integer division truncates the seconds, so 5400 ms left shows as 5.
                            skipText.setText("跳过 " + millisUntilFinished/1000 + " 秒");
                        }

                        @Override
                        public void onFinish() {
                            Log.d(TAG, "===>>> countDownTimer finish !!!");
                            goToMain();
                        }
                    };
                    skipTimer.start();
                } else {
                    goToMain();
                }

                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(TAG, "===>>> onAdClicked");
                        // Only the click matters for navation: it marks the ad as clicked so that
                        // onResume, after the landing page closes, goes to MainActivity.
                        adClicked = true;
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(TAG, "===>>> onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d(TAG, "===>>> onAdSkip");
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d(TAG, "===>>> onAdTimeOver");
                    }
                });
                // Download progress is tracked only for download-type ads.
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        // Makes the "downloading" log appear once per listener, on the first
                        // active callback, instead of on every progress update.
                        boolean isDownloading = false;

                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!isDownloading) {
                                Log.d(TAG, "===>>> 下载中...");
                                isDownloading = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.d(TAG, "===>>> 下载暂停...");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.d(TAG, "===>>> 下载失败...");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Log.d(TAG, "===>>> 下载完成...");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            Log.d(TAG, "===>>> 安装完成...");
                        }
                    });
                }
            }
        }, 6000);
    }

    /**
     * Called only from onGranted, after the permission request that includes
     * WRITE_EXTERNAL_STORAGE, and before any ad loads.
     */
    private void initAppDirs() {
        StorageUtils.ensureDirectory(StorageUtils.appDir);
        StorageUtils.ensureDirectory(StorageUtils.thumbnailDir);
        StorageUtils.ensureDirectory(StorageUtils.tempDir);
        StorageUtils.ensureDirectory(StorageUtils.recordDir);
        StorageUtils.ensureDirectory(StorageUtils.screenDir);
        StorageUtils.ensureDirectory(StorageUtils.videoDir);
        StorageUtils.ensureDirectory(StorageUtils.videoVoiceDir);
        StorageUtils.ensureDirectory(StorageUtils.musicDir);
    }

    private void showPrivacyDialog() {
        privacyDialog = new MultiButtonDlg(this);
        privacyDialog.setTitleText("温馨提示");
        // Neither back nor an outside tap closes the dialog, so one of the two buttons must be
        // chosen.
        privacyDialog.setCancelable(false);
        privacyDialog.setCanceledOnTouchOutside(false);
        SpannableStringBuilder message = new SpannableStringBuilder();
        message.append(String.format("欢迎使用%1$s！\n为了保障客户端的正常运行及能够向您提供更全面的功能服务，我们将在使用过程中申请以下权限：", getString(R.string.app_name)));
        message.append("\n1.读写存储卡权限：用于录制的视频存储;");
        message.append("\n2.手机录像权限：用于屏幕录制;");
        message.append("\n3.悬浮窗权限：用于更快捷的使用应用;");
        message.append("\n4.手机振动权限：用于控制悬浮窗开关;");
        message.append("\n5.麦克风权限：用于配音;");
        message.append("\n6.设置壁纸权限：用于手机壁纸设置;");
        message.append("\n7.蓝牙权限：用于蓝牙分享功能;");
        message.append("\n8.地理位置权限：用于数据统计分析功能;\n");
        // Each link span runs from the length before its append to the length after, so it covers
        // just that title: with 200 characters before a six-character title, the span is 200 to
        // 206.
        int start = message.length();
        message.append("《服务协议》");
        int end = message.length();
        message.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AgentWebActivity.start(SplashActivity.this, R.string.service_protocol, "file:///android_asset/service_protocal.htm");
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_blue)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.append("和");
        start = message.length();
        message.append("《隐私政策》");
        end = message.length();
        message.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AgentWebActivity.start(SplashActivity.this, R.string.agreement_name, "file:///android_asset/privacy_agreement.htm");
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_blue)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.append("。您需要同意并接受全部条款后再开始我们的服务。");

        privacyDialog.setMessage(message);
        privacyDialog.setButton2("同意", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyDialog.dismiss();
                // The analytics SDK is initialised only after consent, and the saved flag is
                // cleared before the permission request, so later launches skip the dialog.
                UMConfigure.init(SplashActivity.this, UMConfigure.DEVICE_TYPE_PHONE, "");
                SettingsPrefs.setShowPrivacyDialog(SplashActivity.this, false);
                requestPermissions();
            }
        });
        // Declining closes the splash without asking for permissions or opening MainActivity.
        privacyDialog.setButton1(" 暂不使用", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyDialog.dismiss();
                finish();
            }
        });
        privacyDialog.show();
    }

    /**
     * Static so that the ad SDK holds no implicit reference to the outer activity; the activity is
     * reached only through a SoftReference, which may return null.
     */
    public static class SplashClickEyeListener implements ISplashClickEyeListener {

        private SoftReference<Activity> activityRef;
        private TTSplashAd splashAd;
        private View splashView;
        /**
         * Fixed at construction; it gates both starting the animation and finishing the activity.
         */
        private boolean keepActivity = false;

        public SplashClickEyeListener(Activity activity, TTSplashAd splashAd, View splashContainer, boolean keepActivity) {
            activityRef = new SoftReference<>(activity);
            this.splashAd = splashAd;
            this.splashView = splashContainer;
            this.keepActivity = keepActivity;
        }

        @Override
        public boolean isSupportSplashClickEye(boolean isSupport) {
            // Records the SDK's support flag in ClickEyeManager, which goToMain and
            // onSplashClickEyeAnimationFinish later read; the listener itself always answers
            // false.
            ClickEyeManager.getInstance().setEnabled(isSupport);
            return false;
        }

        @Override
        public void onSplashClickEyeAnimationStart() {
            if (keepActivity) {
                startClickEyeAnimation();
            }
        }

        @Override
        public void onSplashClickEyeAnimationFinish() {
            ClickEyeManager clickEyeMananger = ClickEyeManager.getInstance();
            // The activity is finished only when the listener was built to keep it and click-eye
            // is supported. The manager is reset in every case.
            boolean shouldFinish = clickEyeMananger.isSupported();
            if (keepActivity && shouldFinish) {
                finishActivity();
            }
            clickEyeMananger.reset();
        }

        private void startClickEyeAnimation() {
            // Needs the activity, the ad and the view; if any is missing, no animation starts and
            // the SDK is not told it finished.
            if (activityRef.get() == null || splashAd == null || splashView == null) {
                return;
            }
            ClickEyeManager clickEyeMananger = ClickEyeManager.getInstance();
            // The content root serves as both parameters of the animation, so the view moves
            // within the activity's own content area.
            ViewGroup rootView = activityRef.get().findViewById(android.R.id.content);
            clickEyeMananger.startAnimation(splashView, rootView, rootView, new ClickEyeManager.AnimationListener() {
                @Override
                public void onAnimationProgress(int animateProgress) {
                }

                @Override
                public void onAnimationEnd() {
                    if (splashAd != null) {
                        // Tells the ad that the click-eye animation is over.
                        splashAd.splashClickEyeAnimationFinish();
                    }
                }
            });
        }

        private void finishActivity() {
            // If the soft reference has been cleared, there is nothing to finish.
            if (activityRef.get() == null) {
                return;
            }
            activityRef.get().finish();
        }
    }
}
