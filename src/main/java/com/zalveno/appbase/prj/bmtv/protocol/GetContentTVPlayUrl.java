/*
 * Asks for a play address for one content, with episode, fee and rate as options, and parses it
 * into GetContentTVPlayUrlData, which getModel and getData both return. All four keys always go
 * out, and unset ones go as "", so the server sees every option even when the caller set only the
 * content id.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.prj.bmtv.model.GetContentTVPlayUrlData;

import java.util.Map;

/**
 * 功能：获取内容的播放地址（剧集、资费、码率可选）
 */
public class GetContentTVPlayUrl extends ProtocolBase {
	private GetContentTVPlayUrlData playUrlData = new GetContentTVPlayUrlData();
	private String contentId = "";
	private String episodeIndex = "";
	private String feeId = "";
	private String rateCode = "";
	/**
	 * Whatever the caller wants back with the reply; not sent.
	 */
	private Object extra = null;

	public GetContentTVPlayUrl(Context context, IProtocolConfig config) {
		super(context, config);
	}

	@Override
	protected String getProtocolName() {
		return "GetContentTVPlayUrl";
	}

	@Override
	protected void buildParams(Map<String, String> params) {
		// A null passed to a setter also goes out as "", because ProtocolBase replaces null
		// values.
		params.put("contentid", contentId);
		params.put("episodeindex", episodeIndex);
		params.put("feeid", feeId);
		params.put("ratecode", rateCode);
	}

	@Override
	public GetContentTVPlayUrlData getModel() {
		return playUrlData;
	}

	@Override
	public GetContentTVPlayUrlData getData() {
		return playUrlData;
	}

	public GetContentTVPlayUrl setContentId(String contentId) {
		this.contentId = contentId;
		return this;
	}

	public GetContentTVPlayUrl setEpisodeIndex(String episodeIndex) {
		this.episodeIndex = episodeIndex;
		return this;
	}

	public GetContentTVPlayUrl setFeeId(String feeId) {
		this.feeId = feeId;
		return this;
	}

	public GetContentTVPlayUrl setRateCode(String rateCode) {
		this.rateCode = rateCode;
		return this;
	}

	public Object getExtra() {
		return extra;
	}

	public GetContentTVPlayUrl setExtra(Object extra) {
		this.extra = extra;
		return this;
	}
}
