/*
 * Shows a captured screenshot in a floating preview window and lets the user delete it, save it,
 * or save it and open the main screen. The constructor inflates the layout, sizes the preview from
 * the bitmap and the current screen orientation, and routes three buttons to onClick, which calls
 * deleteFile, discardRecord or shareRecord. discardRecord and shareRecord both persist the record
 * through releaseRecord before animating a panel away. Each of the three paths ends in an
 * animation listener that removes this window through FloatWindowManager and brings back the small
 * float window. The view keeps the bitmap it is given and recycles it when detached.
 */
package com.dranevo.recorder.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dranevo.recorder.R;
import com.dranevo.recorder.activity.MainActivity;
import com.dranevo.recorder.bean.RecordEntity;
import com.dranevo.recorder.common.FloatWindowManager;
import com.dranevo.recorder.settings.ScreenRecordUtils;
import com.dranevo.recorder.utils.AppConfig;
import com.dranevo.recorder.utils.MediaUtils;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.NetworkUtils;
import com.dranevo.recorder.utils.RxBus;
import com.dranevo.recorder.utils.ScreenUtils;

import java.io.File;

public class FloatJieTuWindowView extends LinearLayout implements View.OnClickListener {

    private View rootView;

    /**
     * Kept for the life of the view: onConfigurationChanged reuses it to re-size the preview and
     * onDetachedFromWindow recycles it, so the caller must not use it after the window closes.
     */
    private Bitmap bitmap;

    private View topPanel;
    private View bottomPanel, deletePanel;

    /**
     * Supplies the file path and timestamp used for deleting, saving and gallery registration;
     * releaseRecord returns early when it is null.
     */
    private RecordEntity recordInfo;

    private Context context;
    private ImageView previewImage;

    public FloatJieTuWindowView(Context context, Bitmap bitmap, RecordEntity recordInfo) {
        super(context);
        this.recordInfo = recordInfo;
        this.bitmap = bitmap;
        this.context = context;
        // Inflating with this view as root attaches the layout as its children and returns this
        // view, so rootView is the view itself and findViewById searches the inflated tree.
        rootView = LayoutInflater.from(context).inflate(R.layout.float_save_large_layout, this);
        // Screen orientation is read once here; onConfigurationChanged repeats the sizing with the
        // new value.
        int orientation = context.getResources().getConfiguration().orientation;
        layoutPreview(orientation, bitmap);

        topPanel = rootView.findViewById(R.id.layout_top_panel);
        bottomPanel = rootView.findViewById(R.id.layout_bottom_panel);
        deletePanel = rootView.findViewById(R.id.layout_delete_panel);

        rootView.findViewById(R.id.btn_delete).setOnClickListener(this);
        rootView.findViewById(R.id.btn_keep).setOnClickListener(this);
        rootView.findViewById(R.id.btn_share).setOnClickListener(this);
    }

    /**
     * Sets the preview's size so it keeps the bitmap's aspect ratio, picking one of three formulas
     * by comparing the bitmap's own shape with the screen orientation; every length is derived
     * from the bitmap's pixel size, not the screen's.
     */
    private void layoutPreview(int screenOrientation, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A bitmap taller than it is wide, or exactly square (ratio 1), counts as portrait; only
        // height below width counts as landscape.
        int orientation = (float) height / (float) width < 1 ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;

        previewImage = rootView.findViewById(R.id.preview_video);
        ViewGroup.LayoutParams lp = previewImage.getLayoutParams();//控制图片的大小
        // Same shape as the screen: for a 1080x2340 bitmap, if dp2px(56f) gives 168, height =
        // round((2340 - 168) * 0.85) = 1846 and width = round(1846 * 1080 / 2340) = 852.
        if (orientation == screenOrientation) {
            lp.height = Math.round(((height - ScreenUtils.dp2px(56f)) * 0.85f));
            lp.width = Math.round(lp.height * (float) width / (float) height);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) { //图片为竖图
            lp.height = Math.round(((width - ScreenUtils.dp2px(56f)) * 0.85f));
            lp.width = Math.round(lp.height * (float) width / (float) height);
        } else { //图片为横图
            lp.width = Math.round(height * 0.85f);
            lp.height = Math.round(lp.width * (float) height / (float) width);
        }
        previewImage.setLayoutParams(lp);
        previewImage.setImageBitmap(bitmap);
    }


