/*
 * Holds a video path and a long time value; toString prints both, e.g. VideoEditInfo{path='a.mp4',
 * time=0}.
 */
package com.dranevo.recorder.bean;

import java.io.Serializable;

public class VideoEditInfo implements Serializable {
    public String path;
    public long time;

    @Override
    public String toString() {
        return "VideoEditInfo{" +
                "path='" + path + '\'' +
                ", time=" + time +
                '}';
    }
}
