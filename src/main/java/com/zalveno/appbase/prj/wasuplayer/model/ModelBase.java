/*
 * Default IModel: XML and JSON-array parsing report failure, while parseJson keeps the given
 * object, null included, and always reports success. Subclasses override only what they read.
 */
package com.zalveno.appbase.prj.wasuplayer.model;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.XMLHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelBase implements IModel {

    private JSONObject parsedJson = null;

    @Override
    public boolean parseXml(XMLHelper xmlHelper) {
        return false;
    }

    @Override
    public boolean parseJsonArray(JSONArray jRoot) {
        return false;
    }

    @Override
    public boolean parseJson(JSONObject jRoot) {
        parsedJson = jRoot;
        return true;
    }
}