    /**
     * Launches MainActivity by wrapping the intent in a PendingIntent and sending it at once;
     * NEW_TASK lets it start from a non-activity context, and a cancelled intent is only logged so
     * the caller's steps continue.
     */
    private void openMainActivity() {
        try {
            Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }


    //删除文件
    private void deleteFile() {
        // The file is deleted only if present, yet the toast shows either way; releaseRecord is
        // not called, so nothing is saved or added to the gallery.
        File file = new File(recordInfo.getFilePathValue());
        if (file.exists()) file.delete();
        Toast.makeText(context, context.getString(R.string.photo_delete), Toast.LENGTH_SHORT).show();
        deletePanel.clearAnimation();
        // Slides the delete panel up by its measured height while lowering alpha by 0.5 over 200
        // ms.
        deletePanel.animate()
                .translationYBy(-deletePanel.getMeasuredHeight())
                .alphaBy(-0.5f)
                .setDuration(200)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only this listener tears down the window, so removal waits for the
                        // delete panel's slide; the top panel's parallel animation has no
                        // listener.
                        FloatWindowManager.removeJieTuView(context);
                        FloatWindowManager.showSmallFloatWindow(context);
                    }
                }).start();
        topPanel.clearAnimation();
        topPanel.animate().translationYBy(topPanel.getMeasuredHeight())
                .alphaBy(-0.5f)
                .setDuration(200)
                .setInterpolator(new AccelerateInterpolator())
                .start();
    }

    //保存记录后打开主界面
    private void shareRecord() {
        // releaseRecord runs first, so the record is saved and the 106 event queued before the
        // panel starts to move.
        releaseRecord();
        bottomPanel.clearAnimation();
        bottomPanel.animate().setDuration(200)
                .alphaBy(-0.5f)
                .translationYBy(bottomPanel.getMeasuredHeight())
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // AppConfig is updated before MainActivity is launched and before event
                        // 109 is posted, so both happen with recordInfo as the current config and
                        // no current record file.
                        AppConfig.currentRecordFile = null;
                        AppConfig.recordConfig = recordInfo;
                        openMainActivity();
                        RxBus.getInstance().post(109);
                        FloatWindowManager.removeJieTuView(context);
                        FloatWindowManager.showSmallFloatWindow(context);
                    }
                }).start();
    }

    //保存记录并关闭预览
    private void discardRecord() {
        // Saves the record through releaseRecord just as shareRecord does, then only toasts and
        // closes, with no main-screen launch or 109 event.
        releaseRecord();
        MediaUtils2.showToastOnMain(context.getString(R.string.discard_screen));
        bottomPanel.clearAnimation();
        bottomPanel.animate().setDuration(200)
                .alphaBy(-0.5f)
                .translationYBy(bottomPanel.getMeasuredHeight())
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        FloatWindowManager.removeJieTuView(context);
                        FloatWindowManager.showSmallFloatWindow(context);
                    }
                }).start();
    }

    /***
     * 保存记录并更新媒体库
     */
    private void releaseRecord() {
        if (recordInfo == null) {
            return;
        }
        ScreenRecordUtils.saveScreenRecord(recordInfo);
        MediaUtils.addImageToGallery(context, recordInfo.getFilePathValue(), recordInfo.getTimestampValue());
        // Event 106 is posted on the main looper 20 ms later, after the save and gallery calls
        // have returned.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                RxBus.getInstance().post(106);
            }
        }, 20);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_delete: //删除
                deleteFile();
                break;
            case R.id.btn_keep:
                discardRecord();
                break;
            case R.id.btn_share: //分享
                // Sharing needs a network: without one only a toast appears, nothing is saved and
                // the window stays open.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    MediaUtils2.showToastOnMain("网络不可用");
                } else {
                    shareRecord();
                }
                break;
        }

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        layoutPreview(newConfig.orientation, bitmap);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The field is nulled after recycling so a later detach skips it.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void setParams(WindowManager.LayoutParams params) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches the view itself, including taps outside the buttons,
        // without acting on it.
        return true;
    }

}
