/*
 * Shows every device the logged-in user has added, grouped by device type in an expandable list.
 * With a network connection, GetDevListTask fetches all devices, rewrites the local DeviceInfo
 * table, filters the devices by name and passes them to refreshListView. Without a connection,
 * DbAsyncTask reads the cached rows for the stored user id instead. refreshListView copies the
 * devices and calls classifyQksDev to sort them into per-type lists in _listMap and the ordered
 * _typeList, then creates or notifies the adapter, which reads those two shared structures on
 * every draw. Clicking a group or a device opens AddedDevActivity, and rename and delete events
 * edit the per-type lists and the database in place.
 */
package com.yf.qinkeshi.activity.dm;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.DeviceInfo;
import com.yf.qinkeshi.event.DeleteOnlyOneDevEvent;
import com.yf.qinkeshi.event.OperDevEvent;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.ByteUtils;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.NormalDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.codehaus.jackson.type.TypeReference;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 显示添加过的所有设备
 */
public class AllAddedQksDevActivity extends BaseActivity {

	/** 设备总列表 */
	private ArrayList<DeviceInfo> _deviceList = null;
	/** ExpandListView的适配器 */
	private ExpandableListViewAdapter _listAdapter = null;
	/** 所有设备列表hm：key：设备类型属性名（String）,value：同类设备的列表（List);“mattress”为床垫，"CameraGateway"为网关，等 */
	private ConcurrentHashMap<String, ArrayList<DeviceInfo>> _listMap = null;
	/** 所有设备类型的列表 */
	private HashSet<String> _devType = null;
	/** 用于存放所有设备类型的列表） */
	private ArrayList<String> _typeList = null;
	/** 智能网关列表 */
	private ArrayList<DeviceInfo> _ipcList = null;
	/** 智能灯列表 */
	private ArrayList<DeviceInfo> _lightList = null;
	/** 智能窗帘列表 */
	private ArrayList<DeviceInfo> _curtainList = null;
	/** 智能床垫列表 */
	private ArrayList<DeviceInfo> _smbList = null;
	/** 智能握力计列表 */
	private ArrayList<DeviceInfo> _hamnatodynamometerList = null;
	/** 体温计列表 */
	private ArrayList<DeviceInfo> _infraThermoList = null;
	/** 指夹血氧仪列表 */
	private ArrayList<DeviceInfo> _oximeterList = null;
	/** 血糖仪列表 */
	private ArrayList<DeviceInfo> _bloodGlucoseMeterList = null;
	/** 护理床列表 */
	private ArrayList<DeviceInfo> _nursingBedList = null;
	/** 空气检测器列表 */
	private ArrayList<DeviceInfo> _iaqtList = null;
	/** 蓝牙体重秤列表 */
	private ArrayList<DeviceInfo> _bleScaleList = null;
	/** 安卓盒子列表 */
	private ArrayList<DeviceInfo> _stbList = null;
	/** 睡眠检测仪列表 */
	private ArrayList<DeviceInfo> _slpDetectGWList = null;
	/** 报警器列表 */
	private ArrayList<DeviceInfo> _alertorList = null;
	/** 卫生间呼叫器列表 */
	private ArrayList<DeviceInfo> _callGwList = null;
	/** 烟感列表 */
	private ArrayList<DeviceInfo> _smokeList = null;
	/** 燃气检测器列表 */
	private ArrayList<DeviceInfo> _gasDetectionList = null;
	/** 物品定位松紧头列表 */
	private ArrayList<DeviceInfo> _locMpList = null;
	/** 活动检测器列表 */
	private ArrayList<DeviceInfo> _activityDetectionList = null;
	/** 滞留检测列表 */
	private ArrayList<DeviceInfo> _retentionDetectionList = null;
	/** 门磁列表 */
	private ArrayList<DeviceInfo> _magnetometerList = null;
	/** 水浸检测列表 */
	private ArrayList<DeviceInfo> _waterLeakage_DetectionList = null;
	/** 蓝牙定位器列表 */
	private ArrayList<DeviceInfo> _blePositionerList = null;
	/** 智能手环列表 */
	private ArrayList<DeviceInfo> _wristbandList = null;
	/** 智能体温贴 */
	private ArrayList<DeviceInfo> _tsList = null;
	/** 毫米波雷达 */
	private ArrayList<DeviceInfo> _millimeterRadarWaveList = null;
	/** 加载提示框 */
	private NormalDialog _normlDialog = null;
	/** 数据库连接控制器 */
	private DbManager _dbManager = null;
	/**
	 * Holds one group per entry of _typeList; its adapter is created on the first successful load,
	 * not in onCreate.
	 */
	@FindView(R.id.expLisV_all_added_dev)
	private ExpandableListView expLisV_all_added_dev;
	/**
	 * Each text change in this box starts a network fetch whose result is filtered by the typed
	 * text; see textWatcher.
	 */
	@FindView(R.id.edt_search)
	private EditText edt_search;
	/** 用户UUID */
	private String _uid = null;
	/** 上一次点击时间 */
	private long _currentClickTime = 0;
	/** 搜索的内容 */
	private Editable searchText = null;

