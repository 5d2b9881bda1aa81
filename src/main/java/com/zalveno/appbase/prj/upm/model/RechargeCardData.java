/*
 * Reads a user's recharge point-card balance and can persist it as two INTEGER columns. For the
 * documented sample {"code":0,"remainNum":1234,"addNum":12}, ModelBase takes code 0, and this
 * class sets remainNum to 1234 and addNum to 12.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 查询用户充值点卡信息<br>
 * 接口请求的响应Data格式如下
 * <p><pre class="prettyprint" style="background-color:#FFFFDD;">{"code":0,"remainNum":1234,"addNum":12}</pre></p>
 */
public class RechargeCardData extends ModelBase {

    public interface Fields extends Model.Fields {}

    private int remainNum;                                                          // 用户充值点卡余额
    private int addNum;                                                             // 用户一次充值点卡信息


    @Override
    public void fillValues(ContentValues cv) {
        super.fillValues(cv);

        cv.put("remainNum", this.remainNum);
        cv.put("addNum", this.addNum);
    }

    @Override
    public void readCursor(Cursor cursor) {
        super.readCursor(cursor);

        // These column names must match the ones added in getColumnDefinitions, or getColumnIndex
        // returns -1.
        this.remainNum = cursor.getInt(cursor.getColumnIndex("remainNum"));
        this.addNum = cursor.getInt(cursor.getColumnIndex("addNum"));
    }

    @Override
    public void getColumnDefinitions(ArrayList<String> arrayStr) {
        super.getColumnDefinitions(arrayStr);

        arrayStr.add("remainNum INTEGER");
        arrayStr.add("addNum INTEGER");
    }

    @Override
    public boolean parseJson(JSONObject js) {
        if (super.parseJson(js)) {
            // optInt without a fallback gives 0 for a missing or non-numeric value, so an absent
            // balance reads as 0 and not as an error.
            this.remainNum = js.optInt("remainNum");
            this.addNum = js.optInt("addNum");

            return true;
        }
        return false;
    }

}
