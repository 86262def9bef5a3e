/*
 * Draws each dubbing as a block on a timeline and keeps a single selection, made of a task and its
 * View, which selecting, recording and removing all share. Dubbings stay sorted by start time, and
 * each block View is tagged with its start time so selectDubbingAt can find it. A recording runs
 * startNewDubbing, then resizeSelected as the video scrolls, then finishDubbing. finishDubbing
 * either drops the block or inserts the task in order and leaves the block in place. Selection and
 * clearing are reported to the listener.
 */
package com.dranevo.recorder.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.dranevo.recorder.R;
import com.dranevo.recorder.bean.TimedTask;
import com.dranevo.recorder.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：配音时间轴
 * 每段配音显示为一个色块，并记录当前选中的配音
 */
public class VoiceTimelineView extends FrameLayout {
    /**
     * Kept sorted by start time through finishDubbing's insertion; selection and the next-start
     * lookup both take the first match in this order.
     */
    private ArrayList<TimedTask> dubbings = new ArrayList<TimedTask>();
    private TimedTask selectedDubbing;
    private View selectedView;
    private Drawable defaultBackground;
    private Drawable selectedBackground;
    /**
     * Start of the first dubbing at or after the newest recording's start, or -1 when no dubbing
     * follows it.
     */
    private long nextStartTime = -1;
    private Resources resources;
    private VoiceTimelineListener listener;

    public VoiceTimelineView(Context context) {
        this(context, null);
    }

    public VoiceTimelineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resources = context.getResources();
        defaultBackground = resources.getDrawable(R.drawable.dubbing_bar);
        selectedBackground = resources.getDrawable(R.drawable.selected_dubbing_bar);
    }

    public void clearSelection() {
        if (null != selectedDubbing) {
            selectedDubbing = null;
        }
        // The listener is told only when a block View was selected, and that block gets its normal
        // background back.
        if (null != selectedView) {
            if (null != listener) {
                listener.onDubbingCleared();
            }
            selectedView.setBackground(defaultBackground);
            selectedView = null;
        }
    }

    /**
     * 删除当前选中的配音及其视图
     */
    public TimedTask removeSelected() {
        TimedTask task = null;
        // Returns null when nothing is selected; a block View that is held is still removed in
        // that case.
        if (null != selectedDubbing) {
            dubbings.remove(selectedDubbing);
            task = selectedDubbing;
            selectedDubbing = null;
        }
        if (null != selectedView) {
            removeView(selectedView);
            selectedView = null;
        }
        return task;
    }

    public boolean hasDubbings() {
        return dubbings.size() > 0;
    }

    /**
     * @param start 示例：0 指的代表整个视频的0秒
     */
    public boolean selectDubbingAt(long start) {
        // The first dubbing whose range from getStartTime to getEndTime, both ends included,
        // contains start is selected. When nothing matches, the selection is dropped, since the
        // previous one may have been removed.
        boolean selected = false;
        for (TimedTask task : dubbings) {
            if (start >= task.getStartTime() && start <= task.getEndTime()) {
                selected = true;
                selectedDubbing = task;
                // The block is looked up by the start time it was tagged with in startNewDubbing;
                // if it is not found, only the task is selected.
                selectedView = findViewWithTag(task.getStartTime());
                if (null != selectedView) {
                    selectedView.setBackground(selectedBackground);
                }
                if (null != listener) {
                    listener.onDubbingSelected(selectedDubbing);
                }
                break;
            }
        }
        if (!selected) {
            // 有可能当原有的选择被删除，那么肯定也需要被重置
            selectedView = null;
            selectedDubbing = null;
        }
        return selected;
    }

    public void startNewDubbing(float startPos, long startTime) {
        // The new task is not in dubbings until finishDubbing. Its start time is held as its sort
        // key, its x position through setZoom and its width through setRotation.
        selectedDubbing = new TimedTask();
        selectedDubbing.setSortKey(startTime);
        selectedDubbing.setZoom(startPos);
        selectedDubbing.setRotation(ScreenUtils.dp2px(1.0F));

        nextStartTime = -1;

        // Since the list is sorted, the first match is the nearest following dubbing.
        for (TimedTask dubbing : dubbings) {
            if (dubbing.getStartTime() >= startTime) {
                nextStartTime = dubbing.getStartTime();
                break;
            }
        }
        Log.d("DANNY", "Next Start Position=" + nextStartTime);

        selectedView = new View(getContext());
        selectedView.setBackground(defaultBackground);
        // The block starts 1dp wide and as tall as the timeline, and resizeSelected grows it.
        LayoutParams lp = new LayoutParams(ScreenUtils.dp2px(1.0F), -1);
        selectedView.setX(startPos);
        // Tagged with a Long so that findViewWithTag, which compares with equals, can match it
        // later by start time.
        selectedView.setTag(Long.valueOf(startTime));
        this.addView(selectedView, lp);
    }

    public TimedTask finishDubbing(boolean endsOnFrame,
                                   long progress, String label) {
        // Discarding removes the block View and returns the unsaved task without adding it to the
        // list.
        if (!endsOnFrame) {
            if (null != selectedView) {
                removeView(selectedView);
                selectedView = null;
            }
            TimedTask task = selectedDubbing;
            selectedDubbing = null;
            return task;
        }

        // Without a task there is nothing to save, so any block View is removed.
        if (null == selectedDubbing) {
            if (null != selectedView) {
                removeView(selectedView);
                selectedView = null;
            }
            TimedTask task = selectedDubbing;
            selectedDubbing = null;
            return task;
        }
        selectedDubbing.setProgress(progress);
        // startNewDubbing stored the start as the sort key.
        selectedDubbing.setStartTime(selectedDubbing.getSortKey());
        selectedDubbing.setLabel(label);

        // 按起始时间插入合适的Position
        int index = 0;
        for (TimedTask task : dubbings) {
            if (task.getStartTime() >= selectedDubbing.getStartTime()) {
                break;
            }
            index++;
        }
        dubbings.add(index, selectedDubbing);

        // The block View stays on screen and only the reference is dropped, so the next selection
        // starts with nothing selected.
        selectedView = null;
        TimedTask task = selectedDubbing;
        selectedDubbing = null;
        return task;
    }

    public void resizeSelected(int widthDelta, float duration) {
        if (null != selectedView && null != selectedDubbing) {
            LayoutParams lp = (LayoutParams) selectedView.getLayoutParams();

            // Widens the block by the scrolled pixels; the new width is stored through setRotation
            // and the time is added with addProgress.
            lp.width += widthDelta;

            selectedDubbing.setRotation(lp.width);
            selectedDubbing.addProgress(duration);
            selectedView.setLayoutParams(lp);
        }
    }

    public TimedTask getCurrentDubbing() {
        return selectedDubbing;
    }

    public List<TimedTask> getDubbings() {
        return dubbings;
    }

    public void setListener(VoiceTimelineListener listener) {
        this.listener = listener;
    }

    public static interface VoiceTimelineListener {
        void onDubbingSelected(TimedTask task);
        void onDubbingCleared();
    }
}
