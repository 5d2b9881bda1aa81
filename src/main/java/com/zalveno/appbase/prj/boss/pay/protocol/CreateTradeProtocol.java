package com.zalveno.appbase.prj.boss.pay.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.boss.pay.model.CreateTradeData;

import java.util.Map;

import org.json.JSONObject;

public class CreateTradeProtocol extends ProtocolBase {
	private float amount;
	private String subject;

	protected CreateTradeProtocol() {
		super(null);
	}

	@Override
	public Map<String, String> getFormParams() {
		Map<String, String> params = super.getFormParams();
		params.put("amount", String.format("%.2f", amount));
		params.put("subject", subject);
		return params;
	}

	private CreateTradeData tradeData = new CreateTradeData();

	@Override
	public void parseJson(JSONObject rootObject) {
		tradeData.parseJson(rootObject);
	}

	@Override
	public IModel getData() {
		return tradeData;
	}

}
