/*
 * Describes a video in a pick list: its path, thumbnail path, duration and a selected flag, all
 * mutable. Identity rests on the two paths alone, so a video keeps its place in a set or map while
 * its selection or duration changes.
 */
package com.dranevo.recorder.bean;

import java.io.Serializable;
import java.util.Objects;

/**
 * 可被选择的视频
 */
public class SelectableVideo implements Serializable {

    private String path = "";

    private boolean selected = false;

    private String thumbPath = "";

    private long duration = 0;

    public SelectableVideo(String path, String thumbPath, boolean selected, long duration) {
        this.path = path;
        this.thumbPath = thumbPath;
        this.selected = selected;
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /**
     * Equal when path and thumbPath both match, e.g. the same paths with selected true and false
     * are equal; both strings must be non-null here.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SelectableVideo that = (SelectableVideo) o;

        if (!path.equals(that.path)) return false;
        return thumbPath.equals(that.thumbPath);
    }

    /**
     * Hashes the same two fields equals compares, so equal videos get equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(path, thumbPath);
    }

}
