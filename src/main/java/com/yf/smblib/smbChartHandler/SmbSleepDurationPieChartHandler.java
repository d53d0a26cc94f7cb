/*
 * Turns a SleepTimePieDuration into a ring view inside a LinearLayout. loadView reuses a PieView
 * the container already holds, or makes one, hands it the data, then lets ChartSupport.attach
 * place it and drop any other chart view. The PieView keeps its own copy of the spans and, on each
 * draw, paints a grey full ring and then one arc per span, clipped to the pie's start and end,
 * with angles growing clockwise from the top.
 */
package com.yf.smblib.smbChartHandler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.widget.LinearLayout;

import com.yf.smblib.domain.chartModel.SleepTimePieDuration;
import com.yf.smblib.smbChart.ChartSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a {@link SleepTimePieDuration} as a clock ring: the whole ring is the pie's span (24 hours of the
 * report day, starting at the top), each {@link SleepTimePieDuration.SleepDuration} an arc in its colour.
 */
public class SmbSleepDurationPieChartHandler {

    private static final int PIE_HEIGHT_DP = 220;
    private static final int EMPTY_COLOR = Color.parseColor("#E0E0E0");

    public SmbSleepDurationPieChartHandler() {
    }

    /**
     * Adds the pie of {@code pieDuration} to {@code container} (replacing a chart it already holds). The
     * spans are copied, so the caller may clear and refill its list afterwards.
     */
    public void loadView(SleepTimePieDuration pieDuration, LinearLayout container) {
        // If several PieViews are present the last one wins; reusing it means attach finds it
        // already in the container and only invalidates it.
        PieView pieView = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof PieView) {
                pieView = (PieView) container.getChildAt(i);
            }
        }
        if (pieView == null) {
            pieView = new PieView(container.getContext());
        }
        pieView.setData(pieDuration);
        ChartSupport.attach(pieView, container, PIE_HEIGHT_DP);
    }

    private static class PieView extends ChartSupport.ChartView {
        private long startTime;
        private long endTime;
        private final List<SleepTimePieDuration.SleepDuration> durations = new ArrayList<>();

        PieView(Context context) {
            super(context);
        }

        void setData(SleepTimePieDuration pieDuration) {
            // Resetting first means a null pieDuration or null list leaves span at 0, so only the
            // grey ring is drawn, with no arcs and no labels.
            durations.clear();
            startTime = 0;
            endTime = 0;
            if (pieDuration != null) {
                startTime = pieDuration.getStartTime();
                endTime = pieDuration.getEndTime();
                if (pieDuration.getSleepDurationList() != null) {
                    for (SleepTimePieDuration.SleepDuration d : pieDuration.getSleepDurationList()) {
                        // Each span is copied so later changes to the caller's list or its
                        // SleepDuration objects do not show up on redraw.
                        SleepTimePieDuration.SleepDuration copy = new SleepTimePieDuration.SleepDuration();
                        copy.startTime = d.startTime;
                        copy.endTime = d.endTime;
                        copy.pieColor = d.pieColor;
                        durations.add(copy);
                    }
                }
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float ring = dp(22);
            // size is the ring's outer diameter: the smaller side less 36dp of room for labels.
            // The oval is inset by half the stroke, so a 300x220dp view gives size 184dp and an
            // oval of 162dp. Nothing is drawn when size is 44dp or less.
            float size = Math.min(getWidth(), getHeight()) - dp(36);
            if (size <= ring * 2) {
                return;
            }
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            RectF oval = new RectF(cx - size / 2 + ring / 2, cy - size / 2 + ring / 2,
                    cx + size / 2 - ring / 2, cy + size / 2 - ring / 2);
            // linePaint is shared with ChartView, so the stroke width is widened here and set back
            // to 1dp at the end.
            linePaint.setStrokeWidth(ring);
            linePaint.setColor(EMPTY_COLOR);
            canvas.drawArc(oval, 0, 360, false, linePaint);
            long span = endTime - startTime;
            if (span > 0) {
                for (SleepTimePieDuration.SleepDuration d : durations) {
                    // For a 24-hour pie starting at 12:00, a 22:00 to 06:00 span has offset 10h,
                    // giving start angle -90 + 150 = 60 and sweep 120.
                    long from = Math.max(d.startTime, startTime);
                    long to = Math.min(d.endTime, endTime);
                    if (to <= from) {
                        continue;
                    }
                    linePaint.setColor(d.pieColor);
                    canvas.drawArc(oval, angle(from - startTime, span),
                            360f * (to - from) / span, false, linePaint);
                }
                // clock labels every 6 hours of the span, outside the ring
                float labelRadius = size / 2 + dp(10);
                for (int q = 0; q < 4; q++) {
                    // Quarters of the span, which for 24 hours are 0, 6, 12 and 18 hours at -90,
                    // 0, 90 and 180 degrees: top, right, bottom, left.
                    long t = startTime + span * q / 4;
                    double rad = Math.toRadians(angle(t - startTime, span));
                    float lx = cx + (float) (Math.cos(rad) * labelRadius);
                    float ly = cy + (float) (Math.sin(rad) * labelRadius) + textPaint.getTextSize() / 3f;
                    drawCentred(canvas, ChartSupport.hhmm(t), lx, ly);
                }
            }
            linePaint.setStrokeWidth(dp(1));
        }

        /** Canvas angle of an offset into the span: 0 at the top, clockwise. */
        private float angle(long offset, long span) {
            // Canvas angle 0 points right, so -90 puts offset 0 at the top.
            return -90f + 360f * offset / span;
        }
    }
}
