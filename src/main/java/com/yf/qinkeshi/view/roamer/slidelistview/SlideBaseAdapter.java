package com.yf.qinkeshi.view.roamer.slidelistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * Adapter of a SlideListView. For each position a subclass names the slide mode and the layouts
 * of the front view and of the left and right back views (0 = none); createConvertView builds a
 * row from them, the back views only where the mode lets the row slide that way.
 */
public abstract class SlideBaseAdapter extends BaseAdapter {

    protected final Context mContext;
    protected final LayoutInflater mInflater;

    public SlideBaseAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public abstract SlideListView.SlideMode getSlideModeInPosition(int position);

    public abstract int getFrontViewId(int position);

    public abstract int getLeftBackViewId(int position);

    public abstract int getRightBackViewId(int position);

    /** A row whose front view is the layout getFrontViewId(position). */
    protected View createConvertView(int position) {
        return createConvertView(position, getFrontViewId(position));
    }

    /** A row whose front view is the given layout. */
    protected View createConvertView(int position, int frontLayoutId) {
        SlideItemView item = new SlideItemView(mContext);
        SlideListView.SlideMode mode = getSlideModeInPosition(position);
        View front = mInflater.inflate(frontLayoutId, item, false);
        View left = null;
        View right = null;
        if ((mode == SlideListView.SlideMode.LEFT || mode == SlideListView.SlideMode.BOTH)
                && getLeftBackViewId(position) != 0) {
            left = mInflater.inflate(getLeftBackViewId(position), item, false);
        }
        if ((mode == SlideListView.SlideMode.RIGHT || mode == SlideListView.SlideMode.BOTH)
                && getRightBackViewId(position) != 0) {
            right = mInflater.inflate(getRightBackViewId(position), item, false);
        }
        item.setViews(front, left, right);
        return item;
    }
}
