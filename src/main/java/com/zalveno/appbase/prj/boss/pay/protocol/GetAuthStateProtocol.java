/*
 * Builds the getauthstate request, which sends only the shared type, tvid and userkey fields, and
 * parses its reply into the GetAuthstateData that getModel returns.
 */
package com.zalveno.appbase.prj.boss.pay.protocol;

import android.content.Context;
import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.boss.pay.model.GetAuthstateData;

import org.json.JSONObject;

public class GetAuthStateProtocol extends ProtocolBase {

	public GetAuthStateProtocol(Context context) {
		super(context);
		setType("getauthstate");
	}

	private GetAuthstateData authData = new GetAuthstateData();

	@Override
	public void parseJson(JSONObject rootObject) {
		authData.parseJson(rootObject);
	}

	@Override
	public IModel getModel() {
		return authData;
	}

}
