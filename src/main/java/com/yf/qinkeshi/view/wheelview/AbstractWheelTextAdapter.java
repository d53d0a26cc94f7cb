package com.yf.qinkeshi.view.wheelview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Item source of a WheelView: item i is a view whose text view shows getItemText(i).
 * <p>
 * The item view is inflated from itemResource (0 builds a plain centred TextView in code). The
 * text goes into the view with id itemTextResource inside it, or into the item view itself when
 * that id is 0 and the item view is a TextView. currentIndex marks the selected item; when the
 * adapter is given a max and a min text size (in sp), the selected item uses the max size and the
 * others the min size.
 */
public abstract class AbstractWheelTextAdapter {

    /** Text size of items built in code, in sp. */
    public static final int DEFAULT_TEXT_SIZE = 18;
    public static final int DEFAULT_TEXT_COLOR = 0xFF333333;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    protected int currentIndex;
    private int maxTextSize;
    private int minTextSize;

    /** Every text view this adapter has filled, in creation order. */
    private final ArrayList<View> textViews = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
            int currentIndex) {
        this(context, itemResource, itemTextResource, currentIndex, 0, 0);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
            int currentIndex, int maxTextSize, int minTextSize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public int getItemTextResource() {
        return itemTextResourceId;
    }

    /**
     * Returns the view of item index, reusing cachedView when given; null for an index outside
     * 0..getItemsCount()-1.
     */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = cachedView != null ? cachedView : newItemView(parent);
        TextView textView = findTextView(view);
        if (textView != null) {
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
            if (maxTextSize > 0 && minTextSize > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        index == currentIndex ? maxTextSize : minTextSize);
            }
            if (!textViews.contains(textView)) {
                textViews.add(textView);
            }
        }
        return view;
    }

    /** The child of an item view with the given id, or null. */
    public View getItemView(View itemView, int id) {
        return itemView == null ? null : itemView.findViewById(id);
    }

    /** The text views filled so far; callers restyle them, e.g. to enlarge the selected one. */
    public ArrayList<View> getTestViews() {
        return textViews;
    }

    public static int dpToPx(float dp, Resources resources) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                resources.getDisplayMetrics());
    }

    private View newItemView(ViewGroup parent) {
        if (itemResourceId == 0) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
            textView.setTextColor(DEFAULT_TEXT_COLOR);
            textView.setBackgroundColor(Color.TRANSPARENT);
            int pad = dpToPx(8, context.getResources());
            textView.setPadding(pad, pad, pad, pad);
            textView.setLines(1);
            return textView;
        }
        return inflater.inflate(itemResourceId, parent, false);
    }

    private TextView findTextView(View view) {
        if (itemTextResourceId != 0) {
            View child = view.findViewById(itemTextResourceId);
            if (child instanceof TextView) {
                return (TextView) child;
            }
        }
        return view instanceof TextView ? (TextView) view : null;
    }
}
