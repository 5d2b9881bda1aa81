package com.zalveno.appbase.prj.boss.pay.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.boss.pay.model.CloseTradeData;

import java.util.Map;

import org.json.JSONObject;

public class CloseTradeProtocol extends ProtocolBase {
	private String tradeNo;
	private CloseTradeData tradeData = new CloseTradeData();

	protected CloseTradeProtocol() {
		super(null);
	}

	@Override
	public Map<String, String> getFormParams() {
		Map<String, String> params = super.getFormParams();
		params.put("trade_no", tradeNo);
		return params;
	}

	@Override
	protected void parseJson(JSONObject rootObject) {
		tradeData.parseJson(rootObject);
	}

	@Override
	public IModel getData() {
		return tradeData;
	}

}
