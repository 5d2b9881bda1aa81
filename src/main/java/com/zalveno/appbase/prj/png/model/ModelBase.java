/*
 * Base for this service's response models. XML input is not supported, so parseXml always returns
 * false. toString prints the stored raw JSON when it is set. CommonItem is the shared entry type
 * used by the left and right lists of the hotel, travel and video models.
 */
package com.zalveno.appbase.prj.png.model;

import com.zalveno.appbase.prj.Model;
import com.zalveno.appbase.prj.XMLHelper;

import org.json.JSONObject;

public abstract class ModelBase extends Model {
	/**
	 * toString prints this JSON when it is not null and otherwise falls back to the default text.
	 */
	private JSONObject rawJson;

	@Override
	public boolean parseXml(XMLHelper xml_helper) {
		return false;
	}

	@Override
	public String toString() {
		if (rawJson != null) {
			return rawJson.toString();
		} else {
			return super.toString();
		}
	}

	/**
	 * A static nested class, so items can be created without an enclosing model, as the list
	 * models do.
	 */
	public static class CommonItem extends ModelBase {

		private String itemId;
		private String title;
		private int itemType;
		private String picUrl;
		private String linkUrl;

		@Override
		public boolean parseJson(JSONObject json) {
			if (json == null)
				return false;

			// The JSON keys id and type map to the fields itemId and itemType. Missing strings
			// become empty, and a missing type becomes 0.
			this.itemId = json.optString("id");
			this.title = json.optString("title");
			this.itemType = json.optInt("type");
			this.picUrl = json.optString("picUrl");
			this.linkUrl = json.optString("linkUrl");
			// The fields are set before this call, so they hold the parsed values even if it
			// returns false.
			return super.parseJson(json);
		}

		public String getId() {
			return itemId;
		}

		public String getTitle() {
			return title;
		}

		public int getType() {
			return itemType;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public String getLinkUrl() {
			return linkUrl;
		}
	}
}
