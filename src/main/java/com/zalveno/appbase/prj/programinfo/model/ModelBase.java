/*
 * Adds the code, message and success envelope fields on top of Model.parseJson. Subclasses call
 * super first and read their own fields only if it returned true; missing keys yield 0, "" and
 * false.
 */
package com.zalveno.appbase.prj.programinfo.model;

import com.zalveno.appbase.prj.Model;

import org.json.JSONObject;

public abstract class ModelBase extends Model {
	private int code = 0;
	private String message = "";
	private boolean success = false;

	@Override
	public boolean parseJson(JSONObject json) {
		if (super.parseJson(json)) {
			code = json.optInt("code");
			message = json.optString("message");
			success = json.optBoolean("success");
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

	public boolean isSuccess() {
		return success;
	}
}
