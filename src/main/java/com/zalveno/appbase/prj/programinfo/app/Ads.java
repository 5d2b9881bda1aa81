/*
 * Runs a two-step ad lookup. An AdLinks request fetches the ad link templates, then an AdVideo
 * request fetches the address built from the video template with the user, column, program and
 * flag values given at construction. The caller's Callback travels as the protocol tag from the
 * first request to the second, and both requests report through one handler. When the second step
 * succeeds, its AdVideoData is passed on; a failure in either step passes null.
 */
package com.zalveno.appbase.prj.programinfo.app;

import android.content.Context;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.programinfo.model.AdLinksData;
import com.zalveno.appbase.prj.programinfo.model.AdVideoData;
import com.zalveno.appbase.prj.programinfo.protocol.AdLinks;
import com.zalveno.appbase.prj.programinfo.protocol.AdVideo;

public class Ads implements IAppBaseCallback {

	public static interface Callback {
		void onResult(AdVideoData data);
	}

	private Context context;
	private String userId;
	private String columnId;
	private String programId;
	private boolean featureFlag;
	private AppBaseHandler handler = new AppBaseHandler(this);

	/**
	 * @param featureFlag sent to the ad video template as "true"/"false"
	 */
	public Ads(Context context, String userId, String columnId, String programId,
			boolean featureFlag) {
		this.context = context;
		this.userId = userId;
		this.columnId = columnId;
		this.programId = programId;
		this.featureFlag = featureFlag;
	}

	/**
	 * Fetches the ad links at adLinksUrl, then the ad video they point to; callback gets the ad
	 * video, or null on any failure.
	 */
	public void request(String adLinksUrl, Callback callback) {
		AdLinks adLinks = new AdLinks(context);
		adLinks.setUrl(adLinksUrl);
		// The handler is shared, so the callback rides on the protocol as its tag;
		// onProtocolSucceed and onProtocolFailed read it back from there.
		adLinks.setTag(callback);
		adLinks.send(handler);
	}

	@Override
	public void onProtocolSucceed(IProtocol protocol) {
		Callback callback = null;
		if (protocol instanceof Protocol) {
			callback = (Callback) (((Protocol) protocol).getTag());
		}
		if (protocol instanceof AdLinks) {
			AdLinksData data = (AdLinksData) protocol.getModel();
			AdVideo adVideo = new AdVideo(context);
			adVideo.setUrl(data.getAdUrl(userId, columnId, programId,
					Boolean.toString(featureFlag)));
			adVideo.setTag(callback);
			adVideo.send(handler);
		} else if (protocol instanceof AdVideo) {
			AdVideoData data = (AdVideoData) protocol.getModel();
			if (callback != null)
				callback.onResult(data);
		}
	}

	@Override
	public void onProtocolFailed(IProtocol protocol) {
		if (protocol instanceof Protocol) {
			Callback callback = (Callback) (((Protocol) protocol).getTag());
			if (callback != null)
				callback.onResult(null);
		}
	}

	@Override
	public void onHttpFailed(IProtocol protocol) {
		// HTTP errors get the same result as protocol errors: the callback receives null.
		onProtocolFailed(protocol);
	}

}
