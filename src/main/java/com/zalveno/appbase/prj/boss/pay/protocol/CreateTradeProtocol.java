/*
 * Builds the createtrade request, adding amount and subject to the shared form fields. It parses
 * the reply into the CreateTradeData returned by getModel. Its setters return CreateTradeProtocol,
 * so they come before setTvId and setUserKey in a chain.
 */
package com.zalveno.appbase.prj.boss.pay.protocol;

import android.content.Context;
import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.boss.pay.model.CreateTradeData;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class CreateTradeProtocol extends ProtocolBase {
	private float amount;
	private String subject;

	public CreateTradeProtocol setAmount(float amount) {
		this.amount = amount;
		return this;
	}

	public CreateTradeProtocol setSubject(String subject) {
		this.subject = subject;
		return this;
	}

	public CreateTradeProtocol(Context context) {
		super(context);
		setType("createtrade");
	}

	@Override
	public Map<String, String> getFormParams() {
		Map<String, String> params = super.getFormParams();
		// Locale.US keeps a dot as the decimal separator, and there are always two decimals; for
		// example, 12.5f is sent as 12.50.
		params.put("amount", String.format(Locale.US, "%.2f", amount));
		params.put("subject", subject);
		return params;
	}

	private CreateTradeData tradeData = new CreateTradeData();

	@Override
	public void parseJson(JSONObject rootObject) {
		tradeData.parseJson(rootObject);
	}

	@Override
	public IModel getModel() {
		return tradeData;
	}

}
