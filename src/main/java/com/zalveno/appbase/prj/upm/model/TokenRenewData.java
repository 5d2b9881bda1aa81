/*
 * Holds the userKey and token returned by a verification-code check. They are read after
 * ModelBase's code and description and stored in two TEXT columns under the same names. The four
 * overrides each call super first, and the column list, ContentValues keys and cursor lookups must
 * keep matching names.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 验证码校验返回参数  userKey  token
 * 
 */
public class TokenRenewData extends ModelBase {

    public interface Fields extends ModelBase.Fields {}

    private String userKey = "";
    private String token = "";

    @Override
    public void fillValues(ContentValues cv) {
        super.fillValues(cv);

        cv.put("userKey", this.userKey);
        cv.put("token", this.token);
    }

    @Override
    public void readCursor(Cursor cursor) {
        super.readCursor(cursor);

        // Both columns must be in the cursor, since getColumnIndex yields -1 for one that is
        // absent.
        this.userKey = cursor.getString(cursor.getColumnIndex("userKey"));
        this.token = cursor.getString(cursor.getColumnIndex("token"));
    }

    @Override
    public void getColumnDefinitions(ArrayList<String> arrayStr) {
        super.getColumnDefinitions(arrayStr);

        arrayStr.add("userKey TEXT");
        arrayStr.add("token TEXT");
    }

    @Override
    public boolean parseJson(JSONObject js) {
        if (super.parseJson(js)) {
            // Absent keys give empty strings, so a getter returns "" and not null when the
            // response lacked the value.
            this.userKey = js.optString("userKey");
            this.token = js.optString("token");

            return true;
        }
        return false;
    }

    public String getUserKey() {
        return userKey;
    }

    public String getToken() {
        return token;
    }

}
