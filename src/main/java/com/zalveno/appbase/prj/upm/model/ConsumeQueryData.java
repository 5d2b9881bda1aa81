/*
 * Parses a consumption-history reply: a reported total under "count" and a record list under
 * "allset". Each array element becomes a ConsumeRecord, which is added only when its own parse
 * returns true.
 */
package com.zalveno.appbase.prj.upm.model;

import com.zalveno.appbase.prj.Model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumeQueryData extends ModelBase {
	
	private int count;
	/**
	 * Like the plan list elsewhere, records grows with each parseJson call on the same instance,
	 * because nothing clears it first.
	 */
	private List<ConsumeRecord> records = new ArrayList<ConsumeRecord>();
	
	@Override
	public boolean parseJson(JSONObject json) {
		if (!super.parseJson(json)) {
			return false;
		}
		
		// count is taken as sent and never checked against records, so it can differ from
		// records.size() when elements fail to parse or the array is shorter.
		count = json.optInt("count");
		JSONArray recordArray = null;
		if (json != null) {
			recordArray = json.optJSONArray("allset");
		}
		
		if (recordArray != null && recordArray.length() > 0) {
			int size = recordArray.length();
			for (int i = 0; i < size; i++) {
				ConsumeRecord r = new ConsumeRecord();
				if (r.parseJson(recordArray.optJSONObject(i))) {
					records.add(r);
				}
			}
		}
		
		return true;
	}
	
	/**
	 * One history row read from snake_case keys. When a key is absent, counts default to -1, the
	 * two times to 0, and strings to "".
	 */
	public static class ConsumeRecord extends Model {
		private int addNum;
		private int addType;
		private int callNum;
		private String cardNo;
		private String changePs;
		private long changeTime;
		private long createTime;
		private String deviceId;
		private String goodKey;
		private String goodName;
		private String id;
		private String orderKey;
		private String sourceKey;
		private String tvid;
		private int useNum;
		private String userkey;
		
		@Override
		public boolean parseJson(JSONObject json) {
			if (!super.parseJson(json)) {
				return false;
			}
			
			addNum = json.optInt("add_num", -1);
			addType = json.optInt("add_type", -1);
			callNum = json.optInt("call_num", -1);
			cardNo = json.optString("card_no", "");
			changePs = json.optString("change_ps", "");
			changeTime = json.optLong("change_time", 0);
			createTime = json.optLong("create_time", 0);
			deviceId = json.optString("device_id", "");
			goodKey = json.optString("good_key", "");
			goodName = json.optString("good_name", "");
			id = json.optString("id", "");
			orderKey = json.optString("order_key", "");
			sourceKey = json.optString("source_key", "");
			tvid = json.optString("tvid", "");
			useNum = json.optInt("use_num", -1);
			userkey = json.optString("userkey", "");
			
			return true;
		}
	}
}
