/*
 * Maps a local app record (package, activity, title, order number, date added and notify-icon
 * flag) to the LocalApp table and back. fillValues fills in the current time for ordering fields
 * that are not set. The column list, fillValues and readCursor must all use the same column names.
 */
package com.zalveno.qdguanghan.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.prj.Model;
import com.zalveno.appbase.prj.bmtv.model.ModelBase;

import java.util.ArrayList;

public class LocalApp extends ModelBase {
    private String packageName;
    private String activityName;
    private String title;
    private long orderNum;
    private long dateAdded;
    private long showNotifyIcon;

    public static class Fields implements Model.Fields {
    }

    public LocalApp() {
        packageName = "";
        activityName = "";
        title = "";
        orderNum = 0;
        dateAdded = 0;
        showNotifyIcon = -1;
    }

    @Override
    public void fillValues(ContentValues values) {
        super.fillValues(values);
        values.put("packageName", packageName);
        values.put("activityName", activityName);
        values.put("title", title);
        // An order number of zero or less is replaced by the current time in milliseconds when the
        // row is written; a positive value, including one read back from the table, is kept.
        values.put("orderNum", orderNum > 0 ? orderNum : System.currentTimeMillis());
        // A dateAdded of exactly 0 is replaced by the current time; unlike orderNum, a negative
        // value is written as it is.
        values.put("dateAdded", 0 == dateAdded ? System.currentTimeMillis() : dateAdded);
        values.put("showNotifyIcon", showNotifyIcon);
    }

    @Override
    public void readCursor(Cursor c) {
        super.readCursor(c);
        packageName = c.getString(c.getColumnIndex("packageName"));
        activityName = c.getString(c.getColumnIndex("activityName"));
        title = c.getString(c.getColumnIndex("title"));
        orderNum = c.getLong(c.getColumnIndex("orderNum"));
        dateAdded = c.getLong(c.getColumnIndex("dateAdded"));
        showNotifyIcon = c.getLong(c.getColumnIndex("showNotifyIcon"));
    }

    @Override
    public void getColumnDefinitions(ArrayList<String> cols) {
        super.getColumnDefinitions(cols);
        cols.add("packageName TEXT");
        cols.add("activityName TEXT");
        cols.add("title TEXT");
        cols.add("dateAdded INTEGER");
        cols.add("orderNum INTEGER");
        cols.add("showNotifyIcon INTEGER");
    }

    public void setShowNotifyIcon(boolean value) {
        // Stored as 1 for true and -1 for false; -1 is also the constructor default.
        showNotifyIcon = value ? 1 : -1;
    }
}
