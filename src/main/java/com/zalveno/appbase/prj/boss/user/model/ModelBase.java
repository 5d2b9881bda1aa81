/*
 * Base for the user-service response models. Once the parent parse succeeds, it reads the numeric
 * result code and its message, and each subclass decides from them whether the data is usable. XML
 * input is not supported, so parseXml always returns false.
 */
package com.zalveno.appbase.prj.boss.user.model;

import com.zalveno.appbase.prj.Model;
import com.zalveno.appbase.prj.XMLHelper;

import org.json.JSONObject;

public abstract class ModelBase extends Model {
	// 结果码
	private int result;
	// 结果描述
	private String checkMessage;

	@Override
	public boolean parseXml(XMLHelper xml_helper) {
		return false;
	}

	@Override
	public boolean parseJson(JSONObject json_data) {
		if (super.parseJson(json_data)) {
			result = json_data.optInt("result", Integer.MIN_VALUE);
			// A missing checkMessage becomes an empty string through optString.
			checkMessage = json_data.optString("checkMessage");
			return true;
		}
		return false;
	}

	/**
	 * 配合具体接口的判断规则对ModelBase的数据是否可用进行判断，子类必须实现
	 */
	abstract public boolean isValid();

	/**
	 * 结果码，缺少该字段时为 Integer.MIN_VALUE
	 */
	public int getResult() {
		return result;
	}

	public String getCheckMessage() {
		return checkMessage;
	}

}
