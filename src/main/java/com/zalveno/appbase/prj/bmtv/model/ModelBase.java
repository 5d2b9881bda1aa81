/*
 * Checks the reply envelope common to every bmtv model and routes the base Model hooks to names
 * the subclasses override. Model's parseJson, fillValues and getColumnDefinitions forward to
 * parse, fillContentValues and addColumns, and those reach the Model versions through super, so
 * the pairs never loop. Subclasses call super.parse first and read their body only when it returns
 * true, which guarantees that "response" and "body" both exist. The last reported client address
 * is static and shared by every model.
 */
package com.zalveno.appbase.prj.bmtv.model;

import android.content.ContentValues;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Base of the bmtv models. A reply is
 * {"response":{"header":{"errorcode":0,"errormsg":""},"body":{...}}}; it succeeds when the
 * header's errorcode is 0 and a body is present. Subclasses read their keys from the body.
 */
public class ModelBase extends Model {
	public interface Fields extends Model.Fields {
	}

	/**
	 * The client address the server last reported in a reply header ("ip").
	 */
	private static String ipAddress = "";

	/**
	 * -1 until a reply header has been read.
	 */
	private int errorCode = -1;
	private String errorMsg = "";

	public ModelBase() {
	}

	public ModelBase(ModelBase other) {
		super(other);
	}

	public static String getIpAddress() {
		return ipAddress;
	}

	public boolean parse(JSONObject jsonObject) {
		if (!super.parseJson(jsonObject)) {
			return false;
		}
		JSONObject response = jsonObject.optJSONObject("response");
		if (response == null) {
			return false;
		}
		JSONObject header = response.optJSONObject("header");
		if (header != null) {
			// A header without "errorcode" yields -1, so the reply fails.
			errorCode = header.optInt("errorcode", -1);
			errorMsg = header.optString("errormsg");
			String ip = header.optString("ip");
			// Only a non-empty ip replaces the stored one, so a reply without it keeps the
			// previous address.
			if (ip.length() > 0) {
				ipAddress = ip;
			}
		}
		return errorCode == 0 && response.optJSONObject("body") != null;
	}

	@Override
	public boolean parseJson(JSONObject jsonObject) {
		return parse(jsonObject);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * Record hooks under the names the bmtv records use; they add to the base columns.
	 */
	public void fillContentValues(ContentValues values) {
		super.fillValues(values);
	}

	@Override
	public void fillValues(ContentValues values) {
		fillContentValues(values);
	}

	public void addColumns(ArrayList<String> columns) {
		super.getColumnDefinitions(columns);
	}

	@Override
	public void getColumnDefinitions(ArrayList<String> columns) {
		addColumns(columns);
	}
}
