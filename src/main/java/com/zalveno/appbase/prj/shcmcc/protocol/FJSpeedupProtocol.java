package com.zalveno.appbase.prj.shcmcc.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.shcmcc.model.FJSpeedupData;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.UnsupportedEncodingException;

public class FJSpeedupProtocol extends ProtocolBase{
 
	private  String requestBody;
	FJSpeedupData data;
	

	

	@Override
	public byte[] getRawBody() {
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
