/*
 * Accepts a password-change reply, leaving all parsing to the base class.
 */
package com.zalveno.appbase.prj.upm.model;

import org.json.JSONObject;

public class ChangePasswordData extends ModelBase {

	@Override
	public boolean parseJson(JSONObject json) {
		return super.parseJson(json);
	}
}
