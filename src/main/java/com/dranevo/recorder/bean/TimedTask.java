/*
 * Carries one timed segment with a sort key, start time, label, speed and a float progress that
 * grows through addProgress. Tasks order by sortKey alone, and getEndTime derives an end from the
 * start plus the truncated progress.
 */
package com.dranevo.recorder.bean;

import androidx.annotation.NonNull;

public class TimedTask implements Comparable<TimedTask> {

    private long sortKey;                           // 排序用
    private long startTime;                         // 起始时间
    private String label;                           // 标签
    private float speed = 1.0f;                     // 速率
    private float progress;                         // 实际进度

    /**
     * Adds to the running progress; a negative delta moves it back, e.g. 100 then
     * addProgress(25.5) gives 125.5.
     */
    public void addProgress(float delta) {
        this.progress += delta;
    }

    /**
     * Compares keys directly instead of subtracting, so keys far apart cannot overflow; equal keys
     * give 0 even when start or label differ.
     */
    @Override
    public int compareTo(@NonNull TimedTask o) {
        return (o.getSortKey() == sortKey) ? 0 : ((sortKey > o.getSortKey()) ? 1 : -1);
    }

    public long getStartTime() {
        return startTime;
    }

    public String getLabel() {
        return label;
    }

    /**
     * End time: the start plus the recorded length held in progress.
     */
    public long getEndTime() {
        // The float is truncated toward zero, e.g. start 1000 and progress 250.9 give 1250.
        return startTime + (long) progress;
    }

    public long getSortKey() {
        return sortKey;
    }

    public float getSpeed() {
        return speed;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSortKey(long sortKey) {
        this.sortKey = sortKey;
    }

    public void setZoom(float zoom) {

    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setRotation(int rotation) {

    }
}
