/*
 * Shows a horizontally scrolling strip of menu tabs, one item view per menu added through addMenu,
 * and keeps it in step with a ViewPager. When focus moves inside the strip, onChildViewSelected
 * dims the other items, posts a debounced page switch through pageHandler, and scrolls the strip
 * so the focused item stays clear of the padded edges. A click switches the page at once and tells
 * the item click listener. focusSearch keeps left and right focus inside the strip at either end,
 * and container focus changes are passed on to the gain-focus listener.
 */
package com.zalveno.qdguanghan.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.page.item.MenuPageItem;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.utils.UIUtils;
import com.zalveno.tvui.widget.FocusLinearLayout;

import java.util.ArrayList;

public class PageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener, View.OnClickListener, OnChildViewSelectedListener {
	
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
	
	public interface OnGainFocusListener {
		void onGainFocus(boolean hasFocus);
	}


	
	private ViewPager viewPager;
	/**
	 * Last item reported through onChildViewSelected; focusChangeListener gives it full alpha and
	 * dims every other item.
	 */
	MenuPageItem.IndicatorItemView selectedIndicator;
	private FocusLinearLayout indicatorContainer;
	private Context context;
	private float leftEdgeThreshold;
	private float rightEdgeThreshold;
	private ArrayList<GetMenuData.Menu> menus = new ArrayList<GetMenuData.Menu>();
	private OnItemClickListener itemClickListener;

	private int leftPadding;
	private int rightPadding;
	private OnGainFocusListener gainFocusListener;
	
	/**
	 * Runs when the container gains or loses focus: only the selected item keeps alpha 1 and gets
	 * the unselected-white text color, and every other item drops to alpha 0.5.
	 */
	View.OnFocusChangeListener focusChangeListener = (view, hasFocus) -> {
		
		for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
			View v = indicatorContainer.getChildAt(i);
			if (v instanceof MenuPageItem.IndicatorItemView) {
				MenuPageItem.IndicatorItemView childView = (MenuPageItem.IndicatorItemView) v;
				if (childView != selectedIndicator) {
					childView.getTextView().setAlpha(0.5f);
				} else {
					childView.getTextView().setAlpha(1);
					childView.getTextView().setTextColor(getResources().getColor(R.color.title_unselected_white));
				}
			}
		}
		
		indicatorContainer.setFocusHighlightDrawable(R.drawable.transparent_img);
		
