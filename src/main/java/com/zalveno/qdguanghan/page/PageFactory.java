/*
 * Shared singleton that maps a menu's act type to a page. The five content act types get a
 * MainPage plus layout_metro_1.json read from assets, CATEGORY gets a CategoryPage, MYSPACE gets a
 * PersonalPage, and any other type gets no page.
 */
package com.zalveno.qdguanghan.page;

import android.content.Context;

import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * <pre>
 * 页面创建工厂
 * </pre>
 */
public class PageFactory {

	private static PageFactory instance = new PageFactory();

	private boolean ready = false;

	public static PageFactory getInstance() {
		return instance;
	}

	/**
	 * Lines are joined without separators. Any failure, such as a missing asset or invalid JSON,
	 * is printed and yields null.
	 */
	public static JSONObject readJsonAsset(Context context, String fileName) {
		StringBuilder buff = new StringBuilder();
		try {
			InputStream in = context.getAssets().open(fileName);
			InputStreamReader isr = new InputStreamReader(in);
			BufferedReader br = new BufferedReader(isr);
			String line;
			while ((line = br.readLine()) != null) {
				buff.append(line);
			}
			return new JSONObject(buff.toString());
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return null;
	}

	private PageFactory() {
	}

	public IPage createPage(Context context, GetMenuData.Menu menu) {
		IPage page = null;
		JSONObject layout = null;
		switch (menu.getActType()) {
			case SHOWENTRIES:
			case GETCHANNEL:
			case GETMENU:
			case SEARCH:
			case SHOWAPPS:
				layout = readJsonAsset(context, "layout_metro_1.json");
				page = new MainPage(context);
				break;
			case CATEGORY:
				page = new CategoryPage(context, menu);
				break;
			case MYSPACE:
				page = new PersonalPage(context);
				break;
		}
		// For an unmatched act type, null is returned without calling setData. Only the MainPage
		// branch passes a layout; the other pages receive null.
		if (page != null) {
			page.setData(menu, layout);
		}

		return page;
	}

	public void reset() {
		ready = false;
	}
}
