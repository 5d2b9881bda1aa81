/*
 * Posts a caller-supplied SOAP envelope, encoded as UTF-8, to the configured shcmcc server
 * address, and getModel returns an FJSpeedupData for the reply.
 */
package com.zalveno.appbase.prj.shcmcc.protocol;

import android.content.Context;
import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.shcmcc.model.FJSpeedupData;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.UnsupportedEncodingException;

public class FJSpeedupProtocol extends ProtocolBase{
 
	private  String requestBody;
	/**
	 * Created once per protocol object, so getModel returns this same instance every time it is
	 * called.
	 */
	FJSpeedupData data = new FJSpeedupData();

	public FJSpeedupProtocol(Context context, IShcmccProtocolConfig config) {
		super(context, config);
	}

	/** The SOAP envelope to post. */
	public FJSpeedupProtocol setRequestBody(String requestBody) {
		this.requestBody = requestBody;
		return this;
	}
	

	

	@Override
	public byte[] getRawBody() {
			// When no envelope has been set, null is returned as the raw body; every Java platform
			// must support UTF-8, so the catch is not expected to run.
			if(requestBody!=null) {
			
		        try {
		        	return requestBody.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					ThrowableExtension.printStackTrace(e);
				}
		   }
			return null;
	}
	
	@Override
	public IModel getModel() {
		return data;
	}
 

}
