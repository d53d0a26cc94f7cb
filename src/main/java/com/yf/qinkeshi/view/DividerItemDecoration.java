/*
 * Reserves a gap after each item through getItemOffsets and paints the divider into it in onDraw,
 * so lines sit between items instead of over them. The orientation, checked by setOrientation,
 * decides whether the gap is below or right of each item. themeDivider has package access and also
 * supplies DividerGridItemDecoration.
 */
package com.yf.qinkeshi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider line between the rows of a list RecyclerView: under each item for VERTICAL (1), right of
 * each item for HORIZONTAL (0). The line is the theme's list divider, or a 1 px grey line.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * These equal the LinearLayoutManager constants, so a layout manager's orientation can be
     * passed in directly.
     */
    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

    private final Drawable divider;
    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        divider = themeDivider(context);
        setOrientation(orientation);
    }

    static Drawable themeDivider(Context context) {
        // The styled array must be recycled after reading, which the next two lines do.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        Drawable d = a.getDrawable(0);
        a.recycle();
        // && binds tighter than ||, so the fallback is used when the drawable is null or both of
        // its sizes are not positive; a drawable with only a height is kept.
        if (d == null || d.getIntrinsicHeight() <= 0 && d.getIntrinsicWidth() <= 0) {
            // A plain ColorDrawable reports -1 for both sizes, so these overrides make it 1 px in
            // each direction; otherwise offsets and bounds would be empty.
            d = new ColorDrawable(0xFFDDDDDD) {
                @Override
                public int getIntrinsicHeight() {
                    return 1;
                }

                @Override
                public int getIntrinsicWidth() {
                    return 1;
                }
            };
        }
        return d;
    }

    public void setOrientation(int orientation) {
        // Only 0 and 1 are accepted; any other value throws before the field changes.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation " + orientation);
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == VERTICAL_LIST) {
                int top = child.getBottom() + params.bottomMargin;
                // A vertical list's line spans the parent's width inside its padding, not just the
                // child's width.
                divider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, parent.getPaddingTop(), left + divider.getIntrinsicWidth(),
                        parent.getHeight() - parent.getPaddingBottom());
            }
            // The last item also gets a line, because every child is handled the same way.
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL_LIST) {
            // With the fallback divider, this reserves 1 px under each item.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
