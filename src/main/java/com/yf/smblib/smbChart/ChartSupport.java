package com.yf.smblib.smbChart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * What the sleep-belt charts share: the base class of every chart view, placing a chart into the container
 * a caller hands over, and axis drawing helpers.
 */
public final class ChartSupport {

    static final int AXIS_COLOR = Color.parseColor("#9E9E9E");
    static final int GRID_COLOR = Color.parseColor("#E0E0E0");
    static final int TEXT_COLOR = Color.parseColor("#666666");

    private ChartSupport() {
    }

    /**
     * Base of all sleep-belt chart views. {@link #attach} recognises them by this class, so a container that
     * is reused for another chart drops the previous one.
     */
    public abstract static class ChartView extends View {
        protected final float density;
        protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        protected final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        protected final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        protected ChartView(Context context) {
            super(context);
            density = context.getResources().getDisplayMetrics().density;
            textPaint.setColor(TEXT_COLOR);
            textPaint.setTextSize(dp(10));
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(dp(1));
            fillPaint.setStyle(Paint.Style.FILL);
        }

        protected float dp(float v) {
            return v * density;
        }

        /** Draws {@code text} horizontally centred on {@code x} with its baseline at {@code y}. */
        protected void drawCentred(Canvas canvas, String text, float x, float y) {
            canvas.drawText(text, x - textPaint.measureText(text) / 2f, y, textPaint);
        }

        /** Draws {@code text} right-aligned to {@code x}, vertically centred on {@code y}. */
        protected void drawRightAligned(Canvas canvas, String text, float x, float y) {
            canvas.drawText(text, x - textPaint.measureText(text), y + textPaint.getTextSize() / 3f, textPaint);
        }
    }

    /**
     * Puts {@code chart} into {@code container} (full width, {@code heightDp} high), after removing any other
     * chart view the container holds and taking {@code chart} out of a previous container. Views of the
     * container's own layout stay.
     */
    public static void attach(View chart, ViewGroup container, int heightDp) {
        if (container == null) {
            return;
        }
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            if (child != chart && child instanceof ChartView) {
                container.removeViewAt(i);
            }
        }
        ViewParent parent = chart.getParent();
        if (parent == container) {
            chart.invalidate();
            return;
        }
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(chart);
        }
        int height = (int) (heightDp * container.getContext().getResources().getDisplayMetrics().density + 0.5f);
        if (container instanceof LinearLayout) {
            container.addView(chart, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            container.addView(chart, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    /** "HH:mm" of an epoch-ms time, in the default time zone. */
    public static String hhmm(long time) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /** Values from {@code max} rounded up to a multiple of {@code step} (at least {@code floor}). */
    static int roundUp(float max, int step, int floor) {
        int v = (int) Math.ceil(max / step) * step;
        return Math.max(v, floor);
    }
}
