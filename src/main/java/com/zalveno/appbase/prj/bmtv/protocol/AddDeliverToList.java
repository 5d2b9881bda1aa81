/*
 * Builds the request that adds a delivery address for the current user. The caller sets a
 * DeliverToList and a phone through chained setters. buildParams then turns them into request
 * fields, alongside the TV id from the config and the user id from TVGetToken.getUserId. The reply
 * goes into a plain ModelBase returned by getModel.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.ModelBase;
import com.zalveno.appbase.prj.bmtv.model.UserInfoData;

import java.util.Map;

/**
 * 功能：添加用户地址
 *
 */
public class AddDeliverToList extends ProtocolBase {
	private UserInfoData.DeliverToList deliverToList;
	private String userPhone;
	private ModelBase model = new ModelBase();
	
	public AddDeliverToList(Context context, IProtocolConfig config) {
		super(context, config);
	}

	@Override
	protected String getProtocolName() {
		return "AddDeliverToList";
	}

	public AddDeliverToList setDeliverToList(UserInfoData.DeliverToList deliverToList) {
		this.deliverToList = deliverToList;
		return this;
	}
	
	@Override
	protected void buildParams(Map<String, String> params) {
		params.put("tvid",		getConfig().getTvId());
		params.put("userPhone",	userPhone);
		params.put("userid",	TVGetToken.getUserId(getContext()));
		
		// Without a DeliverToList only the three identity fields are sent. With one, the address
		// fields are added and the isDefault flag is sent as "1" or "0".
		if(deliverToList != null){
			params.put("recipient",	deliverToList.getName());
			params.put("phone",		deliverToList.getPhone());
			params.put("province",		deliverToList.getProvince());
			params.put("city",		deliverToList.getCity());
			params.put("area",		deliverToList.getDistrict());
			params.put("street",		deliverToList.getAddressDetail());
			params.put("isDefault",		deliverToList.isDefault()?"1":"0");
		}
	}

	@Override
	public IModel getModel() {
		return model ;
	}

	public AddDeliverToList setUserPhone(String userPhone) {
		this.userPhone = userPhone;
		return this;
	}

}
