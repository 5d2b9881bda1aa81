package com.zalveno.appbase.prj.shcmcc.protocol;

/**
 * Supplies the SOAP endpoint the FJ speed-up request is posted to.
 */
public interface IShcmccProtocolConfig {
	String getServerUrl();
}
