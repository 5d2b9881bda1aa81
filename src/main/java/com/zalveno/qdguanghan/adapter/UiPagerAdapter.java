/*
 * Backs a ViewPager with one IPage per menu entry, building pages through PageFactory and caching
 * them in a map keyed by the position string. instantiateItem fetches or creates a page, attaches
 * its view and shows it; destroyItem hides, uncaches and detaches it. setPrimaryItem moves the
 * selected flag from the previous current page to the new one. setMenus replaces the menu list,
 * and because getItemPosition returns POSITION_NONE for every item, the pager rebuilds every page
 * afterwards.
 */
package com.zalveno.qdguanghan.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.qdguanghan.page.IPage;
import com.zalveno.qdguanghan.page.PageFactory;
import com.zalveno.tvui.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UiPagerAdapter extends PagerAdapter {
	
	/**
	 * Callback for the page cache: onPageCreated fires only when instantiateItem builds a new
	 * page, and onPageRemoved fires when destroyItem drops one.
	 */
	public interface OnPageChangeListener {
		public void onPageCreated(IPage page);
		public void onPageRemoved(IPage page);
	}
	/**
	 * The adapter's own copy of the menus; its size is the page count and position i builds its
	 * page from element i.
	 */
	private List<GetMenuData.Menu> menus = new ArrayList<GetMenuData.Menu>();;  
	private Context context;
	/**
	 * Live pages keyed by the decimal string of their position, e.g. "3"; filled by
	 * instantiateItem and setPrimaryItem, emptied entry by entry in destroyItem and all at once by
	 * clear.
	 */
	private Map<String, IPage> pageMap = new HashMap<String, IPage>();
	private OnPageChangeListener pageChangeListener;
	/**
	 * Page last marked selected in setPrimaryItem; setMenus resets it to null so the next primary
	 * page is selected afresh.
	 */
	private IPage currentPage;
	  
	public UiPagerAdapter(Context context) {
		super();
		this.context = context;
		currentPage = null;
	}

	private IPage createPage(GetMenuData.Menu menu) {
		return PageFactory.getInstance().createPage(context, menu);
	}
	
	@Override
	public int getCount() {
		if ( menus != null ) {
			return menus.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The cache is keyed by position, so a page created here is reused while it stays cached.
		IPage page = pageMap.get("" + position);
		if ( page == null ) {
			page = createPage(menus.get(position));
			pageMap.put("" + position, page);
			if ( pageChangeListener != null ) {
				pageChangeListener.onPageCreated(page);
			}
		}
		
		// The containment check keeps a cached page's view from being added twice, and show runs
		// only when the view is attached here.
		if ( page != null && !UIUtils.containsView((View) container, page.getPageView()) ) {
			container.addView(page.getPageView());
			page.show();
		}
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		IPage page = (IPage) object;
		if ( page != null ) {
			page.hide();
			// Uncaching means a later instantiateItem for this position builds a fresh page
			// through PageFactory.
			pageMap.remove("" + position);
			
			if ( pageChangeListener != null ) {
				pageChangeListener.onPageRemoved(page);
			}
			
			container.removeView(page.getPageView());
		}
	}
	
	public void setOnPageChangeListener(OnPageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
 	}

	public void setMenus(List<GetMenuData.Menu> menus) {
		currentPage = null;
		this.menus.clear();
		// The elements are copied into the adapter's own list, so later changes to the caller's
		// list do not change the count.
		this.menus.addAll(menus);
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE tells the pager that every item is gone after notifyDataSetChanged, so
		// each page is destroyed and instantiated again from the new menus.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		IPage page = (IPage) arg1;
		return page != null && arg0 == page.getPageView();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object item) {
		super.setPrimaryItem(container, position, item);
		// The item passed in is the IPage from instantiateItem; it is cached again when no page is
		// cached for this position.
		IPage page = pageMap.get("" + position);
		if ( page == null ) {
			page = (IPage) item;
			pageMap.put("" + position, page);
		}
	

		// Example: moving from position 0 to 1 deselects page 0 and then selects page 1; a repeat
		// call with the same page changes nothing.
		if ( currentPage != null && currentPage != page ) {
			currentPage.setPageSelected(false);
		}
		
		if ( currentPage != page ) {
			currentPage = page;
			currentPage.setPageSelected(true);
		}

	}

	public IPage getCurrentPage() {
		return currentPage;
	}

	/**
	 * Empties menus and cache without notifying the pager or hiding any page.
	 */
	public void clear() {
		menus.clear();
		pageMap.clear();
	}
}
