/*
 * Login response for the open-capability platform: userKey, token and expireTime, read as strings
 * after ModelBase parses code and description. They are persisted in three TEXT columns named like
 * the JSON keys. Each override calls super first, so base data is parsed and base columns are
 * listed before these.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 能力开放登录平台
 *
 */
public class UserLoginData extends ModelBase {
    
    public interface Fields extends Model.Fields {}

    private String userKey = "";
    private String token = "";
    /**
     * Kept as the raw string from the response; nothing here converts it to a time value.
     */
    private String expireTime = "";

    @Override
    public void fillValues(ContentValues cv) {
        super.fillValues(cv);

        cv.put("userKey", this.userKey);
        cv.put("token", this.token);
        cv.put("expireTime", this.expireTime);
    }

    @Override
    public void readCursor(Cursor cursor) {
        super.readCursor(cursor);

        // getColumnIndex gives -1 for a column the query did not select, so the cursor must
        // include all three.
        this.userKey = cursor.getString(cursor.getColumnIndex("userKey"));
        this.token = cursor.getString(cursor.getColumnIndex("token"));
        this.expireTime = cursor.getString(cursor.getColumnIndex("expireTime"));
    }

    @Override
    public void getColumnDefinitions(ArrayList<String> arrayStr) {
        super.getColumnDefinitions(arrayStr);

        arrayStr.add("userKey TEXT");
        arrayStr.add("token TEXT");
        arrayStr.add("expireTime TEXT");
    }

    @Override
    public boolean parseJson(JSONObject js) {
        if (super.parseJson(js)) {
            this.userKey = js.optString("userKey");
            this.token = js.optString("token");
            // optString turns a numeric expireTime into its text form and a missing one into an
            // empty string.
            this.expireTime = js.optString("expireTime");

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

    public String getExpireTime() {
        return expireTime;
    }

}
