/*
 * Fetches the advertisement list. The request adds no parameters of its own, and the reply fills
 * the single GetADsData that both getAdsData and getModel return.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;

import java.util.Map;

/**
 * 功能：广告列表查询
 * 
 */
public class GetADs extends ProtocolBase {
	private GetADsData adsData = new GetADsData();

	public GetADs(Context context, IProtocolConfig config) {
		super(context, config);
	}

	@Override
	protected String getProtocolName() {
		return "GetADs";
	}

	public GetADsData getAdsData() {
		return adsData;
	}

	@Override
	protected void buildParams(Map<String, String> params) {
	}

	@Override
	public IModel getModel() {
		return getAdsData();
	}

}
