/*
 * Plain record of a stored video's key, URLs, owner, update time and size. It can be passed
 * between Android components as a Parcelable and used as a row in a multi-item list adapter.
 */
package com.dranevo.recorder.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class VideoYunModel implements MultiItemEntity, Parcelable {

    public String videoKey;
    public String videoUrl;
    public String imageUrl;
    public String userId;
    public long updateTime;
    public long videoSize;

    @Override
    public int getItemType() {
        // Every instance reports type 0, so all models share one item type.
        return 0;
    }

    @Override
    public String toString() {
        return "VideoYunModel{" +
                "imageUrl='" + imageUrl + '\'' +
                ", updateTime=" + updateTime +
                ", userId='" + userId + '\'' +
                ", videoKey='" + videoKey + '\'' +
                ", videoSize=" + videoSize +
                ", videoUrl='" + videoUrl + '\'' +
                '}';
    }

    /**
     * Reads in exactly the order writeToParcel writes: four strings, then two longs; reordering
     * either side corrupts the fields.
     */
    public VideoYunModel(Parcel in) {
        videoKey = in.readString();
        videoUrl = in.readString();
        imageUrl = in.readString();
        userId = in.readString();
        updateTime = in.readLong();
        videoSize = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoKey);
        dest.writeString(videoUrl);
        dest.writeString(imageUrl);
        dest.writeString(userId);
        dest.writeLong(updateTime);
        dest.writeLong(videoSize);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Used by Android to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<VideoYunModel> CREATOR = new Creator<VideoYunModel>() {
        @Override
        public VideoYunModel createFromParcel(Parcel in) {
            return new VideoYunModel(in);
        }

        @Override
        public VideoYunModel[] newArray(int size) {
            return new VideoYunModel[size];
        }
    };
}
