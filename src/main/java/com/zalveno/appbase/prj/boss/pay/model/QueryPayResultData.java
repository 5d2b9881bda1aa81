/*
 * Holds the querypayresult reply, adding trade_no and fund_money to the base fields; the pay flow
 * reads only its code and message.
 */
package com.zalveno.appbase.prj.boss.pay.model;

import org.json.JSONObject;

public class QueryPayResultData extends ModelBase {
    private String tradeNo;
    private String fundMoney;

    @Override
    public boolean parseJson(JSONObject root) {
        if (super.parseJson(root)) {
            tradeNo = root.optString("trade_no");
            fundMoney = root.optString("fund_money");
            return true;
        }
        return false;
    }

}
