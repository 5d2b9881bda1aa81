/*
 * Fetches the app center JSON with the shared GET flow of ProtocolBase and parses it into one
 * AppCenterData, which getModel returns. Its address is read from HotelProtocol.appCenterUrl,
 * which stays null until a hotel response has been parsed.
 */
package com.zalveno.appbase.prj.png.protocol;

import android.content.Context;
import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.png.model.AppCenterData;

import org.json.JSONObject;

public class AppCenterProtocol extends ProtocolBase {
	private AppCenterData appCenterData = new AppCenterData();

	public AppCenterProtocol(Context context) {
		super(context);
	}

	@Override
	public String getApiUrl() {
		return HotelProtocol.appCenterUrl;
	}

	public AppCenterData getAppCenterData() {
		return appCenterData;
	}

	@Override
	protected void parseData(JSONObject json) {
		appCenterData.parseJson(json);
	}

	@Override
	public IModel getModel() {
		return getAppCenterData();
	}

}
