/*
 * Registration response model adding one deviceId string to ModelBase's code and description.
 * parseJson reads it after super succeeds. The column definition, fillValues and readCursor all
 * use the same "deviceId" name, so a row written by fillValues reads back through readCursor.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 对应接口"用户注册"的响应数据, 包含ModelBase的字段
 */
public class RegisterData extends ModelBase {

    public interface Fields extends Model.Fields {
    }

    private String deviceId = "";

    @Override
    public void fillValues(ContentValues cv) {
        super.fillValues(cv);

        cv.put("deviceId", this.deviceId);
    }

    @Override
    public void readCursor(Cursor cursor) {
        super.readCursor(cursor);

        this.deviceId = cursor.getString(cursor.getColumnIndex("deviceId"));
    }

    @Override
    public void getColumnDefinitions(ArrayList<String> arrayStr) {
        super.getColumnDefinitions(arrayStr);

        arrayStr.add("deviceId TEXT");
    }

    @Override
    public boolean parseJson(JSONObject js) {
        if (super.parseJson(js)) {
            // A missing deviceId leaves an empty string.
            this.deviceId = js.optString("deviceId");

            return true;
        }
        return false;
    }

    public String getDeviceId() {
        return deviceId;
    }

}
