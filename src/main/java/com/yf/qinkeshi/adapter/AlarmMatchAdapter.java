/*
 * Lists the alarm devices paired with a gateway in a ListView. Each row shows the caller name,
 * falling back to the id when the name is blank, plus the id and a localized type label. Every
 * row's clear button shares this adapter as its click listener and carries the row position as its
 * tag. Clicks are passed straight to the Callback, which reads that tag to find the device. The
 * adapter holds no selection state of its own.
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
import com.yf.qinkeshi.domain.callSystem.WLAlarmGwDevVo;
import com.yf.qinkeshi.util.EcsStringUtils;

import java.util.List;

public class AlarmMatchAdapter extends BaseAdapter implements View.OnClickListener{

	private Context context;
	private List<WLAlarmGwDevVo> wlAlarmGwDevList;
    private Callback callback;

	public AlarmMatchAdapter(Context context, List<WLAlarmGwDevVo> wlAlarmGwDevList,Callback callback)
	{
		this.context = context;
		this.wlAlarmGwDevList = wlAlarmGwDevList;
        this.callback = callback;
	}
	
    
    /**
     * Forwards each clear-button click unchanged. The row position is stored in the view's tag by
     * getView.
     */
    @Override
    public void onClick(View v)
    {
    	callback.clearClick(v);
    }
	
	@Override
	public int getCount()
	{
		return wlAlarmGwDevList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position rather than the WLAlarmGwDevVo, so callers must index the list
		// themselves.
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
		// A recycled row already holds its holder in the tag, so the findViewById lookups run only
		// once per inflated row.
		if (convertView != null)
		{
			holder = (AlarmMatchViewHolder) convertView.getTag();
		}
		else
		{
			// Inflates with a null parent, so the layout params of the item root are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_match_alarm, null);
			holder = new AlarmMatchViewHolder();
			holder.tv_alarm_gw_name = (TextView) convertView.findViewById(R.id.tv_alarm_gw_name);
			holder.tv_alarm_id = (TextView) convertView.findViewById(R.id.tv_alarm_id);
			holder.tv_clear = (TextView) convertView.findViewById(R.id.tv_clear);
			holder.tv_caller_type = (TextView) convertView.findViewById(R.id.tv_caller_type);
			convertView.setTag(holder);
		}
		String name = wlAlarmGwDevList.get(position).getCallerName();
		String id = wlAlarmGwDevList.get(position).getCallerId();
		// A null or whitespace-only name shows the id instead, for example a blank name with id
		// "A1" shows "A1" twice.
		if (EcsStringUtils.isNullorWhiteSpace(name))
		{
			name = id;
		}
		
		// The caller type string is compared against the simple names of the Device nested
		// classes, so a type of "Smoke" picks the smoke label.
		if (wlAlarmGwDevList.get(position).getCallerType().equals(Device.Caller.class.getSimpleName())) {
            holder.tv_caller_type.setText(context.getResources().getString(R.string.device_caller));

		} else if (wlAlarmGwDevList.get(position).getCallerType().equals(Device.Smoke.class.getSimpleName())) {
            holder.tv_caller_type.setText(context.getResources().getString(R.string.device_smoke));
		}
		else if (wlAlarmGwDevList.get(position).getCallerType().equals(Device.ActivityDetection.class.getSimpleName())) {
            holder.tv_caller_type.setText(context.getResources().getString(R.string.dev_activity_detection));
        }
		else if (wlAlarmGwDevList.get(position).getCallerType().equals(Device.RetentionDetection.class.getSimpleName())) {
            holder.tv_caller_type.setText(context.getResources().getString(R.string.dev_retention_detection));
        }
		else if (wlAlarmGwDevList.get(position).getCallerType().equals(Device.GasDetection.class.getSimpleName())) {
            holder.tv_caller_type.setText(context.getResources().getString(R.string.setting_dev_gas_detection));
        }
		else if (wlAlarmGwDevList.get(position).getCallerType().equals(Device.Magnetometer.class.getSimpleName())) {
            holder.tv_caller_type.setText(context.getResources().getString(R.string.setting_dev_magnetometer));
        }
		else if (wlAlarmGwDevList.get(position).getCallerType().equals(Device.WaterLeakageDetection.class.getSimpleName())) {
			holder.tv_caller_type.setText(context.getResources().getString(R.string.dev_water_leakage_detection));
		}
		else {
			// Unknown types clear the label, so a recycled row does not keep the previous row's
			// type text.
			holder.tv_caller_type.setText("");
		}
		
		holder.tv_alarm_gw_name.setText(name);
		holder.tv_alarm_id.setText(id);
		
		// Set on every bind so the tag is always the current position even after the view is
		// recycled.
		holder.tv_clear.setOnClickListener(this);
		holder.tv_clear.setTag(position);

		return convertView;
	}
    
	/**
	 * Implemented by the screen that owns the list; clearClick receives the clicked clear view,
	 * whose tag is an Integer position.
	 */
	public interface Callback {
        public void clearClick(View v);
    }

}
