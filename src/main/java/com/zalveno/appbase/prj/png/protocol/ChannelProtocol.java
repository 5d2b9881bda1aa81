/*
 * Fetches the channel JSON through ProtocolBase and parses it into one ChannelData, which getModel
 * returns. The request address is HotelProtocol.channelUrl, which stays null until HotelProtocol
 * has parsed a hotel response.
 */
package com.zalveno.appbase.prj.png.protocol;

import android.content.Context;
import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.png.model.ChannelData;

import org.json.JSONObject;

public class ChannelProtocol extends ProtocolBase {
	private ChannelData channelData = new ChannelData();

	public ChannelProtocol(Context context) {
		super(context);
	}

	@Override
	public String getApiUrl() {
		return HotelProtocol.channelUrl;
	}

	public ChannelData getChannelData() {
		return channelData;
	}

	@Override
	protected void parseData(JSONObject json) {
		channelData.parseJson(json);
	}

	@Override
	public IModel getModel() {
		return getChannelData();
	}

}
