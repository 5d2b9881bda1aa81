/*
 * Holds the result of the VIP lookup. After the shared result fields are read, it stores the card
 * number and whether isVip equals 2. A response counts as valid when its result code is 1 or 2.
 */
package com.zalveno.appbase.prj.boss.user.model;

import org.json.JSONObject;

public class BossVIPData extends ModelBase {
	// 是否会员
	private boolean vip;
	// 会员卡号
	private String cardNo;

	@Override
	public boolean parseJson(JSONObject json_data) {
		if (super.parseJson(json_data)) {
			// isVip 为 2 时为会员；缺省值为 1，缺少该字段时不会判为会员
			vip = json_data.optInt("isVip", 1) == 2 ? true : false;
			// optString yields an empty string, not null, when cardNo is absent.
			this.cardNo = json_data.optString("cardNo");
			return true;
		}
		return false;
	}

	public String getCardNo() {
		return cardNo;
	}

	public boolean getVip() {
		return vip;
	}

	@Override
	public boolean isValid() {
		// 结果码为 1 或 2 时认为有效
		boolean result;
		// When result is missing it holds Integer.MIN_VALUE, so both checks fail and the data is
		// invalid.
		if (1 == getResult()) {
			result = true;
		} else if (2 == getResult()) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}
}
