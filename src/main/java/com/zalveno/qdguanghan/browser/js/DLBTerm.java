/*
 * Exposes @JavascriptInterface methods that a page can call to move to native screens: launching
 * another app, starting playback, or opening search, a category, a content page or a shop item's
 * detail. Each one builds an Intent or hands off to a helper using the context given at
 * construction, which must be able to start activities. WebView calls these methods on a
 * background thread, not the UI thread.
 */
package com.zalveno.qdguanghan.browser.js;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.zalveno.qdguanghan.activity.CategoryActivity;
import com.zalveno.qdguanghan.activity.ContentActivity;
import com.zalveno.qdguanghan.activity.SearchActivity;
import com.zalveno.qdguanghan.activity.ShopDetailActivityV2;

import net.wellenia.tools.OtherTools;

public class DLBTerm {
	public DLBTerm(Context context) {
		this.context = context;
	}

	// ==========================================================================================================
	// Javascript
	// ==========================================================================================================
	@JavascriptInterface
	public void startApp(String packageName) {
		OtherTools.startApp(context, packageName);
	}

	@JavascriptInterface
	public void openPlayer(String videoUrl, String contentId, String contentName, String contentType) {

		// The helper takes the name before the id, the reverse of this method's own parameter
		// order.
		OtherTools.openPlayer(context, videoUrl, contentName, contentId, contentType);
	}

	@JavascriptInterface
	public void openAppDetail(String packageName) {

	}

	@JavascriptInterface
	public void openSearch() {
		Intent intent = new Intent(context, SearchActivity.class);
		context.startActivity(intent);

	}

	@JavascriptInterface
	public void openQRCode() {
	}

	@JavascriptInterface
	public void openCatalog(String parentId, String catalogId) {

		Intent intent = new Intent(context, CategoryActivity.class);

		// The parent and catalog ids go under fixed keys, which the receiving screen must read
		// with the same strings.
		intent.putExtra("com.zalveno.qdguanghan.activity.MENU.PARENTID", parentId);
		intent.putExtra("com.zalveno.qdguanghan.activity.MENU.ID", catalogId);
		context.startActivity(intent);
	}

	@JavascriptInterface
	public void openVideoDetail(String id) {
		ContentActivity.launch(context, id);
	}

	@JavascriptInterface
	public void openShopDetail(String id, String name, String price, String orderInfo, String type) {
		Intent intent = new Intent();
		intent.setClass(context, ShopDetailActivityV2.class);
		intent.putExtra("contentid", id);
		context.startActivity(intent);
	}

	/**
	 * Used for every intent and screen launch made from the page.
	 */
	private Context context;

}
