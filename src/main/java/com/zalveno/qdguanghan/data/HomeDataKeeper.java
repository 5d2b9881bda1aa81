/*
 * Holds the home menu fetched from the server and passes each request outcome on to a single
 * listener. requestMenu cancels any request in flight, sets loading and sends a root menu query.
 * The reply comes back through the AppBaseHandler: on success the menu is stored and the
 * network-error flag is cleared, and every outcome clears loading before the callback is called.
 * Channel menus are read from the stored menu through a filter string set separately. release
 * cancels work and drops the shared instance, so the next getInstance builds a new one.
 */
package com.zalveno.qdguanghan.data;

import android.content.Context;
import android.text.TextUtils;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.protocol.GetMenu;
import com.zalveno.qdguanghan.Config;

import java.util.Collections;
import java.util.List;

public class HomeDataKeeper implements IAppBaseCallback {
	private static HomeDataKeeper instance = null;

	/**
	 * Lazily created and not synchronized; once the instance exists, later calls ignore the
	 * context argument.
	 */
	public static HomeDataKeeper getInstance(Context context) {
		if (null == instance)
			instance = new HomeDataKeeper(context);
		return instance;
	}

	private GetMenuData menuData;

	public GetMenuData getMenuData() {
		return menuData;
	}

	private IAppBaseCallback callback;
	private boolean loading = false;
	private boolean loaded = false;
	/**
	 * While this is empty, getChannelMenus returns no menus.
	 */
	private String channelFilter = "";
	private boolean networkError = false;

	private GetMenu menuRequest;
	private Context context;

	private AppBaseHandler handler;

	public HomeDataKeeper(Context context) {
		this.context = context;
		handler = new AppBaseHandler(this);
	}

	public void release() {
		resetRequest();
		handler.release();
		loaded = false;
		instance = null;
	}

	private void resetRequest() {
		loading = false;
		if (null != menuRequest) {
			menuRequest.cancel();
			menuRequest = null;
		}
	}

	public void setCallback(IAppBaseCallback callback) {
		this.callback = callback;
	}

	// ================================================================================================================
	// IAppBase Callback Interface
	// ================================================================================================================
	@Override
	public void onProtocolSucceed(IProtocol protocol) {
		// Only a GetMenu reply updates state, but replies of every protocol are still forwarded.
		if (protocol instanceof GetMenu) {
			loading = false;
			networkError = false;
			menuData = ((GetMenu) protocol).getMenuData();
		}

		if (null != callback)
			callback.onProtocolSucceed(protocol);
	}

	@Override
	public void onProtocolFailed(IProtocol protocol) {
		loading = false;
		if (null != callback)
			callback.onProtocolFailed(protocol);
	}

	@Override
	public void onHttpFailed(IProtocol protocol) {
		loading = false;
		if (null != callback)
			callback.onHttpFailed(protocol);
	}

	// ================================================================================================================

	public boolean isChannelMenu(GetMenuData.Menu menu) {
		return null != menu && GetMenuData.Menu.ActType.GETCHANNEL == menu.getActType();
	}

	public List<GetMenuData.Menu> getChannelMenus() {
		// Returns an immutable empty list until a menu arrives or while no filter is set.
		if (null == menuData || TextUtils.isEmpty(channelFilter))
			return Collections.emptyList();
		return menuData.getMenus(channelFilter);
	}

	public void setChannelFilter(String channelFilter) {
		this.channelFilter = channelFilter;
	}

	/**
	 * Set when the splash could not reach the server; the home then shows the network dialog.
	 * A menu reply clears it.
	 */
	public void setNetworkError(boolean networkError) {
		this.networkError = networkError;
	}

	public boolean shouldShowNetworkDialog() {
		return networkError;
	}

	/**
	 * loaded is only set from outside; no reply changes it, and release clears it.
	 */
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	// ================================================================================================================
	// Request
	// ================================================================================================================
	public boolean isLoading() {
		return loading;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void requestMenu() {
		resetRequest();

		loading = true;
		// Asks for menu id "0" with contents "1"; the handler routes the reply back into the
		// callbacks above.
		menuRequest = new GetMenu(context, Config.getInstance())
				.setMenuId("0")
				.setContents("1");
		menuRequest.execute(handler);
	}

}
