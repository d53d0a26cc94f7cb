/*
 * Supplies a horizontal list with one image cell per drawable resource id. Each row layout is
 * inflated once, and its ImageView is cached in a holder stored as the view's tag so recycled rows
 * skip the lookup.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.adapter.viewHolder.HorizontalListViewHolder;

import java.util.List;

public class HorizontalListViewAdapater extends BaseAdapter {

    private Context _context;
    /**
     * Drawable resource ids, one per cell, in display order; getCount treats a null list as empty.
     */
    private List<Integer> resIds;

    public HorizontalListViewAdapater(Context context, List<Integer> ids) {

        this._context = context;
        this.resIds = ids;
    }

    @Override
    public int getCount() {
        return resIds == null ? 0 : resIds.size();
    }

    @Override
    public Object getItem(int position) {
        return resIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HorizontalListViewHolder viewHolder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // ImageView cached in the tag; otherwise the holder from that earlier inflation is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(_context).inflate(R.layout.attached_dev_rv_item, null);
            viewHolder = new HorizontalListViewHolder();
            viewHolder.iv_item = (ImageView) convertView.findViewById(R.id.iv_device_type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HorizontalListViewHolder) convertView.getTag();
        }

        // Applied as the background rather than the image source, so the drawable is stretched to
        // the view's bounds.
        viewHolder.iv_item.setBackgroundResource(resIds.get(position));

        return convertView;
    }
}
