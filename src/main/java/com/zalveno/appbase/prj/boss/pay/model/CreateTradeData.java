/*
 * Holds the createtrade reply; trade_no is read only after the base fields parse, and getTradeNo
 * is how the pay flow learns the new trade's number.
 */
package com.zalveno.appbase.prj.boss.pay.model;

import org.json.JSONObject;

public class CreateTradeData extends ModelBase {
    public String getTradeNo() {
        return tradeNo;
    }

    private String tradeNo;

    @Override
    public boolean parseJson(JSONObject root) {
        if (super.parseJson(root)) {
            tradeNo = root.optString("trade_no");
            return true;
        }
        return false;
    }

}
