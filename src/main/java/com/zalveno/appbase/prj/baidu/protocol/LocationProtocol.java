/*
 * Describes a request that looks up the location of the address from ModelBase.getIpAddress, with
 * the URL passed through HostSettings.map and no form params, body or extra headers. The response
 * goes into the LocationData held here, whose parsed values end up in LocationData's static
 * fields, shared by all instances.
 */
package com.zalveno.appbase.prj.baidu.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.baidu.model.LocationData;
import com.zalveno.appbase.prj.bmtv.model.ModelBase;
import com.zalveno.appbase.utils.HostSettings;

import java.util.Map;

public class LocationProtocol extends Protocol {
	private LocationData location = new LocationData();

	public LocationProtocol(Context context) {
		super(context);
	}

	@Override
	public String getApiUrl() {
		return HostSettings.map(getContext(), "http://opendata.baidu.com/api.php?query="
				+ ModelBase.getIpAddress()
				+ "&co=&resource_id=6006&t=1392605558255&ie=utf8&oe=utf8&cb=op_aladdin_callback&format=json&tn=baidu&cb=");
	}

	@Override
	public int getMethod() {
		return 0;
	}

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
	public IModel getModel() {
		return this.location;
	}

}
