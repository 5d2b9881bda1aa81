/*
 * Shows one MetroListData as a single-item list through SubjectAdapter inside a focus-highlighting
 * scroll view. When a row is attached, its first MetroPageLayout is marked selected, starts
 * loading images and receives page state 6 later. Up-arrow scrolling is stretched by the top
 * padding so the padded area above the first row becomes visible.
 */
package com.zalveno.qdguanghan.page;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.adapter.SubjectAdapter;
import com.zalveno.qdguanghan.data.MetroListData;
import com.zalveno.qdguanghan.page.item.MetroPageLayout;
import com.zalveno.widget.Win8FocusScrollView;

import java.util.ArrayList;
import java.util.List;

public class SubjectLayout extends Win8FocusScrollView {
	
	private SubjectAdapter adapter;
	Context context;
	/**
	 * Null until onChildAttached finds a MetroPageLayout.
	 */
	MetroPageLayout pageLayout;

	
	public SubjectLayout(Context context) {
		super(context);
		initLayout(context);
	}

	public SubjectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}
	
	public SubjectLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}
	
	private void initLayout(Context context){
		this.context = context;
		adapter = new SubjectAdapter();
		setAdapter(adapter);
		setFocusHighlightDrawable(R.drawable.new_focus_highlight);
	}
	@Override
	public void onScrollStateChange(int pageState) {
		// Only state 6 is passed on, to the layout found by onChildAttached.
		if (pageState == 6) {
			pageLayout.onPageStateChanged(6);
		}
	}

	@Override
	public void onChildAttached(View v) {
		if (v instanceof LinearLayout) {
			LinearLayout llayout = (LinearLayout) v;
			// Only the first MetroPageLayout in the row is used, and it replaces any earlier one.
			for (int i = 0; i < llayout.getChildCount(); i++) {
				if (llayout.getChildAt(i) instanceof MetroPageLayout) {
					pageLayout = (MetroPageLayout) llayout.getChildAt(i);
					pageLayout.setPageSelected(true);
					pageLayout.scheduleImageLoad();
					break;
				}
			}
		}
	}
	
	public void setPageData(MetroListData data) {
		// Changes the display type of the caller's object, then replaces the adapter's items with
		// this one section.
		data.setDisplayType(1004);
		List<MetroListData> items = new ArrayList<MetroListData>();
		items.add(data);
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Stores the direction of the last arrowScroll so the scroll delta can tell up-moves apart.
	 */
	int lastArrowDirection = -1;
	
	@Override
	public boolean arrowScroll(int direction) {
		lastArrowDirection = direction;
		return super.arrowScroll(direction);
	}
	
	
	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		int delta = super.computeScrollDeltaToGetChildRectOnScreen(rect);
	    if (delta == 0) {
	            return delta;
	    }
	    
	    int paddingTop = this.getPaddingTop();
		// After an up move that puts the rect inside the top padding, the delta grows by the
		// padding, e.g. delta -100 with padding 30 becomes -130.
		if (lastArrowDirection == FOCUS_UP && rect.top <= paddingTop) {
			delta -= paddingTop;
		}
	    
		return delta;
	}
}
