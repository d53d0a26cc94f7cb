/*
 * Draws a circular progress indicator: a full grey track, a coloured arc over it whose sweep is
 * the value's share of 360 degrees, and two centred lines of text. Setters clamp or default their
 * input, store it and call invalidate. onDraw works out the circle again from the current size and
 * padding on every pass, so the order of setter calls does not matter.
 */
package com.yf.qinkeshi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Ring that fills clockwise from the start angle (degrees, 0 = three o'clock, default -90 = top) in
 * proportion to the current value out of 100, with the title in its centre and the value as a
 * percentage under it.
 */
public class RoundProgressBar extends View {

    private static final float MAX = 100f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private float currentValues = 0;
    private int startAngle = -90;
    private String title = "";
    private int ringColor = 0xFFE0E0E0;
    private int progressColor = 0xFF4CAF50;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        // Round caps give the progress arc rounded ends, and each end reaches half a stroke width
        // past the arc's nominal endpoint.
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** The value out of 100; values outside 0..100 are held at the ends. */
    public void setCurrentValues(float values) {
        // Example: 130 becomes 100 and -5 becomes 0, so the sweep in onDraw stays within 0..360
        // degrees.
        currentValues = Math.max(0, Math.min(MAX, values));
        invalidate();
    }

    public float getCurrentValues() {
        return currentValues;
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public int getStartAngle() {
        return startAngle;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
        invalidate();
    }

    public String getTitle() {
        return title;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default is a 100dp square; resolveSize lets an exact spec, or a smaller at-most spec
        // from the parent, win over it.
        int size = (int) dp(100);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = dp(8);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The stroke is centred on the oval's edge, so taking off one stroke width keeps half of
        // it inside the content area on each side. For example, a 100dp square with no padding and
        // an 8dp stroke gives a 92dp circle inset 4dp.
        float diameter = Math.min(w, h) - stroke;
        // A view too small to hold the stroke draws nothing, which avoids an inverted oval and
        // text sizes of zero or less.
        if (diameter <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2;
        float cy = getPaddingTop() + h / 2;
        oval.set(cx - diameter / 2, cy - diameter / 2, cx + diameter / 2, cy + diameter / 2);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(ringColor);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(progressColor);
        // The sweep grows clockwise from startAngle. At a value of 25 it is 90 degrees, which with
        // the default start runs from the top to three o'clock.
        canvas.drawArc(oval, startAngle, 360 * currentValues / MAX, false, ringPaint);

        // Text scales with the circle. The title's baseline sits on the centre, so the title
        // appears just above it.
        textPaint.setTextSize(diameter / 6);
        canvas.drawText(title, cx, cy, textPaint);
        textPaint.setTextSize(diameter / 9);
        // The percentage is rounded to a whole number, so 33.6 shows as 34%. Its baseline sits a
        // fifth of the diameter below the centre.
        canvas.drawText(Math.round(currentValues) + "%", cx, cy + diameter / 5, textPaint);
    }
}
