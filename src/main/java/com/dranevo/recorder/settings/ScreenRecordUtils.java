/*
 * Applies the RecordFileUtils storage pattern to RecordEntity screen recordings.
 * createScreenRecord fills an entity and saves it, and reads copy results out of Realm before
 * closing. renameScreenRecord moves the file before updating the entry. saveScreenRecord and
 * deleteScreenRecord post the same RxBus event code as RecordFileUtils.saveRecord, so listeners
 * are told after adds, renames and deletes.
 */
package com.dranevo.recorder.settings;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dranevo.recorder.R;
import com.dranevo.recorder.bean.RecordEntity;
import com.dranevo.recorder.utils.RxBus;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.UUID;

public class ScreenRecordUtils {
    /**
     * 保存录像文件的基本信息
     */
    public static void saveScreenRecord(final RecordEntity model) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(model);
            }
        });
        realm.close();
        RxBus.getInstance().post(197);
    }

    public static void createScreenRecord(String path) {
        RecordEntity record = new RecordEntity();
        record.setId(UUID.randomUUID().toString());
        record.setFilePath(path);
        long currentTimeMillis = System.currentTimeMillis();
        record.setTimestampValue(currentTimeMillis);
        // Both time fields come from one clock read, so the number and the text describe the same
        // instant.
        record.setSaveTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(currentTimeMillis)));
        // Takes the base name between the last slash and the last dot, so "/sdcard/rec/a.mp4"
        // gives "a". Unlike RecordFileUtils.buildRecord, the path here must contain a dot after
        // the last slash.
        record.setTitle(path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")));
        record.setSynced(false);
        record.setLocked(false);
        record.setStarred(false);
        saveScreenRecord(record);
    }

    public static void deleteScreenRecord(final String id) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmQuery query = realm.where(RecordEntity.class);
                query.equalTo("id", id);
                // Removes every entity with this id. An unknown id deletes nothing, but the event
                // below is still posted.
                query.findAll().deleteAllFromRealm();
            }
        });
        realm.close();
        RxBus.getInstance().post(197);
    }

    public static List<RecordEntity> loadUncollected() {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<RecordEntity> query = realm.where(RecordEntity.class);
        // Keeps only entities whose collect field is false, sorted newest saveTime first.
        query.equalTo("collect", false);

        RealmResults<RecordEntity> collections = query.findAll()
                .sort("saveTime", Sort.DESCENDING);
        List<RecordEntity> models = realm.copyFromRealm(collections);
        realm.close();
        return models;
    }

    public static RecordEntity findByTitle(String title) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<RecordEntity> query = realm.where(RecordEntity.class);
        query.equalTo("title", title);
        List<RecordEntity> models = realm.copyFromRealm(query.findAll());
        realm.close();
        if (models == null || models.isEmpty()) {
            return null;
        }
        return models.get(0);
    }

    /**
     * Builds the new path the same way as RecordFileUtils.renameRecord. Only an existing target
     * file blocks the rename; the title is not checked against Realm. The failure Toasts need a
     * thread with a Looper.
     */
    public static boolean renameScreenRecord(Context ctx, final RecordEntity record, String newName) {
        Log.d("Lumo-ScreenRealmUtil", "Pre: newName=" + newName + ", record:" + record.toString());

        String path = record.getFilePath();
        int indexOf = path.lastIndexOf(File.separator);
        int lastIndexOf = path.lastIndexOf(".");
        StringBuilder sb = new StringBuilder();
        int i = indexOf + 1;
        sb.append(path.substring(0, i));
        sb.append(newName);
        sb.append(path.substring(lastIndexOf));
        path = sb.toString();

        File fold = new File(record.getFilePath());
        File fnew = new File(path);

        if (fnew.exists()) {
            Toast.makeText(ctx, ctx.getString(R.string.file_name_inuse_input_other), Toast.LENGTH_SHORT).show();
            return false;
        }

        // The entity is updated and saved only after the file move succeeds, so a false return
        // leaves both the file and the entity unchanged.
        if (!fold.renameTo(fnew)) {
            Toast.makeText(ctx, ctx.getString(R.string.rename_failed), Toast.LENGTH_SHORT).show();
            return false;
        }
        record.setTitle(newName);
        record.setFilePath(path);
        ScreenRecordUtils.saveScreenRecord(record);

        return true;
    }
}
