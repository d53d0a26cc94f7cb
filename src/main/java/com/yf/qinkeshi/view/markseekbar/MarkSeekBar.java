package com.yf.qinkeshi.view.markseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Seek bar with labelled marks under it (e.g. 30, 60, 90 minutes). The value shown is the raw
 * progress plus the progress offset: a layout giving android:min="10" android:max="120" makes the
 * raw progress run 0..110 with an offset of 10, so callers add getProgressOffset() to read the
 * value and subtract it to set one.
 */
public class MarkSeekBar extends SeekBar {

    private final List<Integer> marks = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progressOffset = 0;
    private int imageOffsetX = 0;
    private int imageOffsetY = 0;
    private int marksOffsetLeftRight = 0;

    public MarkSeekBar(Context context) {
        this(context, null);
    }

    public MarkSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public MarkSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int min = getMin();
        if (min != 0) {
            int max = getMax();
            progressOffset = min;
            setMin(0);
            setMax(max - min);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(dp(12));
        tickPaint.setColor(0xFFAAAAAA);
        tickPaint.setStrokeWidth(dp(1));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** Value of raw progress 0. */
    public int getProgressOffset() {
        return progressOffset;
    }

    /** Adds a labelled mark at the given value (raw progress + offset). */
    public void addMark(int value) {
        marks.add(value);
        requestLayout();
        invalidate();
    }

    public List<Integer> getMarks() {
        return marks;
    }

    /** Size of the mark labels, in px. */
    public void setTextSize(float px) {
        textPaint.setTextSize(px);
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** Padding in dp. */
    public void setMyPadding(int left, int top, int right, int bottom) {
        setPadding(dp(left), dp(top), dp(right), dp(bottom));
    }

    /** Shifts the mark ticks and labels by x, y dp from their place under the bar. */
    public void setImageOffset(int x, int y) {
        imageOffsetX = dp(x);
        imageOffsetY = dp(y);
        invalidate();
    }

    /** Moves the first and last possible mark positions inwards by this many dp. */
    public void setMarksOffsetLeftRight(int offset) {
        marksOffsetLeftRight = dp(offset);
        invalidate();
    }

    private float labelsHeight() {
        return marks.isEmpty() ? 0 : textPaint.getFontSpacing() + dp(6);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!marks.isEmpty() && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + (int) labelsHeight());
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int labels = (int) labelsHeight();
        canvas.save();
        canvas.translate(0, -labels / 2f);
        super.onDraw(canvas);
        canvas.restore();
        if (marks.isEmpty() || getMax() <= 0) {
            return;
        }
        float left = getPaddingLeft() + marksOffsetLeftRight;
        float right = getWidth() - getPaddingRight() - marksOffsetLeftRight;
        float barY = (getHeight() - labels) / 2f;
        float tickTop = barY + dp(8) + imageOffsetY;
        for (int value : marks) {
            float fraction = (value - progressOffset) / (float) getMax();
            if (fraction < 0 || fraction > 1) {
                continue;
            }
            float x = left + (right - left) * fraction + imageOffsetX;
            canvas.drawLine(x, tickTop, x, tickTop + dp(4), tickPaint);
            canvas.drawText(String.valueOf(value), x, tickTop + dp(4) - textPaint.ascent(), textPaint);
        }
    }
}
