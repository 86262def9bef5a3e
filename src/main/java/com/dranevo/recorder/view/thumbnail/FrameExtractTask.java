/*
 * Pulls one frame from a video at a millisecond time, center-crops it to the requested size, and
 * shows it in an ImageView. Two calls must run in order: extractFrame does the blocking decode
 * into frame, then deliverFrame caches the result under videoPath/time in ThumbnailLoader and sets
 * it on the view only if the view's ThumbnailInfo tag still matches.
 */
package com.dranevo.recorder.view.thumbnail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

public class FrameExtractTask {
    private Bitmap frame;
    private ImageView target;
    private String videoPath;
    public long time;
    private int width;
    private int height;

    public FrameExtractTask(String videoPath, int width, int height, long time, ImageView target){
        this.videoPath = videoPath;
        this.width = width;
        this.height = height;
        this.time = time;
        this.target = target;
    }

    /**
     * Returns true only when this call recycled the bitmap; null or already-recycled input gives
     * false.
     */
    public static boolean recycleBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        } else {
            bitmap.recycle();
            return bitmap.isRecycled();
        }
    }

    // Center-crops the bitmap into a newWidth x newHeight bitmap.
    public static Bitmap scaleBitmapToFit(Bitmap bitmap, float newWidth, float newHeight) {
        int w = (int)newWidth;
        int h = (int)newHeight;
        Bitmap scaledBitmap = null;

        try {
            scaledBitmap = Bitmap.createBitmap(w, h, bitmap.getConfig());
            Canvas canvas = new Canvas();
            canvas.setBitmap(scaledBitmap);
            float left = 0.0F;
            float top = 0.0F;
            float bw = (float)bitmap.getWidth();
            float bh = (float)bitmap.getHeight();
            Matrix matrix = new Matrix();

            matrix.postTranslate(left + canvas.getWidth() / 2.0F - bw / 2.0F, top + canvas.getHeight() / 2.0F - bh / 2.0F);
            // Cover scaling: for a 200x100 source into 50x50, max(0.5, 0.25) = 0.5 makes it 100x50
            // around the center, so the sides are cut off.
            float scale = Math.max(newHeight / bh, newWidth / bw);
            matrix.postScale(scale, scale, left + canvas.getWidth() / 2.0F, top + canvas.getHeight() / 2.0F);
            canvas.drawBitmap(bitmap, matrix, (Paint)null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return scaledBitmap;
    }

    public void extractFrame(ThumbnailLoader loader){
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
            // The time is in milliseconds; getFrameAtTime takes microseconds, and CLOSEST_SYNC
            // returns the nearest sync frame rather than the exact one.
            Bitmap bitmap = mmr.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if(bitmap != null){
                frame = scaleBitmapToFit(bitmap, width, height);
                // The source is no longer needed because scaleBitmapToFit drew it into a new
                // bitmap.
                recycleBitmap(bitmap);
            }
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void deliverFrame(ThumbnailLoader loader){
        Log.i("SAM", "===>>> onFrameLoaded !!!! ");
        BitmapDrawable drawable = new BitmapDrawable(target.getResources(), frame);
        loader.putDrawable(videoPath+"/"+time, drawable);
        if(target != null && target.getTag() != null && target.getTag() instanceof ThumbnailInfo){
            ThumbnailInfo info = (ThumbnailInfo)target.getTag();
            Log.i("SAM", "===>>> onFrameLoaded !!!! position = " + time + ", path = " + videoPath + ",  thumbnail path = " + info.getPath());
            // Views rebound since the request to another path or position are skipped, so a late
            // frame never lands on the wrong item; the cache still keeps it.
            if(info.getPosition() == time && TextUtils.equals(videoPath, info.getPath())){
                Log.i("SAM", "===>>> onFrameLoaded  setImageDrawable !!!! ");
                target.setImageDrawable(drawable);
            }
        }
    }
}
