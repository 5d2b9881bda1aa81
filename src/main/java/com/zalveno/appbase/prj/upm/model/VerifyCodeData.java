/*
 * Holds the verification-code timing values resendInterval and expireTime as ints, read after
 * ModelBase's code and description and persisted in two columns. The same names serve as JSON
 * keys, column names, ContentValues keys and cursor columns. Each override calls super first.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 验证码校验返回参数  resendInterval
 * 验证码产生返回参数  expireTime
 */
public class VerifyCodeData extends ModelBase {

    public interface Fields extends Model.Fields {}

    private int resendInterval = 0;
    private int expireTime = 0;

    @Override
    public void fillValues(ContentValues cv) {
        super.fillValues(cv);

        cv.put("resendInterval", this.resendInterval);
        cv.put("expireTime", this.expireTime);
    }

    @Override
    public void readCursor(Cursor cursor) {
        super.readCursor(cursor);

        // Both names must be selected by the query, since getColumnIndex returns -1 for an absent
        // column.
        this.resendInterval = cursor.getInt(cursor
                .getColumnIndex("resendInterval"));
        this.expireTime = cursor
                .getInt(cursor.getColumnIndex("expireTime"));
    }

    @Override
    public void getColumnDefinitions(ArrayList<String> arrayStr) {
        super.getColumnDefinitions(arrayStr);

        arrayStr.add("resendInterval TEXT");
        arrayStr.add("expireTime INTEGER");
    }

    @Override
    public boolean parseJson(JSONObject js) {
        if (super.parseJson(js)) {
            // A missing or non-numeric value becomes 0; for example,
            // {"code":0,"resendInterval":60} gives resendInterval 60 and expireTime 0.
            this.resendInterval = js.optInt("resendInterval");
            // The explicit 0 fallback gives the same result as plain optInt.
            this.expireTime = js.optInt("expireTime",0);

            return true;
        }
        return false;
    }

}
