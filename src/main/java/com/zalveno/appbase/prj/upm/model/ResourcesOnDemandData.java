/*
 * Holds the response to a single on-demand purchase: a QR code URL, several order identifiers and
 * two prices. parseJson fills them after ModelBase succeeds. The same six names define the
 * columns, the ContentValues keys and the cursor lookups, with super called first in each so
 * inherited columns lead. Prices are doubles stored in NUMERIC columns.
 */
package com.zalveno.appbase.prj.upm.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 对应接口"单点购买点播资源"的响应数据
 */
public class ResourcesOnDemandData extends ModelBase {
    
    public interface Fields extends ModelBase.Fields {}

    private String qrcodeUrl = "";                                                  // 二维码图片
    private String subscribeBizId = "";                                             // 订购业务id(orderKey)
    private String payId = "";                                                      // 用设备id作为支付id(orderId);有线传sn号
    private String clientSubscribeBizId = "";                                       // 客户端订购业务id
    /**
     * -1 holds only until parseJson runs; after that a missing price is NaN, not -1.
     */
    private double originalPrice = -1;                                              // 原价格
    private double facturePrice = -1;                                               // 折扣价格

    @Override
    public void fillValues(ContentValues cv) {
        super.fillValues(cv);

        cv.put("qrcodeUrl", this.qrcodeUrl);
        cv.put("subscribeBizId", this.subscribeBizId);
        cv.put("payId", this.payId);
        cv.put("clientSubscribeBizId", this.clientSubscribeBizId);
        // Stored as double values to match the NUMERIC columns declared for both prices.
        cv.put("originalPrice", this.originalPrice);
        cv.put("facturePrice", this.facturePrice);
    }

    @Override
    public void readCursor(Cursor cursor) {
        super.readCursor(cursor);

        this.qrcodeUrl = cursor.getString(cursor.getColumnIndex("qrcodeUrl"));
        this.subscribeBizId = cursor.getString(cursor
                .getColumnIndex("subscribeBizId"));
        this.payId = cursor.getString(cursor.getColumnIndex("payId"));
        this.clientSubscribeBizId = cursor.getString(cursor
                .getColumnIndex("clientSubscribeBizId"));
        // getColumnIndex returns -1 for a column outside the cursor's projection, so the query
        // must select all six columns.
        this.originalPrice = cursor.getDouble(cursor
                .getColumnIndex("originalPrice"));
        this.facturePrice = cursor.getDouble(cursor
                .getColumnIndex("facturePrice"));
    }

    @Override
    public void getColumnDefinitions(ArrayList<String> arrayStr) {
        super.getColumnDefinitions(arrayStr);

        arrayStr.add("qrcodeUrl TEXT");
        arrayStr.add("subscribeBizId TEXT");
        arrayStr.add("payId TEXT");
        arrayStr.add("clientSubscribeBizId TEXT");
        arrayStr.add("originalPrice NUMERIC");
        arrayStr.add("facturePrice NUMERIC");
    }

    @Override
    public boolean parseJson(JSONObject js) {
        if (super.parseJson(js)) {
            this.qrcodeUrl = js.optString("qrcodeUrl");
            this.subscribeBizId = js.optString("subscribeBizId");
            this.payId = js.optString("payId");
            this.clientSubscribeBizId = js.optString("clientSubscribeBizId");
            // optDouble without a fallback returns NaN when the key is absent or not numeric. For
            // example, a response with only "originalPrice":30 gives originalPrice 30.0 and
            // facturePrice NaN.
            this.originalPrice = js.optDouble("originalPrice");
            this.facturePrice = js.optDouble("facturePrice");

            return true;
        }
        return false;
    }

}
