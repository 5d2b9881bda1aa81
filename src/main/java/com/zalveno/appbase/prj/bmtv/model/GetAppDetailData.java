/*
 * Turns a GetAppDetail reply into one app entry: once the base envelope check passes, the body's
 * "content" object is read by the shared list-item parser and kept for getContent, which stays
 * null until such an object has been read.
 */
package com.zalveno.appbase.prj.bmtv.model;

import org.json.JSONObject;

/**
 * GetAppDetail reply: body {"content":{list item}}, the app's entry.
 */
public class GetAppDetailData extends ModelBase {
	private GetContentListData.Content content = null;

	@Override
	public boolean parse(JSONObject jsonObject) {
		if (!super.parse(jsonObject)) {
			return false;
		}
		JSONObject body = jsonObject.optJSONObject("response").optJSONObject("body");
		JSONObject item = body.optJSONObject("content");
		if (item != null) {
			content = new GetContentListData.Content();
			content.parse(item);
		}
		return true;
	}

	public GetContentListData.Content getContent() {
		return content;
	}
}
