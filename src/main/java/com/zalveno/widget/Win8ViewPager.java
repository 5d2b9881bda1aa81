/*
 * Extends the support ViewPager so that D-pad left/right presses either move focus within the
 * current page or turn the page. arrowScroll compares the focused and candidate views' vertical
 * spans, measured relative to the current page view, with their left edges relative to this pager.
 * Page turns run on a reflected-in scroller with a fixed duration, and they can also be triggered
 * by EventBus events while the view is attached. The adapter must be a UiPagerAdapter, and its
 * current page supplies the page view for these calls.
 */
package com.zalveno.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.FocusFinder;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.zalveno.qdguanghan.adapter.UiPagerAdapter;
import com.zalveno.qdguanghan.page.MasonryPage;
import com.zalveno.tvui.utils.UIUtils;
import com.zalveno.utils.EventEnum;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Win8ViewPager extends ViewPager {
	private final Rect tempRect = new Rect();
	private UiPagerAdapter adapter;
	private ValueAnimator animator = new ValueAnimator();
	private AnimatorSet animatorSet = new AnimatorSet();
	private Rect focusedRect = new Rect();
	private Rect targetRect = new Rect();

	public Win8ViewPager(Context context) {
		super(context);
		initScroller(context);
	}

	public Win8ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller(context);
	}

	/* 返回控件在布局上的大小位置 */
	private Rect getViewRect(Rect rect, View view) {
		if (rect == null) {
			rect = new Rect();
		}
		if (view == null) {
			rect.set(0, 0, 0, 0);
			return rect;
		}
		rect.left = view.getLeft();
		rect.right = view.getRight();
		rect.top = view.getTop();
		rect.bottom = view.getBottom();

		ViewParent parent = view.getParent();

		while (parent instanceof ViewGroup && parent != this) {
			final ViewGroup group = (ViewGroup) parent;

			rect.left += group.getLeft();
			rect.right += group.getRight();
			rect.top += group.getTop();
			rect.bottom += group.getBottom();

			parent = group.getParent();
		}
		return rect;
	}

	/* 通过反射替换ViewPager内部的Scroller，以固定翻页时长 */
	private void initScroller(Context context) {
		// Keeps the pager itself out of focus so that focus lands on page content.
		setFocusable(false);
		try {
			// Reflection on the private mScroller field; if it throws, the stack trace is printed
			// and the stock scroller stays in place.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			Interpolator interpolator = new AccelerateDecelerateInterpolator();
			field.set(this, new Win8PagerScroller(context, interpolator));
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Sign applied to the animated drag value: the animator listener sets 1 on start and -1 on
	 * each repeat.
	 */
	int scrollDirection;

	/**
	 * Begins a fake drag if none is running, then drags by the animated value times
	 * scrollDirection. For example, value 20 on a repeat pass gives fakeDragBy(-20).
	 */
	final void animatePager(final ViewPager pager, ValueAnimator animator) {
		Integer value = Integer
				.valueOf(this.scrollDirection
						* ((Integer) animator.getAnimatedValue()).intValue());
		if (!pager.isFakeDragging())
			pager.beginFakeDrag();
		Log.i("", "pager value:" + value);
		pager.fakeDragBy(value.intValue());
	}

	@Override
	public boolean arrowScroll(int direction) {
		View currentFocused = findFocus();
		// Focus on the pager itself or outside its subtree is treated as no focus, so FocusFinder
		// searches from scratch.
		if (currentFocused == this) {
			currentFocused = null;
		} else if (currentFocused != null) {
			boolean isChild = false;
			for (ViewParent parent = currentFocused.getParent(); parent instanceof ViewGroup; parent = parent
					.getParent()) {
				if (parent == this) {
					isChild = true;
					break;
				}
			}
			if (!isChild) {
				final StringBuilder sb = new StringBuilder();
				sb.append(currentFocused.getClass().getSimpleName());
				ViewParent parent = currentFocused.getParent();
				while (parent instanceof ViewGroup) {
					sb.append(" => ").append(
							parent.getClass().getSimpleName());
					parent = parent.getParent();
				}
				Log.e("Win8ViewPager",
						"arrowScroll tried to find focus based on non-child "
								+ "current focused view " + sb.toString());
				currentFocused = null;
			}
		}
		boolean handled = false;
		View nextFocused = FocusFinder.getInstance().findNextFocus(this,
				currentFocused, direction);
		if ((nextFocused != null) && (nextFocused != currentFocused)) {
			// 17 is View.FOCUS_LEFT.
			if (direction == 17) {
				final View pageView = adapter.getCurrentPage() == null ? null
						: adapter.getCurrentPage().getPageView();
				UIUtils.getRelativeRect(pageView, currentFocused, 0, this.focusedRect);
				UIUtils.getRelativeRect(pageView, nextFocused, 0, this.targetRect);
				int distanceToLeft = getViewRect(tempRect, nextFocused).left;
				int distanceToRight = getViewRect(tempRect, currentFocused).left;
				// If the candidate is not actually left of the focused view (its left is at or
				// right of the current one), it lies on another page, so the pager turns instead
				// of moving focus.
				if (!((currentFocused == null) || (distanceToLeft < distanceToRight))) {
					handled = pageLeft();
				} else if ((this.focusedRect == null)
						|| (this.targetRect == null)
						|| ((this.focusedRect.top <= this.targetRect.bottom) && (this.focusedRect.bottom >= this.targetRect.top)))
					handled = nextFocused.requestFocus();
				else {
					// With no vertical overlap the pager pages left instead; on page 0 the key is
					// still consumed so focus does not jump to a row above or below.
					int oldpos = getCurrentItem();// 获得当前页的位置
					handled = pageLeft(); // 页左移一页

					if (oldpos == 0)// 当前页为首页的时候
					{
						handled = true;
					} else if (adapter.getCurrentPage() != null) {
						getCurrentPage().requestFocus(View.FOCUS_BACKWARD);
					}

					if ((oldpos == 0)
							&& ((this.focusedRect.top > this.targetRect.bottom) || (this.focusedRect.bottom < this.targetRect.top)))
						handled = true;

				}
			} else {
				// Only FOCUS_RIGHT continues; any other direction with a candidate returns false
				// without moving focus.
				if (direction != View.FOCUS_RIGHT)
					return handled;

				final View pageView = adapter.getCurrentPage() == null ? null
						: adapter.getCurrentPage().getPageView();
				UIUtils.getRelativeRect(pageView, currentFocused, 0, this.focusedRect);
				UIUtils.getRelativeRect(pageView, nextFocused, 0, this.targetRect);
				int distanceToLeft = getViewRect(tempRect, nextFocused).left;
				int distanceToRight = getViewRect(tempRect, currentFocused).left;
				// Mirror of the left case: a candidate whose left is not greater than the focused
				// view's left means the pager turns right.
				if (!((currentFocused == null) || (distanceToLeft > distanceToRight))) {
					handled = pageRight();
				} else if ((this.focusedRect == null)
						|| (this.targetRect == null)
						|| ((this.focusedRect.top <= this.targetRect.bottom) && (this.focusedRect.bottom >= this.targetRect.top)))
					handled = nextFocused.requestFocus();
				else {
					// On the last page a non-overlapping target is swallowed rather than focused.
					if (getCurrentItem() == adapter.getCount() - 1) {
						handled = true;
					} else {
						handled = pageRight();
						if (adapter.getCurrentPage() != null) {
							getCurrentPage().requestFocus();
						}
					}

				}

			}

		} else if ((direction == 17) || (direction == 1))
			handled = pageLeft();
		else if ((direction == 66) || (direction == 2))
			handled = pageRight();

		// The navigation sound plays only when the key was consumed.
		if (handled)
			playSoundEffect(SoundEffectConstants.getContantForFocusDirection(direction));

		return handled;
	}

	boolean pageLeft() {
		if (getCurrentItem() > 0) {
			// Smooth scroll, which runs for the Win8PagerScroller's fixed duration when the
			// reflection succeeded.
			setCurrentItem(getCurrentItem() - 1, true);
			return true;
		}
		return false;
	}

	/**
	 * Requires an adapter whose getCurrentPage() is non-null.
	 */
	public View getCurrentPage() {
		return adapter.getCurrentPage().getPageView();
	}

	boolean pageRight() {
		if ((getAdapter() != null)
				&& (getCurrentItem() < getAdapter().getCount() - 1)) {
			setCurrentItem(getCurrentItem() + 1, true);
			return true;
		}
		return false;
	}

	public boolean canScrollPage() {
		View currentView = getCurrentPage();
		// Only MasonryPage can refuse scrolling; any other page view allows it.
		if (currentView instanceof MasonryPage) {
			return ((MasonryPage) currentView).canScrollPage();
		} else {
			return true;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The isRegistered check prevents a second registration, which EventBus rejects, when the
		// view is reattached.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregistering on detach stops the bus from holding and paging a detached view.
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEvent(EventEnum msgEvent) {
		EventEnum eventEnum = msgEvent;
		// Page events at the first or last page are no-ops because the boolean results are
		// ignored.
		switch (eventEnum) {
		case EVENT_PAGE_LEFT:
			pageLeft();
			break;

		case EVENT_PAGE_RIGHT:
			pageRight();
			break;
		default:
			break;
		}
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		// The cast throws for any adapter that is not a UiPagerAdapter.
		this.adapter = (UiPagerAdapter) adapter;
	}

	class ScrollAnimatorListener extends AnimatorListenerAdapter {
		ViewPager pager;

		private ScrollAnimatorListener() {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			pager.endFakeDrag();
		}

		@Override
		public void onAnimationRepeat(Animator paramAnimator) {
			// Each repeat flips the drag direction to negative, so a repeating animator drags back
			// the way it came.
			Win8ViewPager.this.scrollDirection = -1;
		}

		@Override
		public void onAnimationStart(Animator paramAnimator) {
			Win8ViewPager.this.scrollDirection = 1;
		}
	}

	/**
	 * Forwards every animation frame to animatePager on the owning pager.
	 */
	final class PageAnimatorUpdate implements ValueAnimator.AnimatorUpdateListener {
		private Win8ViewPager owner;
		private ViewPager pager;

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			owner.animatePager(pager, animation);
		}
	}

	public static class Win8PagerScroller extends Scroller {
		/**
		 * Fixed page-turn duration in milliseconds.
		 */
		private int duration = 500;

		public Win8PagerScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, duration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// The caller's duration, such as ViewPager's velocity-based value, is discarded in
			// favor of the fixed 500 ms.
			super.startScroll(startX, startY, dx, dy, this.duration);
		}
	}
}
