/*
 * Spreads a set of nightly brief reports over the calendar days of a chosen range and draws
 * several per-day charts from that one array. setData finds each report's day, stores the report
 * in that day's slot and invalidates the views that exist; each view reads days and firstDay when
 * it draws. Most views share a base that lays out a value axis, day labels, a legend and one
 * column slot per day, and subclasses supply only the axis maximum, labels and the per-day
 * drawing. The pie does its own layout. Views are created on their first load call and afterwards
 * only moved between containers.
 */
package com.yf.smblib.smbChart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.LinearLayout;

import com.yf.smblib.domain.SleepDayBriefReport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Week or month statistics of the nightly reports, one chart per load method: sleep quality pie and line,
 * deep/light sleep columns, bed-time/get-up bars, heart-rate range columns and the turn-over line. The
 * views are made from the context of the container they are first loaded into.
 */
public class SmbHistoryChart {

    private static final long ONE_HOUR = 3600000L;
    /**
     * A fixed 24 h day; dayIndex rounds with it so days of 23 or 25 h still count as one.
     */
    private static final long ONE_DAY = 24 * ONE_HOUR;
    private static final int CHART_HEIGHT_DP = 220;
    /** Evaluation values of a report, best first. */
    private static final String[] EVALUATIONS = {"优", "良好", "一般", "差"};
    /**
     * Colour i belongs to evaluation i; the pie, its legend and the line chart index both arrays
     * with the same number.
     */
    private static final int[] EVALUATION_COLORS = {
            Color.parseColor("#2DC54C"), Color.parseColor("#3F8FD2"),
            Color.parseColor("#FF9800"), Color.parseColor("#E5534B")};
    private static final int NO_DATA_COLOR = Color.parseColor("#C0C0C0");
    private static final int DEEP_COLOR = Color.parseColor("#3949AB");
    private static final int LIGHT_COLOR = Color.parseColor("#90CAF9");
    private static final int BED_COLOR = Color.parseColor("#7E57C2");
    private static final int HEART_COLOR = Color.parseColor("#E5534B");
    private static final int TURN_OVER_COLOR = Color.parseColor("#FF9800");
    private static final int BODY_MOVE_COLOR = Color.parseColor("#3F8FD2");
    private static final int OFF_BED_COLOR = Color.parseColor("#2DC54C");

    /** Local midnight of the first day. */
    private long firstDay;
    /** The report of each day of the range (null where there is none). */
    private SleepDayBriefReport[] days = new SleepDayBriefReport[0];

    private ConditionPieView conditionPieView;
    private ConditionLineView conditionLineView;
    private TimeClassifyColumnView timeClassifyColumnView;
    private TimeStatColumnView timeStatColumnView;
    private HeartRateColumnView heartRateColumnView;
    private TurnOverLineView turnOverLineView;

    public SmbHistoryChart() {
    }

    /**
     * The reports of the days from {@code startTime}'s day to {@code endTime}'s day (both included). A
     * report's day is its {@code dateString} (yyyy-MM-dd), or else the noon-to-noon day of its bed time.
     */
    public void setData(long startTime, long endTime, List<SleepDayBriefReport> reports) {
        // The range is whole local days: both ends are moved to their midnight before the day
        // count is taken. An end before the start still gives one day, so the array the views
        // index is never empty.
        firstDay = midnight(startTime);
        int count = Math.max(1, dayIndex(midnight(endTime)) + 1);
        SleepDayBriefReport[] newDays = new SleepDayBriefReport[count];
        if (reports != null) {
            for (SleepDayBriefReport report : reports) {
                if (report == null) {
                    continue;
                }
                // Negative means the report has neither a readable date nor a bed time; such
                // reports are not shown.
                long day = reportDay(report);
                if (day < 0) {
                    continue;
                }
                int index = dayIndex(day);
                // Reports outside the range are dropped, and a second report on the same day
                // replaces the first.
                if (index >= 0 && index < count) {
                    newDays[index] = report;
                }
            }
        }
        days = newDays;
        // Views not loaded yet are null and skipped; they read the new data when first drawn.
        ChartSupport.ChartView[] views = {conditionPieView, conditionLineView, timeClassifyColumnView,
                timeStatColumnView, heartRateColumnView, turnOverLineView};
        for (ChartSupport.ChartView view : views) {
            if (view != null) {
                view.invalidate();
            }
        }
    }

