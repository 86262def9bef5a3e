/*
 * Builds FFmpeg command lines as single space-separated strings and hands each one to
 * AudioConverter.execute, together with a duration value and the caller's ConvertCallback. Every
 * public method returns true once the command is handed over, so success or failure is only
 * learned through the callback. Several methods first ask MediaUtils2 for the source's duration or
 * whether it has an audio track, and those answers shape the command. toGif chains two commands,
 * starting the second from the first one's success callback. One shared instance is reached
 * through getInstance.
 */
package com.dranevo.recorder.ffmpeg;

import ffmpeg.AudioConverter;
import ffmpeg.ConvertCallback;

import android.text.TextUtils;
import android.util.Log;

import com.dranevo.recorder.bean.SelectableVideo;
import com.dranevo.recorder.bean.TimedTask;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * @describe 调用ffmpeg命令
 **/
public class FFmpegManager {
    /**
     * volatile makes the instance written inside the lock visible to threads that read it in the
     * unsynchronized first check of getInstance.
     */
    private static volatile FFmpegManager instance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static FFmpegManager getInstance() {
        if (instance == null) {
            synchronized (FFmpegManager.class) {
                if (instance == null) {
                    instance = new FFmpegManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true when any audio track's inline info text contains "none". A null or empty track
     * array, or audio tracks whose info is empty, give false, and cutVideo then copies the audio.
     */
    private boolean isAudioMissing(ITrackInfo[] mediaInfo) {
        if (mediaInfo != null && mediaInfo.length != 0) {
            for (ITrackInfo item : mediaInfo) {
                if (item.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    String  info= item.getInfoInline();
                    if(!TextUtils.isEmpty(info)){
                        if (info.contains("none")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 截取视频
     */
    public boolean cutVideo(ITrackInfo[] mediaInfo, String videoPath, String cutVideoPath, long startTime, long duration, ConvertCallback callback){
        // startTime and duration are written as given after -ss and -t. FunctionWrapper.cutVideo
        // passes whole seconds, so a cut from 1500 ms to 3900 ms arrives as -ss 2 -t 2.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("-y");
        stringBuilder.append(" -ss ");
        stringBuilder.append(startTime);
        stringBuilder.append(" -t ");
        stringBuilder.append(duration);
        stringBuilder.append(" -accurate_seek"); // 精准剪切(必须放到 -i 前面)
        stringBuilder.append(" -i ");
        stringBuilder.append(videoPath);
        // Video is stream-copied without re-encoding. Audio is dropped with -an when
        // isAudioMissing reports a missing track, and is otherwise copied too.
        stringBuilder.append(" -vcodec copy");
        if(isAudioMissing(mediaInfo)){
            stringBuilder.append(" -an");
        }else{
            stringBuilder.append(" -acodec copy");
        }
        stringBuilder.append(" ");
        stringBuilder.append(cutVideoPath);
        Log.d("FFmpegManager", "cutVideo cmd:" + stringBuilder);
        // duration is multiplied by 1000 for the second argument, so a 2-second cut passes 2000.
        AudioConverter.execute(stringBuilder.toString(), duration * 1000, callback);
        return true;
    }

    /**
     * 添加静音轨
     */
    public boolean addSilentAudioTrack(String inputPath, String outputPath, ConvertCallback callback){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("-y");
        // anullsrc supplies a silent stereo source at 44100 Hz as input 0, and -shortest ends the
        // output when the shorter input ends. Video is copied and only the audio is encoded to
        // AAC.
        stringBuilder.append(" -f lavfi -i anullsrc=channel_layout=stereo:sample_rate=44100");
        stringBuilder.append(" -i ");
        stringBuilder.append(inputPath);
        stringBuilder.append(" -shortest -c:v copy -c:a aac ");
        stringBuilder.append(outputPath);
        Log.d("FFmpegManager", "addSilentAudioTrack cmd:" + stringBuilder);
        AudioConverter.execute(stringBuilder.toString(), MediaUtils2.getMediaDuration(inputPath), callback);
        return true;
    }

    /**
     * 抽取缩略图
     */
    public boolean extractThumb(String inputPath, long time, int width, int height, String outputPath, ConvertCallback callback){
        // Seeks to time before opening the input and writes a single frame as an image of width by
        // height at outputPath.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("-y");
        stringBuilder.append(" -ss ");
        stringBuilder.append(time);
        stringBuilder.append(" -i ");
        stringBuilder.append(inputPath);
        stringBuilder.append(" -vframes ");
        stringBuilder.append(1);
        stringBuilder.append(" -f image2");
        stringBuilder.append(" -s ");
        stringBuilder.append(width);
        stringBuilder.append("*");
        stringBuilder.append(height);
        stringBuilder.append(" ");
        stringBuilder.append(outputPath);
        Log.d("FFmpegManager", "extractThumb cmd:" + stringBuilder.toString());
        AudioConverter.execute(stringBuilder.toString(), MediaUtils2.getMediaDuration(inputPath), callback);
        return true;
    }

    /**
     * 倍速
     */
    public boolean changeSpeed(String sourcePath, String destPath, float speed, boolean keepAudio, ConvertCallback callback) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("-y");
        stringBuilder.append(" -i ");
        stringBuilder.append(sourcePath);
        // 音频
        String atempo = "atempo=" + speed;
        // Speeds outside 0.5..2.0 are split into two atempo stages whose product is speed: 0.25
        // gives atempo=0.5,atempo=0.5 and 3.0 gives atempo=2.0,atempo=1.5.
        // FunctionWrapper.changeSpeed only admits 0.25 to 4, which keeps both stages inside
        // 0.5..2.0.
        if(speed < 0.5f){
            atempo = "atempo=0.5,atempo=" + (speed / 0.5f);
        }else if(speed > 2.0f){
            atempo = "atempo=2.0,atempo=" + (speed / 2.0f);
        }
        // Audio is retimed only when the file has an audio track and keepAudio is set; otherwise
        // the output carries no audio. setpts scales timestamps by 1/speed, so speed 2 gives
        // 0.5*PTS and halves the playing time.
        if(MediaUtils2.hasAudioTrack(sourcePath) && keepAudio){
            stringBuilder.append(" -filter_complex");
            stringBuilder.append(" [0:v]setpts=");
            stringBuilder.append(1/speed);
            stringBuilder.append("*PTS[v];");
            stringBuilder.append("[0:a]");
            stringBuilder.append(atempo);
            stringBuilder.append("[a]");
            // The labelled filter outputs [v] and [a] are mapped explicitly to become the output's
            // streams.
            stringBuilder.append(" -map [v] -map [a]");
        }else{
            // 视频
            stringBuilder.append(" -filter_complex");
            stringBuilder.append(" [0:v]setpts=");
            stringBuilder.append(1/speed);
            stringBuilder.append("*PTS");
            stringBuilder.append(" -an");
        }
        // ultrafast,superfast,veryfast,faster,fast,medium,slow,slower,veryslow,placebo
        stringBuilder.append(" -preset superfast ");
        stringBuilder.append(destPath);
        Log.d("FFmpegManager", "changeSpeed cmd:" + stringBuilder.toString());
        AudioConverter.execute(stringBuilder.toString(),MediaUtils2.getMediaDuration(sourcePath) , callback);
        return true;
    }

    /**
     * 配音
     */
    public boolean dubbing(String sourcePath, String destPath, float sourceVolume, List<TimedTask> audioFiles, ConvertCallback callback) {
        // A volume outside 0..2 falls back to 1.0, which leaves the original audio at its level.
        // FunctionWrapper.dubbing passes its speed argument into this parameter.
        if (sourceVolume < 0 || sourceVolume > 2) {
            sourceVolume = 1.0f;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("-y");
        stringBuilder.append(" -i ");
        stringBuilder.append(sourcePath);
        // Sorts the caller's list in place by TimedTask's natural order before the inputs are
        // numbered.
        Collections.sort(audioFiles);
        Iterator<TimedTask> iterator = audioFiles.iterator();
        StringBuilder filterComplex = new StringBuilder(" -filter_complex ");
        // Input 0's audio, scaled by sourceVolume, becomes [a0], the first input to amix.
        filterComplex.append("[0:a]volume=").append(sourceVolume).append("[a0];"); // 原声
        StringBuilder amixStr = new StringBuilder("[a0]");
        int index = 1;
        while (iterator.hasNext()) {
            TimedTask item = iterator.next();
            // Tasks whose file is missing are skipped before index advances, so input numbers stay
            // contiguous. With three tasks where the second file is missing, the two remaining
            // files become inputs 1 and 2.
            if(!new File(item.getLabel()).exists()){
                continue;
            }
            stringBuilder.append(" -i ");
            stringBuilder.append(item.getLabel());
            long delay  = item.getStartTime();
            // adelay reads plain numbers as milliseconds, and a start time of 0 becomes a 1 ms
            // delay on both channels.
            if(item.getStartTime() == 0){
                delay = 1;
            }
            String tag = "delay" + index;
            // Locale.ROOT keeps '.' as the decimal point on every device locale. For input 1 with
            // start 500 and getSpeed 1.5 this appends [1:a]adelay=500|500,volume=1.5[delay1]; and
            // the volume is printed with one decimal.
            filterComplex.append(String.format(Locale.ROOT, "[%1$d:a]adelay=%2$d|%3$d,volume=%4$.1f[%5$s];", index, delay, delay, item.getSpeed(), tag));
            amixStr.append("[").append(tag).append("]");
            index++;
        }
        // index ends one past the last added input, which equals the stream count including [a0],
        // so two dubbed files give amix=inputs=3. duration=first keeps the mix as long as the
        // original audio.
        amixStr.append("amix=inputs=").append(index).append(":duration=first[aout]");
        stringBuilder.append(filterComplex.toString());
        stringBuilder.append(amixStr.toString());
        // The mix is set to 2 channels and paired with the first video stream of input 0, which is
        // copied without re-encoding.
        stringBuilder.append(" -map [aout] -ac 2 -c:v copy -map 0:v:0 ");
        stringBuilder.append(destPath);
        Log.e("FFmpegManager", "dubbing cmd:" + stringBuilder.toString());
        AudioConverter.execute(stringBuilder.toString(), MediaUtils2.getMediaDuration(sourcePath), callback);
        return true;
    }

    /**
     * 添加水印
     */
    public boolean addWaterMark(String videoPath, String watermarkPath, String outPath, ConvertCallback callback){
        StringBuilder sb = new StringBuilder();
        sb.append("-y");
        sb.append(" -i ");
        sb.append(videoPath);
        sb.append(" -i ");
        sb.append(watermarkPath);
        // The second input is laid over the video at the top-left corner. Video is re-encoded with
        // libx264 baseline at the ultrafast preset and 3000k, with a keyframe every 25 frames, and
        // written as MP4.
        sb.append(" -filter_complex overlay=0:0 -vcodec libx264 -profile:v baseline -preset ultrafast -b:v 3000k -g 25 -f mp4"); // 添加水印
        sb.append(" ");
        sb.append(outPath);
        Log.i("FFmpegManager","addWaterMark cmd:"+sb.toString());
        AudioConverter.execute(sb.toString(), MediaUtils2.getMediaDuration(videoPath), callback);
        return true;
    }

    /**
     * Adds up each clip's duration for the execute call and writes the clip paths to a list file
     * in StorageUtils.tempDir. The concat demuxer then reads that list, -safe 0 lets it hold
     * absolute paths, and -c copy joins the clips without re-encoding.
     */
    public boolean fastMergeVideos(List<SelectableVideo> list, String destPath, ConvertCallback callback) {
        long allDuration = 0L;
        ArrayList<String> videoPath = new ArrayList<>();
        for (SelectableVideo video : list) {
            String path = video.getPath();
            videoPath.add(path);
            allDuration += MediaUtils2.getMediaDuration(path);
        }
        StorageUtils.writeConcatList(videoPath, StorageUtils.tempDir, "ffmpeg_concat.txt");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("-y");
        stringBuilder.append(" -f concat -safe 0");
        stringBuilder.append(" -i ");
        stringBuilder.append(StorageUtils.tempDir + "ffmpeg_concat.txt");
        stringBuilder.append(" -c copy ");
        stringBuilder.append(destPath);
        Log.d("FFmpegManager", "fastMergeVideos cmd:" + stringBuilder.toString());
        AudioConverter.execute(stringBuilder.toString(), allDuration, callback);
        return true;
    }

    /**
     * 压缩视频
     */
    public boolean compressVideo(String sourcePath, String destPath, int compressVal, ConvertCallback callback) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("-y");
        stringBuilder.append(" -i ");
        stringBuilder.append(sourcePath);
        // compressVal is the x264 CRF value: a larger number gives a smaller, lower-quality file.
        // Audio is copied unchanged.
        stringBuilder.append(" -c:v libx264 -crf ");
        stringBuilder.append(compressVal);
        stringBuilder.append(" -c:a copy -preset superfast ");
        stringBuilder.append(destPath);
        Log.d("FFmpegManager", "compressVideo cmd:" + stringBuilder.toString());
        long allDuration = MediaUtils2.getMediaDuration(sourcePath);
        AudioConverter.execute(stringBuilder.toString(),allDuration,  callback);
        return true;
    }

    /**
     * 转gif
     */
    public boolean toGif(String sourcePath, String destPath, long startTime, long duration, ConvertCallback callback) {
        // The palette image has one fixed path under StorageUtils.appDir and is overwritten by -y
        // on each call.
        String palettePath = StorageUtils.appDir + "palette.png";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("-v warning");
        stringBuilder.append(" -ss ");
        stringBuilder.append(startTime);
        stringBuilder.append(" -t ");
        stringBuilder.append(duration);
        stringBuilder.append(" -i ");
        stringBuilder.append(sourcePath);
        stringBuilder.append(" -r 10 -vf fps=10,scale=320:-1:flags=lanczos,palettegen"); // 10帧，宽度320，等比例缩放
        stringBuilder.append(" -y");
        stringBuilder.append(" ");
        stringBuilder.append(palettePath);
        Log.d("FFmpegManager", "toGIF Palette cmd:" + stringBuilder.toString());
        // First pass: palettegen builds a palette from the trimmed, scaled frames. Its progress is
        // ignored, and only its success starts the second pass.
        AudioConverter.execute(stringBuilder.toString(), MediaUtils2.getMediaDuration(sourcePath), new ConvertCallback(){

            @Override
            public void onSuccess() {
                // Second pass: the palette is read as input 1, and paletteuse applies it to the
                // same trimmed, scaled frames. Its progress and result go to the caller's
                // callback.
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("-v warning");
                stringBuilder2.append(" -ss ");
                stringBuilder2.append(startTime);
                stringBuilder2.append(" -t ");
                stringBuilder2.append(duration);
                stringBuilder2.append(" -i ");
                stringBuilder2.append(sourcePath);
                stringBuilder2.append(" -i ");
                stringBuilder2.append(palettePath);
                stringBuilder2.append(" -r 10 -lavfi fps=10,scale=320:-1:flags=lanczos[x];[x][1:v]paletteuse");
                stringBuilder2.append(" -y");
                stringBuilder2.append(" ");
                stringBuilder2.append(destPath);
                Log.i("FFmpegManager", "toGIF generate cmd:" + stringBuilder2.toString());
                AudioConverter.execute( stringBuilder2.toString(), MediaUtils2.getMediaDuration(sourcePath), callback);
                stringBuilder2.toString().split(" ");
            }

            @Override
            public void onProgress(float f) {

            }

            @Override
            public void onError() {
                // A palette failure is passed on, because without it the caller would hear
                // nothing: the second pass never starts.
                if(callback != null){
                    callback.onError();
                }
            }
        });
        return true;
    }

    /**
     * 反转
     */
    public boolean reverseVideo(String sourcePath, String destPath, boolean keepAudio, ConvertCallback callback) {
        // Audio is reversed only when the source has audio and keepAudio is set. With audio but
        // keepAudio false, the original 0:a is mapped forward unchanged, and with no audio only
        // [v] is mapped.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("-y");
        stringBuilder.append(" -i ");
        stringBuilder.append(sourcePath);
        stringBuilder.append(" -filter_complex ");
        boolean hasAudio = MediaUtils2.hasAudioTrack(sourcePath);
        if (hasAudio && keepAudio) {
            stringBuilder.append("[0:v]reverse[v];[0:a]areverse[a]");
        } else {
            stringBuilder.append("[0:v]reverse[v]");
        }
        if(hasAudio && keepAudio){
            stringBuilder.append(" -map [v] -map [a]");
        }else{
            if(hasAudio){
                stringBuilder.append(" -map [v] -map 0:a");
            }else{
                stringBuilder.append(" -map [v]");
            }
        }
        stringBuilder.append(" -preset ");
        stringBuilder.append("superfast ");
        stringBuilder.append(destPath);
        Log.d("FFmpegManager", "reverseVideo cmd:" + stringBuilder.toString());
        AudioConverter.execute(stringBuilder.toString(), MediaUtils2.getMediaDuration(sourcePath), callback);
        return true;
    }
}