		if (gainFocusListener != null) {
			gainFocusListener.onGainFocus(hasFocus);
		}
	};
	
	public PageIndicator(Context context) {
		super(context);
		initView(context);
	}	

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}	
	
	public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}	

	/**
	 * Message 0 carries the target page in arg1, so a page switch can be delayed and replaced
	 * before it runs.
	 */
	@SuppressLint("HandlerLeak")
	private Handler pageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				viewPager.setCurrentItem(msg.arg1);
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Both paddings come from the same 40dp dimension, and the edge thresholds equal them, so
	 * scrolling starts as soon as an item reaches the padded margin.
	 */
	private void initView(Context context) {
		this.context = context;
		leftPadding = getResources().getDimensionPixelSize(R.dimen.d_40dp);
		leftEdgeThreshold = leftPadding;
		rightPadding = getResources().getDimensionPixelSize(R.dimen.d_40dp);
		rightEdgeThreshold = rightPadding;
		
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		this.setFocusable(false);
		
		indicatorContainer = new FocusLinearLayout(context);
		indicatorContainer.setKeepFocus(true);
		indicatorContainer.setOnChildViewSelectedListener(this);
		indicatorContainer.setFocusMovingDuration(50);
		indicatorContainer.setFocusScale(1f, 1f);
		indicatorContainer.setPadding(leftPadding, 0, rightPadding, 0);
		indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
		indicatorContainer.setFocusHighlightDrawable(0);
		indicatorContainer.setDrawFocusOnTop(false);
		indicatorContainer.setOnFocusChangeListener(focusChangeListener);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// A minimum width of the full screen keeps the strip spanning the display even with few
		// items, with the items packed to the left.
		indicatorContainer.setMinimumWidth(dm.widthPixels);
		indicatorContainer.setGravity(Gravity.LEFT);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addView(indicatorContainer,flp);
	}

	/**
	 * Each item uses this class as its click listener, so onClick finds the page by the item's
	 * child index.
	 */
	private View createIndicatorView(GetMenuData.Menu pageDescription) {
		MenuPageItem item=new MenuPageItem(pageDescription,this.context);
		View view= item.getView(ViewGroup.LayoutParams.MATCH_PARENT,null);
		view.setOnClickListener(this);
		return view;
	}

	/**
	 * Clears the list and the views together, so the duplicate check in addMenu stays in sync with
	 * what is shown.
	 */
	public void clearMenus() {
		menus.clear();
		indicatorContainer.removeAllViews();
	}

	

	/**
	 * The pager callbacks are empty, so swiping the pager does not move the strip; only
	 * setActiveIndicatorIndex does.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	@Override
	public void onChildViewSelected(View selectedView, boolean gainFocus) {
		// Only gaining focus changes the alpha: the selected item goes to 1 and the rest to 0.5.
		if (gainFocus) {
			for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
				View v = indicatorContainer.getChildAt(i);
				if (v instanceof MenuPageItem.IndicatorItemView) {
					MenuPageItem.IndicatorItemView childView = (MenuPageItem.IndicatorItemView) v;
					if (childView != selectedView) {
						childView.getTextView().setAlpha(0.5f);
						continue;
					} 
					childView.getTextView().setAlpha(1);
				}
			}
		} 
		
		int pos = indicatorContainer.indexOfChild(selectedView);
    	if (gainFocus && null != viewPager) {
    		// Dropping any pending message before posting a new one means quickly stepping through
    		// tabs switches the page only once focus has rested for 200 ms.
    		pageHandler.removeMessages(0);
    		Message message = pageHandler.obtainMessage(0);
    		message.arg1 = pos;
    		pageHandler.sendMessageDelayed(message, 200);
    	}
		if (selectedView instanceof MenuPageItem.IndicatorItemView) {
			selectedIndicator = (MenuPageItem.IndicatorItemView) selectedView;
			selectedIndicator.onChildViewSelected(selectedView, gainFocus);
		}
		
		if (null == selectedView) {
			return;
		}
		
		// Distances from the item's edges to the visible edges, e.g. width 1920, scrollX 300, item
		// 2000..2200: left gap 1700, right gap 1920-1900 = 20.
		int targetLeftPos = selectedView.getLeft() - this.getScrollX();
		int targetRightPos = this.getWidth() - (selectedView.getRight() - this.getScrollX());
		
		// An item near the left edge is scrolled so that its right side plus padding meets the
		// right edge, and one near the right edge is scrolled so that its left side minus padding
		// meets the left edge; in the example, 20 < 40 gives smoothScrollTo(2000-40 = 1960).
		if (targetLeftPos < leftEdgeThreshold) {
			this.smoothScrollTo(selectedView.getRight() + this.rightPadding - this.getWidth(), 0);
		} else if (targetRightPos < rightEdgeThreshold) {
			this.smoothScrollTo(selectedView.getLeft() - this.leftPadding, 0);
		}

	}

	
	public void addMenu(GetMenuData.Menu ms){
		// Duplicates are found with indexOf, that is by equals, and are ignored, so each menu gets
		// at most one item view.
		if(menus.indexOf(ms)<0){
			menus.add(ms);

			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The margins are 2dp on the left and 18dp on the right, and the item is centered in
			// the strip's height.
			lp.setMargins(getResources().getDimensionPixelSize(R.dimen.d_2dp), 0, getResources().getDimensionPixelSize(R.dimen.d_18dp), 0);
			lp.gravity = Gravity.CENTER;
			indicatorContainer.addView(createIndicatorView(ms),lp);
			requestLayout();
		}
	}
	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	/**
	 * When the default left or right search would leave this view, focus moves to the neighbour of
	 * the selected index, and at the first or last item the focused view is returned so that focus
	 * stays put.
	 */
	@Override
	public View focusSearch(View focused, int direction) {
		View nextView = super.focusSearch(focused, direction);
		if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
			if (this.indicatorContainer != null && !UIUtils.containsView((View) this, nextView)) {
				int currentIndex = indicatorContainer.getSelectedViewIndex();
				
				if (direction == View.FOCUS_LEFT) {
					if (currentIndex == 0) {
						return focused;
					} else {
						return indicatorContainer.getChildAt(currentIndex - 1);
					}
				} else {
					if (currentIndex == indicatorContainer.getChildCount() - 1) {
						return focused;
					} else {
						return indicatorContainer.getChildAt(currentIndex + 1);
					}
				}
			} else {
				return nextView;
			}
		} else {
			return nextView;
		}
	}

	/**
	 * A click changes the page without the 200 ms delay used for focus moves, then passes the
	 * child index to the listener.
	 */
	@Override
	public void onClick(View v) {
		int index=indicatorContainer.indexOfChild(v);
		if (viewPager != null) {
			viewPager.setCurrentItem(index);
		}

		if (itemClickListener != null) {
			itemClickListener.onItemClick(v, index);
		}

	}
	
	public void setActiveIndicatorIndex(int index) {
		// The selection is set only when it differs from the current one.
		if (index != indicatorContainer.getSelectedViewIndex()) {
			indicatorContainer.setSelectedViewIndex(index);
		}
	}

	/**
	 * The argument is ignored, so this scroll view can never take focus itself and focus always
	 * lands on the items.
	 */
	@Override
	public void setFocusable(boolean focusable) {
		super.setFocusable(false);
	}

	public void setOnGainFocusListener(OnGainFocusListener listener) {
		this.gainFocusListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * Until a pager is set, focus moves and clicks only update the strip and the listener.
	 */
	public void setPager(ViewPager ps){
		viewPager=ps;
	}
}
