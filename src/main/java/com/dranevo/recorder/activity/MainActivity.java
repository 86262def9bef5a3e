/*
 * Hosts the four-tab home screen and turns Integer codes posted on RxBus into recording, capture
 * and floating-window actions. initViews binds FloatWindowService, registers the screen on/off
 * receiver, builds the pager, subscribes to the bus and starts the shake detector. Each code
 * becomes a permission request, a ScreenRecordManager call or a floating-window change. The
 * selected tab is kept in AppConfig.currentTab: setCurrentPage and onPageSelected write it, and
 * onResume reads it back. onDestroy releases what initViews set up, in reverse, and then ends the
 * process.
 */
package com.dranevo.recorder.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dranevo.recorder.R;
import com.dranevo.recorder.application.RecordApplication;
import com.dranevo.recorder.base.BaseActivity;
import com.dranevo.recorder.common.FileCopyManager;
import com.dranevo.recorder.common.FloatPermissionHelper;
import com.dranevo.recorder.common.ScreenRecordManager;
import com.dranevo.recorder.dialog.RemoveWaterVideoDlg;
import com.dranevo.recorder.fragment.MainFragment;
import com.dranevo.recorder.fragment.MyFragment;
import com.dranevo.recorder.fragment.VideoEditFragment;
import com.dranevo.recorder.fragment.VideoFragment;
import com.dranevo.recorder.receiver.ScreenStatusReceiver;
import com.dranevo.recorder.service.FloatWindowService;
import com.dranevo.recorder.settings.SettingsPrefs;
import com.dranevo.recorder.utils.ActivityRegistry;
import com.dranevo.recorder.utils.AppConfig;
import com.dranevo.recorder.utils.ForegroundTracker;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.RecordMode;
import com.dranevo.recorder.utils.RxBus;
import com.dranevo.recorder.utils.ShakeDetector;
import com.dranevo.recorder.utils.StorageUtils;
import com.dranevo.recorder.utils.VibrateUtils;
import com.dranevo.recorder.utils.permission.PermissionCallback;
import com.dranevo.recorder.utils.permission.PermissionHelper;
import com.dranevo.recorder.view.CustomViewPager;
import com.dranevo.recorder.view.FloatCameraWindow;
import com.dranevo.recorder.view.callback.DismissCallback;
import com.dranevo.recorder.settings.RecordFileUtils;
import com.dranevo.recorder.common.FloatWindowManager;

import java.io.File;
import java.util.List;

import overlay.permission.util.FloatPermissionUtil;

/**
 * Registers itself as the pager's page listener so the bottom radio group follows whichever page
 * is shown.
 */
