/*
 * Defines the SQLite database dlbdb at version 12, with six tables each mapped to a model class,
 * and migrates older schemas to it. onUpgrade walks a fall-through switch from the stored version
 * up to the latest, so each step runs only for databases older than that step. A step either
 * creates a table registered in the constructor, using its own create SQL, or adds columns. Most
 * column steps check hasColumn first, so they do nothing when the column is already there.
 */
package com.zalveno.qdguanghan.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalveno.appbase.db.SampleDB;
import com.zalveno.appbase.db.Table;
import com.zalveno.appbase.prj.bmtv.model.BatchCheckUpdateData;
import com.zalveno.appbase.prj.bmtv.model.GetAppBlackWhiteListData;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.qdguanghan.data.HFRecordContent;

public class DlbDb extends SampleDB {

    /**
     * The names given to addTable are the ones createTables looks up later, so a table created
     * during an upgrade must be registered here under the same name.
     */
    public DlbDb(Context context) {
        super(context, "dlbdb", 12);
        addTable("LocalApp", new Table("LocalApp", LocalApp.class, this));
        addTable("Menu", new Table("Menu", GetMenuData.Menu.class, this));
        addTable("BatchCheckUpdate", new Table("BatchCheckUpdate", BatchCheckUpdateData.Content.class, this));
        addTable("ContentOnDesk", new Table("ContentOnDesk", GetContentListData.Content.class, this));
        addTable("HFRecordContent", new Table("HFRecordContent", HFRecordContent.class, this));
        addTable("AppWhiteBlackList", new Table("AppWhiteBlackList", GetAppBlackWhiteListData.class, this));
    }

    private void addPriceDescColumn(SQLiteDatabase db) {
        // Skipped when the column exists, so running this step again does not fail on a duplicate
        // column.
        if (!hasColumn(db, "HFRecordContent", "price_desc")) {
            db.execSQL("ALTER TABLE HFRecordContent" + " ADD COLUMN " + "price_desc" + " TEXT;");
        }
    }

    /**
     * Runs the create SQL of each named, registered table; a name that is not registered, or a
     * table with no create SQL, is skipped without error.
     */
    private void createTables(SQLiteDatabase db, String[] tableNames) {
        for (int i = 0; i < tableNames.length; ++i) {
            Table table = getTable(tableNames[i]);
            if (table != null) {
                String sqlTableCreate = table.getCreateSql();
                if (sqlTableCreate != null)
                    db.execSQL(sqlTableCreate);
            }
        }
    }

    private void addDisplayDetailForcedColumns(SQLiteDatabase db) {
        if (!hasColumn(db, "ContentOnDesk", "display_detail_forced")) {
            db.execSQL("ALTER TABLE " + "ContentOnDesk" + " ADD COLUMN " + "display_detail_forced" +" INTEGER" + "NULL DEFAULT 0;");
        }
        if (!hasColumn(db, "HFRecordContent", "display_detail_forced")) {
            db.execSQL("ALTER TABLE " + "HFRecordContent" + " ADD COLUMN " + "display_detail_forced" +" INTEGER" + "NULL DEFAULT 0;");
        }
    }

    /**
     * Each table is checked by one column only. For ContentOnDesk and HFRecordContent, finding
     * background_url is taken to mean background_thumb_url exists too, so the two are added
     * together or not at all.
     */
    private void addBackgroundColumns(SQLiteDatabase db) {
        if (!hasColumn(db, "Menu", "background_url")) {
            db.execSQL("ALTER TABLE " + "Menu" + " ADD COLUMN "+ "background_url" + " TEXT;");
        }

        if (!hasColumn(db, "ContentOnDesk", "background_url")) {
            db.execSQL("ALTER TABLE " + "ContentOnDesk" + " ADD COLUMN "+ "background_url" + " TEXT;");
            db.execSQL("ALTER TABLE " + "ContentOnDesk" + " ADD COLUMN "+ "background_thumb_url" + " TEXT;");
        }

        if (!hasColumn(db, "HFRecordContent", "background_url")) {
            db.execSQL("ALTER TABLE " + "HFRecordContent" + " ADD COLUMN "+ "background_url" + " TEXT;");
            db.execSQL("ALTER TABLE " + "HFRecordContent" + " ADD COLUMN "+ "background_thumb_url" + " TEXT;");
        }
    }

