/*
 * Turns a location lookup response into a city, a province and a "region|rest" string, kept in
 * static fields that every instance and the static getters share. parseJson reads the first data
 * entry's location, then sets the city with parseCity and the raw location with formatLocation
 * before updateProvince reads it, so that order must hold. A non-empty custom location takes
 * precedence over the raw one in getLocation.
 */
package com.zalveno.appbase.prj.baidu.model;

import android.text.TextUtils;

import com.zalveno.appbase.prj.Model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationData extends Model {
	private static String city = null;
	private static String rawLocation = null;
	private static String province = null;
	private static String customLocation = null;
	
	public static void setCustomLocation(String customLocation) {
		LocationData.customLocation = customLocation;
	}
	
	/**
	 * Returns the text between the region suffix and the first 市, e.g. "广东省深圳市 电信" gives "深圳";
	 * with no 省 or 自治区 it takes everything before the first 市. When nothing matches, group(1)
	 * throws and the catch returns an empty string.
	 */
	private String parseCity(String location) {
		if (location == null || "".equals(location)) {
			return "";
		}

		if (location.contains("香港")) {
			return "香港";
		}
		if (location.contains("澳门")) {
			return "澳门";
		}

		String regionName = "";

		if (location.contains("自治区")) {
			regionName = "自治区";
		} else if (location.contains("省")) {
			regionName = "省";
		}

		try {
			Pattern pattern = Pattern.compile(regionName + "(.+?)市");
			Matcher matcher = pattern.matcher(location);

			matcher.find();
			return matcher.group(1);
		} catch (Exception e) {
			return "";
		}
	}

	// Cuts the location after the province or autonomous region as "region|rest"
	private String formatLocation(String location) {
		StringBuilder sb = new StringBuilder();
		int sharpIndex = location.indexOf(' ');
		if (sharpIndex >= 0) {
			location = location.substring(0, sharpIndex);
		}
		int shengIndex = location.indexOf('省');
		if (shengIndex >= 0) {
			sb.append(location, 0, shengIndex + 1);
			sb.append("|");
			location = location.substring(shengIndex + 1);
		}  else {
			int zizhiquIndex = location.indexOf("自治区");
			if (zizhiquIndex < 0) {
				// With no region marker, indexOf("") is 0, so only the separator is written, e.g.
				// "北京市 联通" becomes "|北京市".
				sb.append(location, 0, location.indexOf(""));
				sb.append("|");
			} else {
				// 3 is the length of 自治区, so the whole suffix stays in the region part.
				sb.append(location, 0, zizhiquIndex + 3);
				sb.append("|");
				location = location.substring(zizhiquIndex+3);
			}
		}
		sb.append(location);
		return sb.toString();
	}

	public static String getCity() {
		return city;
	}
	
	public static String getProvince() {
		return province;
	}

	public static String getLocation() {
		if (customLocation == null || "".equals(customLocation)) {
			return rawLocation;
		} else {
			return customLocation;
		}
	}

	private void updateProvince() {
		// Takes the part before the first "|", dropping 自治区 but keeping 省; a raw location that
		// starts with "|" leaves province empty.
		String[] tmp = rawLocation.split("\\|");
		if (tmp.length > 0) {
			province = tmp[0].replace("自治区", "");
		}
	}

	@Override
	public boolean parseJson(JSONObject json) {
		try {
			// A missing status, data or location key throws JSONException before any field
			// changes, so the call returns false and the previous values stay.
			if (json != null && "0".equals(json.getString("status"))) {
				JSONArray data = json.getJSONArray("data");
				if (data == null || data.length() < 1) {
					return false;
				}
				String location = data.getJSONObject(0).getString("location");
				if (TextUtils.isEmpty(location)) {
					return false;
				}
				city = parseCity(location);
				rawLocation = formatLocation(location);
				updateProvince();
				return true;
			}
		} catch (JSONException e) {
            e.printStackTrace();
		}
		return false;
	}

	public static String getRawLocation() {
		return rawLocation;
	}

	public static String getCustomLocation() {
		return customLocation;
	}
}
