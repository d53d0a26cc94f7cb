package com.yf.qinkeshi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * Time-of-day range bar with two thumbs over one day in half-hour steps: position p (0..48) is
 * p * 30 minutes after midnight. The left thumb is at s and the right one at e (s <= e). Normally
 * the range is s..e; reversed, it is e..s of the next day (the part outside the thumbs, e.g. 22:00
 * to 06:00).
 * <p>
 * Times are stored as HHmm numbers (6:30 = 630): getTime(p, false) gives that number's text,
 * getTime(p, true) "06:30", and parse(630) gives back the position. When the user lets go of a
 * thumb, and when the reversal changes, the listener gets onRange(s, e, reversed).
 */
public class DoubleSlideSeekBar extends View {

    public interface onRangeListener {
        void onRange(float s, float e, boolean reversed);
    }

    /** Number of half-hour steps in a day: positions run from 0 to MAX_POSITION. */
    public static final int MAX_POSITION = 48;
    private static final int MINUTES_PER_STEP = 30;

    private int start = 0;
    private int end = MAX_POSITION;
    private boolean reversal = false;
    private onRangeListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 0 = none, 1 = left thumb, 2 = right thumb. */
    private int dragging = 0;

    public DoubleSlideSeekBar(Context context) {
        this(context, null);
    }

    public DoubleSlideSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleSlideSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(0xFFDDDDDD);
        trackPaint.setStrokeWidth(dp(4));
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        rangePaint.setColor(0xFF4CAF50);
        rangePaint.setStrokeWidth(dp(4));
        rangePaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(dp(2), 0, dp(1), 0x55000000);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(11));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** Time of position p: "HH:mm" when formatted, else the HHmm number as text ("630"). */
    public static String getTime(int position, boolean formatted) {
        int minutes = position * MINUTES_PER_STEP;
        int hour = minutes / 60;
        int minute = minutes % 60;
        if (formatted) {
            return String.format(Locale.US, "%02d:%02d", hour, minute);
        }
        return String.valueOf(hour * 100 + minute);
    }

    /** Position of an HHmm time, rounded down to the half hour: parse(630) = 13. */
    public static int parse(int time) {
        int minutes = (time / 100) * 60 + time % 100;
        int position = minutes / MINUTES_PER_STEP;
        return Math.max(0, Math.min(MAX_POSITION, position));
    }

    /**
     * Sets the range from stored start and end positions; a start after the end means a range
     * across midnight, so the thumbs go to end and start and the bar becomes reversed.
     */
    public void setValue(int startPosition, int endPosition) {
        startPosition = Math.max(0, Math.min(MAX_POSITION, startPosition));
        endPosition = Math.max(0, Math.min(MAX_POSITION, endPosition));
        if (startPosition <= endPosition) {
            start = startPosition;
            end = endPosition;
            reversal = false;
        } else {
            start = endPosition;
            end = startPosition;
            reversal = true;
        }
        invalidate();
    }

    public boolean isReversal() {
        return reversal;
    }

    public void setReversal(boolean reversal) {
        if (this.reversal == reversal) {
            return;
        }
        this.reversal = reversal;
        invalidate();
        notifyRange();
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public void setOnRangeListener(onRangeListener listener) {
        this.listener = listener;
    }

    /** "08:00 - 20:00", or reversed "20:00 - next day 08:00". */
    public String getRangeText() {
        if (reversal) {
            return getTime(end, true) + " - next day " + getTime(start, true);
        }
        return getTime(start, true) + " - " + getTime(end, true);
    }

    private void notifyRange() {
        if (listener != null) {
            listener.onRange(start, end, reversal);
        }
    }

    private float trackLeft() {
        return getPaddingLeft() + dp(12);
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - dp(12);
    }

    private float xOf(int position) {
        return trackLeft() + (trackRight() - trackLeft()) * position / MAX_POSITION;
    }

    private int positionAt(float x) {
        float width = trackRight() - trackLeft();
        if (width <= 0) {
            return 0;
        }
        int p = Math.round((x - trackLeft()) / width * MAX_POSITION);
        return Math.max(0, Math.min(MAX_POSITION, p));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) dp(240), widthMeasureSpec),
                resolveSize((int) dp(48), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() * 0.65f;
        float left = trackLeft();
        float right = trackRight();
        float xs = xOf(start);
        float xe = xOf(end);
        canvas.drawLine(left, cy, right, cy, trackPaint);
        if (reversal) {
            canvas.drawLine(left, cy, xs, cy, rangePaint);
            canvas.drawLine(xe, cy, right, cy, rangePaint);
        } else {
            canvas.drawLine(xs, cy, xe, cy, rangePaint);
        }
        float radius = dp(9);
        canvas.drawCircle(xs, cy, radius, thumbPaint);
        canvas.drawCircle(xe, cy, radius, thumbPaint);
        float textY = cy - radius - dp(4);
        canvas.drawText(getTime(start, true), xs, textY, textPaint);
        if (end != start) {
            canvas.drawText(getTime(end, true), xe, textY, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int p = positionAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                dragging = Math.abs(x - xOf(start)) <= Math.abs(x - xOf(end)) ? 1 : 2;
                if (start == end) {
                    dragging = p < start ? 1 : 2;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(p);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(p);
                return true;
            case MotionEvent.ACTION_UP:
                moveThumb(p);
                dragging = 0;
                notifyRange();
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(int position) {
        if (dragging == 1) {
            start = Math.min(position, end);
        } else if (dragging == 2) {
            end = Math.max(position, start);
        }
        invalidate();
    }
}
