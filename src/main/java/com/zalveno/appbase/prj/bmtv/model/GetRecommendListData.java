/*
 * Parses a related-recommendation reply. It stores body.totalsize and appends each recommend_list
 * entry whose Content.parse succeeds.
 */
package com.zalveno.appbase.prj.bmtv.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GetRecommendListData
 * 获取相关推荐
 */
public class GetRecommendListData extends ModelBase {

	/**
	 * Stays -1 until parse gets past the base check; after that, optInt gives 0 when totalsize is
	 * absent.
	 */
	private int totalSize = -1;
	/**
	 * Never replaced, so repeated parse calls append to the same list.
	 */
	private ArrayList<GetContentListData.Content> recommendList = new ArrayList<GetContentListData.Content>();

	@Override
	public boolean parse(JSONObject jsonObject) {

		if (!super.parse(jsonObject)) {
			return false;
		}

		JSONObject response = jsonObject.optJSONObject("response");
		JSONObject body = response.optJSONObject("body");

		totalSize = body.optInt("totalsize");

		JSONArray arr = body.optJSONArray("recommend_list");

		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				GetContentListData.Content content = new GetContentListData.Content();
				if (!content.parse(arr.optJSONObject(i))) {
					continue;
				}
				recommendList.add(content);
			}
		}

		return true;
	}

	public ArrayList<GetContentListData.Content> getRecommendList() {
		return recommendList;
	}
		
}
