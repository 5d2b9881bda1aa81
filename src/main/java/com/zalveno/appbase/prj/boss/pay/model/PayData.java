/*
 * Holds the pay reply; trade_no, mobile and pay_type are read only after the base parse succeeds,
 * and optString leaves each "" when absent.
 */
package com.zalveno.appbase.prj.boss.pay.model;

import org.json.JSONObject;

public class PayData extends ModelBase {

    private String tradeNo;
    private String mobile;
    private String payType;

    @Override
    public boolean parseJson(JSONObject root) {
        if (super.parseJson(root)) {
            tradeNo = root.optString("trade_no");
            mobile = root.optString("mobile");
            payType = root.optString("pay_type");

            return true;
        }
        return false;
    }

}
