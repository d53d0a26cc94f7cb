package com.yf.qinkeshi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Slide show of the views placed in it (e.g. ad images): one child is shown at a time, and while
 * the view is on screen the next child replaces it every few seconds, the last being followed by
 * the first again.
 */
public class ADSlideShowView extends FrameLayout {

    public static final long INTERVAL_MS = 4000;

    private int current = 0;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (getChildCount() > 0) {
                showSlide((current + 1) % getChildCount());
            }
            postDelayed(this, INTERVAL_MS);
        }
    };

    public ADSlideShowView(Context context) {
        super(context);
    }

    public ADSlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ADSlideShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Index of the child now shown. */
    public int getCurrentSlide() {
        return current;
    }

    private void showSlide(int index) {
        current = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showSlide(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(next);
        postDelayed(next, INTERVAL_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
