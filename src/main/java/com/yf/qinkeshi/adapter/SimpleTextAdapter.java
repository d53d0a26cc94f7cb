/*
 * Feeds a ListView with one centred 16 sp black text row per string. getView builds a padded
 * TextView only when no recycled view is given. It stores a SimpleTextViewHolder in the view's
 * tag, so recycled rows are reused and only their text changes.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yf.qinkeshi.adapter.viewHolder.SimpleTextViewHolder;

import java.util.List;

/**
 * List rows of one centred line of text each, one per string of the list.
 */
public class SimpleTextAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> datas;

    public SimpleTextAdapter(Context context, List<String> datas) {
        this.context = context;
        // The list is kept by reference, not copied. Later changes show only after the caller
        // calls notifyDataSetChanged.
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list gives no rows, so getItem and getView are never asked for a position.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so it does not stay with a string if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleTextViewHolder holder;
        // The tag holds the holder. A recycled view reuses it, so its TextView is not set up
        // again.
        if (convertView == null) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // 14 dp is converted to pixels for the current screen and truncated. The same value is
            // used on all four sides.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                    context.getResources().getDisplayMetrics());
            textView.setPadding(pad, pad, pad, pad);
            convertView = textView;
            holder = new SimpleTextViewHolder();
            holder.tv_context = textView;
            convertView.setTag(holder);
        } else {
            holder = (SimpleTextViewHolder) convertView.getTag();
        }
        holder.tv_context.setText(datas.get(position));
        return convertView;
    }
}
