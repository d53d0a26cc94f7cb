/*
 * A custom-drawn toggle built on CompoundButton. The constructor strips the standard button
 * drawable and the background. CompoundButton keeps the checked state and flips it on click, and
 * onDraw paints the track and knob from isChecked and isEnabled. setChecked is overridden only to
 * force a repaint after the state changes.
 */
package com.yf.qinkeshi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as a rounded track with a round knob: green with the knob on the right when
 * checked, grey with the knob on the left when not. A tap toggles it; setChecked and taps both
 * reach the OnCheckedChangeListener, as with any CompoundButton.
 */
public class UISwitchButton extends CompoundButton {

    private static final int ON_COLOR = 0xFF4CD964;
    private static final int OFF_COLOR = 0xFFD8D8D8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public UISwitchButton(Context context) {
        this(context, null);
    }

    public UISwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UISwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // If these were left in place, the platform's check mark and default background would be
        // drawn alongside the custom track.
        setButtonDrawable(null);
        setBackground(null);
        // Being clickable is what lets a tap reach CompoundButton's click handling, which toggles
        // the state.
        setClickable(true);
        setFocusable(true);
    }

    /**
     * The cast truncates to whole pixels, so 2.625px becomes 2.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default track is 50 by 30 dp, with padding added outside it.
        int w = resolveSize(dp(50) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(dp(30) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // If padding leaves no room for the track, nothing is drawn.
        if (right - left <= 0 || height <= 0) {
            return;
        }
        // A corner radius of half the height turns both ends of the track into semicircles.
        float radius = height / 2;
        rect.set(left, top, right, bottom);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isChecked() ? ON_COLOR : OFF_COLOR);
        if (!isEnabled()) {
            // A disabled switch draws its track at half opacity.
            paint.setAlpha(128);
        }
        canvas.drawRoundRect(rect, radius, radius, paint);
        float knobRadius = radius - dp(2);
        // The knob centre sits one track radius in from the end that matches the state, so the
        // knob shares that end's centre. With a 30dp track the radius is 15dp and the knob's is
        // 13dp, leaving a 2dp rim.
        float cx = isChecked() ? right - radius : left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, knobRadius, paint);
    }
}
