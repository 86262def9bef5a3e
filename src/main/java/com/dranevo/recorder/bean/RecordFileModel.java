/*
 * Model for one saved recording that is at once a Realm object keyed by id, a single-type list
 * item and a Parcelable. Most fields have several accessor names (apply…, set…, …Value, plus
 * aliases such as getPathString and getDisplayFileName) that end in the same field, so any alias
 * reads or writes the same storage. Parceling moves eighteen values in one fixed order shared by
 * writeToParcel and the Parcel constructor; selected is among them, while deleted, collect and
 * locked are not.
 */
package com.dranevo.recorder.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_dranevo_recorder_bean_RecordFileModelRealmProxyInterface;

/**
 * Realm entity that is also Parcelable and a single-type list item. Every public accessor except
 * duration ends in one of the realmGet$/realmSet$ methods at the bottom, which each read or write
 * one private field. For example, applySelected calls setSelectedFlag, which calls
 * realmSet$selected, which sets selected.
 */
public class RecordFileModel extends RealmObject implements Parcelable, MultiItemEntity,com_dranevo_recorder_bean_RecordFileModelRealmProxyInterface {

    public void setFilePath(String filePath) {
        realmSet$filePath(filePath);
    }

    public void setFileSize(String fileSize) {
        realmSet$fileSize(fileSize);
    }

