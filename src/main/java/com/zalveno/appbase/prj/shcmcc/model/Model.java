/*
 * Base for the shcmcc reply models. parseXml only reports whether a helper was supplied, and both
 * JSON parsers always return false, so subclasses can only parse XML.
 */
package com.zalveno.appbase.prj.shcmcc.model;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.XMLHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Model implements IModel {

	private XMLHelper helper = null;

	@Override
	public boolean parseXml(XMLHelper helper) {
		if (helper != null) {
			this.helper = helper;
			return true;
		}
		return false;
	}

	@Override
	public boolean parseJson(JSONObject json) {
		return false;
	}

	@Override
	public boolean parseJsonArray(JSONArray json) {
		return false;
	}

	
}
