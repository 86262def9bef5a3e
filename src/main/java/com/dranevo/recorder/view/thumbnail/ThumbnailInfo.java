/*
 * Describes one preview thumbnail: its on-screen width and height, the video path and the position
 * in that video, plus a type that starts at 1. VideoPreviewAdapter sizes cells from width and
 * height, and FrameExtractTask compares path and position of a ThumbnailInfo found as a view's tag
 * before setting a frame.
 */
package com.dranevo.recorder.view.thumbnail;

public class ThumbnailInfo {
    private int height;
    private String path;
    private long position;
    private int type = 1;
    private int width;

    public int getHeight() {
        return height;
    }

    public String getPath() {
        return path;
    }

    public long getPosition() {
        return position;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String toString(){
        return "ThumbnailInfo{"
                + "height=" + height
                + ", path=\'" + path + "\'"
                + ", position=" + position
                + ", type=" + type
                + ", width=" + width
                + "}";
    }
}
