/*
 * Persists download records to the AppItem table of the database returned by
 * Wellenia.getInstance().getZlDb(). insertDownload writes a new row stamped with the current time.
 * updateDownload finds a row by download id and sets its status, save location, package name and a
 * new timestamp. Other static helpers query rows by download id or package name, or delete them by
 * URL. The column list, fillValues and readCursor must use the same column names; the package name
 * in particular is stored under package_name.
 */
package com.zalveno.qdguanghan.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.db.Table;
import com.zalveno.appbase.prj.Model;
import com.zalveno.qdguanghan.activity.Wellenia;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AppItem extends Model {
    private String time;
    private String name;
    private long downloadId;
    private String md5;
    private String packageName;
    private String downloadUrl;
    private String savePlace;
    private String contentId;
    private int downloadStatus;

    /**
     * Formats the current local time with a fixed pattern. A new SimpleDateFormat is created on
     * every call, so no formatter instance is shared between threads.
     */
    private static String time() {
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 HH\u65f6mm\u5206ss\u79d2 E");
		return sdfTime.format(new Date());
    }
    
    /**
     * Strings start empty and the download id and status start at -1, so an item written without
     * calling setters stores empty text rather than null.
     */
    public AppItem() {
    	time = "";
    	name = "";
    	md5 = "";
    	packageName = "";
    	downloadId = -1;
    	downloadUrl = "";
    	savePlace = "";
    	contentId = "";
    	downloadStatus = -1;
    }

    @Override
    public void getColumnDefinitions(ArrayList<String> listCols) {
        super.getColumnDefinitions(listCols);
        listCols.add("time TEXT");
        listCols.add("name TEXT");
        listCols.add("md5 TEXT");
        listCols.add("package_name TEXT");
        listCols.add("downloadId NUMERIC");
        listCols.add("downloadUrl TEXT");
        listCols.add("savePlace TEXT");
        listCols.add("contentId TEXT");
        listCols.add("downloadStatus NUMERIC");
    }

    /**
     * Declares no fields beyond those inherited from Model.Fields.
     */
    public static interface Fields extends Model.Fields {

    }

    @Override
    public boolean parseJson(JSONObject json) {
        return false;
    }

    /**
     * Looks the table up through the application singleton on every call, so every static helper
     * depends on that singleton and its database being available.
     */
    private static Table getTable() {
        return Wellenia.getInstance().getZlDb().getTable("AppItem");
    }

    @Override
    public void fillValues(ContentValues v) {
        super.fillValues(v);
        v.put("time", time);
        v.put("name", name);
        v.put("md5", md5);
        v.put("package_name", packageName);
        v.put("downloadId", downloadId);
        v.put("downloadUrl", downloadUrl);
        v.put("savePlace", savePlace);
        v.put("contentId", contentId);
        v.put("downloadStatus", downloadStatus);
     }

    @Override
    public void readCursor(Cursor c) {
        super.readCursor(c);
        time = c.getString(c.getColumnIndex("time"));
        name = c.getString(c.getColumnIndex("name"));
        md5 = c.getString(c.getColumnIndex("md5"));
        packageName = c.getString(c.getColumnIndex("package_name"));
        downloadId = c.getInt(c.getColumnIndex("downloadId"));
        downloadUrl = c.getString(c.getColumnIndex("downloadUrl"));
        savePlace = c.getString(c.getColumnIndex("savePlace"));
        contentId = c.getString(c.getColumnIndex("contentId"));
        downloadStatus = c.getInt(c.getColumnIndex("downloadStatus"));
    }

    /**
     * Inserts a new row. The package name stays empty until updateDownload sets it, and no check
     * is made for an existing row with the same download id.
     */
    public static void insertDownload(long downloadId, int donwloadStatus, String downloadUrl, String savePlace, String md5, String contentName, String contentId) {
        String time = time();
        AppItem appItem = new AppItem();
        appItem.setDownloadId(downloadId);
        appItem.setDownloadStatus(donwloadStatus);
        appItem.setDownloadUrl(downloadUrl);
        appItem.setSavePlace(savePlace);
        appItem.setTime(time);
        appItem.setMd5(md5);
        appItem.setName(contentName);
        appItem.setContentId(contentId);
        getTable().insert(appItem);
    }

    public static void updateDownload(long downloadId, int donwloadStatus, String destUri,
    		String packageName) {
        String time = time();
        List<AppItem> appItems = queryByDownloadId(downloadId);

        // Only the first row found with this download id is changed; if no row is found, the call
        // does nothing.
        if (appItems.size() > 0) {
            AppItem appItem = appItems.get(0);
            appItem.setDownloadStatus(donwloadStatus);
            appItem.setSavePlace(destUri);
            appItem.setTime(time);
            appItem.setPackageName(packageName);
            HashMap<String, String> mappings = new HashMap<String, String>();
            // The download id is given as text in the same key-to-value form that the query
            // helpers use.
            mappings.put("downloadId", String.valueOf(downloadId));
            getTable().update(appItem, mappings);
        }
    }

    /**
     * Matches rows on the downloadId column, with the id passed as text, and casts the list
     * returned by the table query to AppItem.
     */
    public static List<AppItem> queryByDownloadId(long downloadId) {
    	HashMap<String, String> params = new HashMap<String, String>();
        params.put("downloadId", String.valueOf(downloadId));
        return (List<AppItem>) getTable().query(params);
    }

    public static List<AppItem> queryByPackageName(
    		String packageName) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("package_name", packageName);
        return (List<AppItem>) getTable().query(params);
    }

    /**
     * Deletes rows matched on the downloadUrl column.
     */
    public static void deleteByUrl(String url) {
    	HashMap<String, String> params = new HashMap<String, String>();
        params.put("downloadUrl", url);
        getTable().delete(params);
    }
    
    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public void setTime(String time) {
		this.time = time;
	}
    
    public void setName(String name) {
		this.name = name;
	}
    
    public void setMd5(String md5) {
		this.md5 = md5;
	}
    
    public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
    
    public String getName() {
		return name;
	}

    public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
    
    public String getMd5() {
		return md5;
	}

    public void setSavePlace(String savePlace) {
		this.savePlace = savePlace;
	}
    
    public String getDownloadUrl() {
		return downloadUrl;
	}
    
    public void setContentId(String contentId) {
		this.contentId = contentId;
	}

    public String getSavePlace() {
		return savePlace;
	}
    
    public String getContentId() {
		return contentId;
	}
}
