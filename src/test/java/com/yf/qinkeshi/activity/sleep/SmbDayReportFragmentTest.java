/*
 * Tests the sleep day report built from one night of per-minute belt records, which
 * SleepBelt.addNight puts on the server. It checks the statistics and the first in-bed interval in
 * the expandable list, the pie of the 24 hours from noon, and the toast shown when the bed-state
 * bar is tapped. Two more tests show that the brief and daily report fragments still follow the
 * day arrow after the report screen is left and brought back. Legacy graphics mode is needed so
 * the canvas keeps the arc history that the pie check reads.
 */
package com.yf.qinkeshi.activity.sleep;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadow.api.Shadow.extract;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SmbDayReportFragmentTest {

    @After
    public void close() {
        SleepBelt.closeAll();
    }

    @Test
    public void lastNightsReportWorkedOutFromTheBeltsRecords() throws Exception {
        // The night is put one report day back, which the iv_last_day arrow reaches from the day
        // the screen opens on.
        SleepBelt.addNight("A0DAY0001", SleepBelt.todayNoon() - SleepBelt.DAY);
        SleepReportActivity report = SleepBelt.openReport("dayrep01", "A0DAY0001");
        ((RadioButton) report.findViewById(R.id.btn_day_report)).setChecked(true);
        SmbDayReportFragment day = SleepBelt.fragment(report, SmbDayReportFragment.class);
        ExpandableListView list = day.getView().findViewById(R.id.expand_list_day_report);
        Screens.waitFor(() -> list.getExpandableListAdapter() != null);
        report.findViewById(R.id.iv_last_day).performClick();
        Screens.waitFor(() -> Screens.visibleTexts(list).contains("Good"));

        // the statistics: quality, asleep, deep, light, out of bed, moves (body moves + turn-overs), turn-overs, heart rate
        List<String> texts = Screens.visibleTexts(list);
        int at = texts.indexOf("Good");
        // Moves 4 is 3 body moves plus 1 turn-over, asleep 06:35 is deep 05:40 plus light 00:55,
        // and the heart rate shows 80 then 55.
        assertEquals(Arrays.asList("Good", "06:35", "05:40", "00:55", "1", "4", "1", "80", "55"), texts.subList(at, at + 9));
        // the first in-bed interval: in bed, off bed, asleep, awake
        assertEquals(Arrays.asList("22:00", "01:47", "22:05", "01:47"), texts.subList(1, 5));

        // the pie: the 24 hours from noon (clockwise from the top) in spans: nobody to 22:00, in bed to 01:47,
        // nobody to 01:57, in bed to 04:50, nobody to noon
        View pie = ((LinearLayout) list.findViewById(R.id.ll_sleep_pie_chart)).getChildAt(0);
        // Drawing into a bitmap-backed canvas makes the legacy shadow record each arc with its
        // start and sweep angles.
        Canvas canvas = new Canvas(Bitmap.createBitmap(pie.getWidth(), pie.getHeight(), Bitmap.Config.ARGB_8888));
        pie.draw(canvas);
        ShadowLegacyCanvas drawn = extract(canvas);
        StringBuilder arcs = new StringBuilder();
        // The loop starts at index 1, so the first recorded arc is left out of the check.
        for (int i = 1; i < drawn.getArcPaintHistoryCount(); i++) {
            ShadowCanvas.ArcPaintHistoryEvent arc = drawn.getDrawnArc(i);
            arcs.append(String.format(Locale.ROOT, "%.2f+%.2f ", arc.startAngle, arc.sweepAngle));
        }
        // At 0.25 degrees per minute from -90 (the top, noon): 600 minutes to 22:00 sweep 150, 227
        // minutes in bed to 01:47 sweep 56.75, 10 minutes out sweep 2.50, 173 minutes back to
        // 04:50 sweep 43.25, and 430 minutes to noon sweep 107.50. Each start angle is the
        // previous start plus its sweep.
        assertEquals("-90.00+150.00 60.00+56.75 116.75+2.50 119.25+43.25 162.50+107.50 ", arcs.toString());

        // tapping the bed-state bar at 23:00 tells the state of that minute
        list.collapseGroup(0);
        list.collapseGroup(1);
        list.expandGroup(3);
        list.setSelection(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 0)));
        View[] bar = new View[1];
        // eventBar returns the bar only once it is shown and has a width, so the wait covers
        // layout.
        Screens.waitFor(() -> (bar[0] = eventBar(list)) != null);
        // the frame the user sees before tapping
        bar[0].draw(new Canvas(Bitmap.createBitmap(bar[0].getWidth(), bar[0].getHeight(), Bitmap.Config.ARGB_8888)));
        // The bar's 1440 minutes from noon are spread over its width minus 12 px at each end;
        // 23:00 is 660 minutes after noon, so x = 12 + (width - 24) * 660 / 1440.
        float x = 12 + (bar[0].getWidth() - 24) * 660f / 1440;
        long now = SystemClock.uptimeMillis();
        bar[0].dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar[0].getHeight() / 2f, 0));
        bar[0].dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar[0].getHeight() / 2f, 0));
        // 23:00 falls in the asleep stretch that began at 22:05, and the toast names that minute's
        // state.
        assertEquals("In bed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBriefReportFollowsTheDayAfterTheScreenComesBack() throws Exception {
        // Both tests run the same steps, one with the brief report fragment and one with the daily
        // report fragment.
        briefReportFollowsTheDayAfterComingBack(new SleepBriefReportFrag(), "dayrep02", "A0DAY0002");
    }

    @Test
    public void theDailyReportFollowsTheDayAfterTheScreenComesBack() throws Exception {
        briefReportFollowsTheDayAfterComingBack(new SmbDailyReportFrag(), "dayrep03", "A0DAY0003");
    }

    /**
     * The brief report shown on the sleep report screen, which is left and come back to; the arrow to the
     * day before then shows that night's report.
     */
    private static void briefReportFollowsTheDayAfterComingBack(Fragment brief, String user, String devId) throws Exception {
        SleepBelt.addNight(devId, SleepBelt.todayNoon() - SleepBelt.DAY);
        SleepReportActivity report = SleepBelt.openReport(user, devId);
        ((RadioButton) report.findViewById(R.id.btn_day_report)).setChecked(true);
        // commitNow adds the fragment over the screen's content at once, so its view exists for
        // the lookup below.
        report.getSupportFragmentManager().beginTransaction().add(android.R.id.content, brief).commitNow();
        TextView evaluation = brief.getView().findViewById(R.id.tv_sleep_evalution);
        // Waits for the loading dialog to close so that leaving and returning happen after the
        // first load.
        Screens.waitFor(() -> !Screens.latestDialog().isShowing());
        // After the report screen goes through pause and back to resume, the arrow must still
        // update the added fragment's evaluation to Good.
        SleepBelt.leaveAndReturn(report);
        report.findViewById(R.id.iv_last_day).performClick();
        Screens.waitFor(() -> "Good".equals(evaluation.getText().toString()));
    }

    /** The laid-out bed-state bar in the list (the chart view inside a shown ll_sleep_other_event). */
    private static View eventBar(View view) {
        // Matches only a shown ll_sleep_other_event whose first child already has a width;
        // otherwise children are searched depth first, and null means the bar is not ready yet.
        if (view.getId() == R.id.ll_sleep_other_event && view.isShown() && ((LinearLayout) view).getChildCount() > 0
                && ((LinearLayout) view).getChildAt(0).getWidth() > 0) {
            return ((LinearLayout) view).getChildAt(0);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = eventBar(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
