/*
 * Shows a fixed list of device kinds, each row an icon and a name, and opens AddedDevActivity for
 * the kind tapped. Two parallel lists hold the name string resources and the icon drawable
 * resources, and the adapter reads both at the same row position, so entry i of each describes the
 * same row. A tap hands the row position to Device.getDevType, and only a non-null type starts the
 * next screen, with the type and a fixed "no_set_ble" option as extras. onCreate sets the layout
 * before building the data, attaching the adapter and then the click listener.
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
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.dm.AddedDevActivity;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.TitleBuilderUtil;

import java.util.ArrayList;

public class SettingDeviceActivity extends BaseActivity {

	@FindView(R.id.list_dev)
	private ListView list_dev;
	private SettingDevAdapter _settingDevAdapter = null;
	/**
	 * String resource ids of the 25 device names; its size sets the row count.
	 */
	private ArrayList<Integer> _devList = null;
	/**
	 * Drawable ids, one per _devList entry at the same index; if this list were shorter, getView
	 * would throw IndexOutOfBoundsException for the last rows.
	 */
	private ArrayList<Integer> _devIconList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_dev_manager);
		initVariable();
		initWidget();
		itemClickEvent();
	}

	private void initVariable() {
		_devList = new ArrayList<Integer>();
		_devIconList = new ArrayList<Integer>();

		// Row order matters twice: it pairs each name with the icon at the same index, and it is
		// the position handed to Device.getDevType on tap. Inserting or moving an entry therefore
		// shifts which device type every later row opens.
		_devList.add(R.string.setting_dev_ip_camera);
		_devList.add(R.string.setting_dev_voip_gateway);
		_devList.add(R.string.setting_dev_sleep_monitor);
		_devList.add(R.string.setting_dev_hamnatodynamometer);
		_devList.add(R.string.setting_dev_oximeter);
		_devList.add(R.string.setting_dev_iaqt);
		_devList.add(R.string.setting_dev_nursing_bed);
		_devList.add(R.string.setting_dev_intelligent_lighting);
		_devList.add(R.string.setting_dev_intelligent_curtain);
		_devList.add(R.string.setting_dev_stb);
		_devList.add(R.string.setting_dev_blescale);
		_devList.add(R.string.setting_dev_locmp);
		_devList.add(R.string.setting_dev_call_gateway);
		_devList.add(R.string.device_caller);
		_devList.add(R.string.device_smoke);
		_devList.add(R.string.setting_dev_gas_detection);
		_devList.add(R.string.setting_dev_magnetometer);
		_devList.add(R.string.dev_activity_detection);
		_devList.add(R.string.dev_retention_detection);
		_devList.add(R.string.dev_water_leakage_detection);
		_devList.add(R.string.setting_dev_infra_thermo);
		_devList.add(R.string.dev_ble_positioner);
		_devList.add(R.string.setting_dev_wristband);
		_devList.add(R.string.setting_dev_ts);
		_devList.add(R.string.setting_dev_millimeter_radar_wave);

		_devIconList.add(R.drawable.ic_dev_camera_gateway);
		_devIconList.add(R.drawable.ic_dev_voip);
		_devIconList.add(R.drawable.ic_dev_mattress);
		_devIconList.add(R.drawable.ic_dev_hamnatodynamometer);
		_devIconList.add(R.drawable.ic_dev_oximeter);
		_devIconList.add(R.drawable.ic_dev_environment_detecting_instrument);
		_devIconList.add(R.drawable.ic_dev_nursing_bed);
		_devIconList.add(R.drawable.ic_dev_bulb);
		_devIconList.add(R.drawable.ic_dev_curtain);
		_devIconList.add(R.drawable.ic_dev_pad);
		_devIconList.add(R.drawable.ic_dev_ble_scale);
		_devIconList.add(R.drawable.ic_dev_locmp);
		_devIconList.add(R.drawable.icon_device_call_gateway_online);
		_devIconList.add(R.drawable.icon_device_caller);
		_devIconList.add(R.drawable.ic_dev_smoke);
		_devIconList.add(R.drawable.ic_dev_gas_detection);
		_devIconList.add(R.drawable.ic_dev_magnetometer);
		_devIconList.add(R.drawable.ic_dev_activity_detection);
		_devIconList.add(R.drawable.ic_dev_retention_detection);
		_devIconList.add(R.drawable.ic_dev_waterleakage_detection);
		_devIconList.add(R.drawable.ic_dev_infra_thermo);
		// Same drawable as the locmp row above, so both rows show one icon.
		_devIconList.add(R.drawable.ic_dev_locmp);
		_devIconList.add(R.drawable.ic_dev_wristband);
		_devIconList.add(R.drawable.ic_dev_ts);
		_devIconList.add(R.drawable.ic_dev_millimeter_radar_wave);

		// The adapter reads the lists only in getCount and getView, so they must be filled before
		// initWidget attaches it.
		_settingDevAdapter = new SettingDevAdapter();
	}

	private void initWidget() {
		new TitleBuilderUtil(this).setLeftImageView(R.drawable.b_left)
				.setMidTitle(getResources().getString(R.string.equipment))
				.setTitleColor(0xff000000).setTitleRes(
						R.color.actionbar_res_color).setLeftOnclickListener(
						clickListener);

		// Relies on list_dev being bound from the layout set in onCreate; the adapter was created
		// in initVariable.
		list_dev.setAdapter(_settingDevAdapter);
	}

	private void itemClickEvent() {
		list_dev.setOnItemClickListener(itemClickEvent);
	}

	private AdapterView.OnItemClickListener itemClickEvent = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position is the row index in _devList, e.g. tapping the first row passes 0. A null
			// result means the tap does nothing.
			String devType = Device.getDevType(position);
			if (devType != null) {
				Intent intent = new Intent(getApplicationContext(),
						AddedDevActivity.class);
				intent.putExtra("device_type", devType);
				intent.putExtra("device_opt", "no_set_ble");
				startActivity(intent);
			}
		}
	};

	/**
	 * ActionBar按钮事件监听
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_left:
				// Closes this screen only; the left image is the only title button given a
				// listener here.
				finish();

				break;

			default:
				break;
			}

		}
	};

	/**
	 * 设置设备选项类
	 */
	class SettingItemHolder {
		/**
		 * Caches a row's two views, stored on the row with setTag, so a recycled row skips
		 * findViewById.
		 */
		private ImageView imgV_setting_dev_icon;
		private TextView tv_setting_dev_devType;
	}

	class SettingDevAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return _devList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position, not the name or icon id.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SettingItemHolder viewholder;
			// Only newly inflated rows get a holder; a recycled row already carries one in its tag
			// from the branch below.
			if (convertView != null) {
				viewholder = (SettingItemHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(SettingDeviceActivity.this)
						.inflate(R.layout.setting_dev_list_item, null);
				viewholder = new SettingItemHolder();
				viewholder.imgV_setting_dev_icon = (ImageView) convertView
						.findViewById(R.id.imgV_setting_dev_icon);
				viewholder.tv_setting_dev_devType = (TextView) convertView
						.findViewById(R.id.tv_setting_dev_devType);
				convertView.setTag(viewholder);
			}

			// The int overload of setText looks the name up as a string resource. The icon is set
			// as the view's background, not its image source.
			viewholder.tv_setting_dev_devType.setText(_devList.get(position));
			viewholder.imgV_setting_dev_icon
					.setBackgroundResource(_devIconList.get(position));

			return convertView;
		}
	}
}
