/*
 * Describes one video file with its path, name, thumbnail, author, creation time, size, bitrate,
 * duration, rotation, scale, codec, channel count, remark, selection and sort order, and moves
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must list
 * the fields in the same order and types, since a Parcel holds no field names. Equality and
 * hashing use the path alone, and every item reports view type 0.
 */
package com.dranevo.recorder.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class VideoModel implements Parcelable, MultiItemEntity {
    private String path;            // 视频路径

    private String name;

    private String thumbPath;       // 视频缩略图

    private String author;          // 作者

    private String createdTime;     // 创建时间

    private int duration;           // 视频时长

    private int width;              // 视频宽度

    private int height;             // 视频高度

    private int bitrate;            // 比特率

    private float scaleX;           // 横向缩放

    private float scaleY;           // 纵向缩放

    private int rotation;           // 旋转角度

    private String codecName;       // 编码名

    private int channelCount;

    private String remark;

    private boolean selected;       // 是否被选中

    private int sortOrder;

    /**
     * Starts at 1, but a model read from a Parcel takes whatever value was written.
     */
    private int version = 1;

    @Override
    public int getItemType() {
        return 0;
    }


    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares paths only; an instance whose path is null equals no object, itself included.
        if (obj instanceof VideoModel&&path!=null) {
            return path.equals(((VideoModel) obj).getPath());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: models with the same path hash alike, and a null path hashes to 0.
        return path != null ? path.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.name);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.thumbPath);
        dest.writeString(this.createdTime);
        dest.writeString(this.author);
        dest.writeInt(this.bitrate);
        dest.writeInt(this.duration);
        dest.writeInt(this.rotation);
        dest.writeInt(this.channelCount);
        dest.writeString(this.codecName);
        dest.writeFloat(this.scaleX);
        dest.writeFloat(this.scaleY);
        dest.writeString(this.remark);
        // The flag travels as 1 or 0; the reader treats only 1 as true.
        dest.writeInt(this.selected ? 1 : 0);
        dest.writeInt(this.sortOrder);
        dest.writeInt(this.version);
    }

    /**
     * The only constructor; it must read in exactly the write order above, and a new field has to
     * be added at the same spot in both.
     */
    protected VideoModel(Parcel in) {
        this.path = in.readString();
        this.name = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.thumbPath = in.readString();
        this.createdTime = in.readString();
        this.author = in.readString();
        this.bitrate = in.readInt();
        this.duration = in.readInt();
        this.rotation = in.readInt();
        this.channelCount = in.readInt();
        this.codecName = in.readString();
        this.scaleX = in.readFloat();
        this.scaleY = in.readFloat();
        this.remark = in.readString();
        this.selected = in.readInt() == 1;
        this.sortOrder = in.readInt();
        this.version = in.readInt();
    }

    public static final Parcelable.Creator<VideoModel> CREATOR = new Parcelable.Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel source) {
            return new VideoModel(source);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };
}
