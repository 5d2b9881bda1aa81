/*
 * Adds paging and request counting to a bmtv protocol. The start index is either set directly or
 * derived from page index and size; setPageIndex and resetPage drop a direct start so the page
 * index counts again. execute and executeAppend differ only in the append flag that handleResponse
 * reads: it clears the subclass data before a page that is not appended and records the reply's
 * total after a successful one. Each send takes the next number from one counter shared by all
 * list protocols.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;
import android.os.Handler;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zalveno.appbase.AppBaseHandler;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bmtv protocol that fetches a list page by page: the request carries "start" (0-based item
 * index) and "size"; the reply body carries "total". execute fetches a page into a fresh list,
 * executeAppend adds the page to what was fetched before.
 */
public abstract class ProtocolListBase extends ProtocolBase {
	private static int lastRequestId = 0;

	private int pageIndex = 0;
	private int pageSize = 20;
	/**
	 * -1 = start from pageIndex * pageSize.
	 */
	private int startIndex = -1;
	private int requestId = -1;
	private int totalCount = 0;
	private boolean append = false;

	public ProtocolListBase(Context context, IProtocolConfig config) {
		super(context, config);
	}

	/**
	 * Same request (config, tag, paging); the data is the copy's own.
	 */
	public ProtocolListBase(ProtocolListBase other) {
		// requestId, totalCount and append are not copied, so the copy starts with -1, 0 and
		// false.
		super(other.getContext(), other.getConfig());
		setTag(other.getTag());
		this.pageIndex = other.pageIndex;
		this.pageSize = other.pageSize;
		this.startIndex = other.startIndex;
	}

	public abstract ProtocolListBase copy();

	@Override
	protected void buildParams(Map<String, String> params) {
		// Page 2 with size 20 and no start set sends start 40; after setStartIndex(5) it sends 5
		// whatever the page.
		params.put("start", String.valueOf(startIndex >= 0 ? startIndex : pageIndex * pageSize));
		params.put("size", String.valueOf(pageSize));
	}

	public ProtocolListBase setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
		this.startIndex = -1;
		return this;
	}

	public ProtocolListBase setPageSize(int pageSize) {
		this.pageSize = pageSize;
		return this;
	}

	public int getPageSize() {
		return pageSize;
	}

	public ProtocolListBase setStartIndex(int startIndex) {
		this.startIndex = startIndex;
		return this;
	}

	public ProtocolListBase resetPage() {
		this.pageIndex = 0;
		this.startIndex = -1;
		return this;
	}

	/**
	 * Id of the last request sent (each send gets a new one); -1 before the first.
	 */
	public int getRequestId() {
		return requestId;
	}

	/**
	 * Items the server has in all ("total" of the last reply).
	 */
	public int getTotalCount() {
		return totalCount;
	}

	@Override
	public void send(Handler handler) {
		requestId = ++lastRequestId;
		super.send(handler);
	}

	@Override
	public void execute(AppBaseHandler handler) {
		append = false;
		send(handler);
	}

	public void executeAppend(AppBaseHandler handler) {
		append = true;
		send(handler);
	}

	public void load(AppBaseHandler handler) {
		execute(handler);
	}

	/**
	 * Empties the list before a page that is not appended is parsed into it.
	 */
	protected void clearData() {
	}

	@Override
	public void handleResponse(String responseString) {
		if (!append) {
			clearData();
		}
		super.handleResponse(responseString);
		if (isSuccess()) {
			try {
				// The total is read from the raw reply text. A missing "total" gives 0, while a
				// missing response or body throws, is printed and leaves the previous count.
				totalCount = new JSONObject(responseString).getJSONObject("response")
						.getJSONObject("body").optInt("total");
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}
}
