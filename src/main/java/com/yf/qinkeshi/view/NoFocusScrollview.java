/*
 * Lets the scroll view take a gesture away from its children once the finger has moved vertically
 * more than the system touch slop from where it went down; other events go through
 * NestedScrollView's normal interception.
 */
package com.yf.qinkeshi.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class NoFocusScrollview extends NestedScrollView{
	
	private int downX;
    private int downY;
    /**
     * Scaled touch slop, read in every constructor: the distance in pixels a move must exceed to
     * count as a drag.
     */
    private int mTouchSlop;
    public NoFocusScrollview(Context context) {
		super(context);
		 mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	public NoFocusScrollview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	public NoFocusScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            downX = (int) ev.getRawX();
            downY = (int) ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            int moveY = (int) ev.getRawY();
            // Only the vertical distance from the down point decides interception.
            if (Math.abs(moveY - downY) > mTouchSlop) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
