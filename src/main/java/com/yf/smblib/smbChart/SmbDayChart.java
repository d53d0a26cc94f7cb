/*
 * Lays one night of per-minute records onto a fixed grid of time slots and draws them in up to
 * three views that share that grid and the time range. changeView buckets the records into slots,
 * re-attaches the views to their stored containers and invalidates them. Each view's onDraw then
 * reads the slots, startTime, endTime and step held by the outer object, so every view redraws
 * from the same state. The views are created lazily on the first attach or load call, and the
 * container setters work before or after changeView. Taps go through a shared base view that maps
 * the x position back to a slot and its state.
 */
package com.yf.smblib.smbChart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yf.smblib.domain.SMBPerMinuteRecord;
import com.yf.smblib.domain.chartModel.TimeMask;
import com.yf.smblib.listener.SmbClickListener;

import java.util.Calendar;
import java.util.List;

/**
 * One day of per-minute mattress records drawn as three time charts over the same time axis:
 * the heart-rate/breath-rate curves, the bed-state bar (no body / in bed / body move / offline) and the
 * sleeping-position chart. Spans given by {@link TimeMask}s are shaded on all three; a tap reports the
 * touched minute and its state to the {@link SmbClickListener}.
 */
public class SmbDayChart {

    /**
     * Slot width used when changeView gets a step of zero or less: one minute in ms.
     */
    private static final long DEFAULT_STEP = 60000L;
    private static final long ONE_HOUR = 3600000L;
    private static final int HEART_RATE_HEIGHT_DP = 200;
    private static final int EVENT_HEIGHT_DP = 90;
    private static final int SLP_POS_HEIGHT_DP = 150;
    /**
     * Row labels of the sleeping-position chart, top to bottom; that chart takes its row count and
     * left padding from this array, and a record's position value picks its row as position minus
     * one.
     */
    private static final String[] POSITION_LABELS = {"Supine", "Left", "Right", "Prone"};

    private final Context context;
    /**
     * Containers remembered so that changeView can put the charts back into them; the
     * sleeping-position chart has no such field and is only placed by loadSlpPosChartView.
     */
    private ViewGroup eventViewGroup;
    private ViewGroup heartRateViewGroup;

    /**
     * Bed-state colours are read at draw time, so a setter only needs to invalidate the views that
     * already exist.
     */
    private int bodyMoveColor = Color.parseColor("#FF9800");
    private int inbedColor = Color.parseColor("#2DC54C");
    private int nobodyColor = Color.parseColor("#C0C0C0");
    private final int offLineColor = Color.parseColor("#616161");
    private final int heartLineColor = Color.parseColor("#E5534B");
    private final int breathLineColor = Color.parseColor("#3F8FD2");
    private int minHeartRateCircleColor = Color.parseColor("#3F8FD2");
    private int maxHeartRateCircleColor = Color.parseColor("#E5534B");

    private SmbClickListener smbClickListener;
    private List<TimeMask> timeMaskList;
    /** Night's extremes marked on the heart-rate curve; 0 = not set. */
    private int minHeartRate;
    private int maxHeartRate;

    private long startTime;
    private long endTime;
    /**
     * Width of each slot in ms; slot i begins at startTime + i * step.
     */
    private long step = DEFAULT_STEP;
    /** One slot per step from startTime; null where no record came. */
    private SMBPerMinuteRecord[] slots = new SMBPerMinuteRecord[0];
    /**
     * True only when at least one record landed in a slot; while false the bed-state bar draws
     * only an outline and taps are ignored.
     */
    private boolean hasData;

    /**
     * Created on first use by the accessors below and kept for the life of this object, so later
     * attach calls move the same views rather than making new ones.
     */
    private HeartRateChartView heartRateChartView;
    private EventChartView eventChartView;
    private SlpPosChartView slpPosChartView;

    public SmbDayChart(Context context) {
        this.context = context;
    }

