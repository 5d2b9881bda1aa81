/*
 * Holds the getauthstate reply: the auth_state text plus isSuccess, which is true only for code 0,
 * so a missing success field (read as -1) counts as not authorised.
 */
package com.zalveno.appbase.prj.boss.pay.model;

import org.json.JSONObject;

public class GetAuthstateData extends ModelBase {
    private String authState;

    @Override
    public boolean parseJson(JSONObject root) {
        if (super.parseJson(root)) {
            authState = root.optString("auth_state");
            return true;
        }
        return false;
    }

    public String getAuthState() {
        return authState;
    }

    public boolean isSuccess() {
        return getCode()==0;
    }

}
