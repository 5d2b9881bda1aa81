/*
 * Holds whether an account is ad-free and until when, with -1 in both fields until data arrives.
 * Values come in from JSON or a cursor, go out to ContentValues, and are stored in two NUMERIC
 * columns.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

public class CheckADFreeData extends ModelBase {

	/**
	 * The -1 defaults last only until parseJson or readCursor runs. After that, optInt turns a
	 * missing isFree into 0, so -1 means the object was never filled, not that the key was absent
	 * from the reply.
	 */
	private int isFree = -1;
	private long expireTime = -1;

	@Override
	public void fillValues(ContentValues values) {
		super.fillValues(values);
		values.put(Fields.ISFREE, isFree);
		values.put(Fields.EXPIRETIME, expireTime);
	}

	@Override
	public void readCursor(Cursor cursor) {
		super.readCursor(cursor);
		isFree = cursor.getInt(cursor.getColumnIndex(Fields.ISFREE));
		expireTime = cursor.getInt(cursor.getColumnIndex(Fields.EXPIRETIME));
	}

	public interface Fields extends ModelBase.Fields {
		final static String ISFREE = "isFree";
		final static String EXPIRETIME = "expireTime";
	}

	@Override
	public void getColumnDefinitions(ArrayList<String> l) {
		super.getColumnDefinitions(l);
		l.add(Fields.ISFREE + " NUMERIC");
		l.add(Fields.EXPIRETIME + " NUMERIC");
	}

	@Override
	public boolean parseJson(JSONObject json) {
		if (!super.parseJson(json))
			return false;

		isFree = json.optInt(Fields.ISFREE);
		expireTime = json.optInt(Fields.EXPIRETIME);
		return true;
	}
}
