/*
 * Builds the closetrade request, adding trade_no to the shared type, tvid and userkey form fields.
 * It parses the reply into a single CloseTradeData owned by the instance, which getModel returns.
 */
package com.zalveno.appbase.prj.boss.pay.protocol;

import android.content.Context;
import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.boss.pay.model.CloseTradeData;

import java.util.Map;

import org.json.JSONObject;

public class CloseTradeProtocol extends ProtocolBase {
	private String tradeNo;
	private CloseTradeData tradeData = new CloseTradeData();

	public CloseTradeProtocol setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
		return this;
	}

	public CloseTradeProtocol(Context context) {
		super(context);
		// Set in the constructor so the type form field is in place before any chained setter
		// runs.
		setType("closetrade");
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
	public IModel getModel() {
		return tradeData;
	}

}
