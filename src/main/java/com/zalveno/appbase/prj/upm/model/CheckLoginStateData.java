/*
 * Parses a login-state reply into account, account type, user key, token, expiry and user name,
 * and exposes four of these through getters.
 */
package com.zalveno.appbase.prj.upm.model;

import org.json.JSONObject;

public class CheckLoginStateData extends ModelBase {

	private String account = "";
	private int accountType;
	private String userKey = "";
    private String token = "";
	private String expireTime = "";
    /**
     * userName is null until parseJson succeeds; afterwards an absent name reads as "", because
     * optString supplies it.
     */
    private String userName;


    @Override
	public boolean parseJson(JSONObject json) {
		if (!super.parseJson(json))
			return false;

		account = json.optString("account");
		accountType = json.optInt("accountType");
		userKey = json.optString("userKey");
        token = json.optString("token");
		expireTime = json.optString("expireTime");
        userName = json.optString("userName");
		return true;
	}

    public String getUserKey() {
        return userKey;
    }

    public String getToken() {
        return token;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getUserName() {
        return userName;
    }
}
