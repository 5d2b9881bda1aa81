/*
 * Parses the account-sync response into user key, token, nickname, icon URL and a status code, and
 * mirrors them into columns. It keeps its own code field beside ModelBase's. super.parseJson fills
 * the inherited field, then this parseJson reads "code" again into the local one, and getCode is
 * overridden to return the local value.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 账号同步接口的响应数据
 */
public class SyncAccountData extends ModelBase {
    
    public interface Fields extends Model.Fields {}

    private String userKey = "";
    private String token = "";
    /**
     * Separate from ModelBase's private code; only the getCode override here exposes it.
     */
    private int code = -1;
    private String nickName = "";
    private String iconUrl = "";

    @Override
    public void fillValues(ContentValues cv) {
        super.fillValues(cv);

        cv.put("userKey", this.userKey);
        cv.put("token", this.token);
        // Persists the local code; this class never writes ModelBase's copy.
        cv.put("code", this.code);
        cv.put("nickName", this.nickName);
        cv.put("iconUrl", this.iconUrl);
    }

    @Override
    public void readCursor(Cursor cursor) {
        super.readCursor(cursor);

        this.userKey = cursor.getString(cursor.getColumnIndex("userKey"));
        this.token = cursor.getString(cursor.getColumnIndex("token"));
        // Restores only the local code, so after loading from a row, getCode reflects the stored
        // column.
        this.code = cursor.getInt(cursor.getColumnIndex("code"));
        this.nickName = cursor.getString(cursor.getColumnIndex("nickName"));
        this.iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
    }

    @Override
    public void getColumnDefinitions(ArrayList<String> arrayStr) {
        super.getColumnDefinitions(arrayStr);

        arrayStr.add("userKey TEXT");
        arrayStr.add("token TEXT");
        arrayStr.add("code INTEGER");
        arrayStr.add("nickName TEXT");
        arrayStr.add("iconUrl TEXT");
    }

    @Override
    public boolean parseJson(JSONObject js) {
        if (super.parseJson(js)) {
            this.userKey = js.optString("userKey");
            this.token = js.optString("token");
            // No fallback is given, so a missing "code" becomes 0 here while ModelBase's copy gets
            // -1; a response without "code" makes getCode return 0.
            this.code = js.optInt("code");
            this.nickName = js.optString("nickName");
            this.iconUrl = js.optString("iconUrl");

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

    @Override
    public int getCode() {
        return code;
    }

}
