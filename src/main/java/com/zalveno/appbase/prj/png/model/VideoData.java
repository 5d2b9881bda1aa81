/*
 * Models the video response: the video object holds left and right arrays, and each array is
 * parsed into its own list of CommonItem entries. The left array is parsed first, then the right,
 * and finally the base parse runs and decides the return value.
 */
package com.zalveno.appbase.prj.png.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频数据，分左右两侧的条目列表
 */

public class VideoData extends ModelBase {
	private List<CommonItem> leftItems = new ArrayList<CommonItem>();
	private List<CommonItem> rightItems = new ArrayList<CommonItem>();

	@Override
	public boolean parseJson(JSONObject json) {
		if (json == null)
			return false;

		JSONObject video = json.optJSONObject("video");
		// A response without a video object returns false before the base parse, so both lists
		// stay empty.
		if (video == null)
			return false;
		JSONArray leftArray = video.optJSONArray("left");
		if (leftArray != null) {
			int l = leftArray.length();
			for (int i = 0; i < l; i++) {
				// A non-object element gives null here. The item returns false, but it is still
				// added with unset fields.
				JSONObject jsonObject = leftArray.optJSONObject(i);
				CommonItem item = new CommonItem();
				item.parseJson(jsonObject);
				leftItems.add(item);
			}
		}

		JSONArray rightArray = video.optJSONArray("right");
		if (rightArray != null) {
			int l = rightArray.length();
			for (int i = 0; i < l; i++) {
				JSONObject jsonObject = rightArray.optJSONObject(i);
				CommonItem item = new CommonItem();
				item.parseJson(jsonObject);
				rightItems.add(item);
			}
		}

		// Both lists are already filled before this call, whatever it returns.
		return super.parseJson(json);
	}

	public List<CommonItem> getLeftItems() {
		return leftItems;
	}

	public List<CommonItem> getRightItems() {
		return rightItems;
	}
}
