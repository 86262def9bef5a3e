/*
 * Serializable value holding a video entry's source, URL, title, cover URL, video URL and key,
 * with a plain getter and setter for each field.
 */
package com.dranevo.recorder.http;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the default one is computed from the class shape, and adding
 * or removing fields stops older serialized copies from loading.
 */
public class VideoWaterVo implements Serializable {

    private String source;
    private String url;
    private String title;
    private String cover_url;
    private String video_url;/// 视频的源网
    private String video_key;

    public String getCover_url() {
        return cover_url;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getVideo_key() {
        return video_key;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideo_key(String video_key) {
        this.video_key = video_key;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    /**
     * Lists all six fields; unset ones print as null.
     */
    @Override
    public String toString() {
        return "VideoWaterVo{" +
                "source='" + source + '\'' +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", cover_url='" + cover_url + '\'' +
                ", video_url='" + video_url + '\'' +
                ", video_key='" + video_key + '\'' +
                '}';
    }
}
