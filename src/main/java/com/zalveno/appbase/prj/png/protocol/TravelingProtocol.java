/*
 * Fetches the traveling JSON through ProtocolBase and parses it into one TravelingData, which
 * getModel returns. Its address is HotelProtocol.travelingUrl, which is null until a hotel
 * response has been parsed.
 */
package com.zalveno.appbase.prj.png.protocol;

import android.content.Context;
import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.png.model.TravelingData;

import org.json.JSONObject;

public class TravelingProtocol extends ProtocolBase {
	private TravelingData travelingData = new TravelingData();

	public TravelingProtocol(Context context) {
		super(context);
	}

	@Override
	public String getApiUrl() {
		return HotelProtocol.travelingUrl;
	}

	public TravelingData getTravelingData() {
		return travelingData;
	}

	@Override
	protected void parseData(JSONObject json) {
		travelingData.parseJson(json);
	}

	@Override
	public IModel getModel() {
		return getTravelingData();
	}

}
