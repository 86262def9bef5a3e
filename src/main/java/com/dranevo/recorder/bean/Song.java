/*
 * Plain Parcelable record of one media file with name, singer, size, duration, path, album id, id
 * and last-modified time, held in public fields that the setters and getters read and write
 * directly. writeToParcel and the Parcel constructor share one fixed order, and CREATOR rebuilds
 * instances through that constructor.
 */
package com.dranevo.recorder.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Song implements Parcelable {
    // 文件名称
    public String name;
    //作者名称
    public String singer;
    //文件大小
    public long size;
    //录音时长
    public int duration;
    //文件路径
    public String path;
    //专辑封面
    public long albumId;
    public long id;
    public long lastModified;

    /**
     * Leaves strings null and numbers 0; Parcel writes a null string and reads it back as null, so
     * an empty Song survives a round trip.
     */
    public Song() {}

    @Override
    public String toString() {
        return "Song{" +
                "albumId=" + albumId +
                ", duration=" + duration +
                ", id=" + id +
                ", lastModified=" + lastModified +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", singer='" + singer + '\'' +
                ", size=" + size +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is name, singer, size, duration, path, albumId, id, lastModified.
        // Song(Parcel) reads the same sequence, so both must change together.
        dest.writeString(name);
        dest.writeString(singer);
        dest.writeLong(size);
        // Each read must use the type of its write: size is a long and duration an int, so mixing
        // writeLong with readInt would shift every value after it.
        dest.writeInt(duration);
        dest.writeString(path);

        dest.writeLong(albumId);


        dest.writeLong(id);
        dest.writeLong(lastModified);


    }

    public Song(Parcel in) {
        name = in.readString();
        singer = in.readString();
        size = in.readLong();
        duration = in.readInt();
        path = in.readString();
        // albumId, id and lastModified are three longs in a row, so swapping two of them on one
        // side would not fail but would silently exchange their values.
        albumId= in.readLong();
        id= in.readLong();
        lastModified = in.readLong();
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    public void  setSize(long size) {
        this.size = size;
    }

    public void  setDuration(int duration) {
        this.duration = duration;
    }

    public int  getDuration() {
        return duration;
    }

    public void  setPath(String path) {
        this.path = path;
    }

    public void  setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void  setId(long id) {
        this.id = id;
    }

    public void  setSinger(String singer) {
        this.singer = singer;
    }

    public void  setName(String name) {
        this.name = name;
    }

    public String  getName() {
        return name;
    }

    public String  getPath() {
        return path;
    }

    public void  setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long  getLastModified() {
        return lastModified;
    }
}
