/*
 * Entry screen that picks the splicing mode. The horizontal, vertical and multi buttons open
 * VideoSplicingActivity with modes 1, 3 and 2, which that screen turns into hstack, vstack and a
 * merge of all chosen clips. This screen does not finish itself after launching, so going back
 * returns here.
 */
package com.dranevo.recorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import butterknife.OnClick;

import com.dranevo.recorder.R;
import com.dranevo.recorder.base.BaseActivity;

public class VideoSplicingChoiceActivity extends BaseActivity {

    public static void start(Activity context) {
        Intent intent = new Intent(context, VideoSplicingChoiceActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_splicing_choice;
    }

    /**
     * Nothing needs setup here; all behaviour comes from the bound click handler.
     */
    @Override
    public void initViews() {

    }

    @OnClick({R.id.btnBack, R.id.btn_horizontal, R.id.btn_vertical, R.id.btn_multi})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBack) {
            finish();
        } else if(id == R.id.btn_horizontal) {
            VideoSplicingActivity.start(this, 1);
        } else if(id == R.id.btn_vertical) {
            VideoSplicingActivity.start(this, 3);
        } else if(id == R.id.btn_multi) {
            VideoSplicingActivity.start(this, 2);
        }
    }
}
