/*
 * Contract for a menu page: takes menu data and layout JSON, follows selection and show/hide,
 * exposes its view.
 */
package com.zalveno.qdguanghan.page;

import android.view.View;

import com.zalveno.appbase.prj.bmtv.model.GetMenuData;

import org.json.JSONObject;

public interface IPage {
	public void setData(GetMenuData.Menu menu, JSONObject data);

	public void setPageSelected(boolean selected);

	public void hide();

	public void show();

	public View getPageView();
}