    public void setBitrate(int bitrate) {
        realmSet$bitrate(bitrate);
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public void setSynced(boolean synced) {
        realmSet$synced(synced);
    }

    public void setUpdateTime(long updateTime) {
        realmSet$updateTime(updateTime);
    }

    private boolean selected;


    private String fileName;
    private long createTime;
    private int sampleRate;
    private String title;
    private String recordTime;
    private long duration;
    private  String saveTime;
    private String filePath;
    /**
     * As the Realm primary key, id identifies the stored record; it is also the first value
     * written to the parcel.
     */
    @PrimaryKey
    private String id;
    private boolean synced;
    private String thumbImg;
    private String fileSize;
    private long updateTime;
    private int bitrate;
    private boolean starred;
    private boolean encrypted;
    private boolean uploaded;
    /**
     * deleted, collect and locked are written directly by their setters and are left out of the
     * parcel, so a copy rebuilt from a Parcel has all three false.
     */
    private boolean deleted;
    private boolean collect;
    private boolean locked;



    /**
     * Realm needs a public no-argument constructor; fields start at the Java defaults of null, 0
     * and false.
     */
    public RecordFileModel() {
    }

    // Width, height, portrait, duration text and thumbnail are kept in sampleRate, bitrate,
    // encrypted, recordTime and thumbImg, as RecService and VideoLoader store them.
    public void setWidth(int width) {
        setSampleRate(width);
    }

    /**
     * getWidth reads sampleRate, so setWidth(1280) followed by getSampleRate() returns 1280;
     * height and bitrate pair the same way.
     */
    public int getWidth() {
        return getSampleRate();
    }

    public void setHeight(int height) {
        setBitrate(height);
    }

    public int getHeight() {
        return getBitrate();
    }

    /**
     * portrait shares storage with encrypted, so setPortrait(true) makes isEncrypted() return
     * true.
     */
    public void setPortrait(boolean portrait) {
        setEncrypted(portrait);
    }

    /**
     * For example, setDurationText("01:30") followed by getRecordTime() returns "01:30".
     */
    public void setDurationText(String durationText) {
        setRecordTime(durationText);
    }

    public String getThumbnailPath() {
        return getThumbImg();
    }

    public void setThumbnailPath(String thumbnailPath) {
        setThumbImg(thumbnailPath);
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void applySelected(boolean selected) {
        setSelectedFlag(selected);
    }

    public void setFileName(String fileName) {
        this.setFileNameValue(fileName);
    }

    public void setCreateTime(long createTime) {
        setCreateTimeValue(createTime);
    }

    /**
     * The apply… methods forward one-to-one to the matching set… method and are what the Parcel
     * constructor calls, so changing a setter also changes how parcels are read back.
     */
    public void applyUpdateTime(long updateTime) {
        setUpdateTime(updateTime);
    }

    public void applyFilePath(String filePath) {
        setFilePath(filePath);
    }

    public void applyFileSize(String fileSize) {
        setFileSize(fileSize);
    }

    public void applyBitrate(int bitrate) {
        setBitrate(bitrate);
    }

    public void applyId(String id) {
        setId(id);
    }

    public String getFileName() {
        return realmGet$fileName();
    }

    public void applyUploaded(boolean uploaded) {
        setUploaded(uploaded);
    }

    public long getCreateTime() {
        return realmGet$createTime();
    }

    public void applySynced(boolean synced) {
        setSynced(synced);
    }

    public long getUpdateTime() {
        return realmGet$updateTime();
    }

    public void applyStarred(boolean starred) {
        setStarred(starred);
    }

    public String getFilePath() {
        return realmGet$filePath();
    }

    public void applyEncrypted(boolean encrypted) {
        setEncrypted(encrypted);
    }

    public String getFileSize() {
        return realmGet$fileSize();
    }

    public void applyRecordTime(String recordTime) {
        setRecordTime(recordTime);
    }

    public int getBitrate() {
        return realmGet$bitrate();
    }

    public void applySaveTime(String saveTime) {
        setSaveTime(saveTime);
    }

    public String getId() {
        return realmGet$id();
    }

    public void applyThumbImg(String thumbImg) {
        setThumbImg(thumbImg);
    }

    public boolean isSelected() {
        return isSelectedValue();
    }

    public void applyTitle(String title) {
        setTitle(title);
    }

    /**
     * Returns fileName unchanged; writeToParcel uses it for the fourth value.
     */
    public String getDisplayFileName() {
        return getFileName();
    }

    public void applySampleRate(int sampleRate) {
        setSampleRate(sampleRate);
    }

    /**
     * getCreatedAt and getUpdatedAt return the same longs as getCreateTime and getUpdateTime and
     * are the names writeToParcel uses.
     */
    public long getCreatedAt() {
        return getCreateTime();
    }

    public long getUpdatedAt() {
        return getUpdateTime();
    }

    public void setRecordTime(String recordTime) {
        realmSet$recordTime(recordTime);
    }


    /**
     * duration has no realmGet$/realmSet$ method. It is touched only here and in the parcel code.
     */
    public void setDuration(long duration) {
        this.duration=duration;
    }

    public String getPathString() {
        return getFilePath();
    }

    public void setSaveTime(String saveTime) {
        realmSet$saveTime(saveTime);
    }

    /**
     * Here the direction is reversed: getFileSizeValue forwards to getFileSize, which calls
     * realmGet$fileSize; getBitrateValue and getIdValue work the same way.
     */
    public String getFileSizeValue() {
        return getFileSize();
    }

    public void setStarred(boolean starred) {
        realmSet$starred(starred);
    }

    public int getBitrateValue() {
        return getBitrate();
    }

    public void setEncrypted(boolean encrypted) {
        realmSet$encrypted(encrypted);
    }

    public String getIdValue() {
        return getId();
    }

    public void setThumbImg(String thumbImg) {
        realmSet$thumbImg(thumbImg);
    }

    public boolean isUploaded() {
        return isUploadedValue();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public boolean isSynced() {
        return isSyncedValue();
    }

    public void setSampleRate(int sampleRate) {
        realmSet$sampleRate(sampleRate);
    }

    public boolean isStarred() {
        return isStarredValue();
    }

    public boolean isEncrypted() {
        return isEncryptedValue();
    }

    public String getRecordTime() {
        return getRecordTimeValue();
    }

    public String getSaveTime() {
        return getSaveTimeValue();
    }

    public String getThumbImg() {
        return getThumbImgValue();
    }

    public String getTitle() {
        return getTitleValue();
    }

    public int getSampleRate() {
        return getSampleRateValue();
    }

    /**
     * For recordTime, saveTime, thumbImg, title and sampleRate, the …Value getter is the one that
     * calls realmGet$, and the plain getter forwards to it.
     */
    public String getRecordTimeValue() {
        return realmGet$recordTime();
    }

    public String getSaveTimeValue() {
        return realmGet$saveTime();
    }

    public String getThumbImgValue() {
        return realmGet$thumbImg();
    }

    public String getTitleValue() {
        return realmGet$title();
    }

    public int getSampleRateValue() {
        return realmGet$sampleRate();
    }

    /**
     * The five boolean flags follow that pattern: isUploaded, isSelected, isSynced, isStarred and
     * isEncrypted each forward to a …Value method here that reads the field.
     */
    public boolean isUploadedValue() {
        return realmGet$uploaded();
    }
    public boolean isSelectedValue() {
        return realmGet$selected();
    }

    public boolean isSyncedValue() {
        return realmGet$synced();
    }

    public boolean isStarredValue() {
        return realmGet$starred();
    }

    public boolean isEncryptedValue() {
        return realmGet$encrypted();
    }

    public void setUploaded(boolean uploaded) {
        realmSet$uploaded(uploaded);
    }

    public void setSelectedFlag(boolean selected) {
        realmSet$selected(selected);
    }

    /**
     * setFileName and setFileNameValue are two names for one write, as are setCreateTime and
     * setCreateTimeValue.
     */
    public void setFileNameValue(String fileName) {
        this.realmSet$fileName(fileName);
    }
    public void setCreateTimeValue(long createTime) {
        realmSet$createTime(createTime);
    }

    @Override
    public String toString() {
        // Only the seven string fields other than fileName are listed, read straight from
        // realmGet$; booleans, numbers and fileName are not included.
        return "RecordFileModel{" +
                "filePath='" + realmGet$filePath() + '\'' +
                ", fileSize='" + realmGet$fileSize() + '\'' +
                ", id='" + realmGet$id() + '\'' +
                ", recordTime='" + realmGet$recordTime() + '\'' +
                ", saveTime='" + realmGet$saveTime() + '\'' +
                ", thumbImg='" + realmGet$thumbImg() + '\'' +
                ", title='" + realmGet$title() + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The order here is the wire format: the Parcel constructor reads the same eighteen values in
     * the same order, and each read type must match its write type, so adding, removing or
     * reordering a value on one side without the other shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getIdValue());
        dest.writeString(getSaveTime());
        dest.writeString(getTitle());
        dest.writeString(getDisplayFileName());
        dest.writeString(getRecordTime());
        dest.writeString(getPathString());
        dest.writeByte((byte) (isSelected() ? 1 : 0));     //if myBoolean == true, byte == 1
        dest.writeByte((byte) (isStarred() ? 1 : 0));     //if myBoolean == true, byte == 1
        dest.writeByte((byte) (isUploaded() ? 1 : 0));     //if myBoolean == true, byte == 1
        dest.writeByte((byte) (isEncrypted() ? 1 : 0));     //if myBoolean == true, byte == 1
        dest.writeString(getFileSizeValue());
        dest.writeString(getThumbImg());
        dest.writeLong(getUpdatedAt());
        dest.writeLong(getCreatedAt());
        // duration is read from the field itself and sits between the two timestamps and the two
        // ints.
        dest.writeLong(duration);
        dest.writeInt(getSampleRate());
        dest.writeInt(getBitrateValue());
        dest.writeByte((byte) (isSynced() ? 1 : 0));     //if myBoolean == true, byte == 1

    }
    /**
     * Reads back in writeToParcel order through the normal setters; any nonzero flag byte counts
     * as true. For example, the seventeenth value is the bitrate int, stored by applyBitrate into
     * bitrate.
     */
    protected RecordFileModel(Parcel in) {
        applyId(in.readString());
        applySaveTime(in.readString());
        applyTitle(in.readString());
        setFileName(in.readString());
        applyRecordTime(in.readString());
        applyFilePath(in.readString());
        applySelected(in.readByte() != 0);
        applyStarred(in.readByte() != 0);
        applyUploaded(in.readByte() != 0);
        applyEncrypted(in.readByte() != 0);
        applyFileSize(in.readString());
        applyThumbImg(in.readString());
        applyUpdateTime(in.readLong());
        setCreateTime(in.readLong());
        // Assigned directly, with the same effect as setDuration.
        duration=in.readLong();
        applySampleRate(in.readInt());
        applyBitrate(in.readInt());
        applySynced(in.readByte() != 0);
    }

    public static final Creator<RecordFileModel> CREATOR = new Creator<RecordFileModel>() {
        @Override
        public RecordFileModel createFromParcel(Parcel in) {
            return new RecordFileModel(in);
        }

        @Override
        public RecordFileModel[] newArray(int size) {
            return new RecordFileModel[size];
        }
    };

    @Override
    public int getItemType() {
        return 0;
    }

    /**
     * The realmGet$/realmSet$ methods from here down only read or write the single field they
     * touch, with no checks or conversions.
     */
    @Override
    public boolean realmGet$encrypted() {
        return encrypted;
    }

    @Override
    public void realmSet$createTime(long v) {
        this.createTime = v;
    }

    @Override
    public void realmSet$updateTime(long v) {
        this.updateTime = v;
    }

    @Override
    public void realmSet$thumbImg(String v) {
        this.thumbImg = v;
    }

    @Override
    public void realmSet$fileName(String v) {
        this.fileName = v;
    }

    @Override
    public void realmSet$bitrate(int v) {
        this.bitrate = v;
    }

    @Override
    public boolean realmGet$synced() {
        return synced;
    }

    @Override
    public String realmGet$fileName() {
        return fileName;
    }

    @Override
    public void realmSet$recordTime(String v) {
        this.recordTime = v;
    }

    @Override
    public long realmGet$updateTime() {
        return updateTime;
    }

    @Override
    public boolean realmGet$selected() {
        return selected;
    }

    @Override
    public void realmSet$filePath(String value) {
        this.filePath = value;
    }

    @Override
    public String realmGet$fileSize() {
        return fileSize;
    }

    @Override
    public String realmGet$saveTime() {
        return saveTime;
    }

    @Override
    public boolean realmGet$uploaded() {
        return uploaded;
    }

    @Override
    public void realmSet$title(String v) {
        this.title = v;
    }

    @Override
    public void realmSet$fileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public void realmSet$selected(boolean b) {
        this.selected = b;
    }

    @Override
    public void realmSet$saveTime(String saveTime) {
        this.saveTime = saveTime;
    }

    @Override
    public void realmSet$starred(boolean starred) {
        this.starred = starred;
    }

    @Override
    public void realmSet$uploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$starred() {
        return starred;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public String realmGet$filePath() {
        return filePath;
    }

    @Override
    public String realmGet$recordTime() {
        return recordTime;
    }

    @Override
    public long realmGet$createTime() {
        return createTime;
    }

    @Override
    public String realmGet$thumbImg() {
        return thumbImg;
    }

    @Override
    public void realmSet$synced(boolean b) {
        this.synced=b;
    }

    @Override
    public void realmSet$encrypted(boolean v) {
        this.encrypted=v;
    }

    @Override
    public int realmGet$bitrate() {
        return bitrate;
    }

    @Override
    public int realmGet$sampleRate() {
        return sampleRate;
    }

    @Override
    public void realmSet$sampleRate(int v) {
        this.sampleRate=v;
    }
}
