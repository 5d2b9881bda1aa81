/*
 * Places an order for one piece of content. The caller fills the content id, count, buyer phone
 * and postal address through setters that each return this, so they can be chained. buildParams
 * then copies all ten values into the request map under fixed keys. The reply lands in a plain
 * ModelBase returned by getModel.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.ModelBase;

import java.util.Map;

/**
 * 功能：添加用户订单
 *
 */
public class AddUserOrder extends ProtocolBase {
	private String contentId;
	/**
	 * Count is held as a string and sent unchanged; nothing here checks that it is numeric or
	 * positive.
	 */
	private String count;
	private String userPhone;
	private String postcode;
	private String province;
	private String city;
	private String area;
	private String street;
	private String recipient;
	private String phone;
	private ModelBase model = new ModelBase();
	
	public AddUserOrder(Context context, IProtocolConfig config) {
		super(context, config);
	}

	@Override
	protected String getProtocolName() {
		return "AddUserOrder";
	}

	public AddUserOrder setContentId(String contentId) {
		this.contentId = contentId;
		return this;
	}
	public AddUserOrder setCount(String count) {
		this.count = count;
		return this;
	}
	public AddUserOrder setUserPhone(String userPhone) {
		this.userPhone = userPhone;
		return this;
	}
	public AddUserOrder setProvince(String province) {
		this.province = province;
		return this;
	}
	public AddUserOrder setCity(String city) {
		this.city = city;
		return this;
	}
	public AddUserOrder setArea(String area) {
		this.area = area;
		return this;
	}
	public AddUserOrder setStreet(String street) {
		this.street = street;
		return this;
	}
	public AddUserOrder setPostcode(String postcode) {
		this.postcode = postcode;
		return this;
	}
	public AddUserOrder setPhone(String phone) {
		this.phone = phone;
		return this;
	}
	public AddUserOrder setRecipient(String recipient) {
		this.recipient = recipient;
		return this;
	}
	
	@Override
	protected void buildParams(Map<String, String> params) {
		params.put("contentid",	contentId);
		params.put("count",		count);
		params.put("userPhone",	userPhone);
		params.put("province",	province);
		params.put("city",		city);
		params.put("area",		area);
		params.put("street",	street);
		params.put("postcode",	postcode);
		params.put("phone",		phone);
		params.put("recipient",	recipient);
	}

	@Override
	public IModel getModel() {
		return model ;
	}

}
