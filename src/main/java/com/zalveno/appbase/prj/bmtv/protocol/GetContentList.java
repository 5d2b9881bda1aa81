/*
 * Pages through a content list for a menu or a content, with paging from ProtocolListBase and
 * results in a GetContentListData. A page that is not appended clears that data before parsing.
 * setData lets a caller start from data it already holds, and the total then comes from the data
 * itself. copy builds a request with the same menu, content and paging, for a later page, without
 * touching this request's data.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;

import java.util.Map;

/**
 * 功能：查询栏目下的内容列表（分页）。By "menuid", or by "contentid" for the list a content
 * opens.
 */
public class GetContentList extends ProtocolListBase {
	private GetContentListData contentListData;
	/**
	 * 栏目ID
	 */
	private String menuId;
	/**
	 * 内容ID
	 */
	private String contentId;

	public GetContentList(Context context, IProtocolConfig config) {
		super(context, config);
		this.contentListData = new GetContentListData();
	}

	/**
	 * The copy gets a fresh, empty data model.
	 */
	public GetContentList(GetContentList obj) {
		super(obj);
		this.menuId = obj.menuId;
		this.contentId = obj.contentId;
		this.contentListData = new GetContentListData();
	}

	@Override
	protected String getProtocolName() {
		return "GetContentList";
	}

	@Override
	public ProtocolListBase copy() {
		return new GetContentList(this);
	}

	@Override
	protected void buildParams(Map<String, String> params) {
		// Both keys always go out; whichever id is unset is null here, and ProtocolBase sends it
		// as "". The paging keys are added afterwards by super.
		params.put("menuid", menuId);
		params.put("contentid", contentId);
		super.buildParams(params);
	}

	@Override
	protected void clearData() {
		contentListData.clear();
	}

	@Override
	public GetContentListData getModel() {
		return contentListData;
	}

	@Override
	public GetContentListData getData() {
		return contentListData;
	}

	/**
	 * Starts from data already at hand (a menu's first page).
	 */
	public void setData(GetContentListData data) {
		this.contentListData = data;
	}

	/**
	 * The data's own total, so a first page handed in by setData counts too.
	 */
	@Override
	public int getTotalCount() {
		return contentListData.getTotal();
	}

	public String getMenuId() {
		return menuId;
	}

	public GetContentList setMenuId(String menuId) {
		this.menuId = menuId;
		return this;
	}

	public GetContentList setContentId(String contentId) {
		this.contentId = contentId;
		return this;
	}

	/**
	 * Returns this type so the call chains with setMenuId and setContentId.
	 */
	@Override
	public GetContentList setPageIndex(int pageIndex) {
		super.setPageIndex(pageIndex);
		return this;
	}

	@Override
	public GetContentList setPageSize(int pageSize) {
		super.setPageSize(pageSize);
		return this;
	}

	@Override
	public GetContentList setUseCache(boolean useCache) {
		super.setUseCache(useCache);
		return this;
	}
}
