/*
 * Lets the user pick a gateway from the server's list, grouped by device type in an expandable
 * list. onCreate or a refresh starts one of three loader threads, chosen by the "device_type"
 * extra; each loader posts a DevInfoListEvent that the main-thread handler turns into multiMap
 * groups for the adapter. For camera and all-gateway types, tapping a row returns the choice
 * through a ReturnGatewayEvent and closes the screen. For call gateways, BLE scanning marks which
 * listed MACs are in range in bleStateMap. Tapping a call gateway connects to it, and the
 * BluetoothConfigEvent handler then finds the GATT characteristics and writes the study command
 * carrying the caller device id.
 */
package com.yf.qinkeshi.activity.dm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.reflect.TypeToken;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.DeviceManager;
import com.yf.qinkeshi.common.ECSService;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.common.bluetooth.BleWrapper;
import com.yf.qinkeshi.common.bluetooth.BleWrapperUiCallbacks;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.DeviceInfo;
import com.yf.qinkeshi.event.BluetoothConfigEvent;
import com.yf.qinkeshi.event.BluetoothReadEvent;
import com.yf.qinkeshi.event.DeviceOptionsEvent.DevInfoListEvent;
import com.yf.qinkeshi.event.NetStateChangeEvent;
import com.yf.qinkeshi.event.ReturnGatewayEvent;
import com.yf.qinkeshi.iaparam.AppConstant;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.util.ByteUtils;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.NormalDialog;
import com.yf.qinkeshi.view.PullRefreshLayout.PullRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectGatewayActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	/**
	 * These UUIDs are matched in the BluetoothConfigEvent handler, compared case-insensitively
	 * against the string form of each service and characteristic UUID.
	 */
	private final static String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
	private final static String WRITE_READ_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
	private final static String NOTIFY_UUID = "0000fff4-0000-1000-8000-00805f9b34fb";
	/**
	 * Static, so every instance and the static loader threads share these lists; each loader
	 * clears its list before refilling it.
	 */
	private static ArrayList<Device.CameraGateway> _gatewayList = new ArrayList<Device.CameraGateway>();
	private static ArrayList<Device.CallGateway> _callGatewayList = new ArrayList<Device.CallGateway>();
	/**
	 * Caller device id from the intent; its bytes form the tail of the study command that
	 * setStudyMode writes over BLE.
	 */
	private String _devId;
	/**
	 * When true, a chosen gateway is not sent back through ReturnGatewayEvent; the screen just
	 * closes.
	 */
	private boolean _isJumpToIR = false;
	/**
	 * Decides which loader thread runs, and whether the BLE wrapper, scanning and link status are
	 * used at all.
	 */
	private String _gatewayType;
	/**
	 * Copied onto each ReturnGatewayEvent as its target activity.
	 */
	private String _lastActName;
	private NormalDialog _dialog;
	@FindView(R.id.expLisV_all_added_dev)
	private ExpandableListView expLisV_all_added_dev;
	@FindView(R.id.refresh_layout)
	private PullRefreshLayout refresh_layout;
	/**
	 * Group order for the list: type strings in the order first seen, with multiMap holding the
	 * DeviceInfo entries for each type. Keys are only ever appended, so a type missing from a
	 * later refresh keeps its group with an empty child list, because ArrayListMultimap.get
	 * returns an empty list for an absent key.
	 */
	private List<String> multiMapKeyList = new ArrayList<String>();
	private ListMultimap<String, DeviceInfo> multiMap = ArrayListMultimap
			.create();
	
	/**
	 * Maps each upper-cased MAC to whether a scan has seen it: the call gateway loader fills it
	 * with false and handleFoundDevice flips entries to true. Every access synchronizes on the
	 * map, because the loader thread and scan callbacks write it while rendering reads it.
	 */
	private HashMap<String, Boolean> bleStateMap = new HashMap<String, Boolean>();
	private ExpandableListViewAdapter adapter = null;
	private BleWrapper _bleWrapper = null;
	/**
	 * Captured while the services of a new connection are walked; setStudyMode writes through it.
	 */
	private BluetoothGattCharacteristic _BTGattCharacteristicWrite = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_added_gateway_select);
		_gatewayType = getIntent().getStringExtra("device_type");
		_lastActName = getIntent().getStringExtra("last_act");
		_isJumpToIR = getIntent().getBooleanExtra("ir_ctrl", false);
		_devId = getIntent().getStringExtra("caller_device_id");
		// The extras must be read before initWidget, because configBle inside it checks
		// _gatewayType.
		initWidget();
		// With no network, only a toast is shown and the list stays empty until a pull refresh or
		// a NetStateChangeEvent reports the network back.
		if (getNetState(this) == 0) {
			T.showShort(getApplicationContext(), R.string.net_broken_please_check_and_try_again);
		}else{
            getGatewayList();			
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// _bleWrapper exists only for this type, since configBle creates it, so the same check
		// guards the scan; each resume starts a fresh scan so link status can be refreshed.
		if(Device.CALL_GATEWAY.equals(_gatewayType)){
			scanBLEDev();
		}
	}

	/**
	 * Scanning stops on every stop, but the link is released here only when the activity is finishing.
	 * A temporary stop keeps the connection, and onResume rescans. Otherwise onDestroy releases it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(_bleWrapper != null){
			_bleWrapper.stopScanning();
		}
		if (isFinishing()) {
			if (_dialog != null) 
			_dialog.dismiss();
			if (_bleWrapper != null){
			   _bleWrapper.disconnect();
			   _bleWrapper.close();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// onStop already releases the link when finishing, so this covers destruction without
		// finishing and the link is released once either way.
		if (!isFinishing() && _bleWrapper != null) {
			_bleWrapper.disconnect();
			_bleWrapper.close();
		}
		super.onDestroy();
	}

	private void initWidget() {

		new TitleBuilderUtil(this, R.id.added_gateway_title_bar)
				.setLeftImageView(R.drawable.b_left)
				.setMidTitle(getResources().getString(R.string.choose_gateway))
				.setLeftOnclickListener(this);

		_dialog = new NormalDialog(this);
		
		refresh_layout.setRefreshStyle(3);
		refresh_layout.setDurations(1000, 0);
		refresh_layout
				.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A pull refresh does nothing while _netState, kept by BaseActivity, reads
						// no network.
						if(_netState == 0)
							return;
                        getGatewayList();						
					}

					@Override
					public void onComplete() {

					}
				});
		// configBle creates the BLE wrapper only for call gateways and, when Bluetooth is off,
		// asks the user to enable it with request code 1.
		configBle();
		expLisV_all_added_dev.setGroupIndicator(null);
		expLisV_all_added_dev.setChildIndicator(null);

		expLisV_all_added_dev.setOnGroupClickListener(groupClickListener);
		expLisV_all_added_dev.setOnChildClickListener(childClickListener);


	}
	private void configBle() {
		if (Device.CALL_GATEWAY.equals(_gatewayType)) {
			_bleWrapper = new BleWrapper(this, new BleWrapperUiCallbacks.Null() {
				
				@Override
				public void uiDeviceFound(BluetoothDevice device, int rssi,
						byte[] record) {
					handleFoundDevice(device, rssi, record);
				}
			});
			if (!_bleWrapper.isBtEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 1);
			}
		}
	}
	
	private void scanBLEDev(){
		// Closing and re-initializing first means each resume starts a new scan on the same
		// wrapper.
		_bleWrapper.close();
		_bleWrapper.initialize();
		_bleWrapper.startScanning();			
	}
	private void handleFoundDevice(final BluetoothDevice device, int rssi, byte[] record){

		// Only addresses the call gateway loader already registered are marked; other advertisers
		// are ignored. The key must match the colon-separated upper-case form that
		// BluetoothDevice.getAddress returns.
		synchronized (bleStateMap) {
		if(bleStateMap.containsKey(device.getAddress())){
			bleStateMap.put(device.getAddress(), true);
			if(adapter != null){
			   adapter.notifyDataSetChanged();
			}
		}
		}

	}
	
	/**
	 * Builds the payload by merging AppConstant.STUDY_CALLER_ID with the bytes of deviceId, so
	 * deviceId must not be null. When not connected, it shows a failure toast and, if Bluetooth is
	 * off, asks the user to enable it.
	 */
	private void setStudyMode(String deviceId){
		if(_bleWrapper.isConnected())
		{
			if(_bleWrapper.isConnected()){
				byte[] dataId = deviceId.getBytes();
				byte[] temp = ByteUtils.getMergeBytes(AppConstant.STUDY_CALLER_ID, dataId);	
				_bleWrapper.writeDataToCharacteristic(_BTGattCharacteristicWrite, temp);
			}else{
			    T.showShort(getApplicationContext(), R.string.disconnect_ble);
			}
		}else{
			T.showShort(getApplicationContext(), R.string.fail_connect_ble);
			if(!_bleWrapper.isBtEnabled()){
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 1);
			}
		}		
	}

	private void getGatewayList() {

		// Only these three type strings start a loader, and any other _gatewayType loads nothing;
		// each loader posts a DevInfoListEvent that is handled on the main thread.
		if ("select_all_gateway".equals(_gatewayType)) {
			new GetAllGatewayListThread().start();
		} else if (Device.CameraGateway.class.getSimpleName().equals(
				_gatewayType)) {
			new GetCameraGatewayListThread().start();
		} else if (Device.CallGateway.class.getSimpleName().equals(_gatewayType)) {
			new GetCallGatewayListThread().start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		default:
			break;
		}
	}

	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {

			return false;
		}
	};

	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// For call gateways a tap returns no result: it shows the loading dialog and connects
			// to the row's MAC, and the BluetoothConfigEvent handler carries on from there.
			if(Device.CALL_GATEWAY.equals(_gatewayType)) {
				DeviceInfo devInfo = multiMap.get(
						multiMapKeyList.get(groupPosition)).get(
								childPosition);
			   if(devInfo == null){
				   T.showShort(getApplicationContext(), getResources().getString(R.string.err_obtain_data));
				   return false;
				   }
			   _dialog.showMatchAlarmLoadingDialog();
			   // The upper-cased MAC is the same form used for the bleStateMap keys.
			   _bleWrapper.connect(ByteUtils.bytes2Mac(devInfo.getMac()).toUpperCase());	
			}else{	

			DeviceInfo devInfo = multiMap.get(
					multiMapKeyList.get(groupPosition)).get(
							childPosition);
			// In IR mode nothing is posted; in either case the screen closes.
			if (!_isJumpToIR){
			   ReturnGatewayEvent event = new ReturnGatewayEvent(devInfo);
			   event.setTargetAct(_lastActName);
			   EventBus.getDefault().post(event);
			}
			finish();
			}
			// Returning false leaves ExpandableListView to apply its default click handling.
			return false;
		}
	};

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			DeviceInfo devInfo = (DeviceInfo) parent.getAdapter().getItem(position);
			if (!_isJumpToIR){
			   ReturnGatewayEvent event = new ReturnGatewayEvent(devInfo);
			   event.setTargetAct(_lastActName);
			   EventBus.getDefault().post(event);
			}
			finish();
		}
	};

	class GroupViewHolder {
		/* 设备类型图标 */
		ImageView imgV_dev_icon;
		/* 设备数量（几乡关设备的数量） */
		TextView tv_dev_num;
		/* 设备类型 */
		TextView tv_dev_type;
	}

	class ChildViewHolder {
		/* 设备名字 */
		TextView tv_dev_name;
		/* 设备id */
		TextView tv_dev_macId;

		TextView tv_link_status;
	}

	/**
	 * Reads multiMapKeyList and multiMap directly on every call, so both must change only on the
	 * main thread and be followed by notifyDataSetChanged, as the DevInfoListEvent handler does.
	 */
	private class ExpandableListViewAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return multiMapKeyList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return multiMap.get(multiMapKeyList.get(groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			// 获取给定组的关联数据
			return multiMap.get(multiMapKeyList.get(groupPosition));
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// 获取给定组下的给定子元素的关联数据
			return multiMap.get(multiMapKeyList.get(groupPosition)).get(
					childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// 获取组ID
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// 获取给定组下的给定子元素ID
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// 组和子元素ID是唯一的则返回true，否则返回false,你可以使用在那里，id允许expandablelistview定位在围绕的变化保持视图状态的项目和更改这些项目的基本数据。
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// 这个回调返回true时，此child中的项被应调用，即用户可对此执行一个点击。
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			GroupViewHolder holder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(SelectGatewayActivity.this)
						.inflate(R.layout.expandlist_group, null);
				holder = new GroupViewHolder();
				holder.imgV_dev_icon = (ImageView) convertView
						.findViewById(R.id.imgV_dev_icon);
				holder.tv_dev_num = (TextView) convertView
						.findViewById(R.id.tv_dev_num);
				holder.tv_dev_type = (TextView) convertView
						.findViewById(R.id.tv_dev_type);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			// The icon and the type name both come from Device helpers keyed by the group's type
			// string.
			holder.imgV_dev_icon.setBackgroundResource(Device.getIcon(multiMapKeyList.get(groupPosition)));	
			// A group with 2 children shows "( " followed by the added label and " ： 2)".
			holder.tv_dev_num
					.setText("( "
							+ getResources().getString(R.string.added)
							+ " ： "
							+ getChildrenCount(groupPosition)
							+ ")");
			holder.tv_dev_type.setText(Device.getDevTypeName(multiMapKeyList.get(groupPosition)));

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			ChildViewHolder holder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(SelectGatewayActivity.this)
						.inflate(R.layout.expandlist_item, null);
				holder = new ChildViewHolder();
				holder.tv_dev_name = (TextView) convertView
						.findViewById(R.id.tv_dev_name);
				holder.tv_dev_macId = (TextView) convertView
						.findViewById(R.id.tv_dev_macId);
				holder.tv_link_status = (TextView) convertView
						.findViewById(R.id.tv_link_status);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			DeviceInfo devInfo = multiMap.get(
					multiMapKeyList.get(groupPosition)).get(
					childPosition);
			holder.tv_dev_name.setText(devInfo.getName());
			holder.tv_dev_macId.setText(ByteUtils.bytes2Mac(devInfo.getMac()));
			String macAddress = ByteUtils.bytes2Mac(devInfo.getMac()).toUpperCase();
			// Status text is set only for call gateways; for other types a recycled row keeps
			// whatever text its view already had.
			if(Device.CALL_GATEWAY.equals(_gatewayType)) {
				if(EcsStringUtils.isNullorWhiteSpace(macAddress)){
			       holder.tv_link_status.setText(getResources().getString(R.string.error));	
					}else{
				boolean hasStatus;
				synchronized (bleStateMap) {
					// For a MAC that was never registered, get returns null, String.valueOf turns
					// it into "null", and parseBoolean gives false, so the row shows the error
					// text just like a registered MAC the scan has not yet seen.
					hasStatus = Boolean.parseBoolean(String.valueOf(bleStateMap.get(macAddress)));
				}
				if(hasStatus){
					holder.tv_link_status.setText(getResources().getString(R.string.normal));							
				}else{
					holder.tv_link_status.setText(getResources().getString(R.string.error));
				}				
					}
			}

			return convertView;
		}

	}

	/**
	 * Ignores events aimed at other activities. It clears the entries but keeps the group keys,
	 * creates the adapter on the first list and only refreshes it after that. A list-less event
	 * shows the network error toast.
	 */
	public void onEventMainThread(DevInfoListEvent event) {
		String target = SelectGatewayActivity.class.getSimpleName();
		if (target.equals(event.getTargetAct())) {
			multiMap.clear();
			ArrayList<DeviceInfo> devInfoList = event.getDevInfoList();
			if (null != devInfoList) {
				for (DeviceInfo info : devInfoList) {
					if (!multiMapKeyList.contains(info.getType())) {
						multiMapKeyList.add(info.getType());
					}
					multiMap.put(info.getType(), info);

				}
				if(adapter == null){  
		    			adapter = new ExpandableListViewAdapter();
		    			expLisV_all_added_dev.setAdapter(adapter);		    			
				}else{
		    			adapter.notifyDataSetChanged();
				}
			} else {

				T.showShort(getApplicationContext(), R.string.err_net);
			}
		}
	}
	@Override
	public void onEventMainThread(NetStateChangeEvent event) {
		super.onEventMainThread(event);
		if (getNetState(this) == 0) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}else{
	        getGatewayList();
		}
	}

	public void onEventMainThread(BluetoothConfigEvent event) {
		
		// On a failed connection, a toast is shown and the code falls through to disconnect and
		// dismiss.
		if(!event.isConntected()){
			T.showShort(getApplicationContext(), R.string.fail_connect_ble);
		}else{
			// When getCachedServices is null, no toast is shown, but the link is still dropped and
			// the dialog dismissed below.
			if(_bleWrapper.getCachedServices() != null){
				for(BluetoothGattService service : _bleWrapper.getCachedServices()){
					if(SERVICE_UUID.equalsIgnoreCase(service.getUuid().toString())){

						_bleWrapper.getCharacteristicsForService(service);
						List<BluetoothGattCharacteristic> characteristicList = service
								.getCharacteristics();
						for (final BluetoothGattCharacteristic bluetoothGattCharacteristic : characteristicList) {
							if(WRITE_READ_UUID.equalsIgnoreCase(bluetoothGattCharacteristic.getUuid().toString())){
								_BTGattCharacteristicWrite = bluetoothGattCharacteristic;
							}
							// Notifications are enabled both on this fff3 characteristic and on
							// NOTIFY_UUID, in whatever order the service lists its
							// characteristics.
							if("0000fff3-0000-1000-8000-00805f9b34fb".equalsIgnoreCase(bluetoothGattCharacteristic.getUuid().toString())){
								_bleWrapper.setNotificationForCharacteristic(
										bluetoothGattCharacteristic, true);
							}
							// Blocks the main thread for 200 ms after each characteristic,
							// including the notify one before it is checked: if the notify
							// characteristic is third in the list, the loop sleeps three times,
							// about 600 ms.
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (NOTIFY_UUID.equalsIgnoreCase(bluetoothGattCharacteristic.getUuid()
									.toString())) {
								_bleWrapper.setNotificationForCharacteristic(
										bluetoothGattCharacteristic, true);
								// Uses whichever write characteristic has been captured so far, so
								// this connection's one is used only if it comes before the notify
								// characteristic in the list. Returning here skips the disconnect
								// and dismiss below, so the link and the loading dialog stay open
								// while the reply is awaited.
								setStudyMode(_devId);
								return;
							}
						}
						
					}
				}

				// Reached when the service is absent or has no notify characteristic; the link is
				// then dropped.
				T.showShort(getApplicationContext(), R.string.fail_obtain_ble_service);
			}
			
		}
		_bleWrapper.disconnect();
		_dialog.dismiss();
	}

	/**
	 * Shows success when the value is "0" and failed otherwise, followed on a new line by the
	 * modify-time label and the event's timestamp.
	 */
	public void onEventMainThread(BluetoothReadEvent event) {
		T.showShort(getApplicationContext(), getResources().getString(
				event.getValue().equals("0") ? R.string.success : R.string.failed)
				+ "\n" + getResources().getString(R.string.modify_time)+":"+event.getTimesTamp());
	}

	private class WriteValueToGatewayThread implements Runnable {

		@Override
		public void run() {

		}

	}

	/**
	 * 获取所有网关信息列表
	 */
	static class GetAllGatewayListThread extends Thread {
		@Override
		public void run() {
			try {
				// Each outcome posts exactly one DevInfoListEvent aimed at this activity. A list
				// is attached only when retCode is "success" and the JSON parses to non-null; a
				// null result, "fail", any other code, a null parse or an exception all post an
				// event without a list.
				BgsRetCode bgsRetCode = BgsRetCode
						.toBgsRetCode(ECSService
								.getAllGatewayInfoList(LoginActivity
										.getSessionId()));
				if (null == bgsRetCode) {
					DevInfoListEvent event = new DevInfoListEvent(
							SelectGatewayActivity.class.getSimpleName());
					EventBus.getDefault().post(event);
					return;
				}
				String retCode = bgsRetCode.getRetCode();
				if ("fail".equals(retCode)) {
					DevInfoListEvent event = new DevInfoListEvent(
							SelectGatewayActivity.class.getSimpleName());
					EventBus.getDefault().post(event);
				} else if ("success".equals(retCode)) {
					String str = bgsRetCode.getRetValue();
					// Gson parses retValue as a JSON array of DeviceInfo.
					ArrayList<DeviceInfo> deviceBOList = ObjPools.getGson()
							.fromJson(str,
									new TypeToken<ArrayList<DeviceInfo>>() {
									}.getType());
					if (deviceBOList == null) {
						DevInfoListEvent event = new DevInfoListEvent(
								SelectGatewayActivity.class.getSimpleName());
						EventBus.getDefault().post(event);
						return;
					}
					DevInfoListEvent event = new DevInfoListEvent(
							SelectGatewayActivity.class.getSimpleName(),
							deviceBOList);
					EventBus.getDefault().post(event);

				} else {
					DevInfoListEvent event = new DevInfoListEvent(
							SelectGatewayActivity.class.getSimpleName());
					EventBus.getDefault().post(event);
				}

			} catch (Exception e) {
				e.printStackTrace();
				DevInfoListEvent event = new DevInfoListEvent(
						SelectGatewayActivity.class.getSimpleName());
				EventBus.getDefault().post(event);
			}
		}
	}

	/**
	 * 获取摄像机网关信息列表
	 */
	static class GetCameraGatewayListThread extends Thread {
		@Override
		public void run() {
			try {
				// Clears the static _gatewayList and then refills it as each DeviceInfo is built
				// from the id, the class simple name as type, and the name. A null or empty server
				// list posts an event without a list, just as a failure does.
				ArrayList<Device.CameraGateway> cameraGatewayList = (ArrayList) DeviceManager
						.getDevListFromServer(Device.CameraGateway.class);
				_gatewayList.clear();
				if (null == cameraGatewayList || 0 == cameraGatewayList.size()) {
					DevInfoListEvent event = new DevInfoListEvent(
							SelectGatewayActivity.class.getSimpleName());
					EventBus.getDefault().post(event);
					return;
				}
				ArrayList<DeviceInfo> infoList = new ArrayList<DeviceInfo>();
				for (Device.CameraGateway cState : cameraGatewayList) {
				    DeviceInfo tmp =   new DeviceInfo(
							cState.getDevId(),
							cState.getClass().getSimpleName(), cState.getName());
					infoList.add(tmp);
					_gatewayList.add(cState);
				}
				DevInfoListEvent event = new DevInfoListEvent(
						SelectGatewayActivity.class.getSimpleName(), infoList);
				EventBus.getDefault().post(event);
				// infoList is a separate list, so clearing the server list does not affect the
				// posted event.
				cameraGatewayList.clear();
			} catch (Exception e) {
				e.printStackTrace();
				DevInfoListEvent event = new DevInfoListEvent(
						SelectGatewayActivity.class.getSimpleName());
				EventBus.getDefault().post(event);
			}
		}
	}

	/**
	 * 获取呼叫器网关信息列表
	 */
	class GetCallGatewayListThread extends Thread {
		@Override
		public void run() {
			try {
				// Not static, because it writes this instance's bleStateMap. Each gateway's MAC
				// goes into its DeviceInfo and is registered as unseen before the event is posted,
				// so rows show the error text until a scan finds them.
				ArrayList<Device.CallGateway> callGatewayList = (ArrayList) DeviceManager
						.getDevListFromServer(Device.CallGateway.class);
				_callGatewayList.clear();
				if (null == callGatewayList || 0 == callGatewayList.size()) {
					DevInfoListEvent event = new DevInfoListEvent(
							SelectGatewayActivity.class.getSimpleName());
					EventBus.getDefault().post(event);
					return;
				}
				ArrayList<DeviceInfo> infoList = new ArrayList<DeviceInfo>();
				for (Device.CallGateway cState : callGatewayList) {
					DeviceInfo tmp =   new DeviceInfo(
							cState.getDevId(),
							cState.getClass().getSimpleName(), cState.getName(),cState.getMac());
					infoList.add(tmp);
					_callGatewayList.add(cState);
					// Synchronized because scan callbacks and row rendering use the map from other
					// threads.
					synchronized (bleStateMap) {
						bleStateMap.put(ByteUtils.bytes2Mac(cState.getMac()).toUpperCase(), false);
					}
				}
				DevInfoListEvent event = new DevInfoListEvent(
						SelectGatewayActivity.class.getSimpleName(), infoList);
				EventBus.getDefault().post(event);
				callGatewayList.clear();
			} catch (Exception e) {
				e.printStackTrace();
				DevInfoListEvent event = new DevInfoListEvent(
						SelectGatewayActivity.class.getSimpleName());
				EventBus.getDefault().post(event);
			}
		}
	}

}
