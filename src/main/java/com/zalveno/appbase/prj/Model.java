/*
 * Base for records that are filled from a network reply and stored in a database table. It holds a
 * row id, timestamps, the parsed JSON object and the raw reply. readCursor loads the id and
 * timestamps from a row. fillValues writes the timestamps for a fresh record or an update,
 * depending on the dirty flag. getColumnDefinitions declares the matching columns. parseJson keeps
 * any non-null object and parseXml accepts anything, but parseJsonArray always fails; subclasses
 * override whichever their format needs.
 */
package com.zalveno.appbase.prj;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IView;
import com.zalveno.appbase.db.IRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Model implements IModel, IView, IRecord {
	public interface Fields extends BaseColumns {
	}

	private long id = -1;
	private long dateCreated = 0;
	private long dateModified = 0;
	private JSONObject json = null; // the original json document;
	private String rawResponse = ""; // the http-response document
	private boolean dirty = false; // marked as modified

	public Model() {
	}

	/**
	 * The copy shares the same JSONObject reference and starts with dirty false.
	 */
	public Model(Model other) {
		this.id = other.id;
		this.dateCreated = other.dateCreated;
		this.dateModified = other.dateModified;
		this.json = other.json;
		this.rawResponse = other.rawResponse;
	}

	public boolean parseXml(XMLHelper xmlHelper) {
		return true;
	}

	public boolean parseJson(JSONObject jsonObject) {
		if (null != jsonObject) {
			this.json = jsonObject;
			return true;
		}
		return false;
	}

	public boolean parseJsonArray(JSONArray jsonArray) {
		return false;
	}

	/** The database row id (-1 before the record was read from a table). */
	public long getRowId() {
		return id;
	}

	@Override
	public String getIdColumn() {
		return BaseColumns._ID;
	}

	public long getDateModified() {
		return dateModified;
	}

	public JSONObject getJson() {
		return json;
	}

	@Override
	public void readCursor(Cursor cursor) {
		// Uses getIdColumn so that the column read here matches the primary key declared in
		// getColumnDefinitions.
		id = cursor.getLong(cursor.getColumnIndex(getIdColumn()));
		dateCreated = cursor.getLong(cursor
				.getColumnIndex("date_created"));
		dateModified = cursor.getLong(cursor
				.getColumnIndex("date_modified"));
	}

	public void markModified() {
		dirty = true;
	}

	void setRawResponse(String rawResponse) {
		this.rawResponse = rawResponse;
	}

	@Override
	public void fillValues(ContentValues values) {
		// Without markModified, both timestamps are set to the same current time; with it, only
		// date_modified changes and the flag is cleared, so the next call takes the first branch
		// again.
		if (!dirty) {
			dateCreated = System.currentTimeMillis();
			values.put("date_created", dateCreated);
			dateModified = dateCreated;
			values.put("date_modified", dateModified);
		} else {
			dateModified = System.currentTimeMillis();
			values.put("date_modified", dateModified);
			dirty = false;
		}
	}

	@Override
	public void getColumnDefinitions(ArrayList<String> fields) {
		fields.add(getIdColumn() + " INTEGER PRIMARY KEY");
		fields.add("date_created NUMERIC");
		fields.add("date_modified NUMERIC");
	}
}
