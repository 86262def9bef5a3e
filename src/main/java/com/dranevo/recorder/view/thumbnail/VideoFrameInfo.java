/*
 * Holds one saved thumbnail's file path and its time in the video; ThumbnailExtractThread posts it
 * as a Handler message and NewVideoFrameAdapter loads its path.
 */
package com.dranevo.recorder.view.thumbnail;

import java.io.Serializable;

public class VideoFrameInfo implements Serializable {
    public long time;
    public String path;

    @Override
    public String toString(){
        return "VideoFrameInfo{"
                + "path=\'" + path + "\'"
                + ", time=" + time
                + "}";
    }

    public VideoFrameInfo(String path, long time){
        this.path = path;
        this.time = time;
    }

    public VideoFrameInfo(){

    }
}
