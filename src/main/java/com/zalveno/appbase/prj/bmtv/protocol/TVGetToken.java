/*
 * Fetches the token and user id and keeps them where ProtocolBase reads them for every request.
 * handleResponse saves them only after a successful reply and only when a context is present.
 * apply writes to disk in the background, but the in-memory preferences hold the new values at
 * once for the next request.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.TVGetTokenData;

import java.util.Map;

/**
 * 功能：获取令牌。The token and user id it is given are kept (shared preferences "bmtv") and go
 * with every later request.
 */
public class TVGetToken extends ProtocolBase {
	private TVGetTokenData tokenData = new TVGetTokenData();

	public TVGetToken(Context context, IProtocolConfig config) {
		super(context, config);
	}

	/**
	 * The user id of the last token, "" before one was given.
	 */
	public static String getUserId(Context context) {
		return prefs(context).getString("userid", "");
	}

	/**
	 * The last token, "" before one was given.
	 */
	public static String getToken(Context context) {
		return prefs(context).getString("token", "");
	}

	@Override
	protected String getProtocolName() {
		return "TVGetToken";
	}

	@Override
	protected void buildParams(Map<String, String> params) {
	}

	@Override
	public void handleResponse(String responseString) {
		// super parses first, so tokenData is already filled when its values are copied out.
		super.handleResponse(responseString);
		if (isSuccess() && getContext() != null) {
			prefs(getContext()).edit()
					.putString("token", tokenData.getToken())
					.putString("userid", tokenData.getUserId())
					.apply();
		}
	}

	@Override
	public IModel getModel() {
		return tokenData;
	}
}
