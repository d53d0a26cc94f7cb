/*
 * Binds a list of sleep segments to rows, each showing a 1-based index and four clock times (in
 * bed, off bed, fell asleep, woke up) formatted as HH:mm. getView reuses the SleepDurationHolder
 * kept in a row's tag and fills it from the matching TimeQuantum, treating a time of 0 as absent.
 * The day report only affects the last row, where its last state can replace the off-bed and
 * wake-up columns with a status.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.adapter.viewHolder.SleepDurationHolder;
import com.yf.smblib.domain.SleepDayBriefReport;
import com.yf.smblib.domain.TimeQuantum;

import java.text.SimpleDateFormat;
import java.util.List;

public class SleepDurationsAdapter extends BaseAdapter {

	private Context context = null;
	private List<TimeQuantum> timeQuantumList = null;
	private SimpleDateFormat format = null; 
	private SleepDayBriefReport sleepDayBriefReport = null;
	
	public SleepDurationsAdapter(Context context,List<TimeQuantum> timeQuantumList,
			SleepDayBriefReport sleepDayBriefReport){
		this.context = context;
		this.timeQuantumList = timeQuantumList;
		this.sleepDayBriefReport = sleepDayBriefReport;
		// Hours and minutes only, in the default time zone; the long values passed to format are
		// read as milliseconds since the epoch.
		format = new SimpleDateFormat("HH:mm");
	}
	
	@Override
	public int getCount() {
		return timeQuantumList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SleepDurationHolder holder = null;
		// A recycled row carries its holder in its tag, so the findViewById lookups run once per
		// inflated row.
		if( convertView != null ){
			holder = (SleepDurationHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.sleep_duration_item, null);
			holder = new SleepDurationHolder();
			holder.tv_duration_position = (TextView) convertView.findViewById(R.id.tv_duration_position);
			holder.tv_in_bed  = (TextView) convertView.findViewById(R.id.tv_in_bed);
			holder.tv_off_bed = (TextView) convertView.findViewById(R.id.tv_off_bed);
			holder.tv_fall_sleep = (TextView) convertView.findViewById(R.id.tv_fall_sleep);
			holder.tv_wake_sleep = (TextView) convertView.findViewById(R.id.tv_wake_sleep);
			holder.ll_divider = (LinearLayout) convertView.findViewById(R.id.ll_divider);

			convertView.setTag(holder);
		}
		
		holder.tv_duration_position.setText(String.valueOf((position + 1)));
		// Set in both branches because a recycled row may have hidden the divider before; with 3
		// segments only position 2 loses it.
		if( position == getCount() -1 ){
			holder.ll_divider.setVisibility(View.GONE);
		} else {
			holder.ll_divider.setVisibility(View.VISIBLE);
		}
		
		TimeQuantum timeQ = timeQuantumList.get(position);
		
		// Zero means the time is missing and shows "N/A"; every column is rewritten so no text
		// survives from the row's previous item.
		if( timeQ.getInBedTime() != 0 ){
			holder.tv_in_bed.setText(format.format(timeQ.getInBedTime()));
		} else {
			holder.tv_in_bed.setText("N/A");
		}
		if( timeQ.getOffBedTime() != 0 ){
			holder.tv_off_bed.setText(format.format(timeQ.getOffBedTime()));
		} else {
			holder.tv_off_bed.setText("N/A");
		}
		if( timeQ.getFallInSleepTime() != 0 ){
			holder.tv_fall_sleep.setText(format.format(timeQ.getFallInSleepTime()));
		} else {
			holder.tv_fall_sleep.setText("N/A");
		}
		if( timeQ.getWakeUpTime() != 0 ){
			holder.tv_wake_sleep.setText(format.format(timeQ.getWakeUpTime()));
		} else {
			holder.tv_wake_sleep.setText("N/A");
		}
		
		// Only the last segment can still be open, so its off-bed column gets a status string and
		// wake-up becomes "N/A"; any other last state keeps the formatted times.
		if( position == timeQuantumList.size() - 1 ){
			if( "stillSleep".equals(sleepDayBriefReport.getLastState()) ){
				//如果状态为 "我正在入睡"
				holder.tv_off_bed.setText(R.string.state_sleeping);
				holder.tv_wake_sleep.setText("N/A");
				
			} else if( "offLine".equals(sleepDayBriefReport.getLastState()) ){
				//如果状态为 "设备处于离线状态"
				holder.tv_off_bed.setText(R.string.state_dev_off_line);
				holder.tv_wake_sleep.setText("N/A");
				
			} else if( "stillInbed".equals(sleepDayBriefReport.getLastState()) ){
				//提示 "我正在进入睡眠"
				holder.tv_off_bed.setText(R.string.state_sleeping);
				holder.tv_wake_sleep.setText("N/A");
			}
		}
		
		return convertView;
	}

}
