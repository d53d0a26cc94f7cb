/*
 * Keeps the parent view from taking over a drag on this RecyclerView unless the drag is mainly
 * vertical. On ACTION_DOWN it records the first pointer and blocks parent interception. It allows
 * interception again on a vertical move past the touch slop, or when the gesture ends. It always
 * returns RecyclerView's own interception result.
 */
package com.yf.qinkeshi.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class HorizontalScrollRecyclerView extends RecyclerView {

    private int mScrollPointerId = INVALID_POINTER;
    private int mInitialTouchX, mInitialTouchY;
    private static final int INVALID_POINTER = -1;
    private int mTouchSlop;

    public HorizontalScrollRecyclerView(Context context) {
        this(context,null);
    }

    public HorizontalScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public HorizontalScrollRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Distance in pixels, scaled for the screen density, that a touch must move before it
        // counts as a drag.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()){
            case MotionEvent.ACTION_DOWN:{
                mScrollPointerId = e.getPointerId(0);
                // Adding 0.5 before truncating rounds non-negative coordinates to the nearest
                // pixel.
                mInitialTouchX = (int) (e.getX() + 0.5f);
                mInitialTouchY = (int) (e.getY() + 0.5f);
                setParentScrollAble(false);
                break;
            }
            // A mainly vertical drag hands interception back to the parent.
            case MotionEvent.ACTION_MOVE:{
                int index = e.findPointerIndex(mScrollPointerId);
                // The recorded pointer may not be in this event, and then the move is ignored.
                if (index < 0) {
                    break;
                }
                int dx = (int) (e.getX(index) + 0.5f) - mInitialTouchX;
                int dy = (int) (e.getY(index) + 0.5f) - mInitialTouchY;
                // For example, with a slop of 24, dx 5 and dy 30 hand interception back to the
                // parent, while dx 40 and dy 30 do not.
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    setParentScrollAble(true);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:{
                setParentScrollAble(true);
                break;
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    /**
     * 设置父布局是否拦截事件滑动   true允许  false拦截父布局
     */
    private void setParentScrollAble(boolean flag) {
        // The flag is inverted: true lets the parent intercept, and false blocks it.
        getParent().requestDisallowInterceptTouchEvent(!flag);
    }




}
