package com.dranevo.recorder.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.dranevo.recorder.utils.StorageUtils;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes short videos with ffmpeg, reads results back with ffprobe, and waits for a ProcessCallback.
 * A made video's brightness rises over time (luma 50 per second) and its sound (if any) grows louder,
 * so order and direction can be read back.
 */
public class TestMedia {

    /** The folders the splash screen makes at start-up. */
    static void makeAppDirs() {
        StorageUtils.ensureDirectory(StorageUtils.tempDir);
        StorageUtils.ensureDirectory(StorageUtils.thumbnailDir);
    }

    public static File video(File dir, String name, double seconds, boolean sound) {
        return video(dir, name, seconds, "T*50", sound ? "0.3*t*sin(2*PI*440*t)" : null);
    }

    /**
     * A 160x120 10 fps H.264 video with a key frame each second and no B-frames (as a phone's encoder
     * writes them), primed for MediaMetadataRetriever and the player.
     */
    public static File video(File dir, String name, double seconds, String luma, String sound) {
        File out = new File(dir, name);
        List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "color=c=black:s=160x120:r=10:d=" + seconds + ",format=yuv420p,geq=lum=" + luma + ":cb=128:cr=128"));
        if (sound != null) {
            args.addAll(Arrays.asList("-f", "lavfi", "-i", "aevalsrc=" + sound + ":s=44100:d=" + seconds, "-c:a", "aac"));
        }
        args.addAll(Arrays.asList("-c:v", "libx264", "-bf", "0", "-g", "10", "-pix_fmt", "yuv420p", out.getPath()));
        run(args);
        prime(out);
        return out;
    }

    /** A mono sine clip, as the dubbing screen records them. */
    public static File tone(File dir, String name, double seconds) {
        File out = new File(dir, name);
        run(Arrays.asList("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=880:duration=" + seconds,
                "-af", "volume=4", out.getPath()));
        return out;
    }

    /** Gives MediaMetadataRetriever and the player what a device's decoder reports for the file, read with ffprobe. */
    public static void prime(File file) {
        String path = file.getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) Math.round(duration(file) * 1000), 100));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(Math.round(duration(file) * 1000)));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO,
                streams(file).contains("audio") ? "yes" : null);
    }

    public static double duration(File file) {
        return Double.parseDouble(text(run(Arrays.asList("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getPath()))).trim());
    }

    /** Codec types of the streams, e.g. [video, audio]. */
    public static List<String> streams(File file) {
        String out = text(run(Arrays.asList("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", file.getPath()))).trim();
        return out.isEmpty() ? new ArrayList<>() : Arrays.asList(out.split("\\s+"));
    }

    /** Width x height of the first video stream, e.g. "80x60". */
    public static String size(File file) {
        return text(run(Arrays.asList("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height", "-of", "csv=s=x:p=0", file.getPath()))).trim();
    }

    /** Mean luma (Y as stored, 16-235 in a video) of the frame at the given second, over the picture or a crop. */
    public static int luma(File file, double second, String crop) {
        String filter = (crop == null ? "" : "crop=" + crop + ",") + "scale=2:2,format=yuv444p,extractplanes=y";
        byte[] pixels = run(Arrays.asList("ffmpeg", "-v", "error", "-ss", String.valueOf(second), "-i", file.getPath(),
                "-frames:v", "1", "-vf", filter, "-f", "rawvideo", "-"));
        int sum = 0;
        for (byte pixel : pixels) {
            sum += pixel & 0xff;
        }
        return sum / pixels.length;
    }

    /** Peak level in dB of the sound from the given second for the given length. */
    public static double maxVolume(File file, double from, double length) {
        Process process;
        try {
            process = new ProcessBuilder("ffmpeg", "-ss", String.valueOf(from), "-t", String.valueOf(length), "-i",
                    file.getPath(), "-vn", "-af", "volumedetect", "-f", "null", "-").start();
            process.getOutputStream().close();
            String err = text(readAll(process.getErrorStream()));
            assertEquals(0, process.waitFor());
            Matcher m = Pattern.compile("max_volume: (-?[\\d.]+|-inf) dB").matcher(err);
            assertTrue(err, m.find());
            return m.group(1).equals("-inf") ? -200 : Double.parseDouble(m.group(1));
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Decodes the whole file; true when ffmpeg reads it without errors. */
    static boolean playable(File file) {
        return text(run(Arrays.asList("ffmpeg", "-v", "error", "-i", file.getPath(), "-f", "null", "-"), true)).isEmpty();
    }

    static byte[] run(List<String> args) {
        return run(args, false);
    }

    /** Runs a program and returns its output (with its error output when mergeErrors). */
    static byte[] run(List<String> args, boolean mergeErrors) {
        try {
            ProcessBuilder builder = new ProcessBuilder(args).redirectErrorStream(mergeErrors);
            if (!mergeErrors) {
                builder.redirectError(ProcessBuilder.Redirect.INHERIT);
            }
            Process process = builder.start();
            process.getOutputStream().close();
            byte[] out = readAll(process.getInputStream());
            assertEquals(String.join(" ", args) + "\n" + text(out), 0, process.waitFor());
            return out;
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until done holds, while ffmpeg and tasks work on their own threads (60 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** A ProcessCallback that records what it gets; await() waits for success or error. */
    static class Result implements ProcessCallback {
        final CountDownLatch done = new CountDownLatch(1);
        final List<Integer> progress = new ArrayList<>();
        volatile String success;
        volatile String error;

        @Override
        public void onProgress(int value, String message) {
            progress.add(value);
        }

        @Override
        public void onError(String destPath) {
            error = destPath;
            done.countDown();
        }

        @Override
        public void onSuccess(String destPath) {
            success = destPath;
            done.countDown();
        }

        Result await() throws InterruptedException {
            assertTrue("no callback", done.await(60, TimeUnit.SECONDS));
            return this;
        }

        /** The produced file, after asserting success. */
        File file() throws InterruptedException {
            await();
            assertEquals(null, error);
            return new File(success);
        }
    }
}
