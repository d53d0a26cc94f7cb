/*
 * Renders a row of device-type icons, one per drawable resource id in the given list. Each id is
 * set as the background of a single ImageView per item. A null list yields zero items.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yf.qinkeshi.R;

import java.util.List;

/**
 * 更多功能的 显示选择的附属设备，用来设置报警的。
 * */
public class AttachedDevRecyclerAdapter extends BaseRecyclerAdapter {

    private Context _context;
    private List<Integer> resIds;

    public AttachedDevRecyclerAdapter(Context context, List<Integer> resIds) {
        _context = context;
        this.resIds = resIds;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching so the RecyclerView can lay out and add the item itself.
        DeviceTypeViewHolder viewHolder = new DeviceTypeViewHolder(LayoutInflater.from(_context).inflate(R.layout.attached_dev_rv_item, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        DeviceTypeViewHolder viewHolder = (DeviceTypeViewHolder)holder;
        // Applied as the background rather than the image source, so the drawable scales to the
        // view's bounds.
        viewHolder.iv_item.setBackgroundResource(resIds.get(position));
    }

    @Override
    public int getItemCount() {
        // Guards a null list so the RecyclerView simply shows nothing.
        if(resIds == null) return 0;
        return resIds.size();
    }

    class DeviceTypeViewHolder extends RecyclerView.ViewHolder{
        ImageView iv_item;

        public DeviceTypeViewHolder(View itemView) {
            super(itemView);
            iv_item = (ImageView)itemView.findViewById(R.id.iv_device_type);
        }
    }


}
