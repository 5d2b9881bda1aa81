/*
 * Holds a price quote: price, original price, plan id and remaining free watch time. parseJson
 * fills it from a reply, and fillValues and readCursor move it through a database row with NUMERIC
 * and TEXT columns. getPrice and getPlanId expose two of the values.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

public class EnquiryData extends ModelBase {

    /**
     * The -1 prices and the 0 watch time last only until parsing. optDouble returns NaN for a
     * missing or non-numeric key, so after parseJson an absent price reads as NaN, not -1.
     */
    private double price = -1;
    private double originalPrice = -1;
    private String planId = "";
    private double remainingFreeWatchTime = 0;

    @Override
    public void fillValues(ContentValues values) {
        super.fillValues(values);
        values.put(Fields.PRICE, price);
        values.put(Fields.ORIGINALPRICE, originalPrice);
        values.put(Fields.PLANID, planId);
        values.put(Fields.REMAININGFREEWATCHTIME, remainingFreeWatchTime);
    }

    @Override
    public void readCursor(Cursor cursor) {
        super.readCursor(cursor);
        // getDouble returns a double whatever numeric form SQLite stored, so a price saved as 5
        // comes back as 5.0.
        price = cursor.getDouble(cursor.getColumnIndex(Fields.PRICE));
        originalPrice = cursor.getDouble(cursor.getColumnIndex(Fields.ORIGINALPRICE));
        planId = cursor.getString(cursor.getColumnIndex(Fields.PLANID));
        remainingFreeWatchTime = cursor.getDouble(cursor.getColumnIndex(Fields.REMAININGFREEWATCHTIME));
    }

    public interface Fields extends ModelBase.Fields {
        final static String PRICE = "price";
        final static String ORIGINALPRICE = "originalPrice";
        final static String PLANID = "planId";
        final static String REMAININGFREEWATCHTIME = "remainingFreeWatchTime";
    }

    @Override
    public void getColumnDefinitions(ArrayList<String> l) {
        super.getColumnDefinitions(l);
        l.add(Fields.PRICE + " NUMERIC");
        l.add(Fields.ORIGINALPRICE + " NUMERIC");
        l.add(Fields.PLANID + " TEXT");
        l.add(Fields.REMAININGFREEWATCHTIME + " NUMERIC");
    }

    @Override
    public boolean parseJson(JSONObject json) {
        if (!super.parseJson(json)) {
            return false;
        }

        price = json.optDouble(Fields.PRICE);
        originalPrice = json.optDouble(Fields.ORIGINALPRICE);
        planId = json.optString(Fields.PLANID);
        remainingFreeWatchTime = json.optDouble(Fields.REMAININGFREEWATCHTIME);
        return true;
    }

    /**
     * The value may be NaN after parsing, and NaN fails every comparison, including price < 0, so
     * callers need Double.isNaN to detect it.
     */
    public double getPrice() {
        return price;
    }

    public String getPlanId() {
        return planId;
    }
}
