package com.zalveno.appbase.prj.shcmcc.protocol;

import android.util.Log;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.net.Parser;
import com.zalveno.appbase.prj.XMLHelper;
import com.zalveno.appbase.prj.shcmcc.model.UpdateData;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class UpdateProtocol extends Parser.ParserClient implements IProtocol {
	
	private String updateUrl = "http://203.0.113.10/ota/upgrade_test.html";
	private String requestBody;
	private int respCode = 0;
	private UpdateData data;

	public void parse(XMLHelper helper) {
		data = new UpdateData();
		data.parse(helper);
		respCode = data.getRespCode(); 
	}

	@Override
	public void parseHttpResult(String res) {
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
		return updateUrl;
	}
	
	@Override
	public Map<String, String> getParams() {
		return null;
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
	public Parser.ParserClient.HttpMethod getRequestMethod() {
		return Parser.ParserClient.HttpMethod.POST;
	}

	@Override
	public int getClientRequestType() {
		return 0;
	}
	
	@Override
	public boolean isSuccess() {
		return 200 == respCode;
	}
}
