/*
 * Reply model for ad lists. After the envelope check, each object in response.body.contents
 * becomes a Content, which adds ad fields to GetContentListData.Content. The lookups scan the list
 * in reply order and return the first match. When several ads share a type or position, the
 * reply's order decides which one is returned.
 */
package com.zalveno.appbase.prj.bmtv.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GetADs reply: body {"contents":[ad...]}; an ad is a list item plus "type" (e.g. "55" splash
 * image), "position" (where it shows, e.g. "51"), "picurl", "text" and "label".
 */
public class GetADsData extends ModelBase {
	private ArrayList<Content> contents = new ArrayList<Content>();

	@Override
	public boolean parse(JSONObject jsonObject) {
		if (!super.parse(jsonObject)) {
			return false;
		}
		JSONObject body = jsonObject.optJSONObject("response").optJSONObject("body");
		// Replaced on each parse; a missing contents array gives an empty list, and entries that
		// Content.parse rejects are dropped.
		contents = new ArrayList<Content>();
		JSONArray arr = body.optJSONArray("contents");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			Content content = new Content();
			if (content.parse(arr.optJSONObject(i))) {
				contents.add(content);
			}
		}
		return true;
	}

	public ArrayList<Content> getContents() {
		return contents;
	}

	/**
	 * The first ad, or null.
	 */
	public Content getContent() {
		return contents.isEmpty() ? null : contents.get(0);
	}

	/**
	 * The first ad shown at this position, or null.
	 */
	public Content getContentByPosition(String position) {
		for (Content content : contents) {
			// position starts as an empty string and is set by optString, so it is never null
			// here; a null argument matches nothing.
			if (content.getPosition().equals(position)) {
				return content;
			}
		}
		return null;
	}

	/**
	 * The first ad of this type, or null.
	 */
	public Content getAdByType(String type) {
		for (Content content : contents) {
			if (content.getType().equals(type)) {
				return content;
			}
		}
		return null;
	}

	public static class Content extends GetContentListData.Content {
		private String type = "";
		private String position = "";
		private String picUrl = "";
		private String text = "";
		private String label = "";

		@Override
		public boolean parse(JSONObject item) {
			// The inherited list-item fields are read first; if that parse rejects the item, the
			// ad fields stay unset and the ad is dropped.
			if (!super.parse(item)) {
				return false;
			}
			type = item.optString("type");
			position = item.optString("position");
			picUrl = item.optString("picurl");
			text = item.optString("text");
			label = item.optString("label");
			return true;
		}

		public String getType() {
			return type;
		}

		public String getPosition() {
			return position;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public String getText() {
			return text;
		}

		public String getLabel() {
			return label;
		}
	}
}
