/*
 * Shows a three-row list of alarm-capable device kinds, each with a name and an icon, and opens
 * the device picker for the kind that is tapped. init builds the name and icon lists in parallel,
 * and the adapter reads both at the same position. The click listener maps that same position to a
 * device type by index, so the three orderings must stay aligned. The view is inflated and bound
 * in onCreateView, and the data and adapter are set up afterwards in onViewCreated.
 */
package com.yf.qinkeshi.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseFragment;
import com.yf.qinkeshi.activity.dm.AddedDevActivity;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.view.CheckSwitchButton;

import java.util.ArrayList;

/**
 * @description: 报警设置
 * @FileName: AlarmSettingFragment.java
 */
public class AlarmSettingFragment extends BaseFragment{
	 
	/**
	 * Host activity, taken in onViewCreated and used as the launch context for the picker intents.
	 */
	private Context _context;
	/** 报警设备图标*/
	private ArrayList<Integer> _alarmIconList;
	/** 报警设备名称*/
	private ArrayList<String> _alarmDevList;
	/**
	 * Bound from the inflated layout by initView, so it can only be used after onCreateView has
	 * run.
	 */
	@FindView(R.id.lstv_alarm) private ListView lstv_alarm;//报警设备
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedlnstanceState) {
		View view = inflater.inflate(R.layout.alarm_setting_fragment, container,false);
		//将fragment中的控件IOC化
		initView(view);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedlnstanceState) {
		super.onViewCreated(view, savedlnstanceState);
		_context = getActivity();
		// init must run before initWidget, because the adapter's getCount and getView read both
		// lists.
		init();
		initWidget();
	}

	private void init() {
		//报警设备
		_alarmDevList = new ArrayList<String>();
	    // The name at index 0, the icon at index 0 and case 0 of the click listener all describe
	    // the same row.
	    _alarmDevList.add(getResources().getString(R.string.setting_dev_sleep_monitor));//睡眠监护仪
	    _alarmDevList.add(getResources().getString(R.string.setting_dev_voip_gateway));//VoIP网关
	    _alarmDevList.add(getResources().getString(R.string.setting_dev_call_gateway));//呼叫网关
	    //图标
	    _alarmIconList = new ArrayList<Integer>();
	    _alarmIconList.add(R.drawable.ic_dev_mattress);//图标
	    _alarmIconList.add(R.drawable.ic_dev_voip);//图标
	    _alarmIconList.add(R.drawable.icon_device_call_gateway_online);//图标
	}

	private void initWidget() {
		AlarmDevAdapter adapter = new AlarmDevAdapter();
		lstv_alarm.setAdapter(adapter);
		lstv_alarm.setOnItemClickListener(itemListener);
	}
	
	/**
	 * Each case opens AddedDevActivity with device_opt set to device_opt_select and passes the
	 * simple class name of a Device subtype as the device type. A position outside 0 to 2 does
	 * nothing.
	 */
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Intent intent = null;
			switch (position) {
			case 0://智能床垫报警设置
				intent = new Intent(_context,AddedDevActivity.class);
				intent.putExtra("device_type",Device.Mattress.class.getSimpleName());
				intent.putExtra("device_opt", "device_opt_select");
				startActivity(intent);
				break;
			case 1://VoIP网关报警设置
				intent = new Intent(_context,AddedDevActivity.class);
				intent.putExtra("device_type",Device.SlpDetectGW.class.getSimpleName());
				intent.putExtra("device_opt", "device_opt_select");
				startActivity(intent);
				break;
			case 2://呼叫网关报警设置
				intent = new Intent(_context,AddedDevActivity.class);
				intent.putExtra("device_type",Device.CallGateway.class.getSimpleName());
				intent.putExtra("device_opt", "device_opt_select");
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};
	
	class AlarmDevAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The row count comes from the names list alone, so the icon list needs at least as
			// many entries or getView fails on the last rows.
			return  _alarmDevList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the row index itself, not the device name.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			AlarmDevHolder viewHolder;
			// A recycled row already carries its holder as its tag, so its child views are not
			// looked up again.
			if (convertView != null) {
				viewHolder = (AlarmDevHolder) convertView.getTag();
			} else {
				// Inflated with a null parent, so the list supplies the layout params when it
				// attaches the row.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_setting_item, null);
				viewHolder = new AlarmDevHolder();
				viewHolder.imgVi_alarm_item_icon = (ImageView) convertView.findViewById(R.id.imgVi_alarm_item_icon);
				viewHolder.tv_alarm_item_name = (TextView) convertView.findViewById(R.id.tv_alarm_item_name);
				viewHolder.chkbtn_alarm_item = (CheckSwitchButton) convertView.findViewById(R.id.chkbtn_alarm_item);
				convertView.setTag(viewHolder);
			}
			// Text and icon are set on every call, including for recycled rows, so a reused row
			// never keeps the previous device's name or icon.
			viewHolder.tv_alarm_item_name.setText(_alarmDevList.get(position));
			viewHolder.imgVi_alarm_item_icon.setBackgroundResource(_alarmIconList.get(position));
			return convertView;
		}
		
	}
	
	
	/**
	 * Caches a row's child views so that getView avoids repeated findViewById calls.
	 */
	class AlarmDevHolder{
		ImageView imgVi_alarm_item_icon;//报警图标
		TextView tv_alarm_item_name;//设备名称
		CheckSwitchButton chkbtn_alarm_item;//开关
	}
	
	
	
}
