/*
 * Builds the pay request for one created trade, sending trade_no with the shared fields, and
 * parses the reply into a PayData. setTradeNo returns PayProtocol, so it must come before the
 * ProtocolBase setters in a chain, as in Boss.
 */
package com.zalveno.appbase.prj.boss.pay.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.boss.pay.model.PayData;

import java.util.Map;

import org.json.JSONObject;

public class PayProtocol extends ProtocolBase {
	public PayProtocol(Context context) {
		super(context);
		setType("pay");
	}

	private String tradeNo = "";

	@Override
	public Map<String, String> getFormParams() {
		Map<String, String> params = super.getFormParams();
		params.put("trade_no", tradeNo);
		return params;
	}

	private PayData payData = new PayData();

	@Override
	public void parseJson(JSONObject rootObject) {
		payData.parseJson(rootObject);
	}

	@Override
	public IModel getModel() {
		return payData;
	}

	public PayProtocol setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
		return this;
	}

}
