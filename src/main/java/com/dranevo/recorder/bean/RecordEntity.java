/*
 * Defines a recording row stored by Realm and shown as a list item: title, save time, file path,
 * size, sync, lock, star and collect flags, and a timestamp. Realm persists the fields, keyed by
 * id. Plain getters and setters read and write them, and each *Value method only forwards to one
 * of those. getItemType gives one fixed view type, so every record uses the same item layout in a
 * multi-type adapter.
 */
package com.dranevo.recorder.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RecordEntity extends RealmObject implements MultiItemEntity {
    /**
     * The id must be unique across stored records: Realm rejects inserting a second object whose
     * primary key is already present, and it is the key for lookups and updates.
     */
    @PrimaryKey
    private String id;
    private String title;
    private String saveTime;
    private String filePath;
    private String fileSize;
    private boolean synced;
    private boolean locked;
    private long timestamp;

    private boolean starred;
    private boolean collect;

    /**
     * Realm needs a public no-argument constructor to build objects when it loads query results.
     */
    public RecordEntity() {

    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getId() {
        return id;
    }

    public boolean isSynced() {
        return synced;
    }

    public String getSaveTime() {
        return saveTime;
    }

    // 以下 *Value 方法为对普通 getter/setter 的转发
    public boolean getStarredValue() {
        return isStarred();
    }

    public long getTimestampValue() {
        return getTimestamp();
    }

    public String getFilePathValue() {
        return getFilePath();
    }

    public String getFileSizeValue() {
        return getFileSize();
    }

    public String getIdValue() {
        return getId();
    }

    public boolean getSyncedValue() {
        return isSynced();
    }

    public String getSaveTimeValue() {
        return getSaveTime();
    }

    public String getTitleValue() {
        return getTitle();
    }

    public String getTitle() {
        return title;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setTimestamp(long value) {
        this.timestamp = value;
    }

    public void setFilePath(String value) {
        this.filePath = value;
    }

    public void setFileSize(String value) {
        this.fileSize = value;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setSynced(boolean value) {
        this.synced = value;
    }

    public void setLocked(boolean value) {
        this.locked = value;
    }

    public void setSaveTime(String value) {
        this.saveTime = value;
    }

    public void setStarredValue(boolean value) {
        setStarred(value);
    }

    public void setSyncedValue(boolean value) {
        setSynced(value);
    }

    public void setLockedValue(boolean value) {
        setLocked(value);
    }

    public void setTimestampValue(long value) {
        setTimestamp(value);
    }

    public void setFilePathValue(String value) {
        setFilePath(value);
    }

    public void setFileSizeValue(String value) {
        setFileSize(value);
    }

    public void setIdValue(String value) {
        setId(value);
    }

    public void setSaveTimeValue(String value) {
        setSaveTime(value);
    }

    public void setTitleValue(String value) {
        setTitle(value);
    }

    /**
     * Only id, title, save time, path and size appear; the timestamp and flags are left out, e.g.
     * "[id=a,title=b,saveTime=c,filePath=d,fileSize=e]".
     */
    @Override
    public String toString() {
        return "[id=" + getId() + ",title=" + getTitle() + ",saveTime=" + getSaveTime() + ",filePath=" + getFilePath() + ",fileSize=" + getFileSize() + "]";
    }

    public void setStarred(boolean value) {
        this.starred = value;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * Always 0, so a multi-item adapter maps every record to the same layout.
     */
    @Override
    public int getItemType() {
        return 0;
    }
}
