package com.yf.qinkeshi.view.roamer.slidelistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One row built by SlideBaseAdapter.createConvertView: the back views (left and right, may be
 * absent) under the front view. SlideListView moves the front view sideways to uncover them.
 */
public class SlideItemView extends FrameLayout {

    private View frontView;
    private View leftBackView;
    private View rightBackView;

    public SlideItemView(Context context) {
        super(context);
    }

    void setViews(View front, View leftBack, View rightBack) {
        removeAllViews();
        frontView = front;
        leftBackView = leftBack;
        rightBackView = rightBack;
        if (leftBack != null) {
            addView(leftBack, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    Gravity.START));
        }
        if (rightBack != null) {
            addView(rightBack, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    Gravity.END));
        }
        addView(front, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public View getFrontView() {
        return frontView;
    }

    /** Width the front view may move right (uncovering the left back view). */
    int leftOpenWidth() {
        return leftBackView == null ? 0 : leftBackView.getWidth();
    }

    /** Width the front view may move left (uncovering the right back view). */
    int rightOpenWidth() {
        return rightBackView == null ? 0 : rightBackView.getWidth();
    }

    public boolean isOpen() {
        return frontView != null && frontView.getTranslationX() != 0;
    }

    public void close() {
        if (frontView != null) {
            frontView.animate().translationX(0).setDuration(150).start();
        }
    }
}
