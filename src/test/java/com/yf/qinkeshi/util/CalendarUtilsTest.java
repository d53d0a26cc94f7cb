/*
 * Shows the CalendarUtils popup on a plain activity with 15 March at noon as the current date, and
 * adds dated events to its CompactCalendarView. It checks that getEvents groups events by day and
 * sorts them by time within a day. It then checks that moving to the next month reports that
 * month's first day at midnight to scroll, and that OK reports the same date and closes the popup.
 * All instants come from at() in the default time zone, so expected and reported dates line up.
 */
package com.yf.qinkeshi.util;

import android.app.Activity;
import android.graphics.Color;
import android.widget.PopupWindow;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.view.calendar.CompactCalendarView;
import com.yf.qinkeshi.view.calendar.domain.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The report screens' calendar popup: the events kept per day of a month, and a month scroll reaching OK. */
@RunWith(AppTestRunner.class)
public class CalendarUtilsTest {

    /**
     * clear() zeroes every field, so only the fixed year, the 0-based month constant, the day and
     * the hour are set; minutes, seconds and milliseconds are zero. For example, at(MARCH, 3, 8)
     * is 08:00 on 3 March.
     */
    private static long at(int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, month, day, hour, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void eventsStayOnTheirDaysAndTheNextMonthsFirstDayIsWhatOkReports() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarUtils calendarUtils = new CalendarUtils(activity);
        final List<Date> scrolled = new ArrayList<>();
        final List<Date> confirmed = new ArrayList<>();
        calendarUtils.setCalendarListener(new CalendarUtils.CalenarListener() {
            @Override
            public void scroll(Date date) {
                scrolled.add(date);
            }

            @Override
            public void onClickDate(Date date) {
            }

            @Override
            public void onClickOk(Date end) {
                confirmed.add(end);
            }
        });
        calendarUtils.showPopuWindow(activity.getWindow().getDecorView());
        // The current date sets March as the shown month, so the next month is April.
        calendarUtils.setCurCalendar(new Date(at(Calendar.MARCH, 15, 12)));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        CompactCalendarView calendar = (CompactCalendarView) popup.getContentView().findViewById(R.id.compactcalendar_view);

        // The two events on 3 March are added out of time order, 10:00 before 08:00, to show that
        // getEvents sorts them.
        calendar.addEvent(new Event(Color.RED, at(Calendar.MARCH, 3, 10)));
        calendar.addEvent(new Event(Color.BLUE, at(Calendar.MARCH, 3, 8)));
        calendar.addEvent(new Event(Color.RED, at(Calendar.MARCH, 20, 9)));
        // An event on 3 April is added so the next check can show that the same day number in
        // another month is kept apart.
        calendar.addEvent(new Event(Color.RED, at(Calendar.APRIL, 3, 8)));

        // A query at 23:00 matches every event on 3 March, so lookup is by day, not by instant.
        // The two events come back sorted: 08:00, then 10:00. The 3 April event is not among them.
        List<Event> third = calendar.getEvents(new Date(at(Calendar.MARCH, 3, 23)));
        assertEquals(2, third.size());
        assertEquals(at(Calendar.MARCH, 3, 8), third.get(0).getTimeInMillis());
        assertEquals(at(Calendar.MARCH, 3, 10), third.get(1).getTimeInMillis());
        // The query at midnight on 20 March still finds that day's 09:00 event.
        assertEquals(1, calendar.getEvents(new Date(at(Calendar.MARCH, 20, 0))).size());
        assertTrue(calendar.getEvents(new Date(at(Calendar.MARCH, 4, 8))).isEmpty());

        // One step forward fires scroll once, with 1 April at 00:00, which is also what
        // getFirstDayOfCurrentMonth now returns.
        calendar.showNextMonth();
        assertEquals(1, scrolled.size());
        assertEquals(at(Calendar.APRIL, 1, 0), scrolled.get(0).getTime());
        assertEquals(at(Calendar.APRIL, 1, 0), calendar.getFirstDayOfCurrentMonth().getTime());

        // OK reports the first day of the shown month, 1 April, not the 15 March set earlier, and
        // hides the popup.
        popup.getContentView().findViewById(R.id.btn_ok).performClick();
        assertEquals(1, confirmed.size());
        assertEquals(at(Calendar.APRIL, 1, 0), confirmed.get(0).getTime());
        assertFalse(calendarUtils.isShow());
    }
}
