/*
 * Parses a GetChannelList reply into list items with the shared list-item parser; each parse
 * starts a fresh list, so channels from an earlier reply are dropped, and array slots that are not
 * objects are skipped.
 */
package com.zalveno.appbase.prj.bmtv.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GetChannelList reply: body {"contents":[list item...]}, the live channels of a menu and area.
 */
public class GetChannelListData extends ModelBase {
	private ArrayList<GetContentListData.Content> contents = new ArrayList<GetContentListData.Content>();

	@Override
	public boolean parse(JSONObject jsonObject) {
		if (!super.parse(jsonObject)) {
			return false;
		}
		JSONObject body = jsonObject.optJSONObject("response").optJSONObject("body");
		contents = new ArrayList<GetContentListData.Content>();
		JSONArray arr = body.optJSONArray("contents");
		// A body without "contents" yields an empty list, not null.
		for (int i = 0; arr != null && i < arr.length(); i++) {
			GetContentListData.Content content = new GetContentListData.Content();
			if (content.parse(arr.optJSONObject(i))) {
				contents.add(content);
			}
		}
		return true;
	}

	public ArrayList<GetContentListData.Content> getContents() {
		return contents;
	}
}
