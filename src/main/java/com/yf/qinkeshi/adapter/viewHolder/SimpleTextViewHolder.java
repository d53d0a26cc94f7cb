/*
 * Holds the single text view of one plain text list row.
 */
package com.yf.qinkeshi.adapter.viewHolder;

import android.widget.TextView;

public class SimpleTextViewHolder {
    public TextView tv_context;
}
