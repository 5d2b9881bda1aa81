package com.zalveno.appbase.update;

import android.content.Context;

/**
 * What an update check tells: the offered version, its file and whether it must be installed.
 */
public interface IUpdateModel {
	String getDescription();

	boolean isForceUpdate();

	String getVersion();

	String getFileUrl();

	String getMd5();

	/** True when the offered version is newer than the installed one. */
	boolean isUpdateAvailable(Context context);
}
