/*
 * Holds the ad addresses read from an adUrls and adVideo JSON object and turns the ad video
 * template into a request address. getAdUrl puts the user, column, program and feature values into
 * a map. buildUrl then rewrites the template segment by segment, substituting those values and
 * URL-encoding the rest.
 */
package com.zalveno.appbase.prj.programinfo.model;

import android.text.TextUtils;

import com.zalveno.appbase.prj.Model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdLinksData extends Model {
	// Rebuilds a ';'-separated address, substituting known parameters and URL-encoding the parts.
	public static String buildUrl(String format, Map<String, String> params) {
		if (!TextUtils.isEmpty(format)) {
			StringBuilder sb = new StringBuilder();
			String[] nameValuePairs = format.split(";");
			for (int i = 0; i < nameValuePairs.length; i++) {
				String nameValuePair = nameValuePairs[i];
				try {
					// A segment counts as name=value only when its '=' comes after at least one
					// character; a segment starting with '=' falls to the plain branch.
					if (nameValuePair.indexOf("=") > 0) {
						String[] pairs = nameValuePair.split("=");
						if (params.containsKey(pairs[0])) {
							sb.append(pairs[0]).append("=")
									.append(URLEncoder.encode(params.get(pairs[0]), "UTF-8"));
						} else {
							sb.append(pairs[0]).append("=");
							if (1 < pairs.length)
								sb.append(URLEncoder.encode(pairs[1], "UTF-8"));
						}
					} else {
						// The first plain segment is kept unencoded so its scheme and slashes
						// survive.
						if (i == 0) {
							sb.append(nameValuePair);
						} else {
							if (nameValuePair.indexOf("/") == 0) {
								sb.append("/").append(URLEncoder.encode(nameValuePair.substring(1), "UTF-8"));
							} else {
								sb.append(URLEncoder.encode(nameValuePair, "UTF-8"));
							}
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					sb.append(nameValuePair);
				}
				if (i < nameValuePairs.length - 1) {
					sb.append(";");
				}
			}
			return sb.toString();
		}
		// A null or empty format yields null rather than an empty string.
		return null;
	}

	/**
	 * A null argument is left out of the map, so that name keeps the template's own value instead
	 * of being substituted.
	 */
	private static Map<String, String> buildParams(String userId, String columnId, String programId, String isLocalProgram) {
		Map<String, String> params = new HashMap<String, String>();
		if (null != userId)
			params.put("userid", userId);
		if (null != columnId)
			params.put("columnid", columnId);
		if (null != programId)
			params.put("programid", programId);
		if (null != isLocalProgram)
			params.put("featureid", isLocalProgram);
		return params;
	}

	private String bootUrl = "";
	private String bootFlashUrl = "";
	private String recommendUrl = "";
	private String playStopUrl = "";
	private String broadcastControlAd1 = "";
	private String broadcastControlAd2 = "";
	private String broadcastControlAd3 = "";
	private String broadcastControlAd4 = "";
	private String broadcastControlAd5 = "";

	/**
	 * Holds the trimmed ad_video1 template from the adVideo object; it stays empty until a
	 * response containing it is parsed.
	 */
	private String adVideoUrl = "";

	@Override
	public boolean parseJson(JSONObject json) {
		if (super.parseJson(json)) {
			// When adUrls is missing, these fields keep their current values; a key missing inside
			// it resets that field to an empty string.
			JSONObject adUrls = json.optJSONObject("adUrls");
			if (null != adUrls) {
				bootUrl = adUrls.optString("boot", "");
				bootFlashUrl = adUrls.optString("boot_flash", "");
				recommendUrl = adUrls.optString("recommend", "");
				playStopUrl = adUrls.optString("play_stop", "");
				broadcastControlAd1 = adUrls.optString(
						"broadcast_control_ad1", "");
				broadcastControlAd2 = adUrls.optString(
						"broadcast_control_ad2", "");
				broadcastControlAd3 = adUrls.optString(
						"broadcast_control_ad3", "");
				broadcastControlAd4 = adUrls.optString(
						"broadcast_control_ad4", "");
				broadcastControlAd5 = adUrls.optString(
						"broadcast_control_ad5", "");
			}

			JSONObject adVideo = json.optJSONObject("adVideo");

			if (null != adVideo) {
				adVideoUrl = adVideo.optString("ad_video1", "").trim();
			}
			return true;
		}
		return false;
	}

	public String getAdUrl(String userId, String columnId, String programId,
			String isLocalProgram) {
		Map<String, String> params = buildParams(userId, columnId, programId, isLocalProgram);
		return AdLinksData.buildUrl(adVideoUrl, params);
	}

	public String getBootUrl() {
		return bootUrl;
	}

	public String getBootFlashUrl() {
		return bootFlashUrl;
	}

	public String getRecommendUrl() {
		return recommendUrl;
	}

	public String getPlayStopUrl() {
		return playStopUrl;
	}

	public String getBroadcastControlAd1() {
		return broadcastControlAd1;
	}

	public String getBroadcastControlAd2() {
		return broadcastControlAd2;
	}

	public String getBroadcastControlAd3() {
		return broadcastControlAd3;
	}

	public String getBroadcastControlAd4() {
		return broadcastControlAd4;
	}

	public String getBroadcastControlAd5() {
		return broadcastControlAd5;
	}

	public String getAdVideoUrl() {
		return adVideoUrl;
	}
}