    /**
     * Only the first column of each group is checked; for example, a Menu table that already has
     * flashsale_starttime gets neither flashsale_endtime nor background added.
     */
    private void addFlashSaleColumns(SQLiteDatabase db) {
        if (!hasColumn(db, "Menu", "flashsale_starttime")) {
            db.execSQL("ALTER TABLE " + "Menu" + " ADD COLUMN " + "flashsale_starttime" + " NUMERIC;");
            db.execSQL("ALTER TABLE " + "Menu" + " ADD COLUMN " + "flashsale_endtime" + " NUMERIC;");
            db.execSQL("ALTER TABLE " + "Menu" + " ADD COLUMN " + "background" + " TEXT;");
        }

        if (!hasColumn(db, "ContentOnDesk", "is_flashsale")) {
            db.execSQL("ALTER TABLE "+ "ContentOnDesk" +" ADD COLUMN " + "is_flashsale" + " TEXT;");
            db.execSQL("ALTER TABLE "+ "ContentOnDesk" +" ADD COLUMN " + "flashsale_starttime" + " NUMERIC;");
            db.execSQL("ALTER TABLE "+ "ContentOnDesk" +" ADD COLUMN " + "flashsale_endtime" + " NUMERIC;");
        }
        if (!hasColumn(db, "HFRecordContent", "is_flashsale")) {
            db.execSQL("ALTER TABLE "+ "HFRecordContent" +" ADD COLUMN " + "is_flashsale" + " TEXT;");
            db.execSQL("ALTER TABLE "+ "HFRecordContent" +" ADD COLUMN " + "flashsale_starttime" + " NUMERIC;");
            db.execSQL("ALTER TABLE "+ "HFRecordContent" +" ADD COLUMN " + "flashsale_endtime" + " NUMERIC;");
        }
    }

    private void createAppWhiteBlackListTable(SQLiteDatabase db) {
        String[] tableNames = {"AppWhiteBlackList"};
        createTables(db, tableNames);
    }

    private void createHFRecordContentTable(SQLiteDatabase db) {
        String[] tableNames = {"HFRecordContent"};
        createTables(db, tableNames);
    }

    private void createContentOnDeskTable(SQLiteDatabase db) {
        String[] tableNames = {"ContentOnDesk"};
        createTables(db, tableNames);
    }

    /**
     * Adds the ordering and notify-icon columns and seeds orderNum from dateAdded, so existing
     * rows are ordered by the date they were added. Any SQL error is printed and the upgrade
     * carries on.
     */
    private void upgradeLocalAppOrderNum(SQLiteDatabase db) {
        try {
            if (!hasColumn(db, "LocalApp", "orderNum")) {
                db.execSQL("ALTER TABLE " + "LocalApp" + " ADD COLUMN " + "orderNum" + " NUMERIC;");
                db.execSQL("ALTER TABLE " + "LocalApp" + " ADD COLUMN " + "showNotifyIcon" + " NUMERIC;");
                db.execSQL("update " + "LocalApp" + " set " + "orderNum" + " = " + "dateAdded");
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    private void createBatchCheckUpdateTable(SQLiteDatabase db) {
        String[] tableNames = {"BatchCheckUpdate"};
        createTables(db, tableNames);
    }

    /**
     * Runs only for databases at version 2 or below, and adds these columns without checking for
     * them first.
     */
    private void addDateColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE "+ "Menu" +" ADD COLUMN " + "date_created" + " NUMERIC;");
        db.execSQL("ALTER TABLE "+ "Menu" +" ADD COLUMN " + "date_modified" + " NUMERIC;");

        db.execSQL("ALTER TABLE "+ "LocalApp" +" ADD COLUMN " + "date_created" + " NUMERIC;");
        db.execSQL("ALTER TABLE "+ "LocalApp" +" ADD COLUMN " + "date_modified" + " NUMERIC;");
    }

    private void createMenuTable(SQLiteDatabase db) {
        String[] tableNames = {"Menu"};
        createTables(db, tableNames);
    }

    /**
     * Reads the column names from a query limited to one row. getColumnIndex works on the columns
     * of the result, so an empty table still gives the right answer. Any error, such as a missing
     * table, gives false.
     */
    public boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
        boolean hasColumn = false;
        Cursor cursor = null;
        try {
            String sql = "Select * from " + tableName + " limit 1";
            cursor = db.rawQuery(sql, null);
            hasColumn = cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {

        }finally {
            try {
                if(null != cursor) {
                    cursor.close();
                }
            } catch (Exception ex) {

            }
        }
        return hasColumn;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // There are no breaks between cases. A database at version 8 runs the flash sale,
        // background, display-detail and price_desc steps in that order, while one at version 1
        // runs every step. Each table must be created in an earlier step than any step that adds
        // columns to it.
        switch (oldVersion) {
            case 1:
                createMenuTable(db);
            case 2:
                addDateColumns(db);
            case 3:
                createBatchCheckUpdateTable(db);
            case 4:
                upgradeLocalAppOrderNum(db);
            case 5:
                createContentOnDeskTable(db);
            case 6:
                createHFRecordContentTable(db);
            case 7:
                createAppWhiteBlackListTable(db);
            case 8:
                addFlashSaleColumns(db);
            case 9:
                addBackgroundColumns(db);
            case 10:
                addDisplayDetailForcedColumns(db);
            case 11:
                addPriceDescColumn(db);
            // Version 12, or any version not listed, changes nothing here.
            default:
                break;
        }
    }
}
