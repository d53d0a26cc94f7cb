/*
 * Keeps the position as currentItem plus scrollingOffset, the pixel shift from that item's rest
 * place; onDraw puts each slot's view at slot times item height, minus the offset. Drags from the
 * GestureDetector and fling steps from the Scroller both go through doScroll. doScroll folds each
 * whole item height of offset into a change of currentItem, so away from the ends the offset stays
 * under one item height. When the finger lifts without a fling, or a fling ends, justify runs a
 * short Scroller animation through the same scrollStep runnable to bring the offset to 0, then
 * reports that the wheel has settled. Item height is measured from item 0 and cached until a new
 * adapter is set.
 */
package com.yf.qinkeshi.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. It shows visibleItems items of its adapter with the current item in the
 * middle; dragging or flinging moves the items, and when the wheel comes to rest the item nearest
 * the middle becomes current. In cyclic mode the first item follows the last.
 * <p>
 * Changing listeners hear every change of the current item (old and new index); scrolling
 * listeners hear the start of a user drag and the moment the wheel has settled.
 */
public class WheelView extends View {

    /**
     * Rows shown when setVisibleItems is not called; the measured height is this many item heights
     * plus padding.
     */
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
    /**
     * Length in ms of the settling animation that justify starts.
     */
    private static final int JUSTIFY_DURATION = 300;
    /** Time between two steps of a fling or of the settling scroll, one display frame. */
    private static final int FRAME_MS = 16;

    private AbstractWheelTextAdapter viewAdapter;
    /**
     * Index of the item drawn in the middle row when scrollingOffset is 0.
     */
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean cyclic = false;
    private boolean drawTopBottomLine = false;

    private int itemHeight = 0;
    /** How far the items have moved up from the rest position of currentItem, in px. */
    private float scrollingOffset = 0;
    /**
     * True from the first drag or fling until justify settles, so onScrollingStarted and
     * onScrollingFinished each fire once per movement.
     */
    private boolean isScrollingPerformed = false;

