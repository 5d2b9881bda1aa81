/*
 * Reads the GetAreaList reply into Area objects and lets each Area go to and from a database row.
 * parse builds a new list on every call, so a later reply replaces the earlier areas instead of
 * adding to them, and array slots that are not objects are left out. Area uses the same four names
 * for JSON keys, ContentValues keys, cursor lookups and column definitions, so renaming one means
 * changing all four places.
 */
package com.zalveno.appbase.prj.bmtv.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GetAreaList reply: body {"areas":[{"areaid", "parentid", "level", "name"}]}; the app's areas
 * table uses the same names as columns.
 */
public class GetAreaListData extends ModelBase {
	private List<Area> areas = new ArrayList<Area>();

	@Override
	public boolean parse(JSONObject jsonObject) {
		if (!super.parse(jsonObject)) {
			return false;
		}
		JSONObject body = jsonObject.optJSONObject("response").optJSONObject("body");
		areas = new ArrayList<Area>();
		JSONArray arr = body.optJSONArray("areas");
		// The null test sits in the loop condition, so a body without "areas" leaves an empty list
		// rather than failing.
		for (int i = 0; arr != null && i < arr.length(); i++) {
			Area area = new Area();
			// optJSONObject gives null for a slot that is not an object; Area.parse then returns
			// false and the slot is dropped.
			if (area.parse(arr.optJSONObject(i))) {
				areas.add(area);
			}
		}
		return true;
	}

	public List<Area> getAreas() {
		return areas;
	}

	/**
	 * A province (level 1), city (2) or district (3).
	 */
	public static class Area extends ModelBase {
		private int id = 0;
		private int parentId = 0;
		private int level = 0;
		private String name = "";

		@Override
		public boolean parse(JSONObject item) {
			if (item == null) {
				return false;
			}
			// A missing numeric key reads as 0 and a missing name as an empty string.
			id = item.optInt("areaid");
			parentId = item.optInt("parentid");
			level = item.optInt("level");
			name = item.optString("name");
			return true;
		}

		public int getId() {
			return id;
		}

		public int getParentId() {
			return parentId;
		}

		public int getLevel() {
			return level;
		}

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return name;
		}

		@Override
		public void fillContentValues(ContentValues values) {
			super.fillContentValues(values);
			values.put("areaid", id);
			values.put("parentid", parentId);
			values.put("level", level);
			values.put("name", name);
		}

		@Override
		public void readCursor(Cursor cursor) {
			super.readCursor(cursor);
			id = cursor.getInt(cursor.getColumnIndex("areaid"));
			parentId = cursor.getInt(cursor.getColumnIndex("parentid"));
			level = cursor.getInt(cursor.getColumnIndex("level"));
			name = cursor.getString(cursor.getColumnIndex("name"));
		}

		@Override
		public void addColumns(ArrayList<String> columns) {
			super.addColumns(columns);
			columns.add("areaid INTEGER");
			columns.add("parentid INTEGER");
			columns.add("level INTEGER");
			columns.add("name TEXT");
		}
	}
}
