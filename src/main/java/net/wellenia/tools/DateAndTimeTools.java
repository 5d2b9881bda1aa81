/*
 * Keeps any number of date, time and weekday text views updated from one shared clock.
 * bindClockViews adds views to static lists. Its first call also creates a handler and a
 * self-reposting tick that writes the current time, month/day and weekday into every listed view.
 * unbindClockViews only removes views, and the tick keeps rescheduling itself. The handler belongs
 * to the thread of the first bind call, so that thread needs a looper.
 */
package net.wellenia.tools;

import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DateAndTimeTools {
	private static List<TextView> dateViews;
	private static ReadWriteLock lock; 
	private static List<TextView> timeViews;
	private static List<TextView> weekdayViews;
	private static Runnable tickRunnable;
	private static Calendar calendar;
	private static Handler tickHandler;
	private static String placeholderTime="";
	private static String placeholderDate="";

	public static String getWeekdayName() {
		String weekDay[] = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar calendar = Calendar.getInstance();
		Date curDate = new Date(System.currentTimeMillis());
		calendar.setTime(curDate);

		// Calendar numbers Sunday as 1 through Saturday as 7, so subtracting 1 gives an index from
		// 0 to 6; for example, Wednesday is 4, which gives index 3.
		int weekOfDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (weekOfDay < 0) {
			weekOfDay = 0;
		}
		return weekDay[weekOfDay];
	}

	static {
		dateViews = new ArrayList<TextView>();
		timeViews = new ArrayList<TextView>();
		weekdayViews = new ArrayList<TextView>();
		lock = new ReentrantReadWriteLock();	
	}
	/**
	 * Views stay until unbindClockViews removes them. A null date view is still stored, and each
	 * tick skips nulls. Only the first call creates the handler and starts ticking.
	 */
	public static void bindClockViews(TextView dateView, TextView timeView,
			TextView weekdayView) {
		if (dateViews != null) {
			dateViews.add(dateView);			
		}
		// Only the time list filters out null views; the other two checks test the lists
		// themselves, which the static block always creates.
		if (timeView != null) {
			timeViews.add(timeView);
		}
		if(weekdayViews!=null){
			weekdayViews.add(weekdayView);
		}
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}
		if (tickRunnable == null) {
			tickHandler = new Handler();
			tickRunnable = () -> {
					calendar.setTimeInMillis(System
							.currentTimeMillis());
					int month = calendar.get(Calendar.MONTH)+1;
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					
					// "k" gives the hour from 1 to 24 without padding, for example 9:05, and 24:00
					// at midnight.
					final String timeString = DateFormat.format("k:mm",
							calendar).toString();
					final String dateString = month + "月" + day +
							"日";
					final String weekday = getWeekdayName();
					
					for(int i=0,l=timeViews.size();i<l;i++){
						if(timeViews.get(i)!=null)
						timeViews.get(i).setText(timeString);
					}
					for(int i=0,l=dateViews.size();i<l;i++){
						if(dateViews.get(i)!=null)
						dateViews.get(i).setText(dateString);
					}
					for(int i=0,l=weekdayViews.size();i<l;i++){
						if(weekdayViews.get(i)!=null)
						weekdayViews.get(i).setText(weekday);
					}
					long now = SystemClock.uptimeMillis();
					// Schedules the next run on the uptime clock at the next whole second plus
					// four seconds. For example, now = 12345 gives 12345 + 655 + 4000 = 17000, so
					// views refresh about every 5 seconds, aligned to second boundaries.
					long next = now + (1000 - now % 1000) + 1000 * 4;
					tickHandler.postAtTime(tickRunnable, next);
			};
			// Runs once right away so bound views show the time before the first delay passes.
			tickRunnable.run();
		}
	}

	/** Stops updating the views that a screen bound, when that screen is destroyed. */
	public static void unbindClockViews(TextView dateView, TextView timeView,
			TextView weekdayView) {
		// Each remove takes out only the first matching entry, so a view bound twice needs two
		// unbind calls; a null argument removes one stored null.
		dateViews.remove(dateView);
		timeViews.remove(timeView);
		weekdayViews.remove(weekdayView);
	}
}
