/*
 * Stores the signature key from a registration reply in a static field, so every instance and
 * caller in the process sees the latest key. The key lives only in memory and is not written to
 * preferences.
 */
package com.zalveno.appbase.prj.bmtv.model;

import org.json.JSONObject;

/**
 * TVRegistration reply: body {"signaturekey"}, kept for the process (getSignatureKey).
 */
public class TVRegistrationData extends ModelBase {
	private static String signatureKey = "";

	@Override
	public boolean parse(JSONObject jsonObject) {
		if (!super.parse(jsonObject)) {
			return false;
		}
		JSONObject body = jsonObject.optJSONObject("response").optJSONObject("body");
		signatureKey = body.optString("signaturekey");
		return true;
	}

	/**
	 * The key the last registration gave ("" before one succeeded).
	 */
	public static String getSignatureKey() {
		return signatureKey;
	}
}
