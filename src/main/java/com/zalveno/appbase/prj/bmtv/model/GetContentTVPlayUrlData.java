/*
 * Parses a live play-url reply whose body holds the detail record as a JSON string rather than a
 * nested object. That string is parsed a second time into a DetailInfo, which callers read through
 * getDetailInfo after parse.
 */
package com.zalveno.appbase.prj.bmtv.model;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取直播的播放细信息 接口返回 tv_play_url
 */
public class GetContentTVPlayUrlData extends ModelBase {
	private GetContentListData.Content.DetailInfo detailInfo = null;

	@Override
	public boolean parse(JSONObject jsonObject) {
		boolean ret = super.parse(jsonObject);
		if(ret) {

			JSONObject body = jsonObject.optJSONObject("response").optJSONObject("body");
			String jsonStr = body.optString("tv_play_url");
			try {
				GetContentListData.Content.DetailInfo detailInfo = new GetContentListData.Content.DetailInfo();
				// If the string is not valid JSON, the catch prints the error and detailInfo keeps
				// its previous value. parse still returns the base result.
				detailInfo.parse(new JSONObject(jsonStr));
				this.detailInfo = detailInfo;
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		return ret;
	}

	public GetContentListData.Content.DetailInfo getDetailInfo() {
		return detailInfo;
	}
}
