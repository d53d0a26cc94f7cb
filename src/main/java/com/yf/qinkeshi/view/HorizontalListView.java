/*
 * rebuild creates one child per adapter item, with no view reuse, whenever the adapter is set or
 * reports a change, and resets the scroll. onMeasure measures each child at its natural width, and
 * onLayout places the children side by side, vertically centred, and records maxScrollX. Every
 * touch is intercepted and fed to a GestureDetector. Its scroll callback keeps scrollX within
 * 0..maxScrollX, and its tap callback hit-tests the children in content coordinates.
 */
package com.yf.qinkeshi.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * List laid out in one row: every item of the adapter, left to right, at its own measured width.
 * When the row is wider than the view it can be dragged sideways; a tap on an item goes to the
 * OnItemClickListener with that item's position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * The furthest horizontal scroll, set in onLayout; it is 0 when all items fit.
     */
    private int maxScrollX;
    private final GestureDetector gestureDetector;

    /**
     * Any change or invalidation of the data rebuilds every child and scrolls back to the start.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here lets the detector go on to report scrolls and taps.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the finger's move since the last event and is positive when the
                // finger moves left, so the content scrolls further right. Example: with
                // maxScrollX 200, scrollX 190 and distanceX 30, the result is clamped to 200.
                int x = Math.max(0, Math.min(maxScrollX, getScrollX() + (int) distanceX));
                scrollTo(x, 0);
                // Claims the gesture from the parents only when there is something to scroll.
                if (getParent() != null && maxScrollX > 0) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Adding scrollX turns the touch point into content coordinates, the space the
                // children's left and right edges are in.
                int x = (int) e.getX() + getScrollX();
                int y = (int) e.getY();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
                            && y < child.getBottom()) {
                        // The child index equals the adapter position, because rebuild adds the
                        // children in adapter order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Unregisters from the old adapter so its changes no longer rebuild this view.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    private void rebuild() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // convertView is null, so the adapter creates a new view for each item on every
                // rebuild.
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
                // addViewInLayout adds each child without a layout request of its own; the single
                // requestLayout below covers them all.
                addViewInLayout(child, -1, params, true);
            }
        }
        scrollTo(0, 0);
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // Out-of-range positions are ignored; maxScrollX here is the value from the last layout.
        if (position >= 0 && position < getChildCount()) {
            scrollTo(Math.min(maxScrollX, getChildAt(position).getLeft()), 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int width = 0;
        // With an exact height, each child may be up to the inner height; otherwise its height is
        // unconstrained.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec)
                - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An unspecified width lets each child take its natural width, which the row then uses
            // as it is.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Centres each child in the inner height; a child taller than that gets a top above
            // the top padding.
            int top = getPaddingTop() + (b - t - getPaddingTop() - getPaddingBottom() - h) / 2;
            child.layout(left, top, left + w, top + h);
            left += w;
        }
        // left is now paddingLeft plus all child widths. Example: no padding, widths totalling 500
        // and a view 320 wide give a maxScrollX of 180.
        maxScrollX = Math.max(0, left + getPaddingRight() - (r - l));
        // Pulls the scroll back into range when the row has shrunk or the view has grown.
        if (getScrollX() > maxScrollX) {
            scrollTo(maxScrollX, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event keeps the children from getting touches; they are reached only
        // through performItemClick.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
