/*
 * Checks for an app upgrade by POSTing to a fixed address mapped through HostSettings, and turns
 * the XML reply into an UpdateData. It extends Parser.ParserClient directly and implements
 * IProtocol itself instead of using the shcmcc base class. send only forwards the handler to the
 * inherited execute, parse(String) turns the reply text into the model, and isSuccess, getCode,
 * getModel and getData then report the last reply that was parsed.
 */
package com.zalveno.appbase.prj.shcmcc.protocol;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.net.Parser;
import com.zalveno.appbase.prj.XMLHelper;
import com.zalveno.appbase.prj.shcmcc.model.UpdateData;
import com.zalveno.appbase.utils.HostSettings;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class UpdateProtocol extends Parser.ParserClient implements IProtocol {
	
	private String updateUrl = "http://203.0.113.10/ota/upgrade_test.html";
	private String requestBody;
	private int respCode = 0;
	/**
	 * Null until a reply is parsed, so getModel and getData return null before that.
	 */
	private UpdateData data;
	private Context context;

	public UpdateProtocol(Context context) {
		this.context = context;
	}

	public void parse(XMLHelper helper) {
		// A new model is made for each reply, so values from an earlier reply do not carry over
		// into a later one.
		data = new UpdateData();
		data.parseXml(helper);
		respCode = data.getRespCode(); 
	}

	@Override
	public void parse(String res) {
		// Newlines are removed before parsing. If XMLHelper cannot be built, parse(helper) is
		// skipped, so data and respCode keep their values from the previous reply.
		res = res.replace("\n", ""); 
		Log.w("UpdateProtocol", "parseHttpResult() res: " + res);
		try {
			parse(new XMLHelper(res));
		} catch (XmlPullParserException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public IModel getModel() {
		return data;
	}

	@Override
	public int getRequestType() {
		return 0;
	}

	@Override
	public String getUrl() {
		Log.w("UpdateProtocol", "prepareHttpRequestUrl() updateUrl: " + updateUrl);
		return HostSettings.map(context, updateUrl);
	}
	
	@Override
	public Map<String, String> getParams() {
		// Without a body the form params are posted; a null map sends none.
		return new HashMap<String, String>();
	}
	
	@Override
	public Map<String, String> getHeaders() {
		return null;
	}

	@Override
	public String getBody() {
		Log.w("UpdateProtocol", "prepareHttpBody() mRequestBody: " + requestBody);
		return requestBody;
	}

	@Override
	public Parser.ParserClient.HttpMethod getHttpMethod() {
		return Parser.ParserClient.HttpMethod.POST;
	}


	@Override
	public boolean isSuccess() {
		return 200 == respCode;
	}

	@Override
	public IModel getData() {
		return data;
	}

	/** The reply's RespCode (200 = ok), 0 before a reply. */
	@Override
	public int getCode() {
		return respCode;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public String getRequestUrl() {
		return getUrl();
	}

	/** Sent on the net/ path: the handler gets what 200 with this protocol, or 404. */
	@Override
	public void send(Handler handler) {
		execute(handler);
	}
}
