package com.dranevo.recorder.bean;

/**
 * A file to report to the media store: type 0 is a video, 1 an image.
 */
public class FileItem {
    private int type;
    private String path;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
