package com.yf.qinkeshi.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid layout for a RecyclerView placed inside a scrolling page: the RecyclerView takes the full
 * height of all its rows (wrap_content measures every item) and leaves vertical scrolling to the
 * page around it.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
