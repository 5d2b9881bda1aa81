/*
 * Holds the result of a registration: the same userKey, token and expireTime as a login, plus an
 * account name and a numeric accountType. parseJson fills it from a server reply, and fillValues
 * and readCursor move it to and from a database row. getColumnDefinitions declares the matching
 * columns. Each calls its super version first, so base fields stay in front.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;

import org.json.JSONObject;

public class AccountRegisterData extends ModelBase {
	private String account = "";
	private String userKey = "";
	private String token = "";
	private String expireTime = "";
	private int accountType;

	@Override
	public void fillValues(ContentValues values) {
		super.fillValues(values);
		values.put(Fields.USERKEY, userKey);
		values.put(Fields.TOKEN, token);
		values.put(Fields.EXPIRETIME, expireTime);
		values.put(Fields.ACCOUNT, account);
		// accountType is the only non-text value here; it goes into the INTEGER column declared
		// below and is read back with getInt.
		values.put(Fields.ACCOUNTTYPE, accountType);
	}

	@Override
	public void readCursor(Cursor cursor) {
		super.readCursor(cursor);
		userKey = cursor.getString(cursor.getColumnIndex(Fields.USERKEY));
		token = cursor.getString(cursor.getColumnIndex(Fields.TOKEN));
		expireTime = cursor.getString(cursor.getColumnIndex(Fields.EXPIRETIME));
		account = cursor.getString(cursor.getColumnIndex(Fields.ACCOUNT));
		accountType = cursor.getInt(cursor.getColumnIndex(Fields.ACCOUNTTYPE));
	}

	public interface Fields extends Model.Fields {
		final static String USERKEY = "userKey";
		final static String TOKEN = "token";
		final static String EXPIRETIME = "expireTime";
		final static String ACCOUNT = "account";
		final static String ACCOUNTTYPE = "accountType";
	}

	@Override
	public void getColumnDefinitions(ArrayList<String> l) {
		super.getColumnDefinitions(l);
		l.add(Fields.USERKEY + " TEXT");
		l.add(Fields.TOKEN + " TEXT");
		l.add(Fields.EXPIRETIME + " TEXT");
		l.add(Fields.ACCOUNT + " TEXT");
		l.add(Fields.ACCOUNTTYPE + " INTEGER");
	}

	@Override
	public boolean parseJson(JSONObject json) {
		if (!super.parseJson(json))
			return false;

		userKey = json.optString(Fields.USERKEY);
		token = json.optString(Fields.TOKEN);
		expireTime = json.optString(Fields.EXPIRETIME);
		account = json.optString(Fields.ACCOUNT);
		// optInt returns 0 when accountType is absent or not numeric, so a real 0 cannot be told
		// apart from a missing value.
		accountType = json.optInt(Fields.ACCOUNTTYPE);
		return true;
	}
}
