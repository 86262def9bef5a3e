/*
 * Builds the cell list for a horizontal video-frame strip and maps touch points in its
 * RecyclerView back to video times and pixel offsets. It is created lazily as one process-wide
 * instance. loadVideo reads the media duration, splits it into frame cells bracketed by two spacer
 * cells, records totalWidth and pixelsPerMs, and hands the list to the adapter, so setAdapter must
 * be called first. The adapter's views go through bindThumbnail, which asks the ThumbnailLoader
 * for each frame. getTimeAt and getPositionOffset read the same list, duration and totalWidth that
 * loadVideo filled.
 */
package com.dranevo.recorder.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevo.recorder.application.RecordApplication;
import com.dranevo.recorder.utils.MediaUtils2;
import com.dranevo.recorder.utils.ScreenUtils;
import com.dranevo.recorder.view.thumbnail.ThumbnailInfo;
import com.dranevo.recorder.view.thumbnail.ThumbnailLoader;
import com.dranevo.recorder.view.thumbnail.VideoPreviewAdapter;

import java.util.ArrayList;
import java.util.List;

public class VideoPreviewHelper {

    private static VideoPreviewHelper instance = null;

    private Context context;
    private VideoPreviewAdapter adapter;
    private Drawable placeholderDrawable;
    private Drawable blankDrawable;
    private ThumbnailLoader thumbnailLoader;
    private int thumbnailHeight;
    private int thumbnailWidth;
    private int placeholderWidth;
    private List<ThumbnailInfo> thumbnails;
    private long duration;
    private int totalWidth;
    /**
     * Set by loadVideo to totalWidth divided by duration in ms; convertTimeToWidth multiplies a
     * time by it.
     */
    private float pixelsPerMs;

    private VideoPreviewHelper() {
        context = RecordApplication.getContext();
        placeholderDrawable = new ColorDrawable(Color.parseColor("#313131"));
        thumbnailWidth = ScreenUtils.sp2px(44.0F);
        // The two spacer cells are each half of this width.
        placeholderWidth = ScreenUtils.screenWidth - ScreenUtils.sp2px(24.0F);
        thumbnails = new ArrayList<>();
        blankDrawable = new ColorDrawable(Color.TRANSPARENT);
        thumbnailLoader = new ThumbnailLoader(context, this);
        thumbnailHeight = ScreenUtils.sp2px(64.0F);
        Log.d("DANNY", "VideoPreviewHelper: width=" + thumbnailHeight + ", height=" + thumbnailWidth + ", placeholder width=" + placeholderWidth);
    }

