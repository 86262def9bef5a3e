package com.dranevo.recorder.bean;

/**
 * One video of the splicing lists: its file path and its length in ms.
 */
public class SplicingItem {
    private String url;
    private long duration;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