    /** The bed-state bar is placed into {@code viewGroup} (now and on every {@link #changeView}). */
    public SmbDayChart setEventViewGroup(ViewGroup viewGroup) {
        this.eventViewGroup = viewGroup;
        // attach removes other chart views from the group, so calling this again with the same
        // group keeps a single bar.
        ChartSupport.attach(eventChartView(), viewGroup, EVENT_HEIGHT_DP);
        return this;
    }

    /** The heart-rate/breath-rate curves are placed into {@code viewGroup} (now and on every {@link #changeView}). */
    public SmbDayChart setHeartRateViewGroup(ViewGroup viewGroup) {
        this.heartRateViewGroup = viewGroup;
        ChartSupport.attach(heartRateChartView(), viewGroup, HEART_RATE_HEIGHT_DP);
        return this;
    }

    /** Colour of body-move minutes on the bed-state bar. */
    public SmbDayChart setBodyMoveColor(int color) {
        this.bodyMoveColor = color;
        invalidateAll();
        return this;
    }

    /** Colour of in-bed minutes on the bed-state bar and of the sleeping-position blocks. */
    public SmbDayChart setInbedColor(int color) {
        this.inbedColor = color;
        invalidateAll();
        return this;
    }

    /** Colour of no-body minutes on the bed-state bar. */
    public SmbDayChart setNobodyColor(int color) {
        this.nobodyColor = color;
        invalidateAll();
        return this;
    }

    /** Colours of the circles marking the minimum and the maximum heart rate. */
    public SmbDayChart setHeartRateExtremeCircleColor(int minColor, int maxColor) {
        this.minHeartRateCircleColor = minColor;
        this.maxHeartRateCircleColor = maxColor;
        invalidateAll();
        return this;
    }

    public SmbDayChart setSmbClickListener(SmbClickListener listener) {
        this.smbClickListener = listener;
        return this;
    }

    /** Spans to shade; null for none. */
    public SmbDayChart setTimeMaskList(List<TimeMask> timeMaskList) {
        this.timeMaskList = timeMaskList;
        invalidateAll();
        return this;
    }

    /** The night's minimum and maximum heart rate, marked where the curve first reaches them. */
    public void setHeartRateExtreme(int min, int max) {
        this.minHeartRate = min;
        this.maxHeartRate = max;
        invalidateAll();
    }

    /**
     * Shows the records of [{@code startTime}, {@code endTime}), one slot per {@code step} ms.
     * With a null or empty list the charts show only their axes; otherwise a slot without a record is
     * drawn (and reported on tap) as offline.
     */
    public void changeView(List<SMBPerMinuteRecord> records, long startTime, long endTime, long step) {
        this.startTime = startTime;
        // A range that ends before it starts becomes empty rather than negative, which gives zero
        // slots.
        this.endTime = Math.max(endTime, startTime);
        this.step = step > 0 ? step : DEFAULT_STEP;
        // Slot count is the span divided by step, rounded up, so a partial last step still gets a
        // slot: a 10 h night at the default step gives 36,000,000 / 60,000 = 600 slots, and a span
        // of 90,500 ms gives (90,500 + 59,999) / 60,000 = 2.
        int count = (int) ((this.endTime - startTime + this.step - 1) / this.step);
        SMBPerMinuteRecord[] newSlots = new SMBPerMinuteRecord[count];
        boolean any = false;
        if (records != null) {
            for (SMBPerMinuteRecord record : records) {
                // Records before the range have no slot; without this check the subtraction below
                // would give a negative index.
                if (record == null || record.getCurTime() < startTime) {
                    continue;
                }
                // A record not aligned to the step falls into the slot it lies in; a later record
                // in the same slot replaces an earlier one, and one at or after the last slot's
                // end is dropped by the check below.
                long index = (record.getCurTime() - startTime) / this.step;
                if (index < count) {
                    newSlots[(int) index] = record;
                    any = true;
                }
            }
        }
        // Slots and the data flag are replaced together after bucketing, before the views are
        // re-attached and invalidated.
        slots = newSlots;
        hasData = any;
        // Re-attaching puts the charts back if the container's content was replaced since the
        // setter ran; when the chart is still there, attach only invalidates it.
        if (heartRateViewGroup != null) {
            ChartSupport.attach(heartRateChartView(), heartRateViewGroup, HEART_RATE_HEIGHT_DP);
        }
        if (eventViewGroup != null) {
            ChartSupport.attach(eventChartView(), eventViewGroup, EVENT_HEIGHT_DP);
        }
        invalidateAll();
    }

