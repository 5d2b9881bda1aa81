/*
 * Holds the pre-order response's two order keys, read from JSON after ModelBase's code and
 * description and mirrored into a two-column table layout. The column list, ContentValues keys,
 * cursor reads and JSON keys share these names. Renaming one therefore means renaming it in all
 * four methods.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 对应接口"预订单"的响应数据
 */
public class PrePaymentData extends ModelBase {

    public interface Fields extends ModelBase.Fields {
    }

    private String payOrderKey = "";
    private String cmsOrderKey = "";

    @Override
    public void fillValues(ContentValues cv) {
        super.fillValues(cv);

        cv.put("payOrderKey", this.payOrderKey);
        cv.put("cmsOrderKey", this.cmsOrderKey);
    }

    @Override
    public void readCursor(Cursor cursor) {
        super.readCursor(cursor);

        // getColumnIndex returns -1 when the column is not in the cursor, so the query must select
        // both key columns.
        this.payOrderKey = cursor.getString(cursor
                .getColumnIndex("payOrderKey"));
        this.cmsOrderKey = cursor.getString(cursor
                .getColumnIndex("cmsOrderKey"));
    }

    @Override
    public void getColumnDefinitions(ArrayList<String> arrayStr) {
        super.getColumnDefinitions(arrayStr);

        arrayStr.add("payOrderKey TEXT");
        arrayStr.add("cmsOrderKey TEXT");
    }

    @Override
    public boolean parseJson(JSONObject js) {
        if (super.parseJson(js)) {
            // A missing key leaves an empty string, so parsing never sets these fields to null.
            this.payOrderKey = js.optString("payOrderKey");
            this.cmsOrderKey = js.optString("cmsOrderKey");

            return true;
        }
        return false;
    }

}
