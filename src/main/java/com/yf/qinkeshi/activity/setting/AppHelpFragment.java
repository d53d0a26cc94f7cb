/*
 * Shows a help list of firmware-upgrade entries and opens the upgrade screen for the device kind
 * that is tapped. initVariable fills parallel lists of title and icon resource ids and attaches
 * the adapter. widgetEvent then wires clicks, mapping the row index to a Device subtype name.
 * SettingCtrlActivity is the upgrade screen, and an integer extra tells it which page to show.
 */
package com.yf.qinkeshi.activity.setting;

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
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.util.FindView;

import java.util.ArrayList;

/**
 * @description: 帮助fragment
 * @FileName: AppHelpFragment.java
 */
public class AppHelpFragment extends BaseFragment{
	
	@FindView(R.id.lstV_help) private ListView lstV_help;//帮助listview
	
	/**
	 * Holds string resource ids, not text; setText(int) resolves them when a row is drawn.
	 */
	private ArrayList<Integer> _helpTitleList = null;
	private ArrayList<Integer> _helpIconList = null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedlnstanceState) {
		View view = inflater.inflate(R.layout.fragment_help, container, false);
		initView(view);
		return view;
	}

	
	public void onViewCreated(View view, Bundle savedlnstanceState) {
		// Runs before the superclass callback; lstV_help is already bound because onCreateView
		// called initView.
		initVariable();
		widgetEvent();
		super.onViewCreated(view, savedlnstanceState);
	}
	
	private void initVariable(){
		_helpTitleList = new ArrayList<Integer>();
		_helpIconList = new ArrayList<Integer>();
		//帮助列表
		_helpTitleList.add(R.string.setting_firmware_upgrate_smb);
		_helpTitleList.add(R.string.setting_firmware_upgrate_call_gateway);
		//帮助图标
		_helpIconList.add(R.drawable.setting_firmwire_upgrade);
		_helpIconList.add(R.drawable.setting_firmwire_upgrade);
		HelpAdapter adapter = new HelpAdapter();
		lstV_help.setAdapter(adapter);
	}
	
	private void widgetEvent(){
		lstV_help.setOnItemClickListener(itemClickListener);
	}
	
	/** listview的item监听器*/
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
			// Row 0 maps to the Mattress type and row 1 to CallGateway; any other position is
			// ignored.
			switch (position) {
			case 0://睡眠监护仪固件升级
				upgrateFm(Device.Mattress.class.getSimpleName());
				break;
			case 1://呼叫网关
				upgrateFm(Device.CallGateway.class.getSimpleName());
				break;

			default:
				break;
			}
		}
	};
	
	//跳转固件升级界面
	private void upgrateFm(String type) {
		// The context only names the target component; the fragment's own startActivity performs
		// the launch.
		Intent intent = new Intent(getActivity().getApplicationContext(),SettingCtrlActivity.class);
		// The value 2 selects the firmware upgrade page in SettingCtrlActivity.
		intent.putExtra("setting_ctrl",2);// 固件升级页面2
		// The simple class name of the Device subtype, for example Mattress for row 0.
		intent.putExtra("upgrade_type", type);
		startActivity(intent);
	}
	
	
	/** 帮助列表适配器*/
	class HelpAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The count follows the title list, so the icon list must hold at least as many
			// entries.
			return  _helpTitleList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			HelpHolder viewHolder;
			if (convertView != null) {
				viewHolder = (HelpHolder) convertView.getTag();
			} else {
				// Reuses the alarm setting row layout, so the ids looked up below are that
				// layout's ids.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_setting_item, null);
				viewHolder = new HelpHolder();
				viewHolder.imgVi_setting_item_icon = (ImageView) convertView.findViewById(R.id.imgVi_alarm_item_icon);
				viewHolder.tv_setting_item_name = (TextView) convertView.findViewById(R.id.tv_alarm_item_name);
				convertView.setTag(viewHolder);
			}
			// Both values are set on every call, so a recycled row shows the current entry.
			viewHolder.imgVi_setting_item_icon.setBackgroundResource(_helpIconList.get(position));//图标
			viewHolder.tv_setting_item_name.setText(_helpTitleList.get(position));//名称
			return convertView;
		}
		
	}
	
	/** 帮助Holder*/
	class HelpHolder{
		ImageView imgVi_setting_item_icon;//帮助图标
		TextView tv_setting_item_name;//帮助标题
	}
	
	
}
