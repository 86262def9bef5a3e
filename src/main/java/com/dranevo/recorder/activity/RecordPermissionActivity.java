package com.dranevo.recorder.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dranevo.recorder.common.ScreenRecordManager;

/**
 * Invisible pass-through screen that shows the system screen-capture prompt and closes when the
 * prompt returns.
 */
public class RecordPermissionActivity extends AppCompatActivity {

    private int requestCode;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes on any result, cancel included. Nothing from data is read here.
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Intent intent = getIntent();
        // Without the "request" extra there is no request code to use, so close at once.
        if(intent == null || !intent.hasExtra("request")){
            finish();
            return;
        }
        requestCode = intent.getIntExtra("request",-1);
        startActivityForResult(
                ScreenRecordManager.getInstance(this).getProjectionManager().createScreenCaptureIntent(),requestCode);
    }
}
