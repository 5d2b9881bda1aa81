/*
 * Binds three fresh TextViews through DateAndTimeTools.bindClockViews and checks, right after the
 * call, the date text, a time in h:mm or hh:mm form, and the weekday name.
 */
package net.wellenia.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DateAndTimeToolsTest {
    @Test
    public void boundClockViewsShowDateTimeAndWeekday() {
        TextView date = new TextView(RuntimeEnvironment.getApplication());
        TextView time = new TextView(RuntimeEnvironment.getApplication());
        TextView weekday = new TextView(RuntimeEnvironment.getApplication());
        DateAndTimeTools.bindClockViews(date, time, weekday);

        Calendar now = Calendar.getInstance();
        // Calendar months count from 0, so one is added. A run that crosses midnight between the
        // bind and this line would see a different day.
        assertEquals((now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DAY_OF_MONTH) + "日",
                date.getText().toString());
        assertTrue(time.getText().toString().matches("\\d{1,2}:\\d{2}"));
        assertEquals(DateAndTimeTools.getWeekdayName(), weekday.getText().toString());
    }
}