    /** Pie of the nights per sleep-quality evaluation. */
    public void loadSleepConditionPieChart(LinearLayout container) {
        // The view is built with the first container's context; later calls move the same view,
        // and attach takes it out of its old container.
        if (conditionPieView == null) conditionPieView = new ConditionPieView(container.getContext());
        ChartSupport.attach(conditionPieView, container, CHART_HEIGHT_DP);
    }

    /** Sleep-quality evaluation per day as a line. */
    public void loadSleepConditionLineChart(LinearLayout container) {
        if (conditionLineView == null) conditionLineView = new ConditionLineView(container.getContext());
        ChartSupport.attach(conditionLineView, container, CHART_HEIGHT_DP);
    }

    /** Deep and light sleep hours per day, stacked. */
    public void loadSleepTimeClassifyColumnChart(LinearLayout container) {
        if (timeClassifyColumnView == null) timeClassifyColumnView = new TimeClassifyColumnView(container.getContext());
        ChartSupport.attach(timeClassifyColumnView, container, CHART_HEIGHT_DP);
    }

    /** Bed time to get-up time per day, on a noon-to-noon clock axis. */
    public void loadSleepTimeStatColumnChart(LinearLayout container) {
        if (timeStatColumnView == null) timeStatColumnView = new TimeStatColumnView(container.getContext());
        ChartSupport.attach(timeStatColumnView, container, CHART_HEIGHT_DP);
    }

    /** Minimum to maximum heart rate per day. */
    public void loadHeartRateColumnChart(LinearLayout container) {
        if (heartRateColumnView == null) heartRateColumnView = new HeartRateColumnView(container.getContext());
        ChartSupport.attach(heartRateColumnView, container, CHART_HEIGHT_DP);
    }

    /** Turn-over, body-move and off-bed counts per day. */
    public void loadTurnOverLineChart(LinearLayout container) {
        if (turnOverLineView == null) turnOverLineView = new TurnOverLineView(container.getContext());
        ChartSupport.attach(turnOverLineView, container, CHART_HEIGHT_DP);
    }

