/*
 * Maps a login reply's userKey, token and expireTime between a JSON object, a ContentValues row
 * and a database Cursor, and declares them as three TEXT columns. Each override calls its super
 * version first, so the base class's columns come before these three in both the row and the
 * column list.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;

import org.json.JSONObject;

public class AccountLoginData extends ModelBase {
	private String userKey = "";
	private String token = "";
	private String expireTime = "";

	@Override
	public void fillValues(ContentValues values) {
		super.fillValues(values);
		values.put(Fields.USERKEY, userKey);
		values.put(Fields.TOKEN, token);
		values.put(Fields.EXPIRETIME, expireTime);
	}

	@Override
	public void readCursor(Cursor cursor) {
		super.readCursor(cursor);
		userKey = cursor.getString(cursor.getColumnIndex(Fields.USERKEY));
		token = cursor.getString(cursor.getColumnIndex(Fields.TOKEN));
		expireTime = cursor.getString(cursor.getColumnIndex(Fields.EXPIRETIME));
	}
	
	/**
	 * The same constants serve as JSON keys and as column names, so renaming one changes both what
	 * is parsed and what is stored.
	 */
	public interface Fields extends Model.Fields {		
		final static String USERKEY = "userKey";
		final static String TOKEN = "token";
		final static String EXPIRETIME = "expireTime";
	}
	
	@Override
	public void getColumnDefinitions(ArrayList<String> l) {
		super.getColumnDefinitions(l);
		l.add(Fields.USERKEY + " TEXT");
		l.add(Fields.TOKEN + " TEXT");
		l.add(Fields.EXPIRETIME + " TEXT");
	}

	@Override
	public boolean parseJson(JSONObject json) {
		if (!super.parseJson(json))
			return false;

		// optString yields "" for an absent key, so a reply without a token leaves token empty
		// rather than null.
		userKey = json.optString(Fields.USERKEY);
		token = json.optString(Fields.TOKEN);
		expireTime = json.optString(Fields.EXPIRETIME);
		return true;
	}
}
