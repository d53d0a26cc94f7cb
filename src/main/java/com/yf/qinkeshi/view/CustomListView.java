package com.yf.qinkeshi.view;

import android.content.Context;
import android.util.AttributeSet;

import com.yf.qinkeshi.view.roamer.slidelistview.SlideListView;

/**
 * The care-person list: a SlideListView, so rows made by a SlideBaseAdapter can be slid open where
 * the adapter allows it, and otherwise a plain list (footer views, item clicks and long clicks).
 */
public class CustomListView extends SlideListView {

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
