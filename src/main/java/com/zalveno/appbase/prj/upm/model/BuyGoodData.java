/*
 * Reads the outcome of a purchase from a JSON reply: the order key, and the cash and point amounts
 * used and left. Only parseJson is overridden, so these values are not written to or read from the
 * database here.
 */
package com.zalveno.appbase.prj.upm.model;

import com.zalveno.appbase.prj.Model;

import org.json.JSONObject;

public class BuyGoodData extends ModelBase {
	
	private String orderKey;
	private int useCash;
	private int remainCash;
	private int usePoint;
	private int remainPoint;
	private int usePointAlt;
	
	@Override
	public boolean parseJson(JSONObject json) {
		if (!super.parseJson(json)) {
			return false;
		}
		
		// A missing orderKey becomes "", and each missing amount becomes 0 through optInt.
		orderKey = json.optString(Fields.ORDERKEY, "");
		useCash = json.optInt(Fields.USECASH);
		remainCash = json.optInt(Fields.REMAINCASH);
		usePoint = json.optInt(Fields.USEPOINT);
		remainPoint = json.optInt(Fields.REMAINPOINT);
		usePointAlt = json.optInt(Fields.USEPOINT);

		return true;
	}
	
	public interface Fields extends Model.Fields {
		final static String ORDERKEY = "orderKey";
		final static String USECASH = "useCash";
		final static String REMAINCASH = "remainCash";
		final static String USEPOINT = "usePoint";
		final static String REMAINPOINT = "remainPoint";
	}
}
