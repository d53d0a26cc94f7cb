package com.yf.qinkeshi.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Text view that shows a number by counting up to it from 0 over about a second. The final text is
 * the number itself: whole numbers without decimals ("65"), others with one decimal ("36.5"), so
 * the text reads back with Float.valueOf.
 */
public class CountNumTextView extends TextView {

    private static final long DURATION = 1000;

    private ValueAnimator animator;

    public CountNumTextView(Context context) {
        super(context);
    }

    public CountNumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountNumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showNumberWithAnimation(float number) {
        if (animator != null) {
            animator.cancel();
        }
        final boolean whole = number == Math.rint(number);
        final float target = number;
        animator = ValueAnimator.ofFloat(0f, number);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction() >= 1f
                        ? target : (Float) animation.getAnimatedValue();
                setText(format(value, whole));
            }
        });
        setText(format(0f, whole));
        animator.start();
    }

    private static String format(float value, boolean whole) {
        if (whole) {
            return String.valueOf(Math.round(value));
        }
        return String.format(Locale.US, "%.1f", value);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.end();
        }
        super.onDetachedFromWindow();
    }
}
