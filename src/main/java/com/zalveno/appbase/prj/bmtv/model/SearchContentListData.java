/*
 * Turns a search reply into a list of Content items once ModelBase has accepted the envelope. Each
 * parse builds a new list, so a list handed out earlier by getContents is not changed by it.
 * Entries that are not JSON objects are skipped, and a missing "contents" array gives an empty
 * list.
 */
package com.zalveno.appbase.prj.bmtv.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SearchContentList reply: body {"total", "contents":[result...]}; a result has "contentid",
 * "name", "imageurl", "description", "score", "type" (content type code), "duration",
 * "detailurl" and "episodecount".
 */
public class SearchContentListData extends ModelBase {
	private ArrayList<Content> contents = new ArrayList<Content>();

	@Override
	public boolean parse(JSONObject jsonObject) {
		if (!super.parse(jsonObject)) {
			return false;
		}
		JSONObject body = jsonObject.optJSONObject("response").optJSONObject("body");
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
	 * One search result. Unlike the other ModelBase subclasses, its parse reads a bare item rather
	 * than an envelope, so it never calls super.parse.
	 */
	public static class Content extends ModelBase {
		private String id = "";
		private String name = "";
		private String imageUrl = "";
		private String description = "";
		private String score = "";
		private String type = "";
		private String duration = "";
		private String detailUrl = "";
		private String episodeCount = "";

		@Override
		public boolean parse(JSONObject item) {
			// optJSONObject gives null for an entry that is not an object; that null lands here
			// and makes the caller skip the entry.
			if (item == null) {
				return false;
			}
			// Every field is read as text: a numeric score 8.5 becomes "8.5", and a missing key
			// becomes "".
			id = item.optString("contentid");
			name = item.optString("name");
			imageUrl = item.optString("imageurl");
			description = item.optString("description");
			score = item.optString("score");
			type = item.optString("type");
			duration = item.optString("duration");
			detailUrl = item.optString("detailurl");
			episodeCount = item.optString("episodecount");
			return true;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String getDescription() {
			return description;
		}

		public String getScore() {
			return score;
		}

		public String getType() {
			return type;
		}

		public String getDuration() {
			return duration;
		}

		public String getDetailUrl() {
			return detailUrl;
		}

		public String getEpisodeCount() {
			return episodeCount;
		}
	}
}
