/*
 * Reads a JSON response into eleven URL strings: eight from the "adUrls" object and three from the
 * "adVideo" object, each exposed through a getter. parseJson hands the raw object to ModelBase
 * first, then copies values out of it. Every field starts as an empty string, so the getters never
 * return null.
 */
package com.zalveno.appbase.prj.wasuplayer.model;

import org.json.JSONObject;

public class AdLinksData extends ModelBase{
    private String bootUrl = "";
    private String bootFlashUrl = "";
    private String recommendUrl = "";
    private String playStopUrl = "";
    private String broadcastControlAd1 = "";
    private String broadcastControlAd2 = "";
    private String broadcastControlAd3 = "";
    private String broadcastControlAd4 = "";
    private String sdUrl = "";
    private String cdUrl = "";
    private String hdUrl = "";

    @Override
    public boolean parseJson(JSONObject json) {
        super.parseJson(json);
        // The base class has already stored the object by this point; a null object is the only
        // case in which this parse returns false.
        if (json == null) {
            return false;
        }
        // A missing "adUrls" or "adVideo" object leaves that group's fields at their earlier
        // values, while a missing key inside a present object sets its field to "".
        JSONObject jAdUrls = json.optJSONObject("adUrls");
        if (jAdUrls != null) {
            bootUrl = jAdUrls.optString("boot", "");
            bootFlashUrl = jAdUrls.optString("boot_flash", "");
            recommendUrl = jAdUrls.optString("recommend", "");
            playStopUrl = jAdUrls.optString("play_stop", "");
            broadcastControlAd1 = jAdUrls.optString("broadcast_control_ad1", "");
            broadcastControlAd2 = jAdUrls.optString("broadcast_control_ad2", "");
            broadcastControlAd3 = jAdUrls.optString("broadcast_control_ad3", "");
            broadcastControlAd4 = jAdUrls.optString("broadcast_control_ad4", "");
        }
        JSONObject jAdVideo = json.optJSONObject("adVideo");
        if (jAdVideo != null) {
            // The "sd", "cd" and "hd" keys fill three separate video URLs; none falls back to
            // another when it is empty.
            sdUrl = jAdVideo.optString("sd", "");
            cdUrl = jAdVideo.optString("cd", "");
            hdUrl = jAdVideo.optString("hd", "");
        }
        return true;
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

    public String getSdUrl() {
        return sdUrl;
    }

    public String getCdUrl() {
        return cdUrl;
    }

    public String getHdUrl() {
        return hdUrl;
    }
}
