package com.zalveno.appbase.prj.boss.pay.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.boss.pay.model.GetAuthstateData;

import org.json.JSONObject;

public class GetAuthStateProtocol extends ProtocolBase {

	protected GetAuthStateProtocol() {
		super(null);
	}

	private GetAuthstateData authData = new GetAuthstateData();

	@Override
	public void parseJson(JSONObject rootObject) {
		authData.parseJson(rootObject);
	}

	@Override
	public IModel getData() {
		return authData;
	}

}
