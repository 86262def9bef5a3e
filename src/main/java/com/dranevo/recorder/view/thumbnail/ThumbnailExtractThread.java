/*
 * Background thread that cuts a time range of a video into evenly spaced thumbnails, saves each as
 * a JPEG on disk, and reports each one to a Handler. run spaces frameCount times between startTime
 * and endTime, reuses any JPEG already saved under the same width, height and time, and otherwise
 * decodes, scales and writes one; either way it posts a VideoFrameInfo with the file path and
 * time. Setting cancelled stops the loop before the next frame.
 */
package com.dranevo.recorder.view.thumbnail;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dranevo.recorder.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThumbnailExtractThread extends Thread {
    private int frameCount;
    private int frameWidth;
    private int frameHeight;
    private String videoPath;
    private Handler handler;
    private long startTime;
    private long endTime;
    /**
     * Volatile so a flag set from another thread is seen by the loop in run, which checks it
     * before each frame.
     */
    public volatile boolean cancelled = false;
    public ThumbnailExtractThread(int frameWidth, int frameHeight, Handler handler, String videoPath, long startTime, long endTime, int frameCount){
        this.videoPath = videoPath;
        this.startTime = startTime;
        this.endTime = endTime;
        this.frameCount = frameCount;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.handler = handler;
    }

    private boolean extractFrame(MediaMetadataRetriever mmr, long currentTime, String path, String thumbName){
        Bitmap bitmap = mmr.getFrameAtTime(currentTime * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        // Frames the retriever cannot decode, or with zero size, are skipped and nothing is
        // written.
        if(bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0){
            Bitmap scaledBitmap = scaleBitmap(bitmap);
            saveBitmap(scaledBitmap, path, thumbName);
            if(scaledBitmap != null && !scaledBitmap.isRecycled()){
                scaledBitmap.recycle();
            }
            return true;
        }
        return false;
    }

    private String saveBitmap(Bitmap bitmap, String path, String name){
        if(bitmap == null){
            return "";
        }

        File dir = new File(path);
        if(!dir.exists()){
            dir.mkdir();
        }

        File imageFile = new File(dir, name);
        try (FileOutputStream fos = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even if writing failed, as long as the bitmap was not null.
        return imageFile.getAbsolutePath();
    }

    private Bitmap scaleBitmap(Bitmap bitmap){
        if(bitmap == null){
            return null;
        }
        Bitmap result = null;
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        if (originalWidth > 0 && originalHeight > 0) {
            // scale to the target frame width, keeping the aspect ratio
            float scale = (frameWidth * 1.0f) / originalWidth;

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // For a 1920x1080 frame and frameWidth 120, scale is 0.0625, giving 120 wide and about
            // 68 high; frameHeight only appears in the file name.
            result = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return result;
    }

    private void sendFrame(String path, long position){
        if(handler != null){
            VideoFrameInfo frameInfo = new VideoFrameInfo();
            frameInfo.path = path;
            frameInfo.time = position;
            Message message = handler.obtainMessage(0);
            message.obj = frameInfo;
            handler.sendMessage(message);
        }
    }

    @Override
    public void run() {
        super.run();
        File videoFile = new File(videoPath);
        if(!videoFile.exists()){
            Log.e("ExtractThumbThread", "video file not exists");
            return;
        }

        // One folder per video, named after the file name without its extension.
        File saveDir = new File(StorageUtils.thumbnailDir + StorageUtils.stripExtension(videoFile.getName()) + "/");
        if(!saveDir.exists()){
            saveDir.mkdirs();
        }
        Log.d("ExtractThumbThread", "thumb path:" + saveDir.getAbsolutePath()+ "/");

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {

            mmr.setDataSource(videoPath);

            // frameCount must be at least 2, since the step divides by frameCount - 1: 0 to 10000
            // with 11 frames gives a step of 1000.
            long delta = (endTime - startTime)/(frameCount - 1);
            for(int i=0; i < frameCount && !cancelled; i++){
                long time = startTime + i * delta;
                if(i == frameCount - 1){
                    // The last time is pulled back 800 ms when the step exceeds 1000 ms: 0 to
                    // 10000 with 6 frames gives 0, 2000, 4000, 6000, 8000, 9200.
                    time = delta > 1000? (endTime - 800) : endTime;
                }
                String name = frameWidth + "-" + frameHeight + "-" + time + ".jpg";
                Log.d("ExtractThumbThread", i+" extract thumb:" + name);
                File thumbFile = new File(saveDir.getAbsolutePath() + "/" + name);
                // reuse thumbnails already on disk
                if(!thumbFile.exists()) {
                    extractFrame(mmr, time, saveDir.getAbsolutePath()+"/", name);
                }
                // The frame is reported whether or not the file was written.
                sendFrame(saveDir.getAbsolutePath() + "/" + name, time);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
