/*
 * Reads a flat XML reply by walking pull-parser events and copying the text of five known elements
 * into fields that the getters expose. Names are matched exactly and case-sensitively, and any
 * other tag is passed over, so a field whose element is missing stays null or 0.
 */
package com.zalveno.appbase.prj.shcmcc.model;

import com.zalveno.appbase.prj.XMLHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.xmlpull.v1.XmlPullParser;

public class FJSpeedupData extends Model{

	private String cpspId;
	private int result;
	private String description;
	private String signature;
	private String serviceCode;
	
	@Override
	public boolean parseXml(XMLHelper helper) {
		// The parent only stores the helper and fails only on null, so this method returns false
		// only when the helper is null.
		if (super.parseXml(helper)) { 
			try {
				for (int eventType = helper.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = helper.next()) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
					{
						String name = helper.getName();
						if ("cpspID".equals(name)) {
							cpspId = helper.nextText();
						}
						else if("Result".equals(name)){
							// A non-numeric Result throws NumberFormatException, which the catch
							// below takes. The walk stops there, fields read before it keep their
							// values, and the method still returns true.
							result  = Integer.valueOf(helper.nextText());
						}
						else if ("Description".equals(name)){
							description = helper.nextText();
						}
						else if("Signature".equals(name)){
							signature = helper.nextText();
						}
						else if("servicecode".equals(name)){
							serviceCode = helper.nextText();
						}
					}
					break;
					case XmlPullParser.END_TAG:
					{
						helper.getName();
					}
					break;
					}
				}
			}
			catch (Exception e) {
				ThrowableExtension.printStackTrace(e); 
			} 
			return true;
		}
		return false;
	}

	public String getCpspId() {
		return cpspId;
	}

	public int getResult() {
		return result;
	}

	public String getDescription() {
		return description;
	}

	public String getSignature() {
		return signature;
	}

	public String getServiceCode() {
		return serviceCode;
	}
}
