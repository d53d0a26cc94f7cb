/*
 * Draws a two-row sleep summary: onDraw splits the content height in half and calls drawRow once
 * per row. Each call pairs a fixed colour, a label read from string resources on every draw, and
 * the stored time text. The setters only replace that text and ask for a redraw.
 */
package com.yf.qinkeshi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.yf.qinkeshi.R;

/**
 * Two rows, each a coloured mark, a label and a time: deep sleep, then light sleep. The times are
 * the texts given to setDeepSleepTime / setLightSleepTime ("- - : - -" until set).
 */
public class SleepView extends View {

    private static final int DEEP_COLOR = 0xFF3F51B5;
    private static final int LIGHT_COLOR = 0xFF90CAF9;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String deepSleepTime = "- - : - -";
    private String lightSleepTime = "- - : - -";

    public SleepView(Context context) {
        this(context, null);
    }

    public SleepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One text size serves both the labels and the times, and it is set only here.
        paint.setTextSize(dp(13));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setDeepSleepTime(String time) {
        // Null becomes an empty string, so measureText and drawText in drawRow always get text.
        deepSleepTime = time == null ? "" : time;
        invalidate();
    }

    public String getDeepSleepTime() {
        return deepSleepTime;
    }

    public void setLightSleepTime(String time) {
        lightSleepTime = time == null ? "" : time;
        invalidate();
    }

    public String getLightSleepTime() {
        return lightSleepTime;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size is 160 by 56 dp, about 28dp per row, unless the parent's spec decides
        // otherwise.
        setMeasuredDimension(resolveSize((int) dp(160), widthMeasureSpec),
                resolveSize((int) dp(56), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The area inside the vertical padding is split into equal halves, and the light-sleep row
        // starts where the deep-sleep row ends.
        float rowHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        drawRow(canvas, getPaddingTop(), rowHeight, DEEP_COLOR,
                getContext().getString(R.string.deep_sleep_time), deepSleepTime);
        drawRow(canvas, getPaddingTop() + rowHeight, rowHeight, LIGHT_COLOR,
                getContext().getString(R.string.light_sleep_time), lightSleepTime);
    }

    private void drawRow(Canvas canvas, float top, float height, int color, String label, String time) {
        float cy = top + height / 2;
        float left = getPaddingLeft();
        paint.setColor(color);
        // The mark has a 5dp radius and is centred 5dp from the left padding, so its left edge
        // touches the padding. The label starts 16dp in, leaving a 6dp gap after the circle.
        canvas.drawCircle(left + dp(5), cy, dp(5), paint);
        paint.setColor(Color.DKGRAY);
        // This shifts the baseline so the text's vertical middle meets the row centre. Ascent is
        // negative, so with ascent -12 and descent 3 the baseline lands 4.5px below cy.
        float baseline = cy - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(label, left + dp(16), baseline, paint);
        float timeWidth = paint.measureText(time);
        // The measured width right-aligns the time against the right padding, whatever its length.
        canvas.drawText(time, getWidth() - getPaddingRight() - timeWidth, baseline, paint);
    }
}
