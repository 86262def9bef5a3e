/*
 * Checks the link extraction screen against a backend started once for the class. extract opens
 * the screen with pasted share text, taps the extract button and waits for the video layout, then
 * asserts that the form is hidden and the player and both action buttons are shown. One test
 * copies the extracted link and reads it back from the clipboard, showing the surrounding words
 * were dropped. The other serves a fixture clip from an in-process HTTP server on a loopback port,
 * saves it, and compares the file passed to the media scanner with the served bytes.
 */
package com.dranevo.recorder.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.ffmpeg.TestMedia;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** Jobs: take the video link out of pasted share text (the backend's normalParse), then copy it or save the video. */
@RunWith(RobolectricTestRunner.class)
public class VideoExtractActivityTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once before any test in the class, so the screen's extract step has a backend to
        // call.
        backend.BackendServer.start();
    }

    /** Opens the screen with the pasted text and taps 提取: the form gives way to the player, 复制链接 and 保存到相册. */
    private static VideoExtractActivity extract(String text) throws InterruptedException {
        // The copyContent extra carries the text as if it had been pasted from a share.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoExtractActivity.class).putExtra("copyContent", text);
        VideoExtractActivity activity = Robolectric.buildActivity(VideoExtractActivity.class, intent).setup().get();
        activity.findViewById(R.id.tiqu_btn).performClick();
        // Extraction finishes asynchronously, so the test waits for the video layout to become
        // visible instead of idling once.
        TestMedia.waitFor(() -> activity.findViewById(R.id.video_layout).getVisibility() == View.VISIBLE);
        // isShown is true only when the view and all its ancestors are visible, so this checks the
        // form is really out of sight.
        assertFalse(activity.findViewById(R.id.scrollView).isShown());
        assertTrue(activity.findViewById(R.id.ivv_video).isShown());
        assertTrue(activity.findViewById(R.id.save_btn).isShown());
        assertTrue(activity.findViewById(R.id.copyBtn).isShown());
        assertEquals("复制链接", ((TextView) activity.findViewById(R.id.copyBtn)).getText().toString());
        return activity;
    }

    @Test
    public void extractsTheLinkFromSharedTextAndCopiesIt() throws Exception {
        VideoExtractActivity activity = extract("看看这个视频 https://v.example.com/s/Ab12_x/ 复制打开");
        activity.findViewById(R.id.copyBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.hasPrimaryClip());
        // Only the URL remains: the words before it and the text after the following space are
        // dropped.
        assertEquals("https://v.example.com/s/Ab12_x/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void savesTheExtractedVideoToTheAlbum() throws Exception {
        // The video site, as the host's part: it serves the shared video at its link.
        byte[] bytes = Files.readAllBytes(new File("src/test/data/clip.mp4").toPath());
        // Port 0 lets the OS pick a free port, read back later with getAddress().getPort();
        // backlog 0 means the system default.
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.createContext("/v/clip.mp4", exchange -> {
            // The exact byte count is sent as the content length, so the client reads a body of
            // known size.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        site.start();
        try {
            // The link is built at run time from the chosen port, and the trailing share words
            // must again be ignored.
            VideoExtractActivity activity = extract("http://127.0.0.1:" + site.getAddress().getPort() + "/v/clip.mp4 复制打开");
            activity.findViewById(R.id.save_btn).performClick();
            // The save is detected through the media scanner shadow, which records each path the
            // app asks to scan; the first one is the saved video.
            TestMedia.waitFor(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
            File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
            // The saved video must sit in a folder named Camera.
            assertEquals("Camera", saved.getParentFile().getName());
            assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        } finally {
            // Stops the server at once, with no delay, even when an assertion above fails.
            site.stop(0);
        }
    }
}
