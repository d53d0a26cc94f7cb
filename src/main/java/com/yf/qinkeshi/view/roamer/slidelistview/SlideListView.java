/*
 * Splits each gesture between interception and touch handling. onInterceptTouchEvent records the
 * DOWN point, the row under it, that row's current front offset and its slide mode. It claims the
 * gesture once the finger moves sideways by more than the touch slop and by more than it moves
 * vertically. onTouchEvent then moves the row's front view, clamped to the widths of its back
 * views, and on release animates it open or shut. openItem holds the one row left open, and a DOWN
 * on any other row closes it.
 */
package com.yf.qinkeshi.view.roamer.slidelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List whose rows (built by a SlideBaseAdapter) can be slid sideways to uncover their back views:
 * LEFT uncovers the left back view by sliding right, RIGHT the right one by sliding left, BOTH
 * either, NONE neither. Let go past half the back view's width, the row stays open; otherwise it
 * closes. Opening a row, or touching another row, closes the open one.
 */
public class SlideListView extends ListView {

    public enum SlideMode {
        NONE,
        LEFT,
        RIGHT,
        BOTH
    }

    /**
     * Minimum sideways travel in px before a drag counts as a slide.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private SlideItemView touchedItem;
    /**
     * Front view offset at DOWN, so dragging a row that is already open continues from where it
     * rests.
     */
    private float downTranslationX;
    private SlideMode touchedMode = SlideMode.NONE;
    private SlideItemView openItem;
    /**
     * Set once this view has claimed the gesture; onTouchEvent slides the row only while it is
     * true.
     */
    private boolean sliding;

    public SlideListView(Context context) {
        this(context, null);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SlideListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Unwraps the HeaderViewListAdapter that ListView puts around the adapter when it has headers
     * or footers. Returns null when the adapter is not a SlideBaseAdapter, which turns sliding
     * off.
     */
    private SlideBaseAdapter slideAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SlideBaseAdapter ? (SlideBaseAdapter) adapter : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                sliding = false;
                touchedItem = null;
                touchedMode = SlideMode.NONE;
                int position = pointToPosition((int) downX, (int) downY);
                if (position != INVALID_POSITION) {
                    // pointToPosition gives a list position, so the child index is that position
                    // minus the first visible position.
                    View child = getChildAt(position - getFirstVisiblePosition());
                    SlideBaseAdapter adapter = slideAdapter();
                    // Header rows come first in list positions and are subtracted here; touches on
                    // header or footer rows fall outside 0..count-1 and do not slide.
                    int dataPosition = position - getHeaderViewsCount();
                    if (child instanceof SlideItemView && adapter != null && dataPosition >= 0
                            && dataPosition < adapter.getCount()) {
                        touchedItem = (SlideItemView) child;
                        downTranslationX = touchedItem.getFrontView().getTranslationX();
                        touchedMode = adapter.getSlideModeInPosition(dataPosition);
                    }
                }
                // Touching the open row again leaves it open so it can be dragged shut; a touch
                // anywhere else closes it.
                if (openItem != null && openItem != touchedItem) {
                    openItem.close();
                    openItem = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchedItem != null && touchedMode != SlideMode.NONE) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    // Example with a slop of 16: dx 20 and dy 5 claim the gesture, while dx 20 and
                    // dy 30 leave it to the list.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        sliding = true;
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!sliding || touchedItem == null) {
            return super.onTouchEvent(ev);
        }
        View front = touchedItem.getFrontView();
        // The offset is measured from DOWN, not from the last event: a row open at 80 px and
        // dragged 30 px left sits at 50.
        float dx = ev.getX() - downX + downTranslationX;
        int maxRight = touchedMode == SlideMode.LEFT || touchedMode == SlideMode.BOTH
                ? touchedItem.leftOpenWidth() : 0;
        int maxLeft = touchedMode == SlideMode.RIGHT || touchedMode == SlideMode.BOTH
                ? touchedItem.rightOpenWidth() : 0;
        // Clamp example: mode RIGHT with a 120 px right back view allows -120..0, so a drag to the
        // right stays at 0.
        float x = Math.max(-maxLeft, Math.min(maxRight, dx));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                front.setTranslationX(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float target = 0;
                // Example: with maxRight at 120, a release at 70 opens the row to 120, and a
                // release at 50 snaps it back to 0.
                if (x > 0 && x > maxRight / 2f) {
                    target = maxRight;
                } else if (x < 0 && -x > maxLeft / 2f) {
                    target = -maxLeft;
                }
                front.animate().translationX(target).setDuration(150).start();
                // Only a row that ends open is remembered, so the next DOWN elsewhere closes it.
                openItem = target != 0 ? touchedItem : null;
                sliding = false;
                return true;
            default:
                return true;
        }
    }
}
