/*
 * Static helpers that store, look up and delete HFRecordContent rows in the local database, each
 * opening a fresh DlbDb and closing it before returning. saveRecord keys a record by its record
 * type plus its package name when it has one, and otherwise by its content id. Every write raises
 * a shared dataChanged flag, which screens can poll with isDataChanged and clear with
 * resetDataChanged after they refresh.
 */
package com.zalveno.qdguanghan.data;

import android.content.Context;
import android.text.TextUtils;

import com.zalveno.appbase.db.IRecord;
import com.zalveno.appbase.db.Table;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.db.DlbDb;
import com.zalveno.utils.TongJi;

import java.util.HashMap;
import java.util.List;

public class HFRecordManager {

    private HFRecordManager() {
        // Throwing stops instances from being created, even through reflection.
        throw new IllegalStateException("HFRecordManager class");
    }

    private static boolean dataChanged = false;

    public static void saveRecord(final Context context, HFRecordContent content) {
        HashMap<String, String> conditions = new HashMap<String, String>();
        // App records match on package name and everything else on content id, so two records with
        // the same package and type share one row.
        conditions.put(
                TextUtils.isEmpty(content.getPackageName()) ? "contentid"
                        : "package_name",
                TextUtils.isEmpty(content.getPackageName()) ? content.getContentId()
                        : content.getPackageName());
        conditions.put("record_type", content.getRecordType());
        // An auto-recommend item is stored under the type it recommends, so type queries find it
        // there.
        if (GetContentListData.Content.ContentType.AUTO_RECOMMEND == content.getContentType()) {
            content.setContentType(GetContentListData.Content.ContentType.fromValue(content.getRecommendType()));
        }
        DlbDb db = new DlbDb(context);
        Table t = db.getTable("HFRecordContent");
        List<? extends IRecord> list = t.query(conditions);
        // With no match a new row is inserted; otherwise only the first matching row takes part in
        // the merge, and the table is updated under the same conditions.
        if (list.isEmpty()) {
            t.insert(content);
        } else {
            ((HFRecordContent) list.get(0)).merge(content);
            t.update(content, conditions);
        }
        db.close();
        if("favorite".equalsIgnoreCase(content.getRecordType())){
            TongJi.onEvent(context, "addFavorite", content.getName(), content.getContentId());
        }
        dataChanged = true;
    }

    public static void saveRecordWithSync(final Context context,
                                          final HFRecordContent content, boolean synchronous) {
        if (synchronous) {
            saveRecord(context, content);
        } else {
            // An off-thread save returns before the row is written, yet the flag is raised at
            // once, so a reader may refresh before the row exists.
            new Thread(() -> {
                HFRecordManager.saveRecord(context, content);
            }).start();
        }
        dataChanged = true;
    }

    public static void deleteByType(Context context, String recordType) {
        HashMap<String, String> conditions = new HashMap<String, String>();
        conditions.put("record_type", recordType);
        DlbDb db = new DlbDb(context);
        db.getTable("HFRecordContent").delete(conditions);
        db.close();
        dataChanged = true;
    }

    public static boolean isDataChanged() {
        return dataChanged;
    }

    /**
     * Looks up by content id alone, unlike saveRecord, which keys apps by package name.
     */
    public static boolean exists(Context context, String recordType,
                                 String contentId) {
        HashMap<String, String> conditions = new HashMap<String, String>();
        conditions.put("record_type", recordType);
        conditions.put("contentid", contentId);
        DlbDb db = new DlbDb(context);
        List<? extends IRecord> list = db.getTable("HFRecordContent").query(conditions);
        db.close();
        return !list.isEmpty();
    }

    public static List<HFRecordContent> queryRecords(Context context, String recordType,
                                                     String contentType) {
        HashMap<String, String> conditions = new HashMap<String, String>();
        conditions.put("record_type", recordType);
        if (!TextUtils.isEmpty(contentType)) {
            conditions.put("contenttype", contentType);
        }
        DlbDb db = new DlbDb(context);
        // Returns the newest rows first by modification time, filtered by content type only when
        // one is given.
        List list = db.getTable("HFRecordContent").query(conditions,
                "date_modified DESC");
        db.close();
        return list;
    }

    public static void resetDataChanged() {
        dataChanged = false;
    }

    public static void deleteRecord(Context context, HFRecordContent content) {
        HashMap<String, String> conditions = new HashMap<String, String>();
        // Deletes by content id and type, so it does not use saveRecord's package-name key for
        // apps.
        conditions.put("contentid", content.getContentId());
        conditions.put("record_type", content.getRecordType());
        DlbDb db = new DlbDb(context);
        db.getTable("HFRecordContent").delete(conditions);
        db.close();
        dataChanged = true;
    }

}
