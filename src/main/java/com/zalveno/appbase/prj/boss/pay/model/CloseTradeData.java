/*
 * Reads the closetrade reply: the base code, message and tvid, plus trade_no when the base parse
 * succeeds.
 */
package com.zalveno.appbase.prj.boss.pay.model;

import org.json.JSONObject;

public class CloseTradeData extends ModelBase {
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
