/*
 * Common reply fields for the pay-side service: code comes from the JSON field success and
 * defaults to -1 when absent, with message and tvid alongside. isNotFatal treats only code 2 as
 * fatal, so 0, 1 and -1 all let a request count as succeeded. XML replies are never parsed.
 */
package com.zalveno.appbase.prj.boss.pay.model;

import com.zalveno.appbase.prj.Model;
import com.zalveno.appbase.prj.XMLHelper;

import org.json.JSONObject;

public class ModelBase extends Model {
    private int code;
    private String message;
    private String tvId;

    @Override
    public boolean parseXml(XMLHelper xml) {
        return false;
    }

    @Override
    public boolean parseJson(JSONObject root) {
        if (super.parseJson(root)) {
            code = root.optInt("success", -1);
            message = root.optString("message");
            tvId = root.optString("tvid");
            return true;
        }
        return false;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;

    }
    public boolean isNotFatal() {
        return code != 2;
    }
}
