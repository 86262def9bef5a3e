/*
 * Shows a horizontal strip of video thumbnails, with the dubbing timeline stacked over it and a
 * fixed indicator line in the middle, and ties scrolling to time. Dragging or tapping the strip
 * scrolls the timeline by the same amount. While a finger is on the strip, the time under the
 * indicator is reported to the VideoPreviewListener, and when the scroll settles the dubbing under
 * the indicator is selected. seekTo scrolls to a time and then animates the strip linearly to the
 * end of the video. Between beginDubbing and finishDubbing, each forward scroll lengthens the
 * dubbing block. Pixel and time conversions go through the shared VideoPreviewHelper and the
 * indicator centre measured after the first layout.
 */
package com.dranevo.recorder.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevo.recorder.R;
import com.dranevo.recorder.bean.TimedTask;
import com.dranevo.recorder.utils.ScreenUtils;
import com.dranevo.recorder.view.thumbnail.VideoPreviewAdapter;

import java.util.List;

/**
 * 描述：视频缩略图预览
 *
 * 这个View包括三个子View：
 * 1. 显示视频帧缩略图的 RecyclerView
 * 2. 显示配音的时间轴 VoiceTimelineView
 * 3. 居中的指示线
 */

public class VideoPreviewView extends FrameLayout {
    /**
     * Set by beginDubbing when the block is to be created at the next seek rather than at once;
     * animateToTime clears it when it creates the block.
     */
    private boolean pendingDubbing = false;
    /**
     * True between beginDubbing and finishDubbing. It makes scrolls extend the dubbing and keeps
     * the selection when a finger goes down.
     */
    private boolean dubbing = false;
    /**
     * Set by any non-zero scroll and cleared on touch down and on tap-up, so a tap jumps to its
     * point only when the finger did not scroll.
     */
    private boolean scrolling = false;
    /**
     * Starts true, and finishDubbing sets it back to true after each recording.
     */
    private boolean timelineDisabled = true;
    /**
     * True from touch down until a click, a long click or the scroll settling. Scrolls report a
     * new location only while it is true.
     */
    private boolean touchingThumbnails = false;
    private VideoPreviewHelper timelineMapper;
    /**
     * Indicator centre in this view's coordinates, measured once after layout. It is zero until
     * then, and the time lookups use it as it is.
     */
    private float indicatorCenterX;
    private float indicatorCenterY;
    /**
     * Offset in pixels that the playback animation has reached, starting from the seek position.
     */
    private int playbackOffset;
    /**
     * Holds the previous animated value so the animator's running total can be turned into steps
     * for each frame.
     */
    private int lastAnimatedValue;

    private View indicator;
    private RecyclerView recyclerView;
    private VoiceTimelineView timelineView;
    private LinearLayoutManager layoutManager;
    private VideoPreviewAdapter adapter;
    private ValueAnimator scrollAnimator;

    private VideoPreviewListener listener;

    public VideoPreviewView(Context context) {
        this(context, null);
    }

    public VideoPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        adapter = new VideoPreviewAdapter(context);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        timelineMapper = VideoPreviewHelper.getInstance();
        timelineMapper.setAdapter(adapter);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. A FrameLayout draws children in the order
        // they are added, so the timeline lies over the thumbnails and the indicator lies over
        // both.
        LayoutParams lp = new LayoutParams(-1, -2);
        lp.gravity = Gravity.CENTER_VERTICAL;
        addView(recyclerView, lp);

        timelineView = new VoiceTimelineView(context);
        // The timeline is 44dp high and centred vertically over the strip.
        lp = new LayoutParams(-1, ScreenUtils.dp2px(44.0F));
        lp.gravity = Gravity.CENTER_VERTICAL;
        addView(timelineView, lp);

        // Forwards the timeline's selection events to this view's listener, if one is set.
        timelineView.setListener(new VoiceTimelineView.VoiceTimelineListener() {
            @Override
            public void onDubbingCleared() {
                if (null != listener) {
                    listener.onDubbingCleared();
                }
            }

            @Override
            public void onDubbingSelected(TimedTask task) {
                if (null != listener) {
                    listener.onDubbingSelected(task);
                }
            }
        });

