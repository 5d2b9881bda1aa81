/*
 * Parses a live programme-guide reply into EPG entries, one for each object in body.list. parse
 * needs both the base check and a list array; otherwise it returns false and epgList stays as it
 * was. Each successful call builds a new list, replacing the old one rather than adding to it.
 */
package com.zalveno.appbase.prj.bmtv.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播节目列表
 */
public class GetLiveEPGListData extends ModelBase {

	/**
	 * Null on a fresh object until a parse reaches a list array.
	 */
	private List<EPG> epgList;
	private final String TAG = "GetLiveEPGListData";

	public GetLiveEPGListData() {
	}

	@Override
	public boolean parse(JSONObject jsonObject) {
		if (!super.parse(jsonObject)) {
			return false;
		}
		JSONObject response = jsonObject.optJSONObject("response");
		JSONObject body = response.optJSONObject("body");
		JSONArray list = body.optJSONArray("list");
		if (list == null) {
			return false;
		}
		epgList = new ArrayList<EPG>();
		int jarrsize = list.length();
		for (int i = 0; i < jarrsize; i++) {
			EPG epg = new EPG();
			JSONObject theobj = list.optJSONObject(i);
			// EPG.parse fails only for a null element, such as a non-object entry. Such an entry
			// is skipped rather than failing the whole list.
			if (!epg.parse(theobj)) {
				continue;
			}
			epgList.add(epg);
		}
		return true;
	}

	/**
	 * epg节目
	 */
	public static class EPG extends ModelBase {
		/** 节目id */
		private String id;
		/** 节目title */
		private String title;
		/** 节目开始时间 */
		private String beginTime;
		/** 节目结束时间 */
		private String endTime;
		/** 节目时长 */
		private long duration;
		/** 产品包 编号 */
		private String saleNo;
		/** 价格 */
		private double salePrice;

		@Override
		public boolean parse(JSONObject jsonObject) {
			if(jsonObject == null) {
				return false;
			}

			id = jsonObject.optString("id");
			title = jsonObject.optString("title");
			beginTime = jsonObject.optString("begintime");
			endTime = jsonObject.optString("endtime");
			// Missing duration gives 0 and missing saleprice gives NaN. The begin and end times
			// are kept as raw strings.
			duration = jsonObject.optLong("duration");
			saleNo = jsonObject.optString("saleno");
			salePrice = jsonObject.optDouble("saleprice");
			return true;
		}

		public String getId() {
			return id;
		}

		public String getEndTime() {
			return endTime;
		}
	}

	public List<EPG> getEpgList() {
		return epgList;
	}
}
