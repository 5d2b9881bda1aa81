/*
 * Reads the payment QR code URL from a GetSaleQRCode reply once the base class accepts its
 * envelope.
 */
package com.zalveno.appbase.prj.bmtv.model;

import org.json.JSONObject;

/**
 * GetSaleQRCode reply: body {"qrcodeurl"}, the payment QR code image.
 */
public class GetSaleQRCodeData extends ModelBase {
	private String qrCodeUrl = "";

	@Override
	public boolean parse(JSONObject jsonObject) {
		if (!super.parse(jsonObject)) {
			return false;
		}
		JSONObject body = jsonObject.optJSONObject("response").optJSONObject("body");
		// A missing key leaves the URL as "".
		qrCodeUrl = body.optString("qrcodeurl");
		return true;
	}

	public String getQrCodeUrl() {
		return qrCodeUrl;
	}
}
