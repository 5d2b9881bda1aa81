/*
 * Contract for a reply model: each parse method fills the object from one reply format and reports
 * whether that parse succeeded.
 */
package com.zalveno.appbase;

import com.zalveno.appbase.prj.XMLHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A parsed response; Protocol.handleResponse calls the parse method matching the protocol's
 * request type (0 JSON object, 1 XML, 2 JSON array).
 */
public interface IModel {
	boolean parseJson(JSONObject jsonObject);

	boolean parseXml(XMLHelper xmlHelper);

	boolean parseJsonArray(JSONArray jsonArray);
}
