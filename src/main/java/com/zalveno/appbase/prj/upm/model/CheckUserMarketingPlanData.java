/*
 * Reads a user's subscriptions from the "subscribes" array of a reply into a list of GoodPlan
 * entries. The outer parseJson builds one GoodPlan per array element and keeps only those whose
 * own parseJson returns true.
 */
package com.zalveno.appbase.prj.upm.model;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckUserMarketingPlanData extends ModelBase {
	
	/**
	 * parseJson appends here without clearing, so parsing twice into one instance leaves entries
	 * from both calls.
	 */
	List<GoodPlan> plans = new ArrayList<GoodPlan>();
	
	@Override
	public boolean parseJson(JSONObject json) {
		if (!super.parseJson(json)) {
			return false;
		}
		
		JSONArray planArray = json.optJSONArray("subscribes");
		// An absent or empty array leaves plans empty but still returns true. With three elements
		// where one fails to parse, plans ends up with two.
		if (planArray != null && planArray.length() > 0) {
			int size = planArray.length();
			for (int i = 0; i < size; i++) {
				GoodPlan plan = new GoodPlan();
				if (plan.parseJson(planArray.optJSONObject(i))) {
					plans.add(plan);
				}
			}
		}
		
		return true;
	}
	
	/**
	 * When a key is missing, numeric fields default to -1 and strings to "", so -1 marks an absent
	 * time, price, channel, type or status.
	 */
	public static class GoodPlan extends Model {
		
		private String id;
		private long createTime;
		private String creator;
		private long effectTime;
		private long expireTime;
		private String bizId;
		private String modifier;
		private long modifyTime;
		private int payChannel;
		private String payOrderKey;
		private long payTime;
		private int payType;
		private String planBizId;
		private String planName;
		private int price;
		private String siteId;
		private int status;
		private String subscriber;
		
		@Override
		public boolean parseJson(JSONObject json) {
			if (!super.parseJson(json)) {
				return false;
			}
			
			id = json.optString("id", "");
			createTime = json.optLong("createTime", -1);
			creator = json.optString("creator", "");
			effectTime = json.optLong("effectTime", -1);
			expireTime = json.optLong("expireTime", -1);
			// The JSON key read here is "indentBizid", even though the field is named bizId.
			bizId = json.optString("indentBizid", "");
			modifier = json.optString("modifier", "");
			modifyTime = json.optLong("modifyTime", -1);
			payChannel = json.optInt("payChannel", -1);
			payOrderKey = json.optString("payOrderKey", "");
			payTime = json.optLong("payTime", -1);
			payType = json.optInt("payType", -1);
			planBizId = json.optString("planBizId", "");
			planName = json.optString("planName", "");
			price = json.optInt("price", -1);
			siteId = json.optString("siteId", "");
			status = json.optInt("status", -1);
			subscriber = json.optString("subscriber", "");
			return true;
		}
	}

}