    /**
     * Checks the field again under the class lock, so two threads racing on the first call build
     * only one helper.
     */
    public static VideoPreviewHelper getInstance() {
        if (instance == null) {
            synchronized (VideoPreviewHelper.class) {
                if (instance == null) {
                    instance = new VideoPreviewHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the full cell width while at least one whole slot remains after index, otherwise
     * that fraction of it; with 4.5 and index 4 the cell is half as wide.
     */
    private int computeThumbnailWidth(float duration, int index) {
        if (duration - index >= 1) {
            return thumbnailHeight;
        } else {
            return Math.round(thumbnailHeight * Math.abs(duration - index));
        }
    }

    /**
     * Type 2 marks a spacer, which bindThumbnail fills with a transparent drawable and never loads
     * a frame for.
     */
    private ThumbnailInfo createPlaceholderInfo() {
        ThumbnailInfo placeholder = new ThumbnailInfo();
        placeholder.setType(2);
        placeholder.setWidth(Math.round(placeholderWidth / 2f));
        placeholder.setHeight(thumbnailWidth);
        return placeholder;
    }

    public void bindThumbnail(ThumbnailInfo thumbnailInfo, ImageView imageView) {
        Log.i("SAM", "===>>> extractThumbnail !!!! thumbnailInfo = " + thumbnailInfo);
        if (thumbnailInfo == null || imageView == null) return;

        // Spacer cells get no tag and no load request.
        if (thumbnailInfo.getType() == 2) {
            imageView.setImageDrawable(blankDrawable);
            return;
        }

        // The view is tagged with its cell and shown the fill color before the loader is asked for
        // the frame at the cell's position.
        imageView.setTag(thumbnailInfo);
        imageView.setImageDrawable(placeholderDrawable);
        Log.i("SAM", "===>>> extractThumbnail !!!!   set mDefDrawable ");
        thumbnailLoader.loadFrame(
                thumbnailInfo.getPath(),
                thumbnailHeight,
                thumbnailWidth,
                thumbnailInfo.getPosition(),
                imageView);
    }

    /**
     * Gives the scroll offset in pixels of the touch: half a spacer, plus the widths of frame
     * cells before the touched one, plus how far x lies past that cell's left edge. Returns -1
     * when the adapter is missing, fewer than three cells exist or no child is under the point.
     */
    public float getPositionOffset(RecyclerView mRv, float x, float y) {
        if (mRv == null || adapter == null) return -1;
        int size = this.thumbnails.size();
        if (size < 3) return -1;
        View firstView = mRv.findChildViewUnder(x, y);
        if (firstView == null) return -1;
        RecyclerView.ViewHolder vh = mRv.getChildViewHolder(firstView);
        if (vh == null) return -1;
        int firstPosition = vh.getAdapterPosition();
        if (firstPosition == 0) {
            return placeholderWidth / 2f;
        }
        if (firstPosition == size - 1) {
            return placeholderWidth / 2f + totalWidth;
        }
        int shift = 0;
        // Starts at 1 to skip the leading spacer.
        for (int i = 1; i < firstPosition; i++) {
            ThumbnailInfo thumbnailInfo = thumbnails.get(i);
            shift += thumbnailInfo.getWidth();
        }
        return placeholderWidth / 2f + shift + (x - firstView.getLeft());
    }

    public int getHalfWidth() {
        return Math.round(placeholderWidth / 2f);
    }

    public long getDuration() {
        return duration;
    }

    public int getTotalWidth() {
        return totalWidth;
    }

    /**
     * Returns the video time in ms under the touch, 0 on the leading spacer, duration on the
     * trailing one, and -1 on any lookup failure.
     */
    public long getTimeAt(RecyclerView mRv, float x, float y) {
        if (mRv == null || adapter == null) {
            Log.e("DANNY", "RecyclerView=null or Adapter=null");
            return -1;
        }
        int size = this.thumbnails.size();
        if (size < 3) {
            Log.e("DANNY", "thumbnails size=" + size);
            return -1;
        }
        View firstView = mRv.findChildViewUnder(x, y);
        if (firstView == null) {
            Log.e("DANNY", "findChildView=null");
            return -1;
        }
        RecyclerView.ViewHolder vh = mRv.getChildViewHolder(firstView);
        if (vh == null) {
            Log.e("DANNY", "getChildViewHolder=null");
            return -1;
        }
        int firstPosition = vh.getAdapterPosition();
        if (firstPosition == RecyclerView.NO_POSITION) {
            Log.e("DANNY", "adapter position unknown");
            return -1;
        }
        if (firstPosition == 0) {
            return 0;
        }
        if (firstPosition == size - 1) {
            return duration;
        }
        long start = 0;
        long end = 0;
        ThumbnailInfo first = this.thumbnails.get(firstPosition);
        // The last frame cell interpolates toward the end of the video instead of a next cell.
        if (firstPosition == size - 2) {
            start = duration;
            end = first.getPosition();
        } else {
            start = this.thumbnails.get(firstPosition + 1).getPosition();
            end = first.getPosition();
        }
        long diff = start - end;
        // Linear interpolation across the cell: with positions 4000 and 8000, width 120 and x 30
        // past the left edge, 4000 + 4000 × 30 / 120 = 5000.
        long time = Math.round(first.getPosition() + diff * Math.abs(x - firstView.getLeft()) / first.getWidth());
        return Math.min(time, duration);
    }

    public void loadVideo(String path) {
        duration = MediaUtils2.getMediaDuration(path);
        // One cell per slice of round(seconds × 15dp in px / cell width); with 30 px and 120 px, a
        // 20 s video gives 5 cells.
        int size = Math.round(duration / 1000.0f * ScreenUtils.dp2px(15.0F) / thumbnailHeight);

        totalWidth = 0;
        // Clearing first keeps a reload from appending to the previous video's cells.
        this.thumbnails.clear();
        this.thumbnails.add(createPlaceholderInfo());
        for (int i = 0; i < size; i++) {
            ThumbnailInfo thumbnailInfo = new ThumbnailInfo();
            thumbnailInfo.setPath(path);
            float count = size;
            // Frame times are evenly spaced: 5 cells over 20000 ms give 0, 4000, 8000, 12000,
            // 16000.
            thumbnailInfo.setPosition((long) Math.min(i * duration / count, duration));
            int thumbnailWidth = computeThumbnailWidth(count, i);
            thumbnailInfo.setWidth(thumbnailWidth);
            thumbnailInfo.setHeight(this.thumbnailWidth);
            this.thumbnails.add(thumbnailInfo);
            totalWidth += thumbnailWidth;
        }
        pixelsPerMs = totalWidth / (float) duration;
        // Spacers at both ends leave frame cells at indices 1 to size, as getTimeAt and
        // getPositionOffset expect.
        this.thumbnails.add(createPlaceholderInfo());
        adapter.setItems(this.thumbnails);
        Log.d("DANNY", "Path=" + path + ", duration=" + duration + ", thumbnails size=" + size + ", total width=" + totalWidth + ", PerMillsWidth=" + pixelsPerMs);
    }

    public void setAdapter(VideoPreviewAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * With 600 px over 20000 ms (0.03 px per ms), 5000 ms maps to 150 px.
     */
    public int convertTimeToWidth(long time) {
        return Math.round(time * pixelsPerMs);
    }
}
