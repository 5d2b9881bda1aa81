/*
 * Reply model for a batch update check. After ModelBase.parse accepts the envelope, each object in
 * response.body.updatelist becomes a Content describing one package's newer version. Content also
 * serves as a database record: fillContentValues, readCursor and addColumns use the same five
 * column names, after whatever columns ModelBase contributes. A row written by fillContentValues
 * therefore reads back through readCursor.
 */
package com.zalveno.appbase.prj.bmtv.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BatchCheckUpdate reply: body {"updatelist":[{"packagename", "versioncode", "versionname",
 * "url", "md5"}]}: the apps that have a newer version; stored in the BatchCheckUpdate table (same
 * names as columns).
 */
public class BatchCheckUpdateData extends ModelBase {
	private List<Content> updateList = new ArrayList<Content>();

	@Override
	public boolean parse(JSONObject jsonObject) {
		// On false the previously parsed list is left untouched.
		if (!super.parse(jsonObject)) {
			return false;
		}
		JSONObject body = jsonObject.optJSONObject("response").optJSONObject("body");
		// A fresh list on each parse, so reparsing replaces the list rather than appending to it.
		updateList = new ArrayList<Content>();
		JSONArray arr = body.optJSONArray("updatelist");
		// A missing updatelist yields an empty list and still counts as success; null entries are
		// rejected by Content.parse and skipped.
		for (int i = 0; arr != null && i < arr.length(); i++) {
			Content content = new Content();
			if (content.parse(arr.optJSONObject(i))) {
				updateList.add(content);
			}
		}
		return true;
	}

	public List<Content> getUpdateList() {
		return updateList;
	}

	public static class Content extends ModelBase {
		private String packageName = "";
		private int versionCode = 0;
		private String versionName = "";
		private String url = "";
		private String md5 = "";

		@Override
		public boolean parse(JSONObject item) {
			if (item == null) {
				return false;
			}
			packageName = item.optString("packagename");
			// optInt gives 0 when versioncode is absent or not numeric; the optString fields give
			// an empty string when absent.
			versionCode = item.optInt("versioncode");
			versionName = item.optString("versionname");
			url = item.optString("url");
			md5 = item.optString("md5");
			return true;
		}

		public String getPackageName() {
			return packageName;
		}

		public int getVersionCode() {
			return versionCode;
		}

		public String getVersionName() {
			return versionName;
		}

		public String getUrl() {
			return url;
		}

		public String getMd5() {
			return md5;
		}

		@Override
		public void fillContentValues(ContentValues values) {
			super.fillContentValues(values);
			values.put("packagename", packageName);
			values.put("versioncode", versionCode);
			values.put("versionname", versionName);
			values.put("url", url);
			values.put("md5", md5);
		}

		@Override
		public void readCursor(Cursor cursor) {
			super.readCursor(cursor);
			// Columns are looked up by name, so their order in the table does not matter, but the
			// cursor must contain all five.
			packageName = cursor.getString(cursor.getColumnIndex("packagename"));
			versionCode = cursor.getInt(cursor.getColumnIndex("versioncode"));
			versionName = cursor.getString(cursor.getColumnIndex("versionname"));
			url = cursor.getString(cursor.getColumnIndex("url"));
			md5 = cursor.getString(cursor.getColumnIndex("md5"));
		}

		@Override
		public void addColumns(ArrayList<String> columns) {
			// Added after ModelBase's columns; the names must match fillContentValues and
			// readCursor exactly.
			super.addColumns(columns);
			columns.add("packagename TEXT");
			columns.add("versioncode INTEGER");
			columns.add("versionname TEXT");
			columns.add("url TEXT");
			columns.add("md5 TEXT");
		}
	}
}