    /**
     * Both listener lists are copied before each notification, so a listener may add or remove
     * listeners while it is being called.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    /** Item views kept per row slot (offset from the middle row) and reused on each draw. */
    private final SparseArray<View> slotViews = new SparseArray<>();

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    /**
     * Last Scroller Y read by scrollStep; the Scroller gives absolute positions, so each step
     * scrolls by the difference.
     */
    private int lastScrollY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(AbstractWheelTextAdapter.dpToPx(1, getResources()));
        scroller = new Scroller(context, new DecelerateInterpolator());
        // onDown returns true so that the detector receives the rest of the gesture.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is positive when the finger moves up, and a positive delta moves the
                // items up, toward later items.
                doScroll(distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollY = 0;
                // The fling starts at 0 with the velocity negated, so an upward fling gives a
                // rising Y and scrolls toward later items. The very wide bounds leave deceleration
                // as the only thing that stops it.
                scroller.fling(0, 0, 0, (int) -velocityY, 0, 0,
                        -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                // scrollStep then runs once per frame and feeds each change in Y to doScroll.
                post(scrollStep);
                return true;
            }
        });
        // Long press is turned off so that a held finger followed by a drag still scrolls.
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Keeps currentItem inside the new item range; with an empty adapter it becomes 0.
        if (currentItem >= itemsCount()) {
            currentItem = Math.max(0, itemsCount() - 1);
        }
        // The views cached for the old adapter and its item height are dropped, so the next
        // measure measures item 0 again.
        slotViews.clear();
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setDrawTopBottomLine(boolean draw) {
        this.drawTopBottomLine = draw;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item. Outside 0..count-1 it wraps in cyclic mode and is ignored
     * otherwise.
     */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Wraps the index: with 10 items, -1 becomes 9 and 12 becomes 2.
            index = ((index % count) + count) % count;
        }
        // Any fling or settling scroll stops and the offset is cleared, so the wheel rests exactly
        // on index.
        scroller.forceFinished(true);
        scrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    private void changeCurrentItem(int index) {
        // An unchanged index calls no listener.
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        // Listeners are called after currentItem has changed, with the old and the new index.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private int getItemHeight() {
        // The height is cached only when positive; with no items, or an item view of zero height,
        // the 40 dp default is returned each time without caching.
        if (itemHeight > 0) {
            return itemHeight;
        }
        int height = 0;
        if (itemsCount() > 0) {
            // Slot 0 caches item 0's view here; onDraw later refills that same view with whichever
            // item sits in slot 0.
            View view = viewAdapter.getItem(0, slotViews.get(0), null);
            if (view != null) {
                slotViews.put(0, view);
                // Unspecified specs let the item report its natural height.
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = view.getMeasuredHeight();
            }
        }
        if (height <= 0) {
            return AbstractWheelTextAdapter.dpToPx(DEFAULT_ITEM_HEIGHT_DP, getResources());
        }
        itemHeight = height;
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 80 px items (40 dp at density 2), 5 visible rows and no padding give 400 px
        // before resolveSize applies the parent's limits.
        int h = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        int w = getPaddingLeft() + getPaddingRight();
        // Width is the natural width of the cached slot 0 view plus padding; without that view,
        // only the padding counts.
        View first = slotViews.get(0);
        if (first != null) {
            first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            w += first.getMeasuredWidth();
        }
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemsCount();
        int h = getItemHeight();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Top of the middle row, centring one item in the content area: 400 px tall with 80 px
        // items and no padding gives 160.
        float centerTop = getPaddingTop()
                + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2f;
        if (count > 0 && width > 0) {
            // Covers the view plus two extra rows on each side, so rows moving in during a scroll
            // are already drawn. Example: 400 / 80 = 5, so half is 2 + 2 = 4 and slots -4..4 are
            // drawn.
            int half = (getHeight() / h) / 2 + 2;
            for (int slot = -half; slot <= half; slot++) {
                int index = currentItem + slot;
                if (cyclic) {
                    // Cyclic mode wraps the index so the items repeat; otherwise slots past either
                    // end stay empty.
                    index = ((index % count) + count) % count;
                } else if (index < 0 || index >= count) {
                    continue;
                }
                // Each slot keeps its own view and refills it with whichever item lands in that
                // slot.
                View view = viewAdapter.getItem(index, slotViews.get(slot), null);
                if (view == null) {
                    continue;
                }
                slotViews.put(slot, view);
                // The view is laid out at (0,0) and placed by the canvas translation; it is never
                // attached as a child.
                view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                view.layout(0, 0, width, h);
                canvas.save();
                // A positive scrollingOffset moves every row up.
                canvas.translate(getPaddingLeft(), centerTop + slot * h - scrollingOffset);
                view.draw(canvas);
                canvas.restore();
            }
        }
        if (drawTopBottomLine) {
            // The two lines mark the top and the bottom of the middle row.
            canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
            canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel does not take the gesture, so it can go to a parent view.
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            scroller.forceFinished(true);
            // A touch stops any fling or settling and removes the pending step, so the wheel stops
            // under the finger.
            removeCallbacks(scrollStep);
            if (getParent() != null) {
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // A release with no fling running settles the wheel now; after a fling, scrollStep settles
        // it when the fling ends.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scroller.isFinished()) {
            justify();
        }
        return handled || action == MotionEvent.ACTION_UP;
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * Moves the items up by delta px; whole items passed make the next (or previous) item current.
     * Without cycling the wheel stops at the first and last items.
     */
    private void doScroll(float delta) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        int h = getItemHeight();
        scrollingOffset += delta;
        // Counts the whole items passed, truncated toward zero: an offset of 250 with h at 100
        // gives 2 steps and leaves 50.
        int steps = (int) (scrollingOffset / h);
        int pos = currentItem + steps;
        if (cyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            steps = -currentItem;
            pos = 0;
        } else if (pos >= count) {
            steps = count - 1 - currentItem;
            pos = count - 1;
        }
        scrollingOffset -= steps * h;
        if (!cyclic) {
            // At either end the offset may overshoot by at most a third of an item, which justify
            // then pulls back.
            if (pos == 0 && scrollingOffset < -h / 3f) {
                scrollingOffset = -h / 3f;
            }
            if (pos == count - 1 && scrollingOffset > h / 3f) {
                scrollingOffset = h / 3f;
            }
        }
        // Listeners hear each change of current item during the movement, not only when the wheel
        // rests.
        changeCurrentItem(pos);
        invalidate();
    }

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset moves the Scroller to the current time and returns false once it
            // has finished.
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // When a fling ends, justify starts the settling scroll. When the settling scroll
            // ends, the offset is near 0, so justify only reports the end.
            if (!more || scroller.isFinished()) {
                scroller.forceFinished(true);
                justify();
            } else {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    /** Brings the item nearest the middle to rest there, then reports the end of scrolling. */
    private void justify() {
        int h = getItemHeight();
        // The offset is rounded first, so anything within 1 px counts as settled and ends the
        // loop.
        int offset = Math.round(scrollingOffset);
        if (Math.abs(offset) > 1) {
            int target;
            // Example with h at 100: an offset of 70 scrolls 30 more onto the next item, -70
            // scrolls -30 onto the previous one, and 40 scrolls -40 back.
            if (offset > h / 2) {
                target = h - offset;
            } else if (offset < -h / 2) {
                target = -h - offset;
            } else {
                target = -offset;
            }
            // Without cycling, an overshoot before the first item or past the last one always
            // returns to that item.
            boolean pastFirst = !cyclic && currentItem == 0 && offset < 0;
            boolean pastLast = !cyclic && currentItem == itemsCount() - 1 && offset > 0;
            if (pastFirst || pastLast) {
                target = -offset;
            }
            lastScrollY = 0;
            // The settling scroll runs through scrollStep and doScroll like a fling, so any change
            // of item happens there.
            scroller.startScroll(0, 0, 0, target, JUSTIFY_DURATION);
            post(scrollStep);
            return;
        }
        // Clears the remaining sub-pixel offset so the rest position is exact.
        scrollingOffset = 0;
        invalidate();
        // The end is reported only if a drag or fling set isScrollingPerformed.
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
