/*
 * Lists devices from DeviceInfo records in a ListView and reuses the alarm-match row layout and
 * AlarmMatchViewHolder. Each row shows the device name, falling back to the id when the name is
 * blank, plus the id and a type label. Only Mattress and CallGateway types get a label. The clear
 * button is hidden, so rows carry no per-row action.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.adapter.viewHolder.AlarmMatchViewHolder;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.DeviceInfo;
import com.yf.qinkeshi.util.EcsStringUtils;

import java.util.List;

public class BindGatewayAdapter extends BaseAdapter implements View.OnClickListener{

	private Context context;
	private List<DeviceInfo> wlAlarmGwDevList;

	public BindGatewayAdapter(Context context, List<DeviceInfo> wlAlarmGwDevList)
	{
		this.context = context;
		this.wlAlarmGwDevList = wlAlarmGwDevList;
	}
	
	@Override
	public int getCount()
	{
		return wlAlarmGwDevList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position, not the DeviceInfo; callers must index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		AlarmMatchViewHolder holder = null;
		// Reuses the holder stored in a recycled row's tag and creates one only for a freshly
		// inflated row.
		if (convertView != null)
		{
			holder = (AlarmMatchViewHolder) convertView.getTag();
		}
		else
		{
			// Inflates with a null parent, so the item root's layout params are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_match_alarm, null);
			holder = new AlarmMatchViewHolder();
			holder.tv_alarm_gw_name = (TextView) convertView.findViewById(R.id.tv_alarm_gw_name);
			holder.tv_alarm_id = (TextView) convertView.findViewById(R.id.tv_alarm_id);
			holder.tv_clear = (TextView) convertView.findViewById(R.id.tv_clear);
			holder.tv_caller_type = (TextView) convertView.findViewById(R.id.tv_caller_type);
			convertView.setTag(holder);
		}
		String name = wlAlarmGwDevList.get(position).getName();
		String id = wlAlarmGwDevList.get(position).getDevId();
		// A null or whitespace-only name shows the id instead.
		if (EcsStringUtils.isNullorWhiteSpace(name))
		{
			name = id;
		}
		
		
		// The device type string is matched against the simple class names of Device.Mattress and
		// Device.CallGateway.
		if (wlAlarmGwDevList.get(position).getType().equals(Device.Mattress.class.getSimpleName())) {
            holder.tv_caller_type.setText(context.getResources().getString(R.string.setting_dev_sleep_monitor));
        } else if (wlAlarmGwDevList.get(position).getType().equals(Device.CallGateway.class.getSimpleName())) {
            holder.tv_caller_type.setText(context.getResources().getString(R.string.setting_dev_call_gateway));
		} else {
			// Any other type clears the label so recycled rows do not keep stale text.
			holder.tv_caller_type.setText("");
		}
		
		holder.tv_alarm_gw_name.setText(name);
		holder.tv_alarm_id.setText(id);
		// The shared layout includes the clear button, and it is hidden on every bind because this
		// list offers no clear action.
		holder.tv_clear.setVisibility(View.GONE);

		return convertView;
	}
    
	@Override
	public void onClick(View v) {
	}

}