    /** Adds the heart-rate/breath-rate curves to {@code container}. */
    public void loadHeartRateChartView(LinearLayout container) {
        ChartSupport.attach(heartRateChartView(), container, HEART_RATE_HEIGHT_DP);
    }

    /** Adds the bed-state bar to {@code container}. */
    public void loadEventChartView(LinearLayout container) {
        ChartSupport.attach(eventChartView(), container, EVENT_HEIGHT_DP);
    }

    /** Adds the sleeping-position chart to {@code container}. */
    public void loadSlpPosChartView(LinearLayout container) {
        ChartSupport.attach(slpPosChartView(), container, SLP_POS_HEIGHT_DP);
    }

    private HeartRateChartView heartRateChartView() {
        if (heartRateChartView == null) {
            heartRateChartView = new HeartRateChartView(context);
        }
        return heartRateChartView;
    }

    private EventChartView eventChartView() {
        if (eventChartView == null) {
            eventChartView = new EventChartView(context);
        }
        return eventChartView;
    }

    private SlpPosChartView slpPosChartView() {
        if (slpPosChartView == null) {
            slpPosChartView = new SlpPosChartView(context);
        }
        return slpPosChartView;
    }

    /**
     * Only views already created are invalidated; a view made later draws the current state on its
     * first draw.
     */
    private void invalidateAll() {
        if (heartRateChartView != null) heartRateChartView.invalidate();
        if (eventChartView != null) eventChartView.invalidate();
        if (slpPosChartView != null) slpPosChartView.invalidate();
    }

    /**
     * An empty slot reads as offline, which is what the bed-state bar shows and what a tap reports
     * for a minute with no record.
     */
    private int stateAt(int index) {
        SMBPerMinuteRecord record = slots[index];
        return record == null ? SMBPerMinuteRecord.STATE_OFF_LINE : record.getState();
    }

    /**
     * Any state other than in bed, body move or no body, offline included, gets the offline
     * colour.
     */
    private int stateColor(int state) {
        switch (state) {
            case SMBPerMinuteRecord.STATE_IN_BED:
                return inbedColor;
            case SMBPerMinuteRecord.STATE_BODY_MOVE:
                return bodyMoveColor;
            case SMBPerMinuteRecord.STATE_NO_BODY:
                return nobodyColor;
            default:
                return offLineColor;
        }
    }

    /** A chart over the day's time axis: plot area, masks, hour labels and taps. */
    private abstract class TimeChartView extends ChartSupport.ChartView {
        /**
         * Plot bounds in px, recomputed at the start of every onDraw and read by x(), the
         * subclasses and onTap.
         */
        protected float left;
        protected float right;
        protected float top;
        protected float bottom;
        private final GestureDetector gestureDetector;

