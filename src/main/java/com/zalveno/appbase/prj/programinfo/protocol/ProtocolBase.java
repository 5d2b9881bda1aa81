/*
 * Gives the program info requests their shared GET defaults: no form parameters, no body and no
 * extra headers, with success read from the parsed model's code.
 */
package com.zalveno.appbase.prj.programinfo.protocol;

import android.content.Context;

import com.zalveno.appbase.net.Parser;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.programinfo.model.ModelBase;

import java.util.Map;

public abstract class ProtocolBase extends Protocol {

	@Override
	public Map<String, String> getFormParams() {
		return null;
	}

	@Override
	public byte[] getRawBody() {
		return null;
	}
	@Override
	public Map<String, String> getExtraHeaders() {
		return null;
	}
	
	@Override
	public boolean isSuccess(){
		// getModel must return a ModelBase, or this cast throws ClassCastException; the request
		// counts as a success only when the parsed code equals 200.
		ModelBase model=(ModelBase)getModel();
		return 200==model.getCode();
	}

	@Override
	public int getRequestType() {
		return 0;
	}

	@Override
	public Parser.ParserClient.HttpMethod getHttpMethod() {
		return Parser.ParserClient.HttpMethod.GET;
	}

	protected ProtocolBase(Context context) {
		super(context);
	}
}
