package com.dranevo.recorder.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Job: HTTP calls (OkHttpManager) against the backend stand-in and a local file server. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpManagerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Records the one callback a call makes; callbacks come on OkHttp's threads. */
    static class Result implements OkHttpManager.HttpCallBack {
        /**
         * Counted down once, by whichever callback fires; await gives up after 10 s.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile because OkHttp threads write these fields and the test thread reads them after
         * the latch opens.
         */
        volatile boolean success;
        volatile int what;
        volatile String body;

        @Override public void onSuccess(int what, String json) { end(true, what, json); }
        @Override public void onFailure(int what, String json) { end(false, what, json); }

        private void end(boolean success, int what, String body) {
            this.success = success;
            this.what = what;
            this.body = body;
            done.countDown();
        }

        Result await() throws InterruptedException {
            // Fails the test instead of hanging when neither callback arrives.
            assertTrue("no callback", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @BeforeClass
    public static void startBackend() throws IOException {
        // Before the first OkHttpManager.getInstance(), which reads the backend's address.
        BackendServer.start();
    }

    @Test
    public void getHandsTheBackendsAnswerToOnSuccess() throws Exception {
        Result r = new Result();
        // Request code 100 must come back in onSuccess; the relative path is resolved against the
        // backend's address.
        OkHttpManager.getInstance().get(100, r, "manager/channels/getChannel?name=com.dranevo.recorder&channel=official&version=1");

        r.await();
        assertTrue(r.body, r.success);
        assertEquals(100, r.what);
        AdStatusRsp rsp = new Gson().fromJson(r.body, AdStatusRsp.class);
        assertEquals(Integer.valueOf(0), rsp.getCode());
        assertEquals("0", rsp.getData().getStatus());
    }

    @Test
    public void downloadFileWritesTheServedBytes() throws Exception {
        byte[] bytes = Files.readAllBytes(new File("src/test/data/clip.mp4").toPath());
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            // Sends the exact length, so the client knows where the body ends.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            File dest = new File(tmp.getRoot(), "clip.mp4");
            Result r = new Result();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4";
            OkHttpManager.getInstance().downloadFile(7, r, url, dest.getPath());

            r.await();
            assertTrue(r.body, r.success);
            assertEquals(7, r.what);
            assertArrayEquals(bytes, Files.readAllBytes(dest.toPath()));
        } finally {
            // Stops with zero delay, and also runs when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void aDownloadAnswered404ReachesOnFailureAndWritesNoFile() throws Exception {
        // With no context, the server answers every request with a 404 error page.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
        try {
            File dest = new File(tmp.getRoot(), "gone.mp4");
            Result r = new Result();
            OkHttpManager.getInstance().downloadFile(9, r, "http://127.0.0.1:" + server.getAddress().getPort() + "/gone.mp4", dest.getPath());

            r.await();
            assertFalse(r.body, r.success);
            assertEquals(9, r.what);
            // A failed download must leave no partial file at the destination.
            assertFalse(dest.exists());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anUnreachableServerReachesOnFailure() throws Exception {
        int port;
        // Binds a free port and closes it at once, so a later connection to it is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        File dest = new File(tmp.getRoot(), "none.mp4");
        Result r = new Result();
        OkHttpManager.getInstance().downloadFile(8, r, "http://127.0.0.1:" + port + "/none.mp4", dest.getPath());

        r.await();
        assertFalse(r.success);
        assertEquals(8, r.what);
        // On this failure the body carries the exception's text, which must name ConnectException.
        assertTrue(r.body, r.body.contains("ConnectException"));
    }
}
