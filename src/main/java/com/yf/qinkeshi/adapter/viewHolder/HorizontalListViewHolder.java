/*
 * Holds the single image view of one horizontal list item.
 */
package com.yf.qinkeshi.adapter.viewHolder;

import android.widget.ImageView;

public class HorizontalListViewHolder {
    public ImageView iv_item;
}
