/*
 * Registration response with userKey, token and expireTime as strings, parsed only after ModelBase
 * accepts the JSON and reads code and description. The same three names are used for the JSON
 * keys, the TEXT column definitions, the ContentValues keys and the cursor lookups. Each override
 * delegates to super before adding its own fields.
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
public class UserRegisterData extends ModelBase {
    
    public interface Fields extends Model.Fields {}

    private String userKey = "";
    private String token = "";
    /**
     * Stored as text exactly as received; any parsing into a date or duration happens outside this
     * class.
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

        // Each lookup needs the matching column in the cursor, because getColumnIndex returns -1
        // otherwise.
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
            // Missing keys become empty strings, and a numeric value is coerced to its decimal
            // text.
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