        // 时间轴未禁用时拦截其触摸事件
        timelineView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !timelineDisabled;
            }
        });

        new RecyclerViewItemTouchListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                super.onItemClick(holder, position);
                // A click or a long click ends the gesture, so later scrolls no longer report a
                // location.
                touchingThumbnails = false;
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
                super.onItemLongClick(holder, position);
                touchingThumbnails = false;
            }

            @Override
            public void onDown() {
                scrolling = false;
                // 手指按下时停止自动滚动
                cancelAnimation();

                // While recording, the new block must stay selected, since extendDubbing resizes
                // the selection.
                if (!dubbing) {
                    // 让VoiceTimeLine View不再选择Selected背景
                    timelineView.clearSelection();
                }
                touchingThumbnails = true;

                if (null != VideoPreviewView.this.listener) {
                    // 通知手指按下
                    VideoPreviewView.this.listener.onTouchDown();
                }
            }

            @Override
            public void onItemTapUp(MotionEvent event, RecyclerView.ViewHolder holder, int position) {
                if (!scrolling) {
                    // 手指抬起时，把点击的位置滚动到指示线处
                    float offset = event.getX() - indicatorCenterX;
                    VideoPreviewView.this.recyclerView.scrollBy((int) offset, 0);

                    long timestamp = timelineMapper.getTimeAt(VideoPreviewView.this.recyclerView,
                            indicatorCenterX, indicatorCenterY);

                    // -1 means no time was found at the indicator, and then no location is
                    // reported.
                    if (-1 != timestamp) {
                        if (null != VideoPreviewView.this.listener) {
                            VideoPreviewView.this.listener.onLocationChanged(timestamp);
                        }
                    }
                    timelineView.selectDubbingAt(timestamp);
                }
                // Cleared here because the scrollBy above may have set the flag through
                // onScrolled.
                scrolling = false;
            }
        };

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 手指拖动停止后，选中指示线所在位置的配音
                    if (!dubbing && touchingThumbnails) {
                        boolean hasDubbings = timelineView.selectDubbingAt(timelineMapper
                                .getTimeAt(recyclerView, indicatorCenterX, indicatorCenterY));

                        Log.d("DANNY", "ThumbnailsView on Scroll_State_IDLE: isDubbing="
                                + hasDubbings + ", hasDubbing=" + hasDubbings
                                + ", isTouchingThumbnails=" + touchingThumbnails);
                    }
                    // Reset once the strip stops, so later programmatic scrolls do not report
                    // locations.
                    touchingThumbnails = false;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView,
                                   int dx, int dy) {
                // RecyclerView also calls onScrolled with zero deltas, for example after a layout
                // pass, and those calls must not move the timeline.
                if (dx == 0 && dy == 0) {
                    return;
                }

                // 说明这个Scroller是手指滑动或者惯性，或者是自动滑动，
                // 在自动滑动时在滚动屏幕的过程中，是不能导致当前的视频的位置发生变化的，
                // 在手指或者惯性滑动时，需要同时滚动TimelineView以及更新时间戳
                scrolling = true;
                // Keeps the timeline overlay aligned with the thumbnails on every scroll, animated
                // ones included.
                timelineView.scrollBy(dx, dy);
                extendDubbing(dx);

                // Scrolls driven by the seekTo animation stop here, so the playback position is
                // not fed back to the listener.
                if (!touchingThumbnails) {
                    return;
                }
                long timestamp = timelineMapper.getTimeAt(recyclerView,
                        indicatorCenterX, indicatorCenterY);
                if (-1 != timestamp && null != VideoPreviewView.this.listener) {
                    VideoPreviewView.this.listener.onLocationChanged(timestamp);
                }
            }
        });

        indicator = new View(context);
        indicator.setBackground(getResources().getDrawable(R.drawable.shape_recorder_indicator));

        lp = new LayoutParams(ScreenUtils.dp2px(4.0F), -1);
        lp.gravity = Gravity.CENTER;
        addView(indicator, lp);

        indicator.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed at once so the centre is measured only on the first
                // layout; for example, left 358 and right 362 give a centre x of 360.
                indicator.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int left = indicator.getLeft();
                int right = indicator.getRight();
                int top = indicator.getTop();
                int bottom = indicator.getBottom();

                indicatorCenterX = left + (right - left) / 2f;
                indicatorCenterY = top + (bottom - top) / 2f;

                Log.d("DANNY", "Indicator View: l=" + left + ", t" + top + ", r=" + right +
                        ", b=" + bottom + ", centerX=" + indicatorCenterX + ", centerY=" +
                        indicatorCenterY);
            }
        });
    }

    public void release() {

    }

    public void stopAnimation(long startTime) {
        cancelAnimation();
    }

    public void seekTo(int time) {
        animateToTime(time);
    }

    /**
     * The smooth scroll goes through onScrolled, so the timeline follows it.
     */
    public void scrollToStart() {
        if (null != recyclerView) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * 开始录制旁白
     * @param startsOnFrame 为 true 时立即创建配音，否则在下一次定位时创建
     * @param startX 配音在时间轴上的起始横坐标
     * @param startTime 开始录制的时间戳
     */
    public void beginDubbing(boolean startsOnFrame, float startX, final long startTime) {
        // Set before any scroll so that extendDubbing grows the block from the first frame.
        dubbing = true;
        if (startsOnFrame) {
            pendingDubbing = false;
            timelineView.startNewDubbing(startX, startTime);
        } else {
            pendingDubbing = true;
        }
    }

    /**
     * @param endsOnFrame 为 false 时丢弃本次配音
     * @param progress 当前录制时长
     * @param filePath 当前保存的音频的存储地址
     */
    public void finishDubbing(boolean endsOnFrame, long progress,
                              String filePath) {
        // Acts only on a recording started by beginDubbing, so a second call does nothing.
        if (dubbing) {
            dubbing = false;
            if (endsOnFrame) {
                // A progress under 1000, which the toast calls one second, discards the recording:
                // for example, 800 turns endsOnFrame to false and the timeline drops the block.
                if (progress < 1000) {
                    endsOnFrame = false;
                    // 录制的内容小于1秒
                    Toast.makeText(getContext(),
                            "录音时长不能小于1秒", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(),
                            "录音完成", Toast.LENGTH_SHORT).show();
                }
            }
            timelineView.finishDubbing(endsOnFrame, progress, filePath);
            // Touch handling on the timeline is disabled again after every recording.
            setTimelineDisabled(true);
        }
    }

    private void cancelAnimation() {
        // Stops both the view animation and the playback animator, so a new gesture or seek does
        // not compete with an old scroll.
        recyclerView.clearAnimation();
        if (null != scrollAnimator && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
    }

    private void animateToTime(final int startTime) {
        cancelAnimation();

        // First scrolls the distance between the time now under the indicator and the target;
        // going from 2000 to 5000 gives a difference of 3000, converted to pixels.
        int tempT = (int) timelineMapper.getTimeAt(recyclerView, indicatorCenterX, indicatorCenterY);
        int r_dis = startTime - tempT;

        int roundDist = timelineMapper.convertTimeToWidth( r_dis );
        recyclerView.smoothScrollBy(roundDist, 0);

        int totalDuration = (int) timelineMapper.getDuration();
        // Then animates through the rest of the video. With a total of 10000, a start of 4000 and
        // a total width of 2000, the animator runs for 6000 ms over 1200 pixels.
        int duration = totalDuration - startTime;
        // At or past the end nothing is animated, and a pending dubbing stays pending.
        if (duration > 0) {
            int totalWidth = timelineMapper.getTotalWidth();
            int width = Math.round(1f * totalWidth * duration / totalDuration);
            int startLocation = timelineMapper.convertTimeToWidth( startTime );
            playbackOffset = startLocation;
            lastAnimatedValue = 0;

            Log.d("DANNY", "start time=" + startTime + ", end time=" + totalDuration +
                    ", duration=" + duration + ", width=" + width + ", totalWidth=" + totalWidth +
                    ", start location=" + startLocation
            );
            scrollAnimator = ValueAnimator.ofInt(0, width);
            scrollAnimator.setDuration(duration);
            // A linear interpolator keeps the scroll speed constant, so pixels stay proportional
            // to the time that has passed.
            scrollAnimator.setInterpolator(new LinearInterpolator());
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    // lastAnimatedValue briefly holds the step: going from 100 to 112, it becomes
                    // 12. Only forward steps scroll, and afterwards it is set to the new total.
                    lastAnimatedValue = value - lastAnimatedValue;
                    if (lastAnimatedValue > 0) {
                        playbackOffset += lastAnimatedValue;

                        recyclerView.scrollBy(lastAnimatedValue, 0);
                    }
                    lastAnimatedValue = value;
                }
            });
            scrollAnimator.start();

            if (pendingDubbing) {
                pendingDubbing = false;
                // 等待中的配音在新的起始位置创建
                timelineView.startNewDubbing(
                        timelineMapper.getHalfWidth() + startLocation,
                        startTime
                );
            }
        }
    }

    /**
     * 录制配音时，按滚动距离延长当前配音
     * @param dx 横向滚动距离
     */
    public void extendDubbing(int dx) {
        // Only forward scrolls during recording lengthen the block. The added time is dx scaled by
        // duration over total width, so 12 pixels with 10000 over 2000 adds 60.
        if (dubbing && dx > 0) {
            timelineView.resizeSelected(dx, (float) dx * timelineMapper.getDuration()
                    / timelineMapper.getTotalWidth());
        }
    }

    public TimedTask getCurrentDubbing() {
        return timelineView.getCurrentDubbing();
    }

    /**
     * Measured at the indicator centre, so it depends on the first layout having run.
     */
    public float getCurrentLocation() {
        return timelineMapper.getPositionOffset(recyclerView,
                indicatorCenterX, indicatorCenterY);
    }

    /**
     * Returns the timeline's own list, so changes the caller makes affect the timeline.
     */
    public List<TimedTask> getDubbings() {
        return timelineView.getDubbings();
    }

    public void setVideoPreviewListener(VideoPreviewListener listener) {
        this.listener = listener;
    }

    public void clearSelection() {
        timelineView.clearSelection();
    }

    public TimedTask removeDubbing() {
        return timelineView.removeSelected();
    }

    public void setTimelineDisabled(boolean disabled) {
        this.timelineDisabled = disabled;
    }

    public boolean hasDubbings() {
        return timelineView.hasDubbings();
    }

    public boolean isTouchingThumbnails() {
        return touchingThumbnails;
    }

    /**
     * Callbacks for touch down, for location changes caused by finger scrolls and taps, and for
     * changes to the dubbing selection.
     */
    public static interface VideoPreviewListener {
        void onTouchDown();
        void onLocationChanged(long timestamp);
        void onDubbingSelected(TimedTask task);
        void onDubbingCleared();
    }
}