        TimeChartView(Context context) {
            super(context);
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                // Claiming the down event keeps the following move and up events coming to this
                // view; returning false would leave the detector without the up, and no tap would
                // ever be reported.
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return onTap(e.getX());
                }
            });
        }

        abstract float leftPadding();

        abstract float topPadding();

        abstract void drawContent(Canvas canvas);

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            left = leftPadding();
            // Right and bottom margins are fixed; the bottom one leaves room for the hour labels
            // drawn below the axis.
            right = getWidth() - dp(12);
            top = topPadding();
            bottom = getHeight() - dp(20);
            // A view too small for a plot area draws nothing, which also keeps the subclasses from
            // dividing by a zero or negative plot size.
            if (right <= left || bottom <= top) {
                return;
            }
            // Masks are painted over the content and the time axis over both, so the axis stays
            // visible on shaded spans.
            drawContent(canvas);
            drawMasks(canvas);
            drawTimeAxis(canvas);
        }

        /**
         * Maps a time linearly onto the plot width: with a 10 h range and 300 px between left and
         * right, a time 2.5 h after start lands at left + 75. Times outside the range map outside
         * [left, right].
         */
        float x(long time) {
            long span = endTime - startTime;
            if (span <= 0) {
                return left;
            }
            return left + (float) ((double) (time - startTime) / span * (right - left));
        }

        private void drawMasks(Canvas canvas) {
            if (timeMaskList == null) {
                return;
            }
            for (TimeMask mask : timeMaskList) {
                // Masks are clipped to the plot area; a mask wholly outside the range, or one
                // whose end is not after its start, gives to <= from and is skipped.
                float from = Math.max(left, x(mask.getMaskStartTime()));
                float to = Math.min(right, x(mask.getMaskEndTime()));
                if (to > from) {
                    fillPaint.setColor(mask.getColor());
                    canvas.drawRect(from, top, to, bottom, fillPaint);
                }
            }
        }

        private void drawTimeAxis(Canvas canvas) {
            linePaint.setColor(ChartSupport.AXIS_COLOR);
            canvas.drawLine(left, bottom, right, bottom, linePaint);
            long span = endTime - startTime;
            if (span <= 0) {
                return;
            }
            long hours = span / ONE_HOUR;
            // Label spacing grows with the range so labels do not crowd: up to 6 h every hour, up
            // to 12 h every 2 h, longer every 4 h.
            int interval = hours <= 6 ? 1 : hours <= 12 ? 2 : 4;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startTime);
            // Starts from the full hour at or before startTime, then steps forward to the first
            // full hour not before startTime whose hour of day is a multiple of the interval.
            // Example: start 22:10 over 10 h gives interval 2; 22:00 is before the start and 23:00
            // is odd, so the first label is 00:00, followed by 02:00 and so on up to 08:00 while
            // not after endTime.
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            while (calendar.getTimeInMillis() < startTime || calendar.get(Calendar.HOUR_OF_DAY) % interval != 0) {
                calendar.add(Calendar.HOUR_OF_DAY, 1);
            }
            for (long t = calendar.getTimeInMillis(); t <= endTime; t += interval * ONE_HOUR) {
                float tx = x(t);
                canvas.drawLine(tx, bottom, tx, bottom + dp(3), linePaint);
                drawCentred(canvas, ChartSupport.hhmm(t), tx, getHeight() - dp(5));
            }
        }

        private boolean onTap(float tapX) {
            if (!hasData || smbClickListener == null || tapX < left || tapX > right || slots.length == 0) {
                return false;
            }
            // Maps the tap back to a time with the inverse of x(), then to a slot: on a 10 h
            // range, a tap 40 % along the plot is 4 h after start, slot 240 at the default step,
            // reported as startTime + 240 * 60,000.
            long time = startTime + (long) ((tapX - left) / (right - left) * (endTime - startTime));
            int index = (int) ((time - startTime) / step);
            // A tap exactly at right maps to endTime, which has no slot when the span is a whole
            // number of steps.
            if (index < 0 || index >= slots.length) {
                return false;
            }
            smbClickListener.onClick(startTime + index * step, stateAt(index));
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The detector sees every event first; when it does not consume one, the normal View
            // handling still runs.
            return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
        }
    }

    /** Heart-rate and breath-rate curves with the night's extremes circled. */
    private class HeartRateChartView extends TimeChartView {

        HeartRateChartView(Context context) {
            super(context);
        }

        @Override
        float leftPadding() {
            return dp(32);
        }

        @Override
        float topPadding() {
            return dp(20);
        }

        @Override
        void drawContent(Canvas canvas) {
            // The axis covers the highest heart or breath rate of any slot and the marked maximum,
            // so the circle for maxHeartRate stays inside the plot; roundUp keeps at least 120 in
            // steps of 20, e.g. a peak of 135 gives 140 and one of 95 gives 120.
            int max = 0;
            for (SMBPerMinuteRecord record : slots) {
                if (record != null) {
                    max = Math.max(max, Math.max(record.getHeartRateCount(), record.getBreathRateCount()));
                }
            }
            int yMax = ChartSupport.roundUp(Math.max(max, maxHeartRate), 20, 120);
            // Five grid lines at quarters of yMax; yMax is a multiple of 20, so yMax * i / 4 is
            // exact in integers.
            for (int i = 0; i <= 4; i++) {
                int value = yMax * i / 4;
                float gy = y(value, yMax);
                linePaint.setColor(ChartSupport.GRID_COLOR);
                canvas.drawLine(left, gy, right, gy, linePaint);
                drawRightAligned(canvas, String.valueOf(value), left - dp(4), gy);
            }
            // Legend and curves come after the grid so they paint over it, and the extreme circles
            // come last.
            drawLegend(canvas);
            drawCurve(canvas, true, yMax, heartLineColor);
            drawCurve(canvas, false, yMax, breathLineColor);
            // An extreme of zero or less draws no circle; a set value that no slot matches exactly
            // also draws nothing, see drawExtreme.
            if (minHeartRate > 0) {
                drawExtreme(canvas, minHeartRate, yMax, minHeartRateCircleColor);
            }
            if (maxHeartRate > 0) {
                drawExtreme(canvas, maxHeartRate, yMax, maxHeartRateCircleColor);
            }
        }

        /**
         * Linear scale with 0 at bottom and yMax at top; value 60 with yMax 120 lands halfway up.
         */
        private float y(float value, int yMax) {
            return bottom - value / yMax * (bottom - top);
        }

        /**
         * Points sit at the middle of their slot: slot 3 at the default step is drawn at the time
         * startTime + 210,000 ms.
         */
        private float slotX(int index) {
            return x(startTime + index * step + step / 2);
        }

        private void drawLegend(Canvas canvas) {
            float lx = left;
            float ly = dp(10);
            lx = legendItem(canvas, lx, ly, heartLineColor, "Heart rate");
            legendItem(canvas, lx + dp(12), ly, breathLineColor, "Breath rate");
        }

        /**
         * Draws a 14 dp line swatch and its text, and returns the x just past the text so the next
         * entry can follow it; the stroke width is set back because linePaint is shared by the
         * whole view.
         */
        private float legendItem(Canvas canvas, float lx, float ly, int color, String text) {
            linePaint.setColor(color);
            linePaint.setStrokeWidth(dp(2));
            canvas.drawLine(lx, ly, lx + dp(14), ly, linePaint);
            linePaint.setStrokeWidth(dp(1));
            canvas.drawText(text, lx + dp(18), ly + textPaint.getTextSize() / 3f, textPaint);
            return lx + dp(18) + textPaint.measureText(text);
        }

        private void drawCurve(Canvas canvas, boolean heart, int yMax, int color) {
            Path path = new Path();
            boolean drawing = false;
            boolean any = false;
            for (int i = 0; i < slots.length; i++) {
                SMBPerMinuteRecord record = slots[i];
                int value = record == null ? 0 : heart ? record.getHeartRateCount() : record.getBreathRateCount();
                // A missing record or a rate of zero or less ends the current run, so the next
                // valid value starts a new subpath instead of joining across the gap.
                if (value <= 0) {
                    drawing = false;
                    continue;
                }
                float px = slotX(i);
                float py = y(value, yMax);
                if (drawing) {
                    path.lineTo(px, py);
                } else {
                    path.moveTo(px, py);
                    // a lone minute still shows as a short dash
                    path.lineTo(px + dp(1), py);
                    drawing = true;
                }
                any = true;
            }
            // With no valid value the path is empty and nothing is drawn.
            if (!any) {
                return;
            }
            linePaint.setColor(color);
            linePaint.setStrokeWidth(dp(1.5f));
            canvas.drawPath(path, linePaint);
            linePaint.setStrokeWidth(dp(1));
        }

        private void drawExtreme(Canvas canvas, int value, int yMax, int color) {
            // Circles only the first slot whose heart rate equals the value exactly and stops
            // there, so a value reached several times is marked once.
            for (int i = 0; i < slots.length; i++) {
                SMBPerMinuteRecord record = slots[i];
                if (record != null && record.getHeartRateCount() == value) {
                    float px = slotX(i);
                    float py = y(value, yMax);
                    linePaint.setColor(color);
                    linePaint.setStrokeWidth(dp(2));
                    canvas.drawCircle(px, py, dp(5), linePaint);
                    linePaint.setStrokeWidth(dp(1));
                    // textPaint also draws the axis labels, so its colour is saved and restored
                    // around the value label.
                    int old = textPaint.getColor();
                    textPaint.setColor(color);
                    drawCentred(canvas, String.valueOf(value), px, py - dp(8));
                    textPaint.setColor(old);
                    return;
                }
            }
        }
    }

    /** The bed-state bar: one coloured block per minute. */
    private class EventChartView extends TimeChartView {

        EventChartView(Context context) {
            super(context);
        }

        @Override
        float leftPadding() {
            return dp(12);
        }

        @Override
        float topPadding() {
            return dp(10);
        }

        @Override
        void drawContent(Canvas canvas) {
            // Without data only the outline of the plot area is drawn with the stroke paint,
            // instead of a bar of offline minutes.
            if (!hasData) {
                linePaint.setColor(ChartSupport.GRID_COLOR);
                canvas.drawRect(left, top, right, bottom, linePaint);
                return;
            }
            // Every slot gets a block, empty slots in the offline colour through stateAt.
            for (int i = 0; i < slots.length; i++) {
                long from = startTime + i * step;
                fillPaint.setColor(stateColor(stateAt(i)));
                // The last slot can end after endTime when the span is not a multiple of step, so
                // its right edge is clamped to the plot.
                canvas.drawRect(x(from), top, Math.min(right, x(from + step)), bottom, fillPaint);
            }
        }
    }

    /** Sleeping position: one row per position, a block in the row of each minute's position. */
    private class SlpPosChartView extends TimeChartView {

        SlpPosChartView(Context context) {
            super(context);
        }

        @Override
        float leftPadding() {
            // The left padding is the widest row label plus a margin, so the right-aligned labels
            // fit left of the plot.
            float widest = 0;
            for (String label : POSITION_LABELS) {
                widest = Math.max(widest, textPaint.measureText(label));
            }
            return widest + dp(8);
        }

        @Override
        float topPadding() {
            return dp(8);
        }

        @Override
        void drawContent(Canvas canvas) {
            int rows = POSITION_LABELS.length;
            float rowHeight = (bottom - top) / rows;
            linePaint.setColor(ChartSupport.GRID_COLOR);
            for (int r = 0; r < rows; r++) {
                float rowTop = top + r * rowHeight;
                canvas.drawLine(left, rowTop, right, rowTop, linePaint);
                drawRightAligned(canvas, POSITION_LABELS[r], left - dp(4), rowTop + rowHeight / 2);
            }
            // One colour for all blocks; only the row shows the position.
            fillPaint.setColor(inbedColor);
            for (int i = 0; i < slots.length; i++) {
                SMBPerMinuteRecord record = slots[i];
                if (record == null) {
                    continue;
                }
                int position = record.getSleepPosition();
                // Slots with a position outside the supine-to-prone range draw no block.
                if (position < SMBPerMinuteRecord.POSITION_SUPINE || position > SMBPerMinuteRecord.POSITION_PRONE) {
                    continue;
                }
                // The row index is position minus one, in the order of POSITION_LABELS; the block
                // fills the middle 60 % of the row height.
                float rowTop = top + (position - 1) * rowHeight;
                long from = startTime + i * step;
                canvas.drawRect(x(from), rowTop + rowHeight * 0.2f, Math.min(right, x(from + step)),
                        rowTop + rowHeight * 0.8f, fillPaint);
            }
        }
    }
}
