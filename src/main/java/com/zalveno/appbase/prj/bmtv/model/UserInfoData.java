/*
 * Turns a user-info reply into a list of delivery addresses once ModelBase accepts the envelope.
 * Each parse replaces the list with a new one; entries that are not JSON objects are dropped, and
 * a missing array leaves the list empty. DeliverToList maps the wire keys onto its own field
 * names: recipient to name, area to district and street to addressDetail.
 */
package com.zalveno.appbase.prj.bmtv.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GetUserInfo reply: body {"delivertolist":[address...]}; an address has the keys AddDeliverToList
 * sends: "recipient", "phone", "province", "city", "area", "street", "isDefault" ("1"/"0").
 */
public class UserInfoData extends ModelBase {
	private List<DeliverToList> deliverToList = new ArrayList<DeliverToList>();

	@Override
	public boolean parse(JSONObject jsonObject) {
		if (!super.parse(jsonObject)) {
			return false;
		}
		JSONObject body = jsonObject.optJSONObject("response").optJSONObject("body");
		deliverToList = new ArrayList<DeliverToList>();
		JSONArray arr = body.optJSONArray("delivertolist");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			DeliverToList deliver = new DeliverToList();
			if (deliver.parse(arr.optJSONObject(i))) {
				deliverToList.add(deliver);
			}
		}
		return true;
	}

	public List<DeliverToList> getDeliverToList() {
		return deliverToList;
	}

	/**
	 * One delivery address (passed between screens as a Serializable extra).
	 */
	public static class DeliverToList implements Serializable {
		private String name = "";
		private String phone = "";
		private String province = "";
		private String city = "";
		private String district = "";
		private String addressDetail = "";
		private boolean isDefault = false;

		public DeliverToList() {
		}

		public boolean parse(JSONObject json) {
			// A null entry, which is how a non-object array element arrives, returns false so
			// UserInfoData skips it instead of adding an empty address.
			if (json == null) {
				return false;
			}
			name = json.optString("recipient");
			phone = json.optString("phone");
			province = json.optString("province");
			city = json.optString("city");
			district = json.optString("area");
			addressDetail = json.optString("street");
			// Only the text "1" marks the default: a JSON number 1 reads as "1" and counts, but
			// JSON true reads as "true" and does not.
			isDefault = "1".equals(json.optString("isDefault"));
			return true;
		}

		/**
		 * The whole address in one line: province, city, district and the rest.
		 */
		public String getAddress() {
			// Parts are joined with no separator and missing ones are "". For example, province
			// "P", city "C", an empty district and street "S" give "PCS".
			return province + city + district + addressDetail;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getProvince() {
			return province;
		}

		public void setProvince(String province) {
			this.province = province;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getDistrict() {
			return district;
		}

		public void setDistrict(String district) {
			this.district = district;
		}

		public String getAddressDetail() {
			return addressDetail;
		}

		public void setAddressDetail(String addressDetail) {
			this.addressDetail = addressDetail;
		}

		public boolean isDefault() {
			return isDefault;
		}

		public void setDefault(boolean isDefault) {
			this.isDefault = isDefault;
		}
	}
}
