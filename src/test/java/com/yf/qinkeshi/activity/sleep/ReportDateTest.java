/*
 * Tests moving the sleep report between days and the bounds of the report week. One test picks a
 * day with a recorded night in the popup calendar and sees its report. It then steps to the next
 * day with the arrow and checks the empty report and that the date range carries on. The other
 * test checks the week bounds under a locale whose weeks start on Monday. tapDay turns a date into
 * a touch on its calendar cell.
 */
package com.yf.qinkeshi.activity.sleep;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.view.calendar.CompactCalendarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class ReportDateTest {

    @After
    public void close() {
        SleepBelt.closeAll();
    }

    /** Taps the day's cell of the month calendar (Sunday first, a row of weekday names on top). */
    private static void tapDay(CompactCalendarView calendar, Calendar day) {
        // The grid has seven columns starting on Sunday; the cell index is the weekday of the 1st
        // (Sunday 0) plus the day of month minus one. If the 1st is a Wednesday (DAY_OF_WEEK 4),
        // the 10th is cell 3 + 9 = 12, which is column 5 of week row 1.
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
        float cw = (calendar.getWidth() - calendar.getPaddingLeft() - calendar.getPaddingRight()) / 7f;
        // The height is split into seven rows: one header of weekday names and six week rows, so
        // cell 12 lands in row 12/7 + 1 = 2, and the touch goes to the centre of that cell.
        float ch = (calendar.getHeight() - calendar.getPaddingTop() - calendar.getPaddingBottom()) / 7f;
        float x = calendar.getPaddingLeft() + cw * (cell % 7) + cw / 2;
        float y = calendar.getPaddingTop() + ch * (cell / 7 + 1) + ch / 2;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point, 50 ms apart, make a tap rather than a scroll.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theReportMovesToADayPickedInTheCalendarAndOnWithTheArrow() throws Exception {
        // The night is put two days back so that the following day, reached with the arrow, has no
        // recorded night.
        long twoDaysAgo = SleepBelt.todayNoon() - 2 * SleepBelt.DAY;
        SleepBelt.addNight("A0DAT0001", twoDaysAgo);
        SleepReportActivity report = SleepBelt.openReport("dates0001", "A0DAT0001");
        ((RadioButton) report.findViewById(R.id.btn_day_report)).setChecked(true);
        SmbDayReportFragment day = SleepBelt.fragment(report, SmbDayReportFragment.class);
        ExpandableListView list = day.getView().findViewById(R.id.expand_list_day_report);
        // The adapter is set once the fragment has loaded, which has to happen before the range is
        // changed.
        Screens.waitFor(() -> list.getExpandableListAdapter() != null);

        report.findViewById(R.id.tv_record_time).performClick();
        PopupWindow popup = org.robolectric.Shadows.shadowOf(report.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        CompactCalendarView calendar = popup.getContentView().findViewById(R.id.compactcalendar_view);
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(twoDaysAgo);
        // Two days ago may fall in the previous month, while the calendar opens on the current
        // one, so it is moved back first.
        if (target.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            calendar.showPreviousMonth();
        }
        // The calendar must be laid out before cell positions can be worked out from its size.
        Screens.waitFor(() -> calendar.getWidth() > 0);
        tapDay(calendar, target);
        popup.getContentView().findViewById(R.id.btn_ok).performClick();
        // Good appears only once the picked night's report has loaded.
        Screens.waitFor(() -> Screens.visibleTexts(list).contains("Good"));
        TextView range = report.findViewById(R.id.tv_record_time);
        String pickedRange = range.getText().toString();

        // the next day: the belt recorded no night then
        ShadowToast.reset();
        report.findViewById(R.id.iv_next_day).performClick();
        Screens.waitFor(() -> "No report".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Screens.visibleTexts(list).contains("- -"));
        // the new range starts where the picked one ended
        String end = pickedRange.substring(pickedRange.indexOf('—') + 1);
        assertEquals(end, range.getText().toString().substring(0, range.getText().toString().indexOf('—')));
    }

    @Test
    public void theWeekRunsFromSundayToSaturdayWhereWeeksStartOnMonday() throws Exception {
        Locale locale = Locale.getDefault();
        // UK weeks start on Monday, so this checks that the report's week does not follow the
        // locale; the old default is restored in finally so later tests keep it.
        Locale.setDefault(Locale.UK);
        try {
            SleepReportActivity report = SleepBelt.openReport("dates0002", "A0DAT0002");
            ((RadioButton) report.findViewById(R.id.rb_week_report)).setChecked(true);
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(SleepReportActivity.getWeekStartTime());
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(SleepReportActivity.getWeekEndTime());
            // The start must be a Sunday and the end a later Saturday.
            assertEquals(Calendar.SUNDAY, start.get(Calendar.DAY_OF_WEEK));
            assertEquals(Calendar.SATURDAY, end.get(Calendar.DAY_OF_WEEK));
            assertTrue(start.before(end));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
