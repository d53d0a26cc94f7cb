/*
 * Measures 14dp per page (one slot when there are no pages) by 12dp, and draws one 3.5dp-radius
 * dot per page, centred in the view. The dot whose index equals current gets the selected colour.
 * setViewPager takes current from the pager, and a page-change listener then updates it and
 * redraws. The page count is read from the pager's adapter at each measure and draw.
 */
package com.yf.qinkeshi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Row of dots under a ViewPager, one per page, the dot of the shown page filled. It follows the
 * pager's page changes once setViewPager has been called.
 */
public class IndicatorView extends View {

    /**
     * Colour of the dot at current; every other dot uses NORMAL_COLOR.
     */
    private static final int SELECTED_COLOR = 0xFF4CAF50;
    private static final int NORMAL_COLOR = 0xFFCCCCCC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    /**
     * Index of the filled dot.
     */
    private int current;

    private final ViewPager.SimpleOnPageChangeListener pageListener =
            new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    current = position;
                    invalidate();
                }
            };

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager so its page changes no longer move the dot.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        // The pager must not be null, as it is read here at once.
        current = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(pageListener);
        // A layout is requested because the width depends on the new pager's page count.
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The page whose dot is filled. */
    public int getCurrent() {
        return current;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps at least one slot so the view has a size before a pager or adapter is set.
        int count = Math.max(pageCount(), 1);
        int w = (int) (dp(14) * count) + getPaddingLeft() + getPaddingRight();
        int h = (int) dp(12) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        // Without pages nothing is drawn.
        if (count == 0) {
            return;
        }
        float step = dp(14);
        float radius = dp(3.5f);
        // Centres the row of dots. With 3 pages the dots span 42dp, so the first centre is at
        // (width − 42dp)/2 + 7dp.
        float startX = (getWidth() - step * count) / 2 + step / 2;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? SELECTED_COLOR : NORMAL_COLOR);
            canvas.drawCircle(startX + i * step, cy, radius, paint);
        }
    }
}
