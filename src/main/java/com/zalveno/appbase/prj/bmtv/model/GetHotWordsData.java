/*
 * Parses a hot-words reply once the base check passes. It splits the comma-separated hotwords
 * string into an array and turns each recommend_list entry into a Content appended to
 * recommendList.
 */
package com.zalveno.appbase.prj.bmtv.model;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetHotWordsData extends ModelBase {
	private String[] hotWords = null;

	/**
	 * Created once and never replaced, so calling parse again on the same object adds more
	 * entries.
	 */
	private ArrayList<GetContentListData.Content> recommendList = new ArrayList<GetContentListData.Content>();

	@Override
	public boolean parse(JSONObject jsonObject) {
		if (super.parse(jsonObject)) {
			JSONObject response = jsonObject.optJSONObject("response");
			JSONObject body = response.optJSONObject("body");
			// 热词
			String sHotWords = body.optString("hotwords");
			// A missing or empty hotwords value leaves hotWords null, so callers must check it;
			// "a,b" gives two words.
			if (!TextUtils.isEmpty(sHotWords))
				hotWords = sHotWords.split(",");

			JSONArray recommendJArray = body.optJSONArray("recommend_list");
			if(recommendJArray != null) {
				for(int i = 0; i < recommendJArray.length(); i++) {
					JSONObject contentJObject = recommendJArray.optJSONObject(i);

					GetContentListData.Content content = new GetContentListData.Content();
					// The entry is added whatever parse returns, unlike GetRecommendListData,
					// which skips entries that fail.
					content.parse(contentJObject);
					recommendList.add(content);
				}
			}
			return true;
		}
		return false;
	}

	public String[] getHotWords() {
		return hotWords;
	}

	public ArrayList<GetContentListData.Content> getRecommendList() {
		return recommendList;
	}
}
