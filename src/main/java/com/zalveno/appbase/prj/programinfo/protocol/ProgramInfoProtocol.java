/*
 * Builds a GET for one asset's play data on a host that all instances share, and parses the reply
 * into a ProgramInfoData.
 */
package com.zalveno.appbase.prj.programinfo.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.programinfo.model.ProgramInfoData;
import com.zalveno.appbase.utils.HostSettings;

/**
 * 获取剧目基本信息
 */
public class ProgramInfoProtocol extends ProtocolBase {
	private String assetId;
	private ProgramInfoData data = new ProgramInfoData();
	public static String host = "ylkp-stb.tvportal.example";
	@Override
	public String getApiUrl() {
		if (null == host || TextUtils.isEmpty(host)){
			host = "ylkp-stb.tvportal.example";
		}
		return HostSettings.map(getContext(), String.format("%s%s%s%s", "http://",host,
				"/XmlData/PlayData?assetId=", assetId));
	}

	public ProgramInfoProtocol(Context context) {
		super(context);
	}

	public ProgramInfoProtocol setAssetId(String assetId) {
		this.assetId = assetId;
		return this;
	}
	public ProgramInfoData getData() {
		return data;
	}
	
	@Override
	public IModel getModel() {
		return getData();
	}
}
