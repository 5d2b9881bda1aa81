/*
 * Requests the hotel JSON and fills HotelData. It also stores the channel, video, traveling and
 * app center addresses that the sibling protocols use as their request URLs, so it must complete
 * before those protocols are sent.
 */
package com.zalveno.appbase.prj.png.protocol;

import android.content.Context;
import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.png.model.HotelData;
import com.zalveno.appbase.utils.HostSettings;

import org.json.JSONObject;

public class HotelProtocol extends ProtocolBase {
	
	private HotelData hotelData = new HotelData();

	public HotelProtocol(Context context) {
		super(context);
	}
	
	static String url = "http://iptv.example/hotel_t.shtml";
	// The following endpoints are taken from the hotel response.
	static String channelUrl;
	static String videoUrl;
	static String travelingUrl;
	static String appCenterUrl;

	@Override
	public String getApiUrl() {
		return HostSettings.map(getContext(), url);
	}
	
	public HotelData getHotelData() {
		return hotelData;
	}

	@Override
	protected void parseData(JSONObject json) {
		if (json == null)
			return;
		hotelData.parseJson(json);
		// optString gives "" for a missing key, so once a response is parsed these static fields
		// are never null; every instance shares them.
		channelUrl = json.optString("channel");
		videoUrl = json.optString("video");
		travelingUrl = json.optString("traveling");
		appCenterUrl = json.optString("appcenter");
		
	}

	@Override
	public IModel getModel() {
		return getHotelData();
	}

}
