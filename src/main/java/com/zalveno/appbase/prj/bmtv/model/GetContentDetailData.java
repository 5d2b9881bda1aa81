/*
 * Parses a GetContentDetail reply into four lists: the programme entries, read by the nested
 * Content that adds paid qualities, and the recommended, related and series entries, read as plain
 * list items by parseList. Every parse replaces all four lists, so nothing from an earlier reply
 * survives, and array slots that are not objects are left out. Fee holds only strings, so prices
 * arrive as text and are not converted here.
 */
package com.zalveno.appbase.prj.bmtv.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GetContentDetail reply: body {"contents":[detail item...], "recommends":[list item...],
 * "relatedcontents":[list item...], "series":[list item...]}.
 */
public class GetContentDetailData extends ModelBase {
	private ArrayList<Content> contents = new ArrayList<Content>();
	private ArrayList<GetContentListData.Content> recommends = new ArrayList<GetContentListData.Content>();
	private ArrayList<GetContentListData.Content> relatedContents = new ArrayList<GetContentListData.Content>();
	private ArrayList<GetContentListData.Content> seriesList = new ArrayList<GetContentListData.Content>();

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
		// Each missing array gives an empty list rather than null, so callers can iterate without
		// checks.
		recommends = parseList(body.optJSONArray("recommends"));
		relatedContents = parseList(body.optJSONArray("relatedcontents"));
		seriesList = parseList(body.optJSONArray("series"));
		return true;
	}

	/**
	 * Builds a new list on every call; a null array ends the loop at once and the empty list is
	 * returned.
	 */
	private static ArrayList<GetContentListData.Content> parseList(JSONArray arr) {
		ArrayList<GetContentListData.Content> list = new ArrayList<GetContentListData.Content>();
		for (int i = 0; arr != null && i < arr.length(); i++) {
			GetContentListData.Content content = new GetContentListData.Content();
			if (content.parse(arr.optJSONObject(i))) {
				list.add(content);
			}
		}
		return list;
	}

	public ArrayList<Content> getContents() {
		return contents;
	}

	public ArrayList<GetContentListData.Content> getRecommends() {
		return recommends;
	}

	public ArrayList<GetContentListData.Content> getRelatedContents() {
		return relatedContents;
	}

	public ArrayList<GetContentListData.Content> getSeriesList() {
		return seriesList;
	}

	/**
	 * A programme: the list item's keys plus "fees":[{"id", "code", "name", "price", "quality"}].
	 */
	public static class Content extends GetContentListData.Content {
		/**
		 * One paid quality of the programme.
		 */
		public static class Fee {
			private String id = "";
			private String code = "";
			private String name = "";
			private String price = "";
			private String quality = "";

			public boolean parse(JSONObject json) {
				if (json == null) {
					return false;
				}
				// Every value is kept as text; a missing key reads as an empty string, and price
				// is left for the caller to convert.
				id = json.optString("id");
				code = json.optString("code");
				name = json.optString("name");
				price = json.optString("price");
				quality = json.optString("quality");
				return true;
			}

			public String getId() {
				return id;
			}

			public String getCode() {
				return code;
			}

			public String getName() {
				return name;
			}

			public String getPrice() {
				return price;
			}

			public String getQuality() {
				return quality;
			}
		}

		private List<Fee> fees = new ArrayList<Fee>();

		@Override
		public boolean parse(JSONObject item) {
			// The base list-item parse runs first and fills every shared field; a null item stops
			// here with false before the fees are touched.
			if (!super.parse(item)) {
				return false;
			}
			// The fee list is rebuilt on each parse, so fees do not pile up when one object is
			// parsed twice.
			fees = new ArrayList<Fee>();
			JSONArray arr = item.optJSONArray("fees");
			for (int i = 0; arr != null && i < arr.length(); i++) {
				Fee fee = new Fee();
				if (fee.parse(arr.optJSONObject(i))) {
					fees.add(fee);
				}
			}
			return true;
		}

		public List<Fee> getFees() {
			return fees;
		}
	}
}