	/**
	 * Order matters: initVariable creates the dialog, database manager and lists that every later
	 * step and task uses, and _uid must be read before getDevDate can pass it to the database
	 * task. The uid is looked up in shared preferences under the current session id; when nothing
	 * is stored, it is null and the offline path loads nothing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_added_qks_dev);
		_uid = SharedPreUtil.getInstance(getApplicationContext()).getString(LoginActivity.getSessionId());
		initVariable();
		initWidget();
		widgetEvent();
		getDevDate();
	}

	/**
	 * Closes the loading dialog only when the activity is actually finishing, not when it is
	 * merely hidden behind another screen.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		/** 界面关闭时关闭加载框 */
		if (isFinishing()) {
			_normlDialog.dismiss();
		}
	}

	/***
	 * 通用控件点击事件
	 */
	private View.OnClickListener simpleClickListener = new View.OnClickListener() {

		// Refresh is throttled to one per second: clicks at 5000 ms and 5800 ms are 800 ms apart,
		// so the second is ignored, while a click at 6100 ms is accepted. The dialog shown here is
		// closed by the task that getDevDate starts, or at once when offline with no user id.
		@Override
		public void onClick(View v) {

			int id = v.getId();
			switch (id) {
				case R.id.tv_right:
					/** 刷新 */
					if (System.currentTimeMillis() - _currentClickTime > 1000) {
						_currentClickTime = System.currentTimeMillis();
						_normlDialog.showLoadingDialog2();
						getDevDate();
					}
					break;
				case R.id.iv_left:

					finish();
					break;
				default:
					break;
			}
		}

	};

	// ===== 组点击监听器
	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
		// Returning true consumes the click, so the group neither collapses nor expands and stays
		// as refreshListView left it. The group position indexes _typeList, so the extra is that
		// group's type key; the result request code is 1.
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			/** 跳转到设备列表activity */
			Intent intent = new Intent(AllAddedQksDevActivity.this, AddedDevActivity.class);
			intent.putExtra("device_type", _typeList.get(groupPosition));
			intent.putExtra("device_opt", "no_set_ble");
			startActivityForResult(intent, 1);
			return true;
		}

	};

	/**
	 * Same as a group click, plus the id of the tapped device, found by indexing the type's list
	 * in _listMap with the child position, the same structures the adapter draws from.
	 */
	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

			/** 跳转到添加设备activity */
			Intent intent = new Intent(AllAddedQksDevActivity.this, AddedDevActivity.class);
			intent.putExtra("device_type", _typeList.get(groupPosition));
			intent.putExtra("device_opt", "no_set_ble");
			intent.putExtra("simple_added_dev", _listMap.get(_typeList.get(groupPosition)).get(childPosition).getDevId());
			startActivityForResult(intent, 1);
			return true;
		}
	};

	// =======工作线程获取网络最新的设备列表==================================
	class GetDevListTask extends AsyncTask<Void, Void, ArrayList<DeviceInfo>> {

		/**
		 * Runs off the main thread. It fetches all devices for the session and parses the JSON
		 * envelope with Jackson. On a "success" code it replaces the cached table with the new
		 * rows. A null envelope, any code other than "success", or any exception returns null,
		 * which onPostExecute reports as a load error.
		 */
		@Override
		protected ArrayList<DeviceInfo> doInBackground(Void... params) {
			try {
				// The cached table is dropped only after a successful response, so afterwards it
				// holds only devices saved from this response. If the request or parsing fails,
				// the earlier cache is kept.
				String retString = ECSService2.getAllDevInfoList(LoginActivity.getSessionId());
				RetTemplate<List<DeviceInfo>> ret = JacksonUtil.getObjMapperInst().readValue(retString, new TypeReference<RetTemplate<List<DeviceInfo>>>() {});

				/** 网络状态不好，无法获取信息 */
				if (ret == null) {
					return null;
				}

				/** 返回错误信息 */
				String retCode = ret.getRetCode();

				if ("fail".equals(retCode)) {
					return null;
				}
				/** 成功 */
				if ("success".equals(retCode)) {

					/** 保存设备列表到数据库 */
					List<DeviceInfo> deviceInfoList = ret.getRetValue();
					// A device whose save throws is logged and skipped while the rest are still
					// saved, so the cache can lack a device that the returned list, and so the
					// screen, still shows.
					_dbManager.dropTable(DeviceInfo.class);
					if (deviceInfoList != null && deviceInfoList.size() > 0) {
						for (DeviceInfo deviceInfo : deviceInfoList) {
							try {
								// Tags each row with the stored user id, which DbAsyncTask filters
								// on when offline.
								deviceInfo.setUid(_uid);
								_dbManager.saveOrUpdate(deviceInfo);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// A null retValue returns null and leads to the error toast; an empty list is
					// returned as is and leaves the screen with no groups.
					return (ArrayList<DeviceInfo>) deviceInfoList;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Runs on the main thread. The name filter is applied after every device was saved, so the
		 * database keeps all devices while only matching names are shown.
		 */
		@Override
		protected void onPostExecute(ArrayList<DeviceInfo> deviceInfoList) {

			if (deviceInfoList != null) {
				initList();

				//进行名称过滤
				if (searchText != null && !searchText.equals("")) {
					// Keeps devices whose name contains the search text as a case-sensitive
					// substring and drops those with a null name. For the text "bed", a device
					// named "Bedroom" is removed and "bed 2" is kept.
					Iterator iterator = deviceInfoList.iterator();
					while (iterator.hasNext()) {
						DeviceInfo deviceInfo = (DeviceInfo) iterator.next();
						if (deviceInfo.name == null || !deviceInfo.name.contains(searchText)) {

							iterator.remove();
						}
					}
				}

				/** 刷新设备列表 */
				refreshListView(deviceInfoList);
			} else {
				// Any null result, whether from a failed request, a "fail" code or a parse error,
				// shows this toast and leaves the previous groups on screen, since initList was
				// not called.
				T.showShort(getApplicationContext(), R.string.err_obtain_data);
			}
			// Closes the dialog at once; refreshListView has also queued a close 700 ms later.
			_normlDialog.dismiss();
		}

	}

	// ======工作线程从数据库获取本地设备列表==============================================
	class DbAsyncTask extends AsyncTask<String, Void, ArrayList<DeviceInfo>> {

		/**
		 * Reads cached devices whose uid column equals params[0]; on a DbException the result
		 * stays null.
		 */
		@Override
		protected ArrayList<DeviceInfo> doInBackground(String... params) {
			ArrayList<DeviceInfo> devList = null;
			try {
				devList = (ArrayList<DeviceInfo>) _dbManager.selector(DeviceInfo.class).where("uid", "=", params[0]).findAll();
			} catch (DbException e) {
				e.printStackTrace();
			}
			return devList;
		}

		@Override
		protected void onPostExecute(ArrayList<DeviceInfo> result) {
			// A null result means a failed query. Nothing is shown, and a loading dialog opened
			// by refresh is closed.
			if (result != null) {
				// Lists are cleared on the main thread, only after the query has succeeded. On a
				// DbException the old lists and the screen are left as they were.
				initList();
				refreshListView(result);

			} else {
				_normlDialog.dismiss();
			}
		}
	}

	// === 将更新或者删除设备的操作更新到数据库中====================================================
	class DbDelDevTask extends AsyncTask<DeviceInfo, Void, Boolean> {

		/**
		 * Deletes the device's row off the main thread, returning false after logging a
		 * DbException.
		 */
		@Override
		protected Boolean doInBackground(DeviceInfo... params) {

			try {
				_dbManager.delete(params[0]);
			} catch (DbException e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

		}

	}

	class DbModifyDevTask extends AsyncTask<DeviceInfo, Void, Boolean> {

		/**
		 * Inserts or updates the device's row off the main thread, so a renamed device keeps its
		 * new name in the offline cache.
		 */
		@Override
		protected Boolean doInBackground(DeviceInfo... params) {

			try {
				_dbManager.saveOrUpdate(params[0]);
			} catch (DbException e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

		}

	}

	/**
	 * Reads _typeList for group order and _listMap for each group's devices on every call. Both
	 * must be changed on the main thread and followed by notifyDataSetChanged. Group and child ids
	 * are their positions.
	 */
	class ExpandableListViewAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			return _listMap.get(_typeList.get(groupPosition)).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			return childPosition;
		}

		/**
		 * Inflates a fresh row on every call instead of reusing convertView, then fills in the
		 * status, name and MAC or id.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			/** 加载列表项的布局 */
			View view = LayoutInflater.from(AllAddedQksDevActivity.this).inflate(R.layout.expandlist_item, null);

			/** 设备名称 */
			TextView tv_dev_name = (TextView) view.findViewById(R.id.tv_dev_name);
			/** 设备macId */
			TextView tv_dev_macId = (TextView) view.findViewById(R.id.tv_dev_macId);
			/** 在线状态 */
			TextView tv_link_status = (TextView) view.findViewById(R.id.tv_link_status);

			// With either structure empty, the row is returned as inflated, with no text set.
			if (_listMap != null && _typeList != null && _listMap.size() > 0 && _typeList.size() > 0) {

				/** 列表中的某项*/
				DeviceInfo deviceInfo = _listMap.get(_typeList.get(groupPosition)).get(childPosition);

				// The link status depends on the type. Mattress, sleep detector and call gateway
				// go through setTvStateParam. An STB shows online for hasHB 1 or 3 and offline for
				// 0. Any other case, including an STB with hasHB 2, falls to the final branch.
				if (Device.Mattress.class.getSimpleName().equals(deviceInfo.getType())) {

					setTvStateParam(tv_link_status, deviceInfo.getHasHB());
				}
				else if (Device.STB.class.getSimpleName().equals(deviceInfo.getType()) && (deviceInfo.getHasHB() == 1 || deviceInfo.getHasHB() == 3)) {

					tv_link_status.setText(getResources().getText(R.string.status));
					tv_link_status.setTextColor(getResources().getColor(R.color.green_qinkeshi));

				} else if (Device.STB.class.getSimpleName().equals(deviceInfo.getType()) && (deviceInfo.getHasHB() == 0)) {

					tv_link_status.setText(getResources().getText(R.string.offline_state));
					tv_link_status.setTextColor(getResources().getColor(R.color.gray_title_qinkeshi));

				} else if (Device.SlpDetectGW.class.getSimpleName().equals(deviceInfo.getType())) {

					setTvStateParam(tv_link_status, deviceInfo.getHasHB());
				}
				else if (Device.CallGateway.class.getSimpleName().equals(deviceInfo.getType())) {

					setTvStateParam(tv_link_status, deviceInfo.getHasHB());
				}

				else {

					// Color 0 is fully transparent, so the status line shows nothing for these
					// devices.
					tv_link_status.setText("");
					tv_link_status.setTextColor(0);
				}

				/** 设置设备名称 */
				tv_dev_name.setText(deviceInfo.getName());

				/** 设备macId */
				byte[] bs = _listMap.get(_typeList.get(groupPosition)).get(childPosition).getMac();

				/** 6个字节 */
				if (bs != null && bs.length == 6) {
					// A 6-byte MAC is formatted by ByteUtils and upper-cased; a null MAC or any
					// other length falls back to the device id.
					tv_dev_macId.setText(ByteUtils.bytes2Len12Mac(bs).toUpperCase(Locale.CHINA));
				} else {

					tv_dev_macId.setText(deviceInfo.getDevId());
				}
			}

			return view;
		}

		/**
		 * Returns 0 while either structure is empty; otherwise the size of that group's list at
		 * this moment.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {

			if ((_listMap == null) || (_listMap.size() == 0) || (_typeList == null) || (_typeList.size() == 0)) {

				return 0;
			}

			return _listMap.get(_typeList.get(groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition) {

			return _typeList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {

			return _typeList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {

			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			/** 加载列表项的布局 */
			View view = LayoutInflater.from(AllAddedQksDevActivity.this).inflate(R.layout.expandlist_group, null);

			/** 设备图标 */
			ImageView iv_dev_icon = (ImageView) view.findViewById(R.id.imgV_dev_icon);
			/** 设备数量 */
			TextView tv_dev_num = (TextView) view.findViewById(R.id.tv_dev_num);
			/** 设备列表项 */
			TextView tv_dev_type = (TextView) view.findViewById(R.id.tv_dev_type);

			// The count is the group's list size at draw time; three devices give "( " + the added
			// label + " ： 3)".
			if ((_listMap != null) && (_typeList != null) && (_listMap.size() > 0) && (_typeList.size() > 0)) {

				/** 设置设备图标 */
				iv_dev_icon.setBackgroundResource(Device.getIcon(_typeList.get(groupPosition)));

				/** 设置设备数量( + 已添加（组中的条目数）) */
				tv_dev_num.setText("( " + getResources().getString(R.string.added) + " ： " + String.valueOf(_listMap.get(_typeList.get(groupPosition)).size()) + ")");

				/** 设置设备类型 */
				tv_dev_type.setText(Device.getDevTypeName(_typeList.get(groupPosition)));
			}

			return view;
		}

		@Override
		public boolean hasStableIds() {

			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return true;
		}

	}

	/***
	 * 初始化变量
	 */
	private void initVariable() {
		// Must run first in onCreate. The dialog, database manager, lists and map are created
		// here, and the fields are not reassigned later.
		_normlDialog = new NormalDialog(this);
		_dbManager = DBManagerUtil.getDBInstance();

		_deviceList = new ArrayList<DeviceInfo>();
		_listMap = new ConcurrentHashMap<String, ArrayList<DeviceInfo>>();
		_devType = new HashSet<String>();
		_typeList = new ArrayList<String>();

		// Each per-type list is registered in _listMap below under its Device class simple name,
		// which DeviceInfo.getType() must equal for a device to be shown. The object-locator list
		// is keyed by the Device.LOC_MP constant instead.
		_ipcList = new ArrayList<DeviceInfo>();
		_lightList = new ArrayList<DeviceInfo>();
		_curtainList = new ArrayList<DeviceInfo>();
		_smbList = new ArrayList<DeviceInfo>();
		_hamnatodynamometerList = new ArrayList<DeviceInfo>();
		_infraThermoList = new ArrayList<DeviceInfo>();
		_oximeterList = new ArrayList<DeviceInfo>();
		_bloodGlucoseMeterList = new ArrayList<DeviceInfo>();
		_nursingBedList = new ArrayList<DeviceInfo>();
		_iaqtList = new ArrayList<DeviceInfo>();
		_bleScaleList = new ArrayList<DeviceInfo>();
		_stbList = new ArrayList<DeviceInfo>();
		_slpDetectGWList = new ArrayList<DeviceInfo>();
		_alertorList = new ArrayList<DeviceInfo>();
		_callGwList = new ArrayList<DeviceInfo>();
		_smokeList = new ArrayList<DeviceInfo>();
		_gasDetectionList = new ArrayList<>();
		_locMpList = new ArrayList<>();
		_activityDetectionList = new ArrayList<>();
		_retentionDetectionList = new ArrayList<>();
		_magnetometerList = new ArrayList<>();

		_waterLeakage_DetectionList = new ArrayList<>();
		_blePositionerList = new ArrayList<>();
		_wristbandList = new ArrayList<>();
		_millimeterRadarWaveList = new ArrayList<>();
		_tsList = new ArrayList<>();

		/** 网关列表 */
		_listMap.put(Device.CameraGateway.class.getSimpleName(), _ipcList);
		/** 智能灯列表 */
		_listMap.put(Device.Light.class.getSimpleName(), _lightList);
		/** 智能窗帘列表 */
		_listMap.put(Device.Curtain.class.getSimpleName(), _curtainList);
		/** 智能床垫列表 */
		_listMap.put(Device.Mattress.class.getSimpleName(), _smbList);
		/** 智能握力计列表 */
		_listMap.put(Device.Hamnatodynamometer.class.getSimpleName(), _hamnatodynamometerList);
		/** 体温计列表 */
		_listMap.put(Device.InfraThermo.class.getSimpleName(), _infraThermoList);
		/** 指夹血氧仪列表 */
		_listMap.put(Device.Oximeter.class.getSimpleName(), _oximeterList);
		/** 血糖仪列表 */
		_listMap.put(Device.BloodGlucoseMeter.class.getSimpleName(), _bloodGlucoseMeterList);
		/** 护理床列表 */
		_listMap.put(Device.NursingBed.class.getSimpleName(), _nursingBedList);
		/** 空气检测器列表 */
		_listMap.put(Device.IAQT.class.getSimpleName(), _iaqtList);
		/** 蓝牙体重秤列表 */
		_listMap.put(Device.BLEScale.class.getSimpleName(), _bleScaleList);
		/** 安卓盒子列表 */
		_listMap.put(Device.STB.class.getSimpleName(), _stbList);
		/** 睡眠检测仪列表 */
		_listMap.put(Device.SlpDetectGW.class.getSimpleName(), _slpDetectGWList);
		/**报警器列表 **/
		_listMap.put(Device.Caller.class.getSimpleName(), _alertorList);
		/**烟感列表**/
		_listMap.put(Device.Smoke.class.getSimpleName(), _smokeList);
		/**燃气检测器列表**/
		_listMap.put(Device.GasDetection.class.getSimpleName(), _gasDetectionList);
		/**卫生间呼叫器列表**/
		_listMap.put(Device.CallGateway.class.getSimpleName(), _callGwList);
		/**活动检测器列表**/
		_listMap.put(Device.ActivityDetection.class.getSimpleName(), _activityDetectionList);
		/**滞留检测列表**/
		_listMap.put(Device.RetentionDetection.class.getSimpleName(), _retentionDetectionList);
		/**门磁列表**/
		_listMap.put(Device.Magnetometer.class.getSimpleName(), _magnetometerList);
		/**水浸检测列表**/
		_listMap.put(Device.WaterLeakageDetection.class.getSimpleName(), _waterLeakage_DetectionList);
		/**蓝牙定位器列表**/
		_listMap.put(Device.BLEPositioner.class.getSimpleName(), _blePositionerList);
		/**物品定位松紧头列表**/
		_listMap.put(Device.LOC_MP, _locMpList);
		/**智能手环列表**/
		_listMap.put(Device.Wristband.class.getSimpleName(), _wristbandList);
		/**毫米波雷达**/
		_listMap.put(Device.MillimeterRadarWave.class.getSimpleName(), _millimeterRadarWaveList);
		/**智能体温贴**/
		_listMap.put(Device.TemperatureStick.class.getSimpleName(), _tsList);

	}

	/***
	 * 初始化界面控件
	 */
	private void initWidget() {

		/** 设置通用标题栏标题 */
		new TitleBuilderUtil(AllAddedQksDevActivity.this, R.id.all_added_dev_title_bar).setLeftImageView(R.drawable.b_left).setMidTitle(getResources().getString(R.string.all_device)).setRightText(getResources().getString(R.string.refresh)).setRightOnclickListener(simpleClickListener).setLeftOnclickListener(simpleClickListener);
		expLisV_all_added_dev.setGroupIndicator(null);
		expLisV_all_added_dev.setChildIndicator(null);
		edt_search.addTextChangedListener(textWatcher);

	}

	/***
	 * 为控件添加各种事件监听器
	 */
	private void widgetEvent() {
		expLisV_all_added_dev.setOnGroupClickListener(groupClickListener);
		expLisV_all_added_dev.setOnChildClickListener(childClickListener);
	}

	/***
	 * 初始化数据列表
	 */
	private void initList() {
		// Clears the type set and group order, so after the next classifyQksDev only types present
		// in the new list become groups. Callers run this only once a result is in hand, so a
		// failed load leaves the screen unchanged.
		_devType.clear();
		_typeList.clear();
		_ipcList.clear();
		_lightList.clear();
		_curtainList.clear();
		_smbList.clear();
		_hamnatodynamometerList.clear();
		_infraThermoList.clear();
		_oximeterList.clear();
		_bloodGlucoseMeterList.clear();
		_nursingBedList.clear();
		_iaqtList.clear();
		_bleScaleList.clear();
		_stbList.clear();
		_slpDetectGWList.clear();
		_alertorList.clear();
		_callGwList.clear();
		_smokeList.clear();
		_gasDetectionList.clear();
		_locMpList.clear();
		_activityDetectionList.clear();
		_retentionDetectionList.clear();
		_magnetometerList.clear();
		_waterLeakage_DetectionList.clear();
		_blePositionerList.clear();
		_wristbandList.clear();
		_millimeterRadarWaveList.clear();
	}

	/***
	 * 获取设备列表
	 */
	private void getDevDate() {
		/** 判断当前有无网络 */
		if (0 == getNetState(this)) {

			/** 无网络 */
			/** 1、判断用户是否登陆(从sp中取出) */
			if (_uid != null) {

				/** 从数据库读取本地设备列表 */
				new DbAsyncTask().execute(_uid);
			} else {
				// Offline with no stored user id: nothing can be loaded, so only the dialog opened
				// by a refresh is closed. Otherwise the offline path reads the cache for _uid and
				// the online path fetches from the server, and either task ends by closing the
				// dialog.
				_normlDialog.dismiss();
			}
		} else {

			/** 有网络 */
			/** 2、从网络获取设备列表 */
			new GetDevListTask().execute();
		}

	}

	/**
	 * 对所有设备进行分类
	 */
	private void classifyQksDev(ArrayList<DeviceInfo> list) {

		// Pass one: each device whose type has a list in _listMap either replaces an equal entry
		// in place or is appended to that list. Devices of unknown types are skipped and never
		// shown. Equality comes from DeviceInfo.equals, so how duplicates merge depends on it.
		for (DeviceInfo deviceInfo : list) {

			if (null == _listMap.get(deviceInfo.getType())) {
				continue;
			}
			try {

				// The HashSet keeps each type once, however many devices share it.
				_devType.add(deviceInfo.getType());

				int index = _listMap.get(deviceInfo.getType()).indexOf(deviceInfo);
				if (index >= 0) {
					_listMap.get(deviceInfo.getType()).set(index, deviceInfo);
				} else {
					_listMap.get(deviceInfo.getType()).add(deviceInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/** 分类添加完列表后，移除各类型列表中已不在设备列表中的设备 */

		Iterator<String> iterator = _devType.iterator();
		// Pass two: each present type is appended to _typeList in HashSet iteration order, and its
		// list is pruned of devices absent from the incoming list. Example: incoming [A mattress,
		// B STB] with an old mattress list [A, C] gives mattress [A] and STB [B].
		while (iterator.hasNext()) {
			String str = iterator.next();
			if (null == _listMap.get(str)) {
				continue;
			}
			_typeList.add(str);

			/** 设备map列表中，当前有的设备 */
			Set<DeviceInfo> autList = new CopyOnWriteArraySet<>(_listMap.get(str));
			// The copy-on-write set lets entries be removed during this loop because iteration
			// walks a snapshot; it also drops duplicates and keeps insertion order.
			for (DeviceInfo deviceInfo : autList) {

				if (list.indexOf(deviceInfo) == -1) {
					autList.remove(deviceInfo);
				}
			}

			// The map entry is replaced by a new list built from the pruned set, so from here on
			// the adapter reads this new list rather than the one registered in initVariable.
			_listMap.put(str, new ArrayList<>(autList));

		}

		/**床垫类型排在最前**/
		if (_typeList.remove(Device.Mattress.class.getSimpleName())) {
			// remove returns true only if mattress devices were present, so only then is the
			// mattress group moved to index 0; the other groups keep hash order.
			_typeList.add(0, Device.Mattress.class.getSimpleName());

		}

	}

	// 设置设备在线状态
	private void setTvStateParam(TextView tv, int status) {
		// Only 0 and 1 change the view; any other value leaves the text and color that the freshly
		// inflated row already had.
		switch (status) {
			/** 离线 */
			case 0:
				tv.setText(getResources().getText(R.string.offline_state));
				tv.setTextColor(getResources().getColor(R.color.gray_title_qinkeshi));
				break;
			/** 在线 */
			case 1:
				tv.setText(getResources().getText(R.string.status));
				tv.setTextColor(getResources().getColor(R.color.green_qinkeshi));
				break;
			default:
				break;
		}

	}

	/***
	 * 刷新列表
	 * 
	 * @param deviceInfoList
	 */
	private void refreshListView(ArrayList<DeviceInfo> deviceInfoList) {

		/** 网络状态不好，无法获取信息 */
		if (deviceInfoList == null) {
			// A null list shows a network error, and the delayed dialog close at the end still
			// runs.
			T.showShort(getApplicationContext(), R.string.err_net);
		} else {

			_deviceList.clear();

			// The global flag is true for exactly one device; on the network path this counts the
			// list after the name filter.
			if (deviceInfoList.size() == 1) {
				MyApp._isOnlyOneDev = true;
			} else {
				MyApp._isOnlyOneDev = false;
			}

			/** 将所有设备添加到设备总列表 */
			for (DeviceInfo deviceInfo : deviceInfoList) {
				_deviceList.add(deviceInfo);
			}
			/** 对所有设备进行分类 */
			classifyQksDev(deviceInfoList);

			// The adapter is created and set on the first non-null list; later calls only notify
			// it, because it reads the shared structures directly.
			if (_listAdapter == null) {

				/** 如果为第一次接收到设备列表，则新建并初始化设备适配器 */
				_listAdapter = new ExpandableListViewAdapter();
				expLisV_all_added_dev.setAdapter(_listAdapter);
			} else {

				/** 如果不是第一次接收到设备列表,则更新设备适配器 */
				_listAdapter.notifyDataSetChanged();
			}

			// Expands every group after each refresh; since group clicks are consumed, groups stay
			// expanded.
			for (int i = 0; i < _listAdapter.getGroupCount(); i++) {
				expLisV_all_added_dev.expandGroup(i);
			}
		}

		// Closes the loading dialog 700 ms later through handler, whichever branch ran.
		handler.sendEmptyMessageDelayed(0, 700);
	}

	/*** 关闭加载框 */
	private Handler handler = new Handler() {
		// Created with the activity on the main thread, so this runs on the UI thread. Only
		// message 0 is sent, by refreshListView.
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				_normlDialog.dismiss();
			}
		}
	};

	// ===========修改或删除设备事件==================
	public void onEventMainThread(OperDevEvent operDevEvent) {

		// The device is looked up only in the list of the event's type. The first device with a
		// matching id is deleted or renamed, both in memory and, through a background task, in the
		// database.
		String oper = operDevEvent.getOperation();
		String devId = operDevEvent.getDeviceId();
		String oldDevType = operDevEvent.getDeviceType();
		String newValue = operDevEvent.getNewValue();

		/** 在列表中同类设备下修改 */
		ArrayList<DeviceInfo> somemDev = _listMap.get(oldDevType);

		if (OperDevEvent.OPER_DELETE.equals(oper)) {

			// Removing through the iterator avoids a ConcurrentModificationException, and break
			// stops after the first match.
			Iterator<DeviceInfo> iterator = somemDev.iterator();
			while (iterator.hasNext()) {
				DeviceInfo deviceInfo = iterator.next();
				/** 找到当前修改的设备 */
				if (deviceInfo.getDevId().equals(devId)) {
					iterator.remove();
					/** 更新到数据库 */
					new DbDelDevTask().execute(deviceInfo);
					break;
				}
			}

		}
		/** 1、修改设备名称 */
		else if (OperDevEvent.OPER_MODIFY_NAME.equals(oper)) {

			/** 在设备列表中同类设备下修改其昵称 */
			Iterator<DeviceInfo> iterator = somemDev.iterator();
			while (iterator.hasNext()) {
				DeviceInfo deviceInfo = iterator.next();
				/** 找到当前修改的设备 */
				if (deviceInfo.getDevId().equals(devId)) {
					/** 更新设备列表 */
					deviceInfo.setName(newValue);
					/** 更新到数据库 */
					new DbModifyDevTask().execute(deviceInfo);
					break;
				}
			}

		}
		/** 若该类型下设备已全部删除，从显示界面中删除该类型设备列表 */
		if (somemDev.size() == 0) {

			// Runs after either operation: once the type's list is empty, its group is removed
			// from _typeList and _devType, so getGroupCount drops by one on the next notify.
			_typeList.remove(oldDevType);
			_devType.remove(oldDevType);
		}
		/** 刷新列表 */
		_listAdapter.notifyDataSetChanged();
	}

	// ========删除仅有一个设备===============================================
	public void onEventMainThread(DeleteOnlyOneDevEvent deleteOnlyOneDevEvent) {

		// Closes this screen when an event reports that the only device was deleted.
		finish();
	}

	/**
	 * Each edit starts a new network fetch directly, without getDevDate's network check, and
	 * GetDevListTask filters its result by the stored text.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Stores the box's live Editable rather than a copy, so a result arriving later is
			// filtered by whatever the box holds by then.
			searchText = s;
			new GetDevListTask().execute();
		}
	};
}
