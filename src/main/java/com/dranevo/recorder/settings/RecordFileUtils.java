/*
 * Keeps the Realm table of RecordFileModel entries in step with video files on disk. buildRecord
 * probes a file with MediaPlayer and stores a new entry. The find and load methods copy matches
 * out of Realm, so the results stay usable after the instance is closed. deleteRecord and
 * renameRecord change the file first and the database second. Every method opens the default Realm
 * that RecordApplication configures, and saveRecord, the write used by both buildRecord and
 * renameRecord, posts an RxBus event after each commit.
 */
package com.dranevo.recorder.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.dranevo.recorder.R;
import com.dranevo.recorder.application.RecordApplication;
import com.dranevo.recorder.bean.FileItem;
import com.dranevo.recorder.bean.RecordFileModel;
import com.dranevo.recorder.utils.MediaUtils;
import com.dranevo.recorder.utils.RxBus;
import com.dranevo.recorder.utils.StorageUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class RecordFileUtils {
    /**
     * 创建一条视频记录插入到数据库
     *
     * @param path
     */
    public static RecordFileModel createRecord(String path, boolean synced) {
        // Same as buildRecord with the deleted flag set to false.
        return buildRecord(path, synced, false);
    }

    /**
     * 构建一条视频记录的实体信息
     *
     * @param path
     */
    public static RecordFileModel buildRecord(String path, boolean synced, boolean delectFlag) {
        RecordFileModel model = new RecordFileModel();
        // Each call makes a new random id, so building twice for one path gives two entries with
        // different ids.
        model.setId(UUID.randomUUID().toString());
        model.setFilePath(path);
        model.setDeleted(false);
        model.setSaveTime(MediaFileUtils.formatDateTime(System.currentTimeMillis()));
        // "/sdcard/rec/a.mp4" gives the title "a"; a name without a dot is used whole.
        model.setTitle(StorageUtils.stripExtension(path.substring(path.lastIndexOf("/") + 1)));//文件名称去除.后缀
        // File.length is 0 for a missing file, which formats as "0B".
        model.setFileSize(MediaFileUtils.formatFileSize(new File(path).length()));
        model.setSynced(synced);

        MediaPlayer player = null;
        try {
            //通过 MediaPlayer 获取时长和宽高
            player = new MediaPlayer();
            player.setDataSource(path);
            // prepare is synchronous, so the calling thread blocks while the file is parsed.
            player.prepare();
            model.setDuration(player.getDuration());
            model.setWidth(player.getVideoWidth());
            model.setHeight(player.getVideoHeight());
            model.setDurationText(MediaFileUtils.formatDuration(player.getDuration()));
        } catch (Exception e) {
            // On any failure, duration, width, height and duration text keep the model's defaults,
            // and the record is still saved below.
            e.printStackTrace();
        } finally {
            if (player != null) {
                // Releasing in finally frees the native player whether or not probing succeeded.
                player.release();
            }
        }

        //收藏 删除标志
        model.setCollect(false);
        model.setDeleted(delectFlag);
        //上锁标志
        model.setLocked(false);
        //高大于宽为竖屏
        model.setPortrait(model.getHeight() > model.getWidth());

        // The record is saved before it is returned, so the returned model matches what was
        // stored.
        saveRecord(model);

        return model;
    }

    /**
     * 删除视频文件，同时删除数据库中的记录
     *
     * @param contentResolver
     * @param model
     * @param deleteFromPath
     */
    public static void deleteRecord(ContentResolver contentResolver, final RecordFileModel model, boolean deleteFromPath) {
        // With deleteFromPath false, only the database row is removed. With true, the thumbnail
        // and video files are deleted first, and the gallery is refreshed only if the video file
        // existed.
        Log.d("Lumo-RecordRealmUtil", "delete:" + model.toString());
        if (deleteFromPath) {
            //删除缩略图
            if (!TextUtils.isEmpty(model.getThumbnailPath())) {
                File thumb = new File(model.getThumbnailPath());
                if (thumb.exists()) {
                    thumb.delete();
                }
            }
            //删除本地视频
            if (!TextUtils.isEmpty(model.getFilePath())) {
                File video = new File(model.getFilePath());
                if (video.exists()) {
                    video.delete();
                    //删除后刷新相册
                    FileItem fileItem = new FileItem();
                    //0:视频
                    fileItem.setType(0);
                    fileItem.setPath(model.getFilePath());
                    // Only a ContentResolver is passed in, so the application context from
                    // RecordApplication is used for the refresh.
                    MediaUtils.refreshGallery(RecordApplication.getContext(), fileItem);
                }
            }
        }

        //删除LIST数据库
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmQuery query = realm.where(RecordFileModel.class);
                query.equalTo("id", model.getId());
                // Removes every row with this id; when no row matches, nothing is deleted.
                query.findAll().deleteAllFromRealm();
            }
        });
        // Unlike saveRecord, this method posts no RxBus event after the delete.
        realm.close();
    }


    /**
     * 保存录像文件的基本信息
     *
     * @param model
     */
    public static void saveRecord(final RecordFileModel model) {
        Log.d("Lumo-RecordRealmUtil", "insertOrUpdate:" + model.toString());
        // insertOrUpdate writes the model inside one transaction. The passed object itself is not
        // made managed, so callers can keep using it after the close.
        Realm realm = Realm.getDefaultInstance();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(model);
            }
        });
        realm.close();
        //基本信息保存完成后 再调用通知
        RxBus.getInstance().post(197);
    }


    /**
     * 根据文件路径直接查询是否存在
     *
     * @param path 绝对路径
     */
    public static boolean existsByPath(String path) {
        // This is an exact string match on filePath, so the same file written under a different
        // path string is not found.
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<RecordFileModel> query = realm.where(RecordFileModel.class);
        query.equalTo("filePath", path);
        if (query.findAll().isEmpty()){
            realm.close();
            return false;
        } else {
            realm.close();
            return true;
        }
    }


    /**
     * 查询所有数据库里面的数据
     */
    public static List<RecordFileModel> loadAllRecords() {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<RecordFileModel> query = realm.where(RecordFileModel.class);

        //排序 保存时间由近到远
        RealmResults<RecordFileModel> collections = query.findAll()
                .sort("saveTime", Sort.DESCENDING);

        // saveTime is a fixed-width "yyyy-MM-dd HH:mm:ss" string with the largest unit first, so
        // string order equals time order. copyFromRealm detaches the results so they outlive the
        // close below.
        List<RecordFileModel> models = realm.copyFromRealm(collections);
        realm.close();

        return models;
    }

    /**
     * 获取最后一条录像记录
     *
     * @return
     */
    @Nullable
    public static RecordFileModel getLatestRecord() {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<RecordFileModel> query = realm.where(RecordFileModel.class);

        //排序 保存时间由近到远
        RealmResults<RecordFileModel> collections = query.findAll()
                .sort("saveTime", Sort.DESCENDING);

        // The whole sorted table is copied just to take its first element; the method returns null
        // when there are no records.
        List<RecordFileModel> models = realm.copyFromRealm(collections);
        realm.close();

        if (!models.isEmpty()) {
            return models.get(0);
        }

        return null;
    }


    /**
     * 根据路径查询文件基本信息
     *
     * @param path 绝对路径
     */
    public static RecordFileModel findByPath(String path) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<RecordFileModel> query = realm.where(RecordFileModel.class);
        query.equalTo("filePath", path);
        //因为是通过路径查询，这里结果集就一条数据
        List<RecordFileModel> models = realm.copyFromRealm(query.findAll());
        realm.close();
        // If several rows share the path, the first in Realm's result order is returned; if none
        // match, null is returned.
        if (models != null && !models.isEmpty()) {
            return models.get(0);
        }
        return null;
    }

    /**
     * 根据id查询
     *
     * @param id
     */
    public static RecordFileModel findById(String id) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<RecordFileModel> query = realm.where(RecordFileModel.class);
        query.equalTo("id", id);
        List<RecordFileModel> models = realm.copyFromRealm(query.findAll());
        realm.close();
        if (models != null && !models.isEmpty()) {
            return models.get(0);
        }
        return null;
    }


    /**
     * 根据文件名称查询
     */
    public static RecordFileModel findByTitle(String newFileName) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<RecordFileModel> query = realm.where(RecordFileModel.class);
        // The match is exact and case-sensitive on title across all records, whatever folder they
        // are in. renameRecord uses it to refuse a name that is already taken.
        query.equalTo("title", newFileName);
        List<RecordFileModel> models = realm.copyFromRealm(query.findAll());
        realm.close();
        if (models != null && !models.isEmpty()) {
            return models.get(0);
        }
        return null;
    }


    /**
     * 重命名录像文件并同步更新数据库
     *
     * @param ctx
     * @param vFileModel
     * @return
     */
    public static boolean renameRecord(Context ctx, final RecordFileModel vFileModel, String newFileName) {
        // Shows a Toast on each failure, so it must run on a thread with a Looper. On any false
        // return, the file, the model and the database are all left unchanged.
        Log.i("Lumo-RecordRealmUtil", "Pre: newName=" + newFileName + ", record:" + vFileModel.toString());

        // Only the base name is swapped, keeping the directory and extension; for example
        // "/sdcard/rec/a.mp4" with newFileName "b" becomes "/sdcard/rec/b.mp4".
        String path = vFileModel.getFilePath();
        //文件路径
        path = path.substring(0, path.lastIndexOf(File.separator) + 1) + newFileName + path.substring(path.lastIndexOf("."));
        File fold = new File(vFileModel.getFilePath());
        File fnew = new File(path);
        if (fnew.exists()) {//文件存在,返回false
            Toast.makeText(ctx, ctx.getString(R.string.file_name_inuse_input_other), Toast.LENGTH_SHORT).show();
            return false;
        }

        // A title already stored in Realm is refused even when no file with that name exists on
        // disk.
        if (RecordFileUtils.findByTitle(newFileName) != null) {//数据已经存在
            Toast.makeText(ctx, ctx.getString(R.string.file_name_inuse_input_other), Toast.LENGTH_SHORT).show();
            return false;
        }

        //文件重命名操作
        if (!fold.renameTo(fnew)) {
            // The model is edited only after the file rename succeeds, so a failed rename never
            // changes the database.
            Toast.makeText(ctx, ctx.getString(R.string.rename_failed), Toast.LENGTH_SHORT).show();
            return false;
        }

        //同步更新数据库
        vFileModel.setTitle(newFileName);
        vFileModel.setFilePath(path);
        // MediaStore is updated only for numeric ids. saveRecord then stores the new title and
        // path and posts the change event.
        MediaFileUtils.updateMediaRecord(ctx.getContentResolver(), vFileModel);
        RecordFileUtils.saveRecord(vFileModel);

        Log.d("Lumo-RecordRealmUtil", "After Rename" + vFileModel.toString());
        return true;
    }

}
