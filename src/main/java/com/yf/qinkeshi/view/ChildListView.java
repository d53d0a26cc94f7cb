/*
 * ListView that stops its parent from intercepting touches during a gesture inside it, so the list
 * scrolls rather than the enclosing scroll container.
 */
package com.yf.qinkeshi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * This class is used to definite parentScorll and childScorll
 * 安排用户滑动冲突
 * 
 */
public class ChildListView extends ListView {

    public ChildListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ChildListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildListView(Context context) {
        super(context);
    }

    /**
     * A down event blocks interception by the parent, and an up or cancel event lifts the block;
     * move events change nothing, and the list's own result is still returned.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            setParentScrollAble(false);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            setParentScrollAble(true);
            break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    // 是否将触摸事件交给父view处理
    private void setParentScrollAble(boolean flag) {
        getParent().requestDisallowInterceptTouchEvent(!flag);
    }

}
