/*
 * Maps the login response onto a model that can also be a database row. parseJson reads encryptV
 * and publicKey after ModelBase has read code and description. The same two names serve as JSON
 * keys, column names, ContentValues keys and cursor columns. Each override calls super first, so
 * inherited data and columns come before these.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 对应接口"用户登录"的响应数据
 */
public class LoginData extends ModelBase {
    
    public interface Fields extends Model.Fields {}

    private String encryptV = "";
    private String publicKey = "";

    @Override
    public void fillValues(ContentValues cv) {
        super.fillValues(cv);

        cv.put("encryptV", this.encryptV);
        cv.put("publicKey", this.publicKey);
    }

    @Override
    public void readCursor(Cursor cursor) {
        super.readCursor(cursor);

        // getColumnIndex returns -1 for a column the query did not select, so the cursor must
        // include encryptV and publicKey.
        this.encryptV = cursor.getString(cursor.getColumnIndex("encryptV"));
        this.publicKey = cursor.getString(cursor.getColumnIndex("publicKey"));
    }

    @Override
    public void getColumnDefinitions(ArrayList<String> arrayStr) {
        super.getColumnDefinitions(arrayStr);

        arrayStr.add("encryptV TEXT");
        arrayStr.add("publicKey TEXT");
    }

    @Override
    public boolean parseJson(JSONObject js) {
        if (super.parseJson(js)) {
            // A missing key yields an empty string, so a getter returns "" rather than null when
            // the response lacked the value.
            this.encryptV = js.optString("encryptV");
            this.publicKey = js.optString("publicKey");

            return true;
        }
        return false;
    }

    public String getEncryptV() {
        return encryptV;
    }

    public String getPublicKey() {
        return publicKey;
    }
    
}
