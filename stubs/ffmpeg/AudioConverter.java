// Stand-in for the ffmpeg wrapper library's AudioConverter (the library is native; no registry serves it): runs Debian's ffmpeg program.
package ffmpeg;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one ffmpeg command at a time on a worker thread, so a command started from a callback
 * runs after the current one. Progress is the time= that ffmpeg reports on stderr over the
 * duration given.
 */
public class AudioConverter {
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ffmpeg");
        thread.setDaemon(true);
        return thread;
    });

    public enum AudioFormat {
        MP3
    }

    /**
     * Output of convert and scale: its path and size; frameRate and quality (video bit rate in
     * Mbit/s) are left to ffmpeg when 0.
     */
    public static class Options {
        final String outPath;
        int width;
        int height;
        public int frameRate;
        public int quality;

        public Options(String outPath) {
            this.outPath = outPath;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * Runs "ffmpeg " + cmd, split on single spaces, reporting progress against durationMs
     * (milliseconds of output).
     */
    public static void execute(String cmd, long durationMs, ConvertCallback callback) {
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        args.addAll(Arrays.asList(cmd.split(" ")));
        submit(args, durationMs, callback);
    }

    /**
     * Joins the inputs (each with video and sound) one after another, each scaled to the
     * options' size.
     */
    public static void convert(List<MediaInput> inputs, Options options, ConvertCallback callback) {
        List<String> args = new ArrayList<>(Arrays.asList("ffmpeg", "-y"));
        StringBuilder filter = new StringBuilder();
        StringBuilder concat = new StringBuilder();
        long durationMs = 0;
        for (int i = 0; i < inputs.size(); i++) {
            args.add("-i");
            args.add(inputs.get(i).path);
            durationMs += durationMs(inputs.get(i).path);
            filter.append("[").append(i).append(":v]scale=").append(options.width).append(":").append(options.height)
                    .append(",setsar=1[v").append(i).append("];");
            concat.append("[v").append(i).append("][").append(i).append(":a]");
        }
        filter.append(concat).append("concat=n=").append(inputs.size()).append(":v=1:a=1[v][a]");
        args.addAll(Arrays.asList("-filter_complex", filter.toString(), "-map", "[v]", "-map", "[a]"));
        if (options.frameRate > 0) {
            args.addAll(Arrays.asList("-r", String.valueOf(options.frameRate)));
        }
        if (options.quality > 0) {
            args.addAll(Arrays.asList("-b:v", options.quality + "M"));
        }
        args.addAll(Arrays.asList("-preset", "superfast", options.outPath));
        submit(args, durationMs, callback);
    }

    /**
     * Scales the input to the options' size.
     */
    public static void scale(MediaInput input, Options options, ConvertCallback callback) {
        submit(Arrays.asList("ffmpeg", "-y", "-i", input.path, "-vf", "scale=" + options.width + ":" + options.height + ",setsar=1",
                "-preset", "superfast", options.outPath), durationMs(input.path), callback);
    }

    /**
     * Writes the sound of a video to an audio file.
     */
    public static void convert(String videoPath, String outPath, AudioFormat format, ConvertCallback callback) {
        submit(Arrays.asList("ffmpeg", "-y", "-i", videoPath, "-vn", "-c:a", "libmp3lame", outPath), durationMs(videoPath), callback);
    }

    private static long durationMs(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static void submit(List<String> args, long durationMs, ConvertCallback callback) {
        worker.execute(() -> run(args, durationMs, callback));
    }

    private static void run(List<String> args, long durationMs, ConvertCallback callback) {
        String lastLine = "";
        int code;
        try {
            Process process = new ProcessBuilder(args)
                    .redirectInput(new File("/dev/null"))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .start();
            Reader err = new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8);
            StringBuilder line = new StringBuilder();
            int c;
            // ffmpeg ends each stats line with '\r' and other lines with '\n'.
            while ((c = err.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                Matcher time = TIME.matcher(line);
                if (time.find()) {
                    if (durationMs > 0) {
                        double ms = (Integer.parseInt(time.group(1)) * 3600 + Integer.parseInt(time.group(2)) * 60
                                + Double.parseDouble(time.group(3))) * 1000;
                        callback.onProgress((float) (ms / durationMs));
                    }
                } else if (line.length() > 0) {
                    lastLine = line.toString();
                }
                line.setLength(0);
            }
            code = process.waitFor();
        } catch (IOException | InterruptedException e) {
            lastLine = e.toString();
            code = -1;
        }
        if (code == 0) {
            callback.onSuccess();
        } else {
            Log.e("AudioConverter", "ffmpeg exited with " + code + ": " + lastLine + " (" + String.join(" ", args) + ")");
            callback.onError();
        }
    }
}
