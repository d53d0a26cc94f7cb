/*
 * Binds a list of device types, pairing each type name with the icon resource at the same index.
 * Names found in DeviceManagerActivity's unsupported list are drawn in the gray hint color, and
 * all others in black. Holders are created from device_type_item, and BaseRecyclerAdapter's own
 * binding runs before the type-specific fields are set.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.dm.DeviceManagerActivity;

public class DeviceRecyclerAdapter extends BaseRecyclerAdapter{
	
	private Context _context;
	private String[] deviceTypes;
	private int [] resIds;

	public DeviceRecyclerAdapter(Context context, String[] deviceTypes, int[] resIds){
		this._context=context;
		this.deviceTypes=deviceTypes;
		this.resIds = resIds;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new DeviceTypeViewHolder(LayoutInflater.from(_context).inflate(R.layout.device_type_item, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		DeviceTypeViewHolder deviceHolder = (DeviceTypeViewHolder) holder;
		deviceHolder.tv_type.setText(deviceTypes[position]);
		deviceHolder.iv_item.setBackgroundResource(resIds[position]);
		//若该设备已支持，则显示为可添加，否则显示为灰色
		if (DeviceManagerActivity.getUnsupportDevList().contains(deviceTypes[position])){
			deviceHolder.tv_type.setTextColor(_context.getResources().getColor(R.color.gray_hint_qinkeshi));
		}else{
			deviceHolder.tv_type.setTextColor(_context.getResources().getColor(R.color.black_text_qinkeshi));
		}
	}

	@Override
	public int getItemCount() {
		// The count is the shorter of the two arrays so both indexes stay in range: 5 names with 4
		// icons show 4 items.
		if (deviceTypes.length < resIds.length) return deviceTypes.length;
		return resIds.length;
	}

	class DeviceTypeViewHolder extends RecyclerView.ViewHolder{

		TextView tv_type;
		ImageView iv_item;

		/**
		 * Views are looked up once per holder; the type text lives under the group_title id.
		 */
		public DeviceTypeViewHolder(View itemView) {
			super(itemView);
			tv_type = (TextView) itemView.findViewById(R.id.group_title);
			iv_item = (ImageView) itemView.findViewById(R.id.iv_device_type);
		}
	}
}