    /**
     * Midnight, in the default time zone, of the day holding time.
     */
    private static long midnight(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Days from firstDay to the local midnight {@code day} (rounded, so DST days count as one). */
    private int dayIndex(long day) {
        // Example: across a spring-forward night two midnights are 23 h apart, 23 / 24 ≈ 0.96,
        // which rounds to day 1.
        return (int) Math.round((double) (day - firstDay) / ONE_DAY);
    }

    private static long reportDay(SleepDayBriefReport report) {
        String date = report.getDateString();
        // The first ten characters are parsed as a date at midnight in the default time zone, the
        // same scale midnight() uses, so dayIndex lines up; an unparsable date falls through to
        // the bed time.
        if (date != null && date.length() >= 10) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date.substring(0, 10)).getTime();
            } catch (ParseException ignored) {
                // fall back to the bed time
            }
        }
        if (report.getBedTime() > 0) {
            // Shifting back 12 h puts a bed time after midnight on the previous evening's day:
            // 01:30 on the 5th becomes 13:30 on the 4th, day 4; 23:00 on the 4th becomes 11:00 on
            // the 4th, also day 4.
            return midnight(report.getBedTime() - 12 * ONE_HOUR);
        }
        return -1;
    }

    /**
     * Index into EVALUATIONS after trimming spaces, or -1 when the report, its text or a match is
     * missing.
     */
    private static int evaluationIndex(SleepDayBriefReport report) {
        if (report == null || report.getEvalution() == null) {
            return -1;
        }
        String evaluation = report.getEvalution().trim();
        for (int i = 0; i < EVALUATIONS.length; i++) {
            if (EVALUATIONS[i].equals(evaluation)) {
                return i;
            }
        }
        return -1;
    }

    /** A chart with one column slot per day, a value axis on the left and the day of month below. */
    private abstract class DayAxisChartView extends ChartSupport.ChartView {
        /**
         * Plot bounds set at the start of each onDraw; y(), centre() and the subclasses' drawDays
         * read them during the draw.
         */
        protected float left;
        protected float right;
        protected float top;
        protected float bottom;

        DayAxisChartView(Context context) {
            super(context);
        }

        /** Highest value of the value axis. */
        abstract float axisMax();

        /** Label of a value-axis line. */
        String axisLabel(float value) {
            return String.valueOf(Math.round(value));
        }

        int axisSteps() {
            return 4;
        }

        abstract void drawDays(Canvas canvas);

        /** Legend entries: colours and texts (may be empty). */
        int[] legendColors() {
            return new int[0];
        }

        String[] legendTexts() {
            return new String[0];
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            left = dp(40);
            right = getWidth() - dp(12);
            top = dp(24);
            bottom = getHeight() - dp(20);
            if (right <= left || bottom <= top) {
                return;
            }
            // Axis lines at axisSteps even fractions of the maximum; the first one, at zero, is
            // drawn in the darker axis colour as the baseline.
            float max = axisMax();
            int steps = axisSteps();
            for (int i = 0; i <= steps; i++) {
                float value = max * i / steps;
                float gy = y(value);
                linePaint.setColor(i == 0 ? ChartSupport.AXIS_COLOR : ChartSupport.GRID_COLOR);
                canvas.drawLine(left, gy, right, gy, linePaint);
                drawRightAligned(canvas, axisLabel(value), left - dp(4), gy);
            }
            // Up to 10 days every day is labelled month/day; longer ranges show only the day of
            // month on every fifth slot (first, sixth, eleventh...) so labels do not overlap.
            int labelEvery = days.length <= 10 ? 1 : 5;
            Calendar calendar = Calendar.getInstance();
            for (int i = 0; i < days.length; i++) {
                // Days are added with Calendar rather than in ms so a DST change does not shift a
                // label to the wrong date.
                calendar.setTimeInMillis(firstDay);
                calendar.add(Calendar.DAY_OF_MONTH, i);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                if (i % labelEvery == 0 || days.length <= 10) {
                    String label = days.length <= 10
                            ? (calendar.get(Calendar.MONTH) + 1) + "/" + dayOfMonth
                            : String.valueOf(dayOfMonth);
                    drawCentred(canvas, label, centre(i), getHeight() - dp(5));
                }
            }
            float lx = left;
            int[] colors = legendColors();
            String[] texts = legendTexts();
            // Swatches run left to right from the plot's left edge; each step advances past the 10
            // dp swatch, the gaps and the text width. colors and texts must have the same length.
            for (int i = 0; i < colors.length; i++) {
                fillPaint.setColor(colors[i]);
                canvas.drawRect(lx, dp(6), lx + dp(10), dp(16), fillPaint);
                canvas.drawText(texts[i], lx + dp(14), dp(15), textPaint);
                lx += dp(24) + textPaint.measureText(texts[i]);
            }
            // Per-day drawing comes last so columns and lines lie over the grid.
            drawDays(canvas);
        }

        float y(float value) {
            float max = axisMax();
            // A maximum of zero or less maps every value to the baseline instead of dividing by
            // zero.
            return bottom - (max <= 0 ? 0 : value / max) * (bottom - top);
        }

        float slotWidth() {
            // Each day gets an equal share of the plot width; columnWidth uses 60 % of it, at
            // least 2 dp so a month of days on a narrow view still shows.
            return (right - left) / Math.max(1, days.length);
        }

        float centre(int day) {
            return left + slotWidth() * (day + 0.5f);
        }

        float columnWidth() {
            return Math.max(dp(2), slotWidth() * 0.6f);
        }

        /** Draws a polyline through the days' values; values below 0 (no data) break the line. */
        void drawLine(Canvas canvas, float[] values, int color) {
            Path path = new Path();
            boolean drawing = false;
            // Each point is drawn as a dot while the path is built, so a day between two gaps
            // still shows as a dot; the lines are stroked once after the loop.
            fillPaint.setColor(color);
            for (int i = 0; i < values.length; i++) {
                if (values[i] < 0) {
                    drawing = false;
                    continue;
                }
                float px = centre(i);
                float py = y(values[i]);
                if (drawing) {
                    path.lineTo(px, py);
                } else {
                    path.moveTo(px, py);
                    drawing = true;
                }
                canvas.drawCircle(px, py, dp(2.5f), fillPaint);
            }
            linePaint.setColor(color);
            linePaint.setStrokeWidth(dp(1.5f));
            canvas.drawPath(path, linePaint);
            linePaint.setStrokeWidth(dp(1));
        }
    }

    /** Pie of the nights per evaluation, with a legend of the counts. */
    private class ConditionPieView extends ChartSupport.ChartView {

        ConditionPieView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // One extra bucket, the last, counts days with no report or an evaluation that matches
            // none.
            int[] counts = new int[EVALUATIONS.length + 1];
            for (SleepDayBriefReport report : days) {
                int index = evaluationIndex(report);
                counts[index < 0 ? EVALUATIONS.length : index]++;
            }
            // The pie takes at most half the width, leaving the other half for the legend, and is
            // shrunk by a 24 dp margin.
            float size = Math.min(getHeight(), getWidth() / 2f) - dp(24);
            if (size <= 0) {
                return;
            }
            RectF oval = new RectF(dp(16), (getHeight() - size) / 2f, dp(16) + size, (getHeight() + size) / 2f);
            float angle = -90;
            for (int i = 0; i < counts.length; i++) {
                if (counts[i] == 0) {
                    continue;
                }
                // Slices are shares of all days in the range, the no-data bucket included, so they
                // add up to a full circle: 3 of 7 days sweep 360 × 3 / 7 ≈ 154°. Drawing starts at
                // -90°, the top, and goes clockwise.
                float sweep = 360f * counts[i] / days.length;
                fillPaint.setColor(i < EVALUATIONS.length ? EVALUATION_COLORS[i] : NO_DATA_COLOR);
                canvas.drawArc(oval, angle, sweep, true, fillPaint);
                angle += sweep;
            }
            float lx = oval.right + dp(24);
            float ly = oval.top + dp(12);
            // The legend lists every bucket, zero counts included, while the pie skips them.
            for (int i = 0; i < counts.length; i++) {
                fillPaint.setColor(i < EVALUATIONS.length ? EVALUATION_COLORS[i] : NO_DATA_COLOR);
                canvas.drawRect(lx, ly - dp(9), lx + dp(10), ly + dp(1), fillPaint);
                String name = i < EVALUATIONS.length ? EVALUATIONS[i] : "No data";
                canvas.drawText(name + "  " + counts[i], lx + dp(16), ly, textPaint);
                ly += dp(20);
            }
        }
    }

    /** Evaluation per day: 4 = 优 ... 1 = 差. */
    private class ConditionLineView extends DayAxisChartView {

        ConditionLineView(Context context) {
            super(context);
        }

        @Override
        float axisMax() {
            // The axis runs 0 to 4 with four steps, so each grid line is exactly one level.
            return EVALUATIONS.length;
        }

        @Override
        String axisLabel(float value) {
            int level = Math.round(value);
            // Level 4 gets the first (best) entry and level 1 the last; level 0 is the baseline
            // and gets no label.
            return level <= 0 ? "" : EVALUATIONS[EVALUATIONS.length - level];
        }

        @Override
        void drawDays(Canvas canvas) {
            float[] values = new float[days.length];
            for (int i = 0; i < days.length; i++) {
                int index = evaluationIndex(days[i]);
                // A day without a matching evaluation gets -1, which breaks the line there.
                values[i] = index < 0 ? -1 : EVALUATIONS.length - index;
            }
            drawLine(canvas, values, EVALUATION_COLORS[0]);
        }
    }

    /** Deep (bottom) and light (top) sleep hours per day. */
    private class TimeClassifyColumnView extends DayAxisChartView {

        TimeClassifyColumnView(Context context) {
            super(context);
        }

        private float hours(long millis) {
            return millis <= 0 ? 0 : (float) millis / ONE_HOUR;
        }

        @Override
        float axisMax() {
            float max = 0;
            for (SleepDayBriefReport report : days) {
                if (report != null) {
                    max = Math.max(max, hours(report.getDeepSleepTime()) + hours(report.getLightSleepTime()));
                }
            }
            // Axis in whole hours in steps of 2, at least 12: a longest night of 9.3 h gives 10,
            // raised to 12.
            return ChartSupport.roundUp(max, 2, 12);
        }

        @Override
        String axisLabel(float value) {
            return Math.round(value) + "h";
        }

        @Override
        int[] legendColors() {
            return new int[]{DEEP_COLOR, LIGHT_COLOR};
        }

        @Override
        String[] legendTexts() {
            return new String[]{"Deep sleep", "Light sleep"};
        }

        @Override
        void drawDays(Canvas canvas) {
            float half = columnWidth() / 2;
            for (int i = 0; i < days.length; i++) {
                SleepDayBriefReport report = days[i];
                if (report == null) {
                    continue;
                }
                float deep = hours(report.getDeepSleepTime());
                float light = hours(report.getLightSleepTime());
                fillPaint.setColor(DEEP_COLOR);
                // Deep sleep rises from the baseline and light sleep is stacked on top of it, so
                // the column height is their total.
                canvas.drawRect(centre(i) - half, y(deep), centre(i) + half, y(0), fillPaint);
                fillPaint.setColor(LIGHT_COLOR);
                canvas.drawRect(centre(i) - half, y(deep + light), centre(i) + half, y(deep), fillPaint);
            }
        }
    }

    /** Bed time to get-up time per day; the axis runs from noon (bottom) to the next noon (top). */
    private class TimeStatColumnView extends DayAxisChartView {

        TimeStatColumnView(Context context) {
            super(context);
        }

        @Override
        float axisMax() {
            return 24;
        }

        /**
         * Axis value v is hours after noon: 0 → 12:00, 6 → 18:00, 12 → 00:00, 18 → 06:00, 24 →
         * 12:00 again.
         */
        @Override
        String axisLabel(float value) {
            int hour = (12 + Math.round(value)) % 24;
            return (hour < 10 ? "0" : "") + hour + ":00";
        }

        @Override
        void drawDays(Canvas canvas) {
            float half = columnWidth() / 2;
            fillPaint.setColor(BED_COLOR);
            for (int i = 0; i < days.length; i++) {
                SleepDayBriefReport report = days[i];
                // A day needs both a bed time and a wake-up time above zero to get a bar.
                if (report == null || report.getBedTime() <= 0 || report.getWakeUpTime() <= 0) {
                    continue;
                }
                // Noon of day i is found with Calendar so DST days keep the wall-clock noon. Bed
                // at 22:30 and wake at 06:45 next morning give 10.5 and 18.75 on the axis.
                Calendar noon = Calendar.getInstance();
                noon.setTimeInMillis(firstDay);
                noon.add(Calendar.DAY_OF_MONTH, i);
                noon.set(Calendar.HOUR_OF_DAY, 12);
                float from = clampHours(report.getBedTime() - noon.getTimeInMillis());
                float to = clampHours(report.getWakeUpTime() - noon.getTimeInMillis());
                // Offsets are clamped to the 24 h window; a bar wholly before noon or after the
                // next noon collapses to zero height and is skipped.
                if (to > from) {
                    canvas.drawRect(centre(i) - half, y(to), centre(i) + half, y(from), fillPaint);
                }
            }
        }

        private float clampHours(long offset) {
            return Math.max(0, Math.min(24, (float) offset / ONE_HOUR));
        }
    }

    /** Heart-rate range (minimum to maximum) per day. */
    private class HeartRateColumnView extends DayAxisChartView {

        HeartRateColumnView(Context context) {
            super(context);
        }

        @Override
        float axisMax() {
            int max = 0;
            for (SleepDayBriefReport report : days) {
                if (report != null) {
                    max = Math.max(max, report.getMaxHeartRate());
                }
            }
            // Axis from the highest maximum rate, in steps of 20 and at least 120.
            return ChartSupport.roundUp(max, 20, 120);
        }

        @Override
        void drawDays(Canvas canvas) {
            float half = columnWidth() / 2;
            for (int i = 0; i < days.length; i++) {
                SleepDayBriefReport report = days[i];
                if (report == null || report.getMinHeartRate() <= 0 || report.getMaxHeartRate() <= 0) {
                    continue;
                }
                // The pair is ordered here, so a report with min and max swapped still gives a
                // proper column.
                float min = Math.min(report.getMinHeartRate(), report.getMaxHeartRate());
                float max = Math.max(report.getMinHeartRate(), report.getMaxHeartRate());
                fillPaint.setColor(HEART_COLOR);
                // The column is at least 2 dp tall, so a day whose min and max are equal still
                // shows a line; the maximum is printed above it.
                canvas.drawRect(centre(i) - half, y(max), centre(i) + half, Math.max(y(min), y(max) + dp(2)), fillPaint);
                drawCentred(canvas, String.valueOf((int) max), centre(i), y(max) - dp(3));
            }
        }
    }

    /** Turn-over, body-move and off-bed counts per day (negative = no data). */
    private class TurnOverLineView extends DayAxisChartView {

        TurnOverLineView(Context context) {
            super(context);
        }

        @Override
        float axisMax() {
            int max = 0;
            for (SleepDayBriefReport report : days) {
                if (report != null) {
                    max = Math.max(max, Math.max(report.getTurnOverFrequency(),
                            Math.max(report.getBodyMoveFrequency(), report.getOffBedFrequency())));
                }
            }
            // The three counts share one axis, in steps of 4 and at least 8: a highest count of 13
            // gives 16.
            return ChartSupport.roundUp(max, 4, 8);
        }

        @Override
        int[] legendColors() {
            return new int[]{TURN_OVER_COLOR, BODY_MOVE_COLOR, OFF_BED_COLOR};
        }

        @Override
        String[] legendTexts() {
            return new String[]{"Turn over", "Body move", "Off bed"};
        }

        @Override
        void drawDays(Canvas canvas) {
            float[] turnOver = new float[days.length];
            float[] bodyMove = new float[days.length];
            float[] offBed = new float[days.length];
            for (int i = 0; i < days.length; i++) {
                SleepDayBriefReport report = days[i];
                // Days without a report become -1 so drawLine leaves a gap; a negative count in a
                // report gaps the same way.
                turnOver[i] = report == null ? -1 : report.getTurnOverFrequency();
                bodyMove[i] = report == null ? -1 : report.getBodyMoveFrequency();
                offBed[i] = report == null ? -1 : report.getOffBedFrequency();
            }
            drawLine(canvas, turnOver, TURN_OVER_COLOR);
            drawLine(canvas, bodyMove, BODY_MOVE_COLOR);
            drawLine(canvas, offBed, OFF_BED_COLOR);
        }
    }
}
