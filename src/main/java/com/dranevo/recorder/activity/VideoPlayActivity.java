/*
 * Plays one recorded video in a loop and offers a popup menu of actions on it: edit, set as
 * wallpaper, rename, export to the system camera folder and share. The record arrives as the
 * parcelable "model" extra. initViews reads it to set the title and the player path, and starts
 * the player in landscape when the video is wider than high. Every later action reads that same
 * recordModel, and a rename changes its title in place. Menu entries are matched by their icon
 * resource, so each icon and its case in onPositionSelected must stay in step.
 */
package com.dranevo.recorder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.dranevo.recorder.R;
import com.dranevo.recorder.base.BaseActivity;
import com.dranevo.recorder.bean.RecordFileModel;
import com.dranevo.recorder.common.FileCopyManager;
import com.dranevo.recorder.dialog.IconListPopup;
import com.dranevo.recorder.dialog.MultiButtonDlg;
import com.dranevo.recorder.dialog.RenameDlg;
import com.dranevo.recorder.media.IjkVideoView;
import com.dranevo.recorder.settings.RecordFileUtils;
import com.dranevo.recorder.utils.AppConfig;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.NetworkUtils;
import com.dranevo.recorder.utils.StorageUtils;
import com.dranevo.recorder.wallpaper.VideoWallpaperActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class VideoPlayActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_menus)
    ImageView ivMenus;
    @BindView(R.id.iv_title)
    TextView ivTitle;
    @BindView(R.id.ivv_video)
    IjkVideoView ivvVideo;
    @BindView(R.id.top)
    RelativeLayout top;
    /**
     * Set once from the intent in initViews and afterwards changed only by a successful rename;
     * every menu action reads it.
     */
    private RecordFileModel recordModel;
    /**
     * Built lazily on the first menu tap and then reused; its listener reads menuItems, which
     * initViews fills beforehand.
     */
    private IconListPopup menu;
    /**
     * List order fixes the popup positions; onPositionSelected maps a position back to its icon
     * id.
     */
    private ArrayList<IconListPopup.IconItem> menuItems;

    /**
     * The model extra is required: initViews reads it and dereferences it without a null check.
     */
    public static void start(Context context, RecordFileModel recordFileModel) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("model", recordFileModel);
        context.startActivity(intent);
    }

    @Override
    public void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(0x80000000);
            window.setStatusBarColor(Color.BLACK);
        }
        // Reads back the Parcelable put by start under the same "model" key.
        recordModel = (RecordFileModel) getIntent().getParcelableExtra("model");
        ivTitle.setText(recordModel.getTitleValue());
        ivvVideo.setVideoPath(recordModel.getFilePath());
        ivvVideo.setVideoStateListener(new IjkVideoView.VideoStateListener() {
            @Override
            public void onVideoPrepared() {
                // Looping is turned on only once the player reports it is prepared; the other
                // state callbacks are deliberately empty.
                ivvVideo.setLooping(true);
            }

            @Override
            public void onVideoProgress(long position, long duration, int videostatus) {

            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onVideoPause() {
            }

            @Override
            public void onVideoStart() {

            }
        });
        ivvVideo.setDirectionListener(new IjkVideoView.DirectionListener() {
            @Override
            public void onDirectionChanged(boolean horizontal) {
                // The immersion bar is reset on every direction change, whichever way it goes,
                // before any rotation is requested.
                if (horizontal) {
                    immersionBar.fitsSystemWindows(false);
                    immersionBar.reset();
                } else {
                    immersionBar.fitsSystemWindows(false);
                    immersionBar.reset();
                }
                // only videos wider than high follow the player's direction
                if (recordModel.getWidth() > recordModel.getHeight()){
                if (horizontal) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }}
            }
        });
        // Worked example: a 1920x1080 recording has width > height, so the player starts in
        // landscape; a 1080x1920 one stays portrait and also ignores later direction changes.
        if (recordModel.getWidth() > recordModel.getHeight())
            ivvVideo.switchToLandscape();

        // The labels are only display text; selection logic keys on the drawable ids, so two items
        // must never share an icon.
        menuItems = new ArrayList<>();
        menuItems.add(new IconListPopup.IconItem(R.drawable.ic_app_edit_3, "编辑"));
        menuItems.add(new IconListPopup.IconItem(R.drawable.ic_app_wall, "设为壁纸"));
        menuItems.add(new IconListPopup.IconItem(R.drawable.ic_app_rename, "重命名"));
        menuItems.add(new IconListPopup.IconItem(R.drawable.ic_app_to_camera, "导出到相册"));
        menuItems.add(new IconListPopup.IconItem(R.drawable.ic_app_share, "分享"));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 123 is the edit screen launched from the menu; when it returns RESULT_OK this
        // player closes too, and any other result keeps it open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 123)
                finish();
        }
    }

    @Override
    public void onBackPressed() {
        // An open menu is dismissed, but the same press still goes to the player; the activity
        // closes only if handleBackPressed does not consume it.
        if (menu != null && menu.isShowing()) {
            menu.dismiss();
        }
        if (ivvVideo == null || !ivvVideo.handleBackPressed())
            super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Paired with onResume, which restarts playback, so the video pauses whenever the activity
        // leaves the foreground and plays again each time it returns.
        ivvVideo.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        ivvVideo.start();
        super.onResume();
    }

    @OnClick({R.id.iv_back, R.id.iv_menus})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_menus:
                // The popup is created only on the first tap; later taps just toggle whether it is
                // showing.
                if (menu == null) {
                    menu = new IconListPopup(this, menuItems, new IconListPopup.OnPositionSelectListener() {
                        @Override
                        public void onPositionSelected(int position) {
                            // Switching on the icon resource rather than the position keeps each
                            // case correct if menuItems is reordered.
                            switch (menuItems.get(position).getIcon()) {
                                case R.drawable.ic_app_to_camera:
                                    MobclickAgent.onEvent(VideoPlayActivity.this, "Export_Video_In_Play");
                                    // 导出视频到系统相册
                                    if (StorageUtils.fileExists(recordModel.getFilePath())) {
                                        // The copy is named from the record title plus .mp4; if
                                        // the source file is missing, only a toast is shown and
                                        // nothing is copied.
                                        FileCopyManager.getInstance().copyToCamera(new File(recordModel.getFilePath()),
                                                recordModel.getTitle() + ".mp4",
                                                new FileCopyManager.FileCopyListener() {
                                                    @Override
                                                    public void onStart(File sourceFile, File targetFile) {
                                                    }

                                                    @Override
                                                    public void onProgress(long progress, long total) {
                                                    }

                                                    @Override
                                                    public void onComplete(File sourceFile, File targetFile, boolean needUpload) {
                                                        // A failed copy or a finishing activity gets
                                                        // no dialog.
                                                        if (needUpload && !isFinishing())
                                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    final MultiButtonDlg dialog = new MultiButtonDlg(VideoPlayActivity.this);
                                                                    dialog.setTitleText(getString(R.string.exported_to_camera_tip1));
                                                                    dialog.setCancelable(false);
                                                                    dialog.setCanceledOnTouchOutside(false);
                                                                    String s1 = targetFile.getAbsolutePath();
                                                                    // Worked example:
                                                                    // /storage/emulated/0/DCIM/Camera/clip.mp4 becomes
                                                                    // /DCIM/Camera/clip.mp4, because the cut starts one
                                                                    // character before DCIM; a path without DCIM is
                                                                    // shown whole.
                                                                    if (s1.indexOf("DCIM") != -1) {
                                                                        s1 = s1.substring(s1.indexOf("DCIM") - 1);
                                                                    }
                                                                    dialog.setMessage(getString(R.string.exported_to_camera_tip2) + "\n" + s1);
                                                                    dialog.setButton2("我知道了", new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            dialog.dismiss();
                                                                        }
                                                                    });
                                                                    dialog.show();
                                                                }
                                                            });
                                                    }
                                                });
                                    } else {
                                        MediaUtils2.showToastOnMain(getString(R.string.temp_file_not_exists));
                                    }
                                    break;
                                case R.drawable.ic_app_rename:
                                    // Any earlier dialog tagged "rename" is removed in the same
                                    // transaction, and the transaction goes on the back stack, so
                                    // this flow never stacks two rename dialogs.
                                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                    Fragment prev = getSupportFragmentManager().findFragmentByTag("rename");
                                    if (prev != null) {
                                        transaction.remove(prev);
                                    }
                                    transaction.addToBackStack(null);

                                    RenameDlg renameDlg = RenameDlg.newInstance(recordModel.getTitleValue());
                                    renameDlg.setListener(new RenameDlg.RenameListener() {
                                        @Override
                                        public void onConfirm(String newTitle) {
                                            // An unchanged title is reported as a failure without
                                            // touching the file; the model and the header change
                                            // only when renameRecord returns true, and a false
                                            // return shows nothing.
                                            if (TextUtils.equals(newTitle, recordModel.getTitleValue())) {
                                                MediaUtils2.showToast(VideoPlayActivity.this, getResources().getString(R.string.rename_failed));
                                            } else {
                                                if (RecordFileUtils.renameRecord(VideoPlayActivity.this, recordModel, newTitle)) {
                                                    MediaUtils2.showToast(VideoPlayActivity.this, getResources().getString(R.string.rename_success));
                                                    recordModel.setTitle(newTitle);
                                                    ivTitle.setText(newTitle);
                                                }
                                            }

                                        }

                                        @Override
                                        public void cancel() {

                                        }
                                    });
                                    renameDlg.show(transaction, "rename");
                                    break;
                                case R.drawable.ic_app_edit_3:
                                    // The edit screen gets both the path and the whole model;
                                    // request code 123 is what onActivityResult matches.
                                    Intent intent = new Intent(VideoPlayActivity.this, EditVideoActivity.class);
                                    intent.setAction("EditVideoActivity.INTERNAL_ACTION");
                                    intent.putExtra("func", 1);
                                    intent.putExtra("path", recordModel.getFilePath());
                                    intent.putExtra("model", recordModel);
                                    startActivityForResult(intent, 123);
                                    break;
                                case R.drawable.ic_app_share:
                                    MobclickAgent.onEvent(VideoPlayActivity.this, "Share_Video_In_Play");
                                    if (NetworkUtils.isNetworkAvailable(VideoPlayActivity.this)) {
                                        // Before sharing, this record is stored in the static
                                        // AppConfig.currentRecordFile and AppConfig.recordConfig
                                        // is cleared; without a network only a toast is shown and
                                        // that state is left untouched.
                                        AppConfig.currentRecordFile = recordModel;
                                        AppConfig.recordConfig = null;
                                        MediaUtils2.shareFile(VideoPlayActivity.this, new File(recordModel.getFilePath()),
                                                true);
                                        MobclickAgent.onEvent(VideoPlayActivity.this, "share_video");
                                    } else {
                                        MediaUtils2.showToastOnMain("当前网络不可用");
                                    }
                                    break;
                                case R.drawable.ic_app_wall:
                                    // This is the last case, so it needs no break.
                                    VideoWallpaperActivity.start(VideoPlayActivity.this, recordModel.getFilePath());
                            }
                        }
                    });
                }
                // The offsets shift the dropdown 50 px left and 20 px down from the menu icon.
                if (menu.isShowing())
                    menu.dismiss();
                else
                    menu.showAsDropDown(view, -50, 20);
                break;
        }
    }
}
