/*
 * Shows a scrollable, wrapping set of tappable words. setHotWords inflates one TextView per
 * non-empty string into a single RowWrapLayout held by this ScrollView. onChildViewSelected
 * scrolls vertically when a selected word is not fully visible. The scroll view itself never takes
 * focus, so focus goes to the word items, and getRowWrapLayout exposes the container to callers.
 */
package com.zalveno.qdguanghan.page;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.ui.RowWrapLayout;
import com.zalveno.tvui.OnChildViewSelectedListener;

public class HotWordView extends ScrollView implements OnChildViewSelectedListener {
	private RowWrapLayout mContainerViews;

	public HotWordView(Context context) {
		super(context);
		initView(context);
	}

	public HotWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HotWordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Every constructor calls this, so the container exists before setHotWords or getRowWrapLayout
	 * can run. The container gets a 140dp height, margins of 20dp top, 120dp bottom and 40dp
	 * right, and padding of 20dp left, 60dp right and 20dp bottom.
	 */
	private void initView(Context context) {
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalFadingEdgeEnabled(false);
		this.setSmoothScrollingEnabled(true);
		mContainerViews = new RowWrapLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.d_140dp));
		params.bottomMargin =  getResources().getDimensionPixelSize(R.dimen.d_120dp);
		params.topMargin = getResources().getDimensionPixelSize(R.dimen.d_20dp);
		params.rightMargin = getResources().getDimensionPixelSize(R.dimen.d_40dp);
		mContainerViews.setPadding(getResources().getDimensionPixelSize(R.dimen.d_20dp), 0, getResources().getDimensionPixelSize(R.dimen.d_60dp),getResources().getDimensionPixelSize(R.dimen.d_20dp));
		mContainerViews.setLayoutParams(params);
		mContainerViews.setDescendantFocusability( ViewGroup.FOCUS_AFTER_DESCENDANTS);
		this.addView(mContainerViews);
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);	
		// The scroll view refuses focus while FOCUS_AFTER_DESCENDANTS lets its children take it,
		// so key focus lands on the word items.
		setFocusable(false);
		setFocusableInTouchMode(false);
		this.setDescendantFocusability( ViewGroup.FOCUS_AFTER_DESCENDANTS);
	}

	/**
	 *选中view后滚动至其内容显示完全
	 *@param child 选中的子view
	 *@param gainFocus true 获得焦点  false 失去焦点
	 */
	@Override
	public void onChildViewSelected(View child, boolean gainFocus) {
		// Compares the rectangles from getLocalVisibleRect of this view and of the child. When the
		// child's rectangle is not contained, it scrolls so that the child rectangle's top becomes
		// the vertical scroll position, and the horizontal position goes back to 0.
		Rect parentLocalVisibleRect = new Rect();
		getLocalVisibleRect(parentLocalVisibleRect);
		Rect childLocalVisibleRect = new Rect();
		child.getLocalVisibleRect(childLocalVisibleRect);
		if (!parentLocalVisibleRect.contains(childLocalVisibleRect)) {
			scrollTo(0, childLocalVisibleRect.top);
		}
	}

	/**
	 * 设置热词
	 * @param tags 热词
	 * @param itemOnClickListener item点击事件
	 */
	public void setHotWords(String[] tags, OnClickListener itemOnClickListener) {
		LayoutInflater inflater =(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// tags must be non-null, and null or empty entries are skipped. Items are appended to what
		// the container already holds, so a second call adds to the first set instead of replacing
		// it.
		for (int i = 0; i < tags.length; i++) {
			String t = tags[i];
			if (TextUtils.isEmpty(t)) {
				continue;
			}
			// The item is inflated with no parent, so layout attributes on its root are not
			// applied; the container supplies layout parameters when the item is added.
			TextView item = (TextView)inflater.inflate(R.layout.item_search_hot, null);
			item.setText(t);
			if (itemOnClickListener != null) {
				item.setOnClickListener(itemOnClickListener);
			}
			mContainerViews.addView(item);
		}
	}
	
	public RowWrapLayout getRowWrapLayout(){
		return mContainerViews;
	}
}
