/*
 * Checks that the week and month report tabs turn the nights a belt recorded into the
 * sleep-quality pie legend. The test adds a night at the start of the current week, switches tabs
 * by checking radio buttons, and waits for each fragment's expandable list adapter. qualityLegend
 * draws the pie into a bitmap and reads back every text the canvas shadow recorded. legend builds
 * the expected five lines, and each fragment must hold only its list.
 */
package com.yf.qinkeshi.activity.sleep;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadow.api.Shadow.extract;

/**
 * Legacy graphics mode gives canvases the ShadowLegacyCanvas that records drawn text, which
 * qualityLegend extracts.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SmbStatisticsReportTest {

    @After
    public void close() {
        SleepBelt.closeAll();
    }

    /** The legend of the sleep-quality pie (group 0): "quality  nights" lines. */
    private static List<String> qualityLegend(ExpandableListView list) {
        // A one-element array lets the lambda hand the found view out, as captured locals must be
        // effectively final.
        View[] pie = new View[1];
        Screens.waitFor(() -> {
            LinearLayout detail = list.findViewById(R.id.ll_report_detail);
            // The pie is taken to be the last child of ll_report_detail; it stays null while the
            // detail is missing or has no children.
            pie[0] = detail == null || detail.getChildCount() == 0 ? null : detail.getChildAt(detail.getChildCount() - 1);
            // A zero width means the view is not laid out yet; Bitmap.createBitmap would throw on
            // it.
            return pie[0] != null && pie[0].getWidth() > 0;
        });
        Canvas canvas = new Canvas(Bitmap.createBitmap(pie[0].getWidth(), pie[0].getHeight(), Bitmap.Config.ARGB_8888));
        pie[0].draw(canvas);
        ShadowLegacyCanvas drawn = extract(canvas);
        List<String> legend = new ArrayList<>();
        // Each recorded text event, in drawing order, becomes one legend line.
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            legend.add(drawn.getDrawnTextEvent(i).text);
        }
        return legend;
    }

    /**
     * Five lines, each a quality label, two spaces and a count. Only the second label and "No
     * data" vary; legend(1, 6) is one recorded night and six days without data in the week.
     */
    private static List<String> legend(int good, int noData) {
        List<String> l = new ArrayList<>();
        l.add("优  0");
        l.add("良好  " + good);
        l.add("一般  0");
        l.add("差  0");
        l.add("No data  " + noData);
        return l;
    }

    @Test
    public void weekAndMonthStatisticsFromTheNightsTheBeltRecorded() throws Exception {
        SleepReportActivity report = SleepBelt.openReport("stats0001", "A0STA0001");

        ((RadioButton) report.findViewById(R.id.rb_week_report)).setChecked(true);
        // The night is added at the week's start, so the week view has exactly one recorded night.
        long weekStart = SleepReportActivity.getWeekStartTime();
        SleepBelt.addNight("A0STA0001", weekStart);
        SmbWeekReportFragment week = SleepBelt.fragment(report, SmbWeekReportFragment.class);
        ExpandableListView weekList = week.getView().findViewById(R.id.expand_list_week_report);
        Screens.waitFor(() -> weekList.getExpandableListAdapter() != null);
        // One night plus six no-data days makes the seven days of the week.
        assertEquals(legend(1, 6), qualityLegend(weekList));
        // "Expand all" is in the list's rows; nothing stands beside the list.
        assertEquals(1, ((android.view.ViewGroup) week.getView()).getChildCount());

        // the month: the night of its first day too, unless that is the week's first night
        ((RadioButton) report.findViewById(R.id.rb_month_report)).setChecked(true);
        long monthStart = SleepReportActivity.getMonthStartTime();
        // If the month starts on the same day as the week, the week's night already covers that
        // day and no second night is added.
        boolean sameNight = sameDay(monthStart, weekStart);
        if (!sameNight) {
            SleepBelt.addNight("A0STA0001", monthStart);
        }
        // The week's night counts only if it lies in this month, and the month's night counts
        // unless it is the same night. If the week starts on the 29th of last month: 0 + 1 = 1;
        // both start on the 1st: 1 + 0 = 1; the week starts on the 8th: 1 + 1 = 2.
        int nights = (sameMonth(weekStart, monthStart) ? 1 : 0) + (sameNight ? 0 : 1);
        SmbMonthReportFragment month = SleepBelt.fragment(report, SmbMonthReportFragment.class);
        ExpandableListView monthList = month.getView().findViewById(R.id.expand_list_month_report);
        Screens.waitFor(() -> monthList.getExpandableListAdapter() != null);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(monthStart);
        // No-data count is the month's days minus recorded nights; a 30-day month with 2 nights
        // gives 28.
        assertEquals(legend(nights, c.getActualMaximum(Calendar.DAY_OF_MONTH) - nights), qualityLegend(monthList));
        assertEquals(1, ((android.view.ViewGroup) month.getView()).getChildCount());
    }

    /**
     * Compares calendar year and day of year in the default time zone, so the same date in
     * different years does not match.
     */
    private static boolean sameDay(long a, long b) {
        Calendar x = Calendar.getInstance();
        x.setTimeInMillis(a);
        Calendar y = Calendar.getInstance();
        y.setTimeInMillis(b);
        return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.DAY_OF_YEAR) == y.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Compares calendar year and month in the default time zone.
     */
    private static boolean sameMonth(long a, long b) {
        Calendar x = Calendar.getInstance();
        x.setTimeInMillis(a);
        Calendar y = Calendar.getInstance();
        y.setTimeInMillis(b);
        return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.MONTH) == y.get(Calendar.MONTH);
    }
}