public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @BindView(R.id.rb_video)
    RadioButton rbVideo;
    @BindView(R.id.rb_home)
    RadioButton rbHome;
    @BindView(R.id.rb_video_edit)
    RadioButton rbVideoEdit;
    @BindView(R.id.rb_my)
    RadioButton rbMy;
    @BindView(R.id.rg_bottom)
    RadioGroup rgBottom;
    @BindView(R.id.rl_content)
    RelativeLayout rlContent;
    @BindView(R.id.rl_main)
    RelativeLayout rlMain;
    @BindView(R.id.vp_viewpager)
    CustomViewPager vpViewPager;

    /**
     * Tab buttons in pager order, so index i is the button for page i; this is why onResume can
     * index it with AppConfig.currentTab.
     */
    private RadioButton[] rbTabs;

    /**
     * Keys 0 to 3 are put in order with no gaps, so indexOfValue gives back the same number as the
     * key, which is the pager position.
     */
    private SparseArray<Fragment> fragmentSparseArray;

    private ScreenRecordManager mRecordManager;
    private Disposable disposable;
    private MainPagerAdapter mainPagerAdapter;

    /**
     * Stays null until onServiceConnected runs, so every use checks it first.
     */
    private FloatWindowService mFloatService;

    private VideoFragment videoFragment;
    private MainFragment mainFragment;
    private VideoEditFragment videoEditFragment;
    private MyFragment myFragment;

    private ClipboardManager clipboardManager;

    /**
     * Last text read from the clipboard, kept so the dialog's confirm action can open the
     * extractor with it.
     */
    private String link;

    private RemoveWaterVideoDlg removeWaterDlg;

    /**
     * Rebuilds the small floating window from nothing. Both windows are removed first, so a
     * repeated call does not stack a second view. The small one is re-added only when the setting
     * is on. Otherwise floatWindowOpened is cleared, which is one of the two conditions message
     * 102 checks before it shows the small window again.
     */
    private void setupFloatAndPermissions() {
        FloatWindowManager.removeBigWindow(this);
        FloatWindowManager.removeSmallFloatView(this);

        if (SettingsPrefs.isFloatWindowOn(this)) {
            FloatWindowManager.showSmallFloatWindow(this);
        } else {
            AppConfig.floatWindowOpened = false;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    private void initFragments() {
        fragmentSparseArray = new SparseArray<>();

        mainFragment = new MainFragment();
        // After the activity is recreated, the pager shows the VideoFragment the manager restored.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoFragment) {
                videoFragment = (VideoFragment) f;
            }
        }
        if (videoFragment == null) {
            videoFragment = new VideoFragment();
        }
        videoEditFragment = new VideoEditFragment();
        myFragment = new MyFragment();

        fragmentSparseArray.put(0, mainFragment);
        fragmentSparseArray.put(1, videoFragment);
        fragmentSparseArray.put(2, videoEditFragment);
        fragmentSparseArray.put(3, myFragment);

        mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragmentSparseArray);
        vpViewPager.setAdapter(mainPagerAdapter);
        // A limit equal to the page count (4) keeps every fragment alive, so switching tabs never
        // destroys a page.
        vpViewPager.setOffscreenPageLimit(fragmentSparseArray.size());
        vpViewPager.addOnPageChangeListener(this);
        // Turns paging off on the custom pager; page changes here come from setCurrentItem in
        // onClick and setCurrentPage.
        vpViewPager.setPagingEnabled(false);
    }

    private PermissionHelper permissionHelper;
    /**
     * Time of the last back press that showed the exit toast; 0 means there has been none yet.
     */
    private long lastBackPressTime = 0L;
    /**
     * Set when the overlay permission screen returns; onResume keeps retrying the float window
     * until it succeeds and clears the flag.
     */
    private boolean fromFloatPermission = false;
    private final Handler delayHandler = new Handler(Looper.getMainLooper());
    /**
     * True from onResume until onStop; message 102 uses it so the saving dialog appears only while
     * this screen is on display.
     */
    private boolean visible = false;
    /**
     * Number of shakes counted toward the record toggle; see the shake listener.
     */
    private int openFloatTime = 0;
    private boolean isOpenFloat = false;

    @Override
    public void initViews() {
        permissionHelper = new PermissionHelper(this);
        rbTabs = new RadioButton[]{rbHome, rbVideo, rbVideoEdit, rbMy};

        mRecordManager = ScreenRecordManager.getInstance(this);

        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // 绑定Service
        Intent serviceIntent = new Intent(MainActivity.this, FloatWindowService.class);
        // Binding is asynchronous, so messages that arrive before onServiceConnected find
        // mFloatService null and skip the float window calls.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        //注册屏幕锁屏状态监听广播
        registerReceiver();

        initFragments();

        // A single subscriber handles every Integer posted on the bus, and codes with no case are
        // ignored. The subscription lives until onDestroy disposes it.
        disposable = RxBus.getInstance().toObservable(Integer.class)
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer state) {
                        switch (state) {
                            // 开始录屏
                            case 100:
                                Log.d("StartBigWV", "===>>> receive record msg !!!!");
                                // Storage and microphone are requested together. Recording starts
                                // from onGranted, and onPermissionsDenied only shows a toast.
                                permissionHelper.requestPermissions(new PermissionCallback() {
                                    @Override
                                    public void onPermissionsDenied(List<String> deniedPermissions) {
                                        MediaUtils2.showToastOnMain(getString(R.string.CLSZYXWFSPZ));
                                    }

                                    @Override
                                    public void onGranted() {
                                        mRecordManager.startRecordWithStorageCheck();
                                    }

                                    @Override
                                    public void onPermissionsGranted(List<String> permissionsGranted) {

                                    }
                                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
                                break;
                            // 停止录屏
                            case 102:
                                // Read before stopRecord is called, so the check below reflects
                                // whether a recording was running at the moment the stop arrived.
                                boolean recording = mRecordManager.isRecording();
                                if (SettingsPrefs.isFloatWindowOn(MainActivity.this) && AppConfig.floatWindowOpened) {
                                    FloatWindowManager.showSmallFloatWindow(MainActivity.this);
                                }
                                // The saving dialog appears only when a running recording is
                                // stopped (stopRecord refuses one under 5 s) and the activity is
                                // between onResume and onStop. It is kept in savingDialog so
                                // that message 190 can cancel it.
                                if (mRecordManager.stopRecord() && recording && visible) {
                                    showSaveProgress();
                                }
                                break;
                            case 109:
                                openRecordFile();
                                break;
                            case 112:
                                // In the background, the storage notice goes through the bound
                                // float service and return leaves accept at once, so no dialog is
                                // shown. In the foreground, or with no service, the top activity
                                // shows its error dialog.
                                if (!ForegroundTracker.getInstance().isForeground()) {
                                    if (RecordApplication.floatWindowService != null) {
                                        RecordApplication.floatWindowService.showMessage("存储空间不足");
                                        return;
                                    }
                                }

                                Activity curAct = ActivityRegistry.getTopActivity();
                                if (curAct != null && curAct instanceof BaseActivity) {
                                    ((BaseActivity) curAct).showErrorDialog();
                                }
                                break;
                            case 113:
                                Activity curActivity = ActivityRegistry.getTopActivity();
                                if (curActivity != null && curActivity instanceof BaseActivity) {
                                    ((BaseActivity) curActivity).showRetryDialog();
                                }
                                break;
                            case 116:
                                MediaUtils2.showToastOnMain("当前设备无法进行截图");
                                // The float window comes back after the toast, but only once the
                                // service is bound.
                                if (mFloatService != null) {
                                    Log.i("Recorder-MainActivity", "CAPTURE_NOT_SUPPORT-createSmallFloatView");
                                    mFloatService.showFloatWindow();
                                }
                                break;
                            case 117:
                                MediaUtils2.showToastOnMain("截图准备中，请稍后重试");
                                if (mFloatService != null) {
                                    Log.i("Recorder-MainActivity", "CAPTURE_NOT_READY-createSmallFloatView");
                                    mFloatService.showFloatWindow();
                                }
                                break;
                            // 132 is resume and 133 pause for every sender (the notification
                            // buttons, the float panel, a ringing phone).
                            case 132:
                                mRecordManager.resumeRecordService();
                                break;
                            case 133:
                                mRecordManager.pauseRecord();
                                break;
                            // 截图
                            case 150:
                                // Screen capture asks only for storage permission, not for the
                                // microphone.
                                permissionHelper.requestPermissions(new PermissionCallback() {
                                    @Override
                                    public void onPermissionsDenied(List<String> deniedPermissions) {
                                        MediaUtils2.showToastOnMain("无存储权限，无法为您保存截图");
                                    }

                                    @Override
                                    public void onGranted() {
                                        mRecordManager.gotoScreenCapture();
                                    }

                                    @Override
                                    public void onPermissionsGranted(List<String> permissionsGranted) {

                                    }
                                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                break;
                            case 160:
                                setupFloatAndPermissions();
                                break;
                            // 摄像头悬浮窗
                            case 170:
                                // Without overlay permission only the permission dialog is shown,
                                // and the camera permission is never requested.
                                if (!FloatPermissionHelper.hasOverlayPermission(MainActivity.this)) {
                                    FloatPermissionHelper.showPermissionDialog(MainActivity.this, null, null);
                                    return;
                                }

                                // The big window is closed before the camera window opens.
                                if (FloatWindowManager.isBigWindowShowing()) {
                                    FloatWindowManager.removeBigWindow(MainActivity.this);
                                }

                                permissionHelper.requestPermissions(new PermissionCallback() {
                                    @Override
                                    public void onPermissionsDenied(List<String> deniedPermissions) {
                                        MediaUtils2.showToast(MainActivity.this, "您已禁止摄像头权限，无法为您开启主播模式！");
                                    }

                                    @Override
                                    public void onGranted() {
                                        showCameraFloatWindow();
                                    }

                                    @Override
                                    public void onPermissionsGranted(List<String> permissionsGranted) {
                                    }
                                }, Manifest.permission.CAMERA);
                                break;
                            case 190:
                                // Closes the saving dialog opened by message 102, if there is one,
                                // then shows the result window; its close callback removes that
                                // window again.
                                if (savingDialog != null) {
                                    savingDialog.cancel();
                                }
                                FloatWindowManager.showRecordResultWindow(MainActivity.this, new DismissCallback() {

                                    @Override
                                    public void close() {
                                        FloatWindowManager.removeRecordResultView(MainActivity.this);
                                    }
                                });
                                break;
                            case 200:
                                // When camera permission is granted, code 201 is posted back on
                                // the bus. This subscriber has no case for 201, so some other
                                // listener acts on it.
                                permissionHelper.requestPermissions(new PermissionCallback() {
                                    @Override
                                    public void onPermissionsDenied(List<String> deniedPermissions) {
                                        MediaUtils2.showToastOnMain(getString(R.string.jj_xtqxsbpz));
                                    }

                                    @Override
                                    public void onGranted() {
                                        RxBus.getInstance().post(201);
                                    }

                                    @Override
                                    public void onPermissionsGranted(List<String> permissionsGranted) {

                                    }
                                }, Manifest.permission.CAMERA);
                                break;
                        }
                    }
                });

        // Shake control is checked on every shake, so turning the setting off stops the toggle
        // without stopping the detector.
        ShakeDetector.getInstance().start(this, new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake() {
                if (!SettingsPrefs.isControlShake(MainActivity.this)) {
                    return;
                }
                Log.d("Recorder-MainActivity", "===>>> openFloatTime = " + openFloatTime + ", isOpenFloat = " + isOpenFloat);
                // Every third shake toggles recording. The first shake moves openFloatTime from 0
                // to 1, the second from 1 to 2, and the third sees 2, vibrates for 1000 ms, posts
                // 102 if recording is not stopped (else 100) and resets the count to 0.
                if (openFloatTime != 2) {
                    openFloatTime++;
                } else if (openFloatTime == 2) {
                    if (!isOpenFloat) {
                        isOpenFloat = true;
                        VibrateUtils.vibrate(MainActivity.this, 1000L);
                        if (!RecordMode.isStopped()) {
                            // 发送消息停止录制
                            RxBus.getInstance().post(102);
                        } else {
                            Log.d("Shake LuPing", "===>>> start to record !!!!");
                            AppConfig.recordRequestedOutside = true;
                            // 发送消息开始录制
                            RxBus.getInstance().post(100);
                        }
                        isOpenFloat = false;
                        openFloatTime = 0;
                    }
                }
            }
        });
    }

    /**
     * Stores the page index in AppConfig.currentTab, which onResume reads back to restore the
     * tab. The position must be 0 to 3, because onResume also uses it as an index into rbTabs.
     */
    public void setCurrentPage(int position) {
        AppConfig.currentTab = position;
        // The false argument switches page without the scroll animation.
        vpViewPager.setCurrentItem(position, false);
    }

    /**
     * Holds the most recent saving dialog; showSaveProgress replaces it and message 190 cancels
     * it.
     */
    private SweetAlertDialog savingDialog;

    /**
     * Builds a new cancelable progress dialog on each call, so the user can close it with back
     * before saving ends.
     */
    public void showSaveProgress() {
        savingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        savingDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        savingDialog.setTitleText("保存视频中,请稍后...");
        savingDialog.setCancelable(true);
        savingDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The checks run in order, and the early returns matter. A cancelled 702 never reaches
        // mRecordManager, and FloatPermissionUtil.REQUEST_CODE only sets a flag that onResume acts
        // on.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 234 && resultCode == RESULT_OK) {
            // 不处理
            return;
        }
        //来自权限请求
        if (requestCode == 702 && resultCode == Activity.RESULT_CANCELED) {
            MediaUtils2.showToastOnMain("需要请允许屏幕录制的权限");
            return;
        }
        //来自悬浮窗权限请求
        if (requestCode == FloatPermissionUtil.REQUEST_CODE) {
            fromFloatPermission = true;
            return;
        }

        // Results for 700 and 701 reach the manager even when cancelled; only 702 had
        // RESULT_CANCELED filtered out above.
        if (requestCode == 700 || requestCode == 701 || requestCode == 702) {
            mRecordManager.onActivityResult(requestCode, resultCode, data);
        }

        // The chosen file is copied under its own name. The record entry and toast are made only
        // if the copy succeeds and the activity is not finishing. A path that does not exist
        // only shows a toast.
        if (resultCode == RESULT_OK && requestCode == 52001) {
            String common = data.getStringExtra("path");
            if (StorageUtils.fileExists(common)) {
                File file = new File(common);
                FileCopyManager.getInstance().copyToAppDir(file, file.getName(), new FileCopyManager.FileCopyListener() {
                    @Override
                    public void onStart(File src, File dest) {
                    }

                    @Override
                    public void onProgress(long current, long total) {

                    }

                    @Override
                    public void onComplete(File src, File dest, boolean success) {
                        // The callback can arrive after the activity has started finishing; in
                        // that case neither the record nor the toast is made, even though the copy
                        // succeeded.
                        if (success && !MainActivity.this.isFinishing()) {
                            RecordFileUtils.createRecord(common, false);
                            MediaUtils2.showToastOnMain(getString(R.string.BCCWWYDCG));
                        }
                    }
                });
            } else {
                MediaUtils2.showToastOnMain(getString(R.string.BBWJNBKAW));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the video tab the fragment sees the back press first; if it consumes it, nothing else
        // happens.
        if (rgBottom.getCheckedRadioButtonId() == R.id.rb_video && videoFragment.handleBackPressed()) {

        } else {
            // Leaving takes a double press. The first press, or one more than 2000 ms after the
            // last toast, shows the toast and restarts the window. A second press within 2000 ms
            // opens the home screen instead of finishing. Example: presses at 10000 and 11500 ms
            // are 1500 apart, so the second one opens home.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(this, getResources().getString(R.string.DJZCTPHDWZA), Toast.LENGTH_SHORT).show();
            } else {
                Intent home = new Intent();
                home.setAction(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            }

        }
    }

    @OnClick({R.id.rb_video, R.id.rb_home, R.id.rb_video_edit, R.id.rb_my})
    public void onClick(View view) {
        // indexOfValue compares by reference; with keys 0 to 3 stored in order, it returns the
        // pager position of each fragment.
        switch (view.getId()) {
            case R.id.rb_home:
                vpViewPager.setCurrentItem(fragmentSparseArray.indexOfValue(mainFragment), false);
                break;
            case R.id.rb_video:
                vpViewPager.setCurrentItem(fragmentSparseArray.indexOfValue(videoFragment), false);
                break;
            case R.id.rb_video_edit:
                vpViewPager.setCurrentItem(fragmentSparseArray.indexOfValue(videoEditFragment), false);
                break;
            case R.id.rb_my:
                vpViewPager.setCurrentItem(fragmentSparseArray.indexOfValue(myFragment), false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        if (disposable != null) {
            disposable.dispose();
        }
        if (mRecordManager != null) {
            mRecordManager.release();
        }
        if (screenStatusReceiver != null) {
            unregisterReceiver(screenStatusReceiver);
        }
        ShakeDetector.getInstance().stop();
        super.onDestroy();

        System.exit(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the radio group and AppConfig.currentTab in step with the page shown, whether that
        // page came from a click or from setCurrentPage.
        if (fragmentSparseArray.get(position) == mainFragment) {
            rgBottom.check(R.id.rb_home);
            AppConfig.currentTab = fragmentSparseArray.indexOfValue(mainFragment);
        } else if (fragmentSparseArray.get(position) == videoFragment) {
            rgBottom.check(R.id.rb_video);
            AppConfig.currentTab = fragmentSparseArray.indexOfValue(videoFragment);

        } else if (fragmentSparseArray.get(position) == videoEditFragment) {
            rgBottom.check(R.id.rb_video_edit);
            AppConfig.currentTab = fragmentSparseArray.indexOfValue(videoEditFragment);
        } else if (fragmentSparseArray.get(position) == myFragment) {
            rgBottom.check(R.id.rb_my);
            AppConfig.currentTab = fragmentSparseArray.indexOfValue(myFragment);

        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * fragment适配器
     */
    class MainPagerAdapter extends FragmentPagerAdapter {
        private SparseArray<Fragment> fragments;

        public MainPagerAdapter(FragmentManager fm, SparseArray<Fragment> fragmentSparseArray) {
            super(fm);
            this.fragments = fragmentSparseArray;
        }

        @Override
        public Fragment getItem(int position) {
            // The pager calls this only when it has no fragment for the position yet; a fragment
            // the manager restored is reused instead, which is why initFragments looks up the
            // restored VideoFragment.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }


    private ScreenStatusReceiver screenStatusReceiver;

    /**
     * 注册屏幕开关状态广播
     */
    private void registerReceiver() {
        // Registered once from initViews and unregistered in onDestroy; it receives only screen-on
        // and screen-off broadcasts.
        screenStatusReceiver = new ScreenStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenStatusReceiver, intentFilter);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FloatWindowService.LocalBinder binder = (FloatWindowService.LocalBinder) service;
            mFloatService = binder.getService();
            // Published to the application so message 112 can reach the float service when this
            // activity is in the background.
            RecordApplication.floatWindowService = mFloatService;
            // The window is shown only if overlay permission already exists; otherwise the retry
            // in onResume, after the user returns from the permission screen, shows it.
            if (FloatPermissionHelper.hasOverlayPermission(MainActivity.this)) {
                mFloatService.showFloatWindow();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // The watermark dialog is closed on pause; checkClipboardLink may show a new one on the
        // next resume.
        if (removeWaterDlg != null && !this.isFinishing()) {
            removeWaterDlg.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the last selected tab from AppConfig.currentTab. A value outside 0 to 3 would
        // throw on rbTabs.
        setCurrentPage(AppConfig.currentTab);
        rbTabs[AppConfig.currentTab].setChecked(true);

        checkClipboardLink();

        visible = true;
        // Waits 500 ms after the return from the overlay permission screen before checking. The
        // window is hidden and then shown, so it is rebuilt. The flag is cleared only after that,
        // so a resume with no permission or no bound service tries again.
        if (fromFloatPermission) {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (FloatPermissionHelper.hasOverlayPermission(MainActivity.this)) {
                        if (mFloatService != null) {
                            Log.i("Recorder-MainActivity", "BackFromFloatPermission-createSmallFloatView");
                            mFloatService.hideFloatWindow();
                            mFloatService.showFloatWindow();
                            fromFloatPermission = false;
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * 500 ms after resume, reads the first clip item. A non-empty trimmed text replaces any
     * visible dialog with a new one that offers the link. The clipboard is then overwritten with
     * empty text, so the same link is not offered on the next resume. A clip item with no text
     * throws inside the try, and the error is only printed.
     */
    private void checkClipboardLink() {
        // 延迟检测剪贴板中的视频链接
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    ClipData cmbData = clipboardManager.getPrimaryClip();
                    if (cmbData != null) {
                        ClipData.Item item = cmbData.getItemAt(0);
                        link = item.getText().toString().trim();
                        Log.d("VideoExtract", "setClipData==" + link);

                        if (!TextUtils.isEmpty(link) && !MainActivity.this.isFinishing()) {
                            if (removeWaterDlg != null && removeWaterDlg.isVisible()) {
                                removeWaterDlg.dismiss();
                            }
                            removeWaterDlg = RemoveWaterVideoDlg.newInstance("检测到您复制的视频链接", "点击【无痕去水印】即可去除水印", "无痕去水印");
                            removeWaterDlg.setListener(new RemoveWaterVideoDlg.ActionListener() {
                                @Override
                                public void onConfirm() {
                                    VideoExtractActivity.startWithCopyContent(MainActivity.this, link);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            removeWaterDlg.show(getSupportFragmentManager(), "removeWaterTip");

                            ClipData clip = ClipData.newPlainText("copy from renren", "");
                            clipboardManager.setPrimaryClip(clip);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }


    private FloatCameraWindow cameraWindow;
    private int cameraType = 1;

    /**
     * The window is created once with cameraType and then reused. When AppConfig.cameraOn is
     * false and a window exists, the call hides it instead of showing it.
     */
    private void showCameraFloatWindow() {
        if (!AppConfig.cameraOn && cameraWindow != null) {
            cameraWindow.hideWindow();
            return;
        }
        if (FloatPermissionHelper.hasOverlayPermission(this)) {
            if (cameraWindow == null) {
                cameraWindow = new FloatCameraWindow(this, cameraType);
            }
            cameraWindow.showWindow();
        }
    }

    @Override
    protected void onStop() {
        // Ends the visible period that message 102 checks before it shows the saving dialog.
        super.onStop();
        visible = false;
    }
}
