/*
 * Full-screen viewer for one image file whose path arrives in the "screenFileBytes" extra, with an
 * optional title in "showPhotoTitle". initViews reads both extras and finishes at once when the
 * path is empty. Otherwise it probes the file's pixel size to choose how Glide loads it. Tapping
 * the image shows or hides the top bar, tracked by topbarVisible, and the close button acts as
 * back.
 */
package com.dranevo.recorder.activity;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.base.BaseActivity;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class PhotoShowActivity extends BaseActivity {

    @BindView(R.id.iv_screen_shot)
    ImageView mPhoto;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_topbar)
    RelativeLayout rlTopbar;

    /**
     * Starts true to match the bar being shown when the screen opens; each tap flips it, so the
     * first tap hides the bar.
     */
    private boolean topbarVisible = true;
    private void toggleTopbar() {
        topbarVisible = !topbarVisible;
        if (topbarVisible) {
            rlTopbar.setVisibility(View.VISIBLE);
        } else {
            rlTopbar.setVisibility(View.GONE);
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_photo_show;
    }

    @Override
    public void initViews() {
        findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        String path = getIntent().getStringExtra("screenFileBytes");
        String title = getIntent().getStringExtra("showPhotoTitle");
        if(!TextUtils.isEmpty(title)){
            tvTitle.setText(title);
        }
        // An empty or missing path shows a toast and finishes; the return keeps the loading code
        // below from running with no file.
        if(TextUtils.isEmpty(path)){
            MediaUtils2.showToastOnMain("图片路径为空！");
            finish();
            return;
        }
        // Read only the image bounds to decide between portrait and landscape loading
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // Taller-than-wide images, e.g. 1080x1920, are sized to the stored screen dimensions and
        // center-cropped to fill; square or wide ones, e.g. 1920x1080, load with Glide's defaults.
        // A file BitmapFactory cannot read reports -1 for both sizes and takes the second branch.
        if(width < height){
            Glide.with(this)
                    .load(new File(path))
                    .apply(new RequestOptions()
                            .override(ScreenUtils.screenWidth,ScreenUtils.screenHeight)
                            .centerCrop())
                    .into(mPhoto);
        }else{
            Glide.with(this)
                    .load(new File(path))
                    .into(mPhoto);
        }
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTopbar();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
