/*
 * Reply model for the app white and black lists that also serves as a database record. parse
 * copies both comma-separated strings from response.body. fillContentValues, readCursor and
 * addColumns map them to the whitelist and blacklist columns, after ModelBase's own columns.
 */
package com.zalveno.appbase.prj.bmtv.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * GetAppBlackWhiteList reply: body {"whitelist", "blacklist"}, each a comma-separated list of
 * package names; stored as one row of the AppWhiteBlackList table (same names as columns).
 */
public class GetAppBlackWhiteListData extends ModelBase {
	private String whiteList = "";
	private String blackList = "";

	@Override
	public boolean parse(JSONObject jsonObject) {
		if (!super.parse(jsonObject)) {
			return false;
		}
		JSONObject body = jsonObject.optJSONObject("response").optJSONObject("body");
		// The strings are stored exactly as received; nothing here splits them into package names.
		whiteList = body.optString("whitelist");
		blackList = body.optString("blacklist");
		return true;
	}

	public String getWhiteList() {
		return whiteList;
	}

	public String getBlackList() {
		return blackList;
	}

	@Override
	public void fillContentValues(ContentValues values) {
		super.fillContentValues(values);
		values.put("whitelist", whiteList);
		values.put("blacklist", blackList);
	}

	@Override
	public void readCursor(Cursor cursor) {
		super.readCursor(cursor);
		// Looked up by name; both columns must be present in the cursor, as addColumns defines
		// them.
		whiteList = cursor.getString(cursor.getColumnIndex("whitelist"));
		blackList = cursor.getString(cursor.getColumnIndex("blacklist"));
	}

	@Override
	public void addColumns(ArrayList<String> columns) {
		super.addColumns(columns);
		columns.add("whitelist TEXT");
		columns.add("blacklist TEXT");
	}
}
