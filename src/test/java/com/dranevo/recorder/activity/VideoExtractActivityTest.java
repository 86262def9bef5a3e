package com.dranevo.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dranevo.recorder.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: take the video link out of pasted share text (the backend's normalParse), then copy it. */
@RunWith(RobolectricTestRunner.class)
public class VideoExtractActivityTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        backend.BackendServer.start();
    }

    @Test
    public void extractsTheLinkFromSharedTextAndCopiesIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoExtractActivity.class)
                .putExtra("copyContent", "看看这个视频 https://v.example.com/s/Ab12_x/ 复制打开");
        VideoExtractActivity activity = Robolectric.buildActivity(VideoExtractActivity.class, intent).setup().get();
        View player = activity.findViewById(R.id.video_layout);

        activity.findViewById(R.id.tiqu_btn).performClick();
        for (int i = 0; i < 800 && player.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.scrollView).getVisibility());

        activity.findViewById(R.id.copyBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.hasPrimaryClip());
        assertEquals("https://v.example.com/s/Ab12_x/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
