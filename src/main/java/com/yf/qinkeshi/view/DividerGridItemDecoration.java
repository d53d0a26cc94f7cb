/*
 * Takes its divider from DividerItemDecoration.themeDivider. getItemOffsets reserves the divider's
 * height under each cell and its width right of each cell not in the last column, and onDraw
 * paints into those gaps. The column test uses the adapter position modulo the span count, which
 * matches the layout only when every item takes one span.
 */
package com.yf.qinkeshi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid lines for a RecyclerView: a line under every cell and one right of every cell except those
 * in the last column. With a plain list layout (one column) it gives a line under each row.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerGridItemDecoration(Context context) {
        divider = DividerItemDecoration.themeDivider(context);
    }

    private int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        int spanCount = spanCount(parent);
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            // The divider width is added so the horizontal line also covers the corner where it
            // meets this cell's vertical line.
            int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);

            int position = parent.getChildAdapterPosition(child);
            // With 3 spans, positions 2, 5 and 8 give (p + 1) % 3 == 0, so they are last in their
            // row and get no vertical line.
            if (spanCount <= 1 || (position + 1) % spanCount == 0) {
                continue;
            }
            int vTop = child.getTop() - params.topMargin;
            int vBottom = child.getBottom() + params.bottomMargin;
            int vLeft = child.getRight() + params.rightMargin;
            divider.setBounds(vLeft, vTop, vLeft + divider.getIntrinsicWidth(), vBottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = spanCount(parent);
        int position = parent.getChildAdapterPosition(view);
        // Same test as onDraw. A view being removed can report position -1, and (-1 + 1) %
        // spanCount is 0, so it counts as last column and gets no right offset.
        boolean lastColumn = spanCount <= 1 || (position + 1) % spanCount == 0;
        outRect.set(0, 0, lastColumn ? 0 : divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
    }
}
