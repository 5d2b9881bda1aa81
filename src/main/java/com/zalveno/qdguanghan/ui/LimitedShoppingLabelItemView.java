/*
 * One time-limited sale tab bound to a Menu with a start time and an end time. refreshContent
 * compares the clock with those times to set state 2 (not started), 1 (running) or 0 (ended),
 * updates the title and status text, and reports the state to the listener. While running,
 * showCountdown posts this Runnable every second, and run() redraws the end countdown until the
 * end passes. An outside periodic call to checkStartSoon starts a countdown to the start once the
 * start is at most 10 seconds away. The listener must be set before bindMenu, and an unbound item
 * stays invisible and cannot take focus.
 */
package com.zalveno.qdguanghan.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetMenuData.Menu;
import com.zalveno.qdguanghan.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class LimitedShoppingLabelItemView extends RelativeLayout implements Runnable {
	public interface OnEventListener {
		/**
		 * eventType: 3: 即将开始, 4: 开始前倒计时, 5: 已开始
		 */
		void onCountdown(LimitedShoppingLabelItemView source, int eventType, long millisecond);

		void onStateChanged(LimitedShoppingLabelItemView source, Menu menu, int state);

		void onFocusChanged(LimitedShoppingLabelItemView source, Menu menu, boolean hasFocus);
	}

	private TextView				timeView;
	private TextView				titleView;
	private TextView				statusView;
	/**
	 * Set when checkStartSoon posts the start countdown and cleared when the start is reached. It
	 * stops repeated posts and makes run() continue the start countdown.
	 */
	private boolean					startPending	= false;
	private Menu					menu;
	// 0:过期 1:正在 2:未开始
	private int						state;
	/**
	 * True while the tab is running. It makes each run() tick redraw the end countdown.
	 */
	private boolean					inProgress;
	private OnEventListener			eventListener;
	private LinearLayout	contentLayout;

	public LimitedShoppingLabelItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public LimitedShoppingLabelItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public LimitedShoppingLabelItemView(Context context) {
		super(context);
		initViews();
	}

	/* "dd日 HH:mm - dd日 HH:mm" */
	private void showTimeRange(long startTime, long endTime) {
		String start = formatTime(startTime, "dd日 HH:mm");
		String end = formatTime(endTime, "dd日 HH:mm");
		timeView.setText(start + " - " + end);
	}

	/**
	 * Splits diff, in milliseconds, into hours, minutes and seconds. For example, 3,725,000 ms
	 * gives 1 h, 2 min and 5 s. Leading zero parts are left out, but seconds are always shown when
	 * diff is not negative. Every call posts run() one second later, which keeps the countdown
	 * ticking.
	 */
	private void showCountdown(long diff, String prompt) {
		long hours = diff / 3600000L;
		long minutes = (diff % 3600000L) / 60000L;
		long seconds = (diff % 60000L) / 1000L;
		StringBuilder sb = new StringBuilder();
		sb.append(prompt);
		if (hours > 0) {
			sb.append(hours);
			sb.append(getContext().getString(R.string.time_hour));
		}
		if (hours > 0 || minutes > 0) {
			sb.append(minutes);
			sb.append(getContext().getString(R.string.time_minute));
		}
		if (hours > 0 || minutes > 0 || seconds >= 0) {
			sb.append(seconds);
			sb.append(getContext().getString(R.string.time_second));
		}
		timeView.setText(sb);
		timeView.postDelayed(this, 1000);
	}

	private void logDebug(String msg) {
	}

	private void notifyFocusChanged(boolean hasFocus) {
		// Only gaining focus marks the item selected here. The labels view unselects the old item
		// when another item is selected.
		if (hasFocus) {
			setSelected(true);
		}
		eventListener.onFocusChanged(this, menu, hasFocus);
	}

	/**
	 * Long.MAX_VALUE, passed by run(), means the time left must be read again from the clock. A
	 * non-negative value sends event 4 and shows the countdown. A negative value means the start
	 * has passed, so the item is refreshed, which makes it running, then event 5 is sent and the
	 * start countdown stops.
	 */
	private void updateCountdown(long diff) {
		if (diff == Long.MAX_VALUE) {
			diff = getStartDifference();
		}
		if (diff >= 0) {// 开始前的倒计时
			eventListener.onCountdown(this, 4, diff);
			showCountdown(diff, getContext().getString(R.string.limit_shopping_start));
		} else {
			refreshContent();
			eventListener.onCountdown(this, 5, diff);
			startPending = false;
		}
	}

	/**
	 * Formats using the default time zone and locale.
	 */
	private String formatTime(long time, String pattern) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		return f.format(c.getTime());
	}

	private void initViews() {
		setFocusable(false);
		setFocusableInTouchMode(false);
		// Stays hidden and unable to take focus until bindMenu supplies a menu.
		setVisibility(View.INVISIBLE);
		inflate(getContext(), R.layout.view_limited_shopping_label_item, this);
		contentLayout=(LinearLayout) findViewById(R.id.limited_shopping_label_item);
		titleView = (TextView) findViewById(R.id.limited_shopping_label_title);
		statusView = (TextView) findViewById(R.id.limited_shopping_status);
		timeView = (TextView) findViewById(R.id.limited_shopping_lable_time);
	}

	/**
	 * The start and end times are both inclusive for the running state. For example, with start
	 * 1000 and end 5000, a time of 999 gives 2, 1000 and 5000 give 1, and 5001 gives 0.
	 */
	private void refreshContent() {
		long now = System.currentTimeMillis();
		long start = this.menu.getStartTime();
		long end = this.menu.getEndTime();
		String state;
		int color = Color.WHITE;
		if (now < start) {// 未开始
			this.state = 2;
			state = "(未开场)";
			showTimeRange(start, end);
		} else if (now <= end) {// 疯抢中
			this.state = 1;
			state = "(疯抢中)";
			color = Color.YELLOW;
			inProgress = true;
			// Shows the end countdown at once and starts its one-second loop through run().
			updateEndCountdown();// 更新结束的倒计时
		} else {// 过期
			this.state = 0;
			state = "(已完结)";
			showTimeRange(start, end);
		}
		titleView.setText(menu.getTitle());
		statusView.setTextColor(color);
		statusView.setText(state);
		logDebug(" refreshContent() title :" + menu.getTitle() + "  " + state + "  state : " + this.state);
		this.eventListener.onStateChanged(this, menu, this.state);
	}

	/**
	 * While time is left, showCountdown reposts run(), so the loop continues. Once the end has
	 * passed, the loop stops.
	 */
	private void updateEndCountdown() {
		long now = System.currentTimeMillis();
		long end = this.menu.getEndTime();
		long diff = end - now;
		if (diff >= 0) {
			showCountdown(diff, getContext().getString(R.string.limit_shopping_end));
		} else {
			// At the end time, refreshContent moves the item to state 0 and shows the time range.
			inProgress = false;
			refreshContent();
		}
	}

	private long getStartDifference() {
		long now = System.currentTimeMillis();
		return menu.getStartTime() - now;
	}

	/**
	 * Acts only on a not-started item with no countdown already pending and no more than 10,000 ms
	 * before its start. For example, 12 s away it returns, and 8 s away it posts. A start that has
	 * already passed also gets through, and updateCountdown then refreshes the item. The work is
	 * posted to the view's thread, so the caller may run on another thread, such as the labels
	 * view's Timer.
	 */
	public void checkStartSoon() {
		if (2 != state) {
			return;
		}
		if (startPending) {
			return;
		}
		if (10000L < getStartDifference()) {
			return;
		}
		startPending = true;
		this.post(new Runnable() {
			@Override
			public void run() {
				long diff = getStartDifference();
				// Event 3 is sent once when the start countdown begins, then updateCountdown sends
				// 4 or 5.
				LimitedShoppingLabelItemView.this.eventListener.onCountdown(LimitedShoppingLabelItemView.this, 3,
						diff);
				updateCountdown(diff);
			}
		});

	}

	/**
	 * The listener must already be set, because refreshContent calls it right away. Blocking
	 * descendant focus makes the item take focus as one unit.
	 */
	public void bindMenu(Menu menu) {
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setVisibility(View.VISIBLE);
		this.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		this.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				logDebug(" name : " + LimitedShoppingLabelItemView.this.menu.getTitle() + " hasFocus :" + hasFocus);
				notifyFocusChanged(hasFocus);
			}
		});
		this.menu = menu;
		refreshContent();
	}

	public boolean isMenu(Menu menu) {
		// The argument must not be null, because equals is called on it.
		return menu.equals(this.menu);
	}

	/**
	 * 获取菜单项内容的高度
	 */
	public int getCoreHeight() {
		return contentLayout.getHeight();
	}

	/**
	 * Calling requestFocus on a view that is already focused triggers no focus-change callback, so
	 * the listener is notified directly instead.
	 */
	public void getFocus() {
		if (isFocused()) {
			notifyFocusChanged(true);
		} else {
			requestFocus();
		}
	}

	public Menu getMenu() {
		return menu;
	}

	/**
	 * 开始时间
	 */
	public long getStartTime() {
		return menu.getStartTime();
	}

	public int getState() {
		return state;
	}

	@Override
	public void run() {
		if (startPending) {
			updateCountdown(Long.MAX_VALUE);
		}
		if (inProgress) {
			updateEndCountdown();
		}
	}

	public void setOnEventListener(OnEventListener eventListener) {
		this.eventListener = eventListener;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (selected) {
			contentLayout.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setBackgroundResource(R.drawable.limited_shopping_label_item_select_bg);
		} else {
			contentLayout.setBackgroundResource(R.drawable.limited_shopping_label_item_bg);
			this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	@Override
	public String toString() {
		// Requires a bound menu.
		return " tab item " + menu.getTitle();
	}

}
