/*
 * Adds per-page D-pad rules to a ViewPager and lets page-turn animations run at a fixed duration.
 * Rules added with addLimit are checked in executeKeyEvent against the current item. A blocked key
 * is refused, and a move key goes to moveFocus, which searches for the next focusable view and
 * turns the page through scrollForward or scrollBackward when focus cannot move within the page.
 * Those two methods share the wrapping flag, so a first-to-last jump is undone in one step. The
 * duration only applies after replaceScroller has installed ExScroller.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ExViewPager extends ViewPager {
	public ExViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExViewPager(Context context) {
		super(context);
	}

	/**
	 * Walks up from child and returns the ancestor whose parent is this pager, that is, the page
	 * view holding child. Returns null when child is not under this pager, and also when child's
	 * own parent is the pager, because last is still null at that point.
	 */
	private View findChildOfPager(View child) {
		ViewParent parent = child.getParent();
		View last = null;
		while (parent instanceof ViewGroup) {
			if (parent == this) {
				return last;
			} else {
				last = (View) parent;
				parent = parent.getParent();
			}
		}
		return null;
	}

	/**
	 * Maps a focus direction to its D-pad key code. Any other value, including the -1 used for no
	 * direction, gives 0, which no D-pad key matches.
	 */
	private int directionToKeyCode(int direction) {
		switch (direction) {
		case View.FOCUS_LEFT:
			return KeyEvent.KEYCODE_DPAD_LEFT;
		case View.FOCUS_RIGHT:
			return KeyEvent.KEYCODE_DPAD_RIGHT;
		case View.FOCUS_UP:
			return KeyEvent.KEYCODE_DPAD_UP;
		case View.FOCUS_DOWN:
			return KeyEvent.KEYCODE_DPAD_DOWN;
		}
		return 0;
	}

	/**
	 * Must be called before setDuration has any effect, because only ExScroller reads duration. If
	 * the field lookup fails, the error is printed and the pager keeps its own scroller.
	 */
	public void replaceScroller(Interpolator interpolator) {
		scroller = new ExScroller(getContext(), interpolator);
		// swap the pager's private scroller field by reflection
		try {
			Field f = ViewPager.class.getDeclaredField("mScroller");
			f.setAccessible(true);
			f.set(this, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean executeKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int keyCode = event.getKeyCode();
			int item = getCurrentItem();
			// Only limits for the current item are consulted, in insertion order, and the first
			// one that matches the pressed key decides. BACK scrolls backward only when some limit
			// exists for this page; with none, every key goes to the default handling.
			for (ExLimit limit : limits) {
				if (limit.page == item) {
					if (limit.blockKeyCode == keyCode) {
						// Returning false here skips super.executeKeyEvent, so the pager does not
						// page on this key.
						return false;
					} else if (limit.moveKeyCode == keyCode) {
						return moveFocus(limit);
					} else if (keyCode == KeyEvent.KEYCODE_BACK) {
						return scrollBackward();
					}
				}
			}
		}
		return super.executeKeyEvent(event);
	}

	public boolean moveFocus(ExLimit limit) {
		View current = findFocus();
		// only a focused view inside this pager is used as the search origin
		if (current == this) {
			current = null;
		} else if (current != null) {
			boolean isChildOfPager = false;
			ViewParent parent = current.getParent();
			while (parent instanceof ViewGroup) {
				if (parent == this) {
					isChildOfPager = true;
	                break;
				}
				parent = parent.getParent();
			}
			if (!isChildOfPager) {
				current = null;
			}
		}
		// The search covers only this pager's descendants, so the target is always inside the
		// pager or null.
		View next = FocusFinder.getInstance().findNextFocus(this, current, limit.direction);

		// When there is no candidate in that direction, vertical and forward/backward directions
		// turn the page, while LEFT and RIGHT fall through to return false and leave the key
		// unhandled.
		if ((null == next) || (next == current)) {
			if ((View.FOCUS_UP == limit.direction) || (View.FOCUS_BACKWARD == limit.direction)) {
				return scrollBackward();
			} else if ((View.FOCUS_DOWN == limit.direction) || (View.FOCUS_FORWARD == limit.direction)) {
				return scrollForward(limit);
			}
		} else {
			// With no current focus, or when the target is on the same page as the current focus,
			// focus moves without turning the page.
			if ((current == null) || (findChildOfPager(next) == findChildOfPager(current))) {
				return next.requestFocus();
			} else {
				// The target sits on a different page. Horizontal moves are refused rather than
				// letting focus jump pages, while UP and DOWN turn the page instead of focusing
				// the target directly.
				if ((View.FOCUS_LEFT == limit.direction) || (View.FOCUS_RIGHT == limit.direction)) {
					return false;
				} else if (View.FOCUS_UP == limit.direction) {
					return scrollBackward();
				} else if (View.FOCUS_DOWN == limit.direction) {
					return scrollForward(limit);
				} else {
					return false;
				}
			}
		}

		return false;
	}

	/**
	 * blockDirection and direction are View.FOCUS_* constants, with -1 meaning none. Several
	 * limits may share a page, and they are checked in the order added.
	 */
	public void addLimit(int page, int blockDirection, int direction) {
		ExLimit limit = new ExLimit();
		limit.page = page;
		limit.blockDirection = blockDirection;
		limit.blockKeyCode = directionToKeyCode(blockDirection);
		limit.direction = direction;
		limit.moveKeyCode = directionToKeyCode(direction);
		limits.add(limit);
	}

	/**
	 * Advances one page with animation. Returns false when there is no adapter or the last page is
	 * already shown.
	 */
	boolean scrollForward(ExLimit limit) {
		int current = getCurrentItem();
		PagerAdapter adapter = getAdapter();
		if (adapter != null) {
			if (current < (adapter.getCount() - 1)) {
				// with three pages and no block direction, jump from the first page straight to the last
				if ((current == 0) && (adapter.getCount() == 3) && (limit.blockDirection == -1)) {
					// wrapping lets the next scrollBackward return to page 0 instead of page 1;
					// for example, 0 goes to 2 going forward, then 2 goes to 0 going back.
					wrapping = true;
					setCurrentItem(2, true);
				} else {
					setCurrentItem(current + 1, true);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Steps back one page, or to page 0 after a wrap. Returns false on the first page and leaves
	 * wrapping untouched.
	 */
	boolean scrollBackward() {
		int current = getCurrentItem();
		if (current > 0) {
			if (wrapping) {
				wrapping = false;
				setCurrentItem(0, true);
			} else {
				setCurrentItem(current - 1, true);
			}
			return true;
		}
		return false;
	}

	class ExScroller extends Scroller {
		public ExScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// ViewPager's animated scrolls pass their own duration here. A non-zero duration set
			// on the pager replaces it, while 0 keeps the caller's value.
			super.startScroll(startX, startY, dx, dy, ExViewPager.this.duration != 0 ? ExViewPager.this.duration : duration);
		}
	}

	/**
	 * Holds one key rule for a page. The -1 values mean unset, though addLimit overwrites the key
	 * codes with directionToKeyCode results.
	 */
	class ExLimit {
		ExLimit() {
			page = -1;
			blockDirection = -1;
			direction = -1;
			blockKeyCode = -1;
			moveKeyCode = -1;
		}

		int page;
		int blockDirection;
		int direction;
		int blockKeyCode;
		int moveKeyCode;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Set by a first-to-last jump in scrollForward and cleared by the next scrollBackward.
	 */
	private boolean wrapping = false;
	private int duration = 0;
	private ExScroller scroller = null;
	private List<ExLimit> limits = new ArrayList<ExLimit>();
}
