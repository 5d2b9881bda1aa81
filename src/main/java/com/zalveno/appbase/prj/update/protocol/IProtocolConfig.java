package com.zalveno.appbase.prj.update.protocol;

/**
 * Where {@link CheckUpdate} asks for updates.
 */
public interface IProtocolConfig {
	/** The servlet URL the check is posted to. */
	String getServerUrl();

	/** Sent as form field "mode" (0 = normal). */
	int getMode();
}
