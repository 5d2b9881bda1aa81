/*
 * Builds the querypayresult request for one trade number, sending trade_no with the shared fields,
 * and parses the reply into a QueryPayResultData. Boss sends a new instance for every poll, so
 * each reply fills its own model.
 */
package com.zalveno.appbase.prj.boss.pay.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.boss.pay.model.QueryPayResultData;

import java.util.Map;

import org.json.JSONObject;

public class QueryPayResultProtocol extends ProtocolBase {
	public QueryPayResultProtocol(Context context) {
		super(context);
		setType("querypayresult");
	}
	private String tradeNo = "";

	@Override
	public Map<String, String> getFormParams() {
		Map<String, String> params = super.getFormParams();
		params.put("trade_no", tradeNo);
		return params;
	}

	private QueryPayResultData queryData = new QueryPayResultData();

	@Override
	public void parseJson(JSONObject rootObject) {
		queryData.parseJson(rootObject);
	}

	@Override
	public IModel getModel() {
		return queryData;
	}

	public QueryPayResultProtocol setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
		return this;
	}

}
