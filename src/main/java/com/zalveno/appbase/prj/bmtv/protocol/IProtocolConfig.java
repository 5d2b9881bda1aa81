package com.zalveno.appbase.prj.bmtv.protocol;

/**
 * Where the bmtv protocols send their requests and which device they speak for; the app's Config
 * implements it.
 */
public interface IProtocolConfig {
	/**
	 * The bmtv servlet address (".../action.do"); every protocol posts to it.
	 */
	String getServerUrl();

	/**
	 * The device id sent as "tvid" with every request.
	 */
	String getTvId();
}
