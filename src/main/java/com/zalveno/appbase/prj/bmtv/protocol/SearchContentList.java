/*
 * Pages through keyword search results, with paging and the append choice from ProtocolListBase
 * and results in one SearchContentListData. getModel and getContentListData return the same
 * object, and getSearchWord returns the keyword as it was set.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.prj.bmtv.model.SearchContentListData;

import java.util.Map;

/**
 * 功能：按关键字搜索内容（分页）
 */
public class SearchContentList extends ProtocolListBase {
	private SearchContentListData contentListData;
	/**
	 * 搜索关键字
	 */
	private String keyword = "";

	public SearchContentList(Context context, IProtocolConfig config) {
		super(context, config);
		this.contentListData = new SearchContentListData();
	}

	/**
	 * The copy gets a fresh, empty data model.
	 */
	public SearchContentList(SearchContentList obj) {
		super(obj);
		this.keyword = obj.keyword;
		this.contentListData = new SearchContentListData();
	}

	@Override
	protected String getProtocolName() {
		return "SearchContentList";
	}

	@Override
	public ProtocolListBase copy() {
		return new SearchContentList(this);
	}

	@Override
	protected void buildParams(Map<String, String> params) {
		params.put("keyword", keyword);
		// The keyword goes in before start and size, which super adds.
		super.buildParams(params);
	}

	@Override
	protected void clearData() {
		// Empties the current list in place, so anyone holding it from getContents sees it emptied
		// before the new page is parsed.
		contentListData.getContents().clear();
	}

	@Override
	public SearchContentListData getModel() {
		return contentListData;
	}

	public SearchContentListData getContentListData() {
		return contentListData;
	}

	public String getSearchWord() {
		return keyword;
	}

	public SearchContentList setKeyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	@Override
	public SearchContentList setStartIndex(int startIndex) {
		super.setStartIndex(startIndex);
		return this;
	}
}
