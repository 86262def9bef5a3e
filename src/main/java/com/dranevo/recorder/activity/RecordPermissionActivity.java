package com.dranevo.recorder.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dranevo.recorder.common.ScreenRecordManager;

/**
 * Invisible pass-through screen that shows the system screen-capture prompt, hands its answer to
 * the record manager and closes.
 */
public class RecordPermissionActivity extends AppCompatActivity {

    private int requestCode;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The prompt's answer, cancel included, goes to the record manager, which keeps the grant
        // and takes the screenshot or starts the recording that the request code asks for.
        ScreenRecordManager.getInstance(this).onActivityResult(requestCode, resultCode, data);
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
