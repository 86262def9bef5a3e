// Stand-in for the field-accessor interface that Realm's build plugin generates for RecordFileModel;
// the model implements it, nothing else uses it.
package io.realm;

public interface com_dranevo_recorder_bean_RecordFileModelRealmProxyInterface {
    boolean realmGet$encrypted();
    void realmSet$createTime(long v);
    void realmSet$updateTime(long v);
    void realmSet$thumbImg(String v);
    void realmSet$fileName(String v);
    void realmSet$bitrate(int v);
    boolean realmGet$synced();
    String realmGet$fileName();
    void realmSet$recordTime(String v);
    long realmGet$updateTime();
    boolean realmGet$selected();
    void realmSet$filePath(String value);
    String realmGet$fileSize();
    String realmGet$saveTime();
    boolean realmGet$uploaded();
    void realmSet$title(String v);
    void realmSet$fileSize(String fileSize);
    void realmSet$selected(boolean b);
    void realmSet$saveTime(String saveTime);
    void realmSet$starred(boolean starred);
    void realmSet$uploaded(boolean uploaded);
    String realmGet$title();
    String realmGet$id();
    boolean realmGet$starred();
    void realmSet$id(String id);
    String realmGet$filePath();
    String realmGet$recordTime();
    long realmGet$createTime();
    String realmGet$thumbImg();
    void realmSet$synced(boolean b);
    void realmSet$encrypted(boolean v);
    int realmGet$bitrate();
    int realmGet$sampleRate();
    void realmSet$sampleRate(int v);
}
