/*
 * Lists the added devices of the type named by the "device_type" extra and runs per-device
 * operations such as rename, mobile change, gateway and concern-person binding, unbinding, delete
 * and BLE Wi-Fi setup. getAddedDevList fills the shared _devList either from DeviceManager's cache
 * or from a fetched list delivered to the DevListEvent handler, and both paths post
 * RefreshAdapterEvent, whose handler creates or refreshes the adapter over that list. A row's edit
 * button sets _optPos and STR_OPTIONS, and ops_item_listener turns the chosen label into an action
 * on _devList.get(_optPos). Replies arrive as EventBus events, and the targeted ones are filtered
 * by this class's simple name.
 */
package com.yf.qinkeshi.activity.dm;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.codehaus.jackson.type.TypeReference;
import org.codehaus.jackson.map.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.DevBindGatewayActivity;
import com.yf.qinkeshi.activity.bluetooth.BluetoothActivity;
import com.yf.qinkeshi.activity.bluetooth.SetBTdevInfoActivity;
import com.yf.qinkeshi.activity.callSystem.AlarmMatchRelActivity;
import com.yf.qinkeshi.activity.callSystem.MobilePhoneConfigActivity;
import com.yf.qinkeshi.activity.map.LocMpMapActivity;
import com.yf.qinkeshi.activity.map.MapLocationActivity;
import com.yf.qinkeshi.activity.setting.AlarmTypeSelectActivity;
import com.yf.qinkeshi.activity.setting.CallGatewaySettingActivity;
import com.yf.qinkeshi.activity.setting.RetentionConfigActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.adapter.BaseRecyclerAdapter;
import com.yf.qinkeshi.adapter.DeattachCpAdapter;
import com.yf.qinkeshi.common.DeviceManager;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.common.bluetooth.BleWrapper;
import com.yf.qinkeshi.common.bluetooth.BleWrapperUiCallbacks;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.DevIdTypeMap;
import com.yf.qinkeshi.domain.DevIdTypeMap.AttachedCpInfo;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.Device.ActivityDetection;
import com.yf.qinkeshi.domain.Device.BLEScale;
import com.yf.qinkeshi.domain.Device.BaseDev;
import com.yf.qinkeshi.domain.Device.BloodGlucoseMeter;
import com.yf.qinkeshi.domain.Device.CallGateway;
import com.yf.qinkeshi.domain.Device.Caller;
import com.yf.qinkeshi.domain.Device.CameraGateway;
import com.yf.qinkeshi.domain.Device.Curtain;
import com.yf.qinkeshi.domain.Device.GasDetection;
import com.yf.qinkeshi.domain.Device.Hamnatodynamometer;
import com.yf.qinkeshi.domain.Device.IAQT;
import com.yf.qinkeshi.domain.Device.InfraThermo;
import com.yf.qinkeshi.domain.Device.Light;
import com.yf.qinkeshi.domain.Device.Magnetometer;
import com.yf.qinkeshi.domain.Device.Mattress;
import com.yf.qinkeshi.domain.Device.MillimeterRadarWave;
import com.yf.qinkeshi.domain.Device.NursingBed;
import com.yf.qinkeshi.domain.Device.Oximeter;
import com.yf.qinkeshi.domain.Device.SlpDetectGW;
import com.yf.qinkeshi.domain.Device.Smoke;
import com.yf.qinkeshi.domain.Device.TemperatureStick;
import com.yf.qinkeshi.domain.Device.WaterLeakageDetection;
import com.yf.qinkeshi.domain.Device.Wristband;
import com.yf.qinkeshi.domain.DeviceInfo;
import com.yf.qinkeshi.domain.User;
import com.yf.qinkeshi.event.BlueParamsEvent;
import com.yf.qinkeshi.event.BluetoothConfigEvent;
import com.yf.qinkeshi.event.CpOptionsEvent;
import com.yf.qinkeshi.event.DeleteOnlyOneDevEvent;
import com.yf.qinkeshi.event.DeviceOptionsEvent;
import com.yf.qinkeshi.event.FinishEvent;
import com.yf.qinkeshi.event.IpcBindDevEvent;
import com.yf.qinkeshi.event.LoginEvent;
import com.yf.qinkeshi.event.NetStateChangeEvent;
import com.yf.qinkeshi.event.OperDevEvent;
import com.yf.qinkeshi.event.RefreshAdapterEvent;
import com.yf.qinkeshi.event.ReturnGatewayEvent;
import com.yf.qinkeshi.event.SearchDevDataEvent;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.iaparam.ECSParam.SetDeviceToConcernPerson;
import com.yf.qinkeshi.iaparam.ECSParam.UserDevOper;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.AppUtils;
import com.yf.qinkeshi.util.ByteUtils;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.GsonUtil;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.qinkeshi.view.NormalDialog;
import com.yf.qinkeshi.view.PullRefreshLayout.PullRefreshLayout;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The title bar's back and home icons are the only views routed to onClick; rows, dialogs and
 * server results go through the adapter's listeners, dialog buttons and the onEventMainThread
 * handlers.
 */
public class AddedDevActivity extends BaseActivity implements OnClickListener {
	/**
	 * Upper-case MAC of the device being set up over BLE; written by the Wi-Fi option just before
	 * connecting and handed to SetBTdevInfoActivity once a connected BluetoothConfigEvent arrives.
	 */
	private String _macAddress;
	/**
	 * From the "simple_added_dev" extra; when non-null the DevListEvent handler keeps only the
	 * device with this id and puts the screen into single-device mode.
	 */
	private String _devId;
	private Context _context;
	private String _newDevName;
	private String _newDevMobile;
	/**
	 * The name and mobile before an edit, kept so ModifyDevParamAysnc can put them back on
	 * _devList.get(_optPos) when the server does not answer "success".
	 */
	private String _oldDevName;
	private String _oldDevMobile;
	/**
	 * Id from the last confirmed delete; the opt 21 branch uses it to delete local DeviceInfo rows
	 * and to detach the device from each concern person in its cpId JSON.
	 */
	private String _deleteDevId;
	/**
	 * Read from SharedPreUtil under the session id key in onCreate; UpdateLocalCpTask uses it as
	 * the uid filter on ConcernPerson rows.
	 */
	private String _uid;
	private AddedDeviceRecyclerAdapter _adapter;
	@FindView(R.id.rv_added_dev)
	private RecyclerView rv_added_dev; // 展示单元
	@FindView(R.id.refresh_layout)
	private PullRefreshLayout refresh_layout;
	private String _devType; // 设备分类编码
	private String _operation;
	/**
	 * The device's current gateway, parsed from its gateway JSON when a new gateway is returned,
	 * so choosing the same gateway again can be refused.
	 */
	private DeviceInfo _gatewayInfo;
	private AlertDialog _attachedCpListDialog;
	private DeattachCpAdapter _deattachCpAdapter;
	/**
	 * Device whose concern-person dialog was opened last; a successful unbind rewrites the cpId
	 * only of the list entry with this id.
	 */
	private String _optDevId;
	/**
	 * Concern persons of _optDevId, parsed from its cpId JSON and given by reference to
	 * DeattachCpAdapter, so removing an entry here and notifying that adapter shortens the
	 * dialog's list.
	 */
	private ArrayList<AttachedCpInfo> _attachedCpInfoList;
	/**
	 * The one list the adapter also holds; loaders clear and refill it in place rather than
	 * assigning a new list, which is what keeps the adapter showing current data.
	 */
	private ArrayList<Device.BaseDev> _devList = new ArrayList<Device.BaseDev>();
	private Gson _gson = ObjPools.getGson();

	// 列表选项
	private String OPT_MODIFY_DEV_NAME = MyApp.app
			.getString(R.string.modify_device_name); // 修改名字
	private String OPT_BIND_TO_GATEWAY = MyApp.app
			.getString(R.string.bind_to_gateway); // 绑定网关
	private String OPT_MODIFY_DEV_MOBILE = MyApp.app
			.getString(R.string.modify_device_mobile); // 设备手机号
	private String OPT_ATTACH_CP = MyApp.app.getString(R.string.bind_dev_to_cp); // 将设备绑定到关注人
	private String OPT_ALARM_SETTING = MyApp.app.getString(R.string.configure_msg);// 报警设置
	private String OPT_CHANGE_GATEWAY = MyApp.app.getString(R.string.rebind_host);// 改绑网关
	private String OPT_WIFI_SETTING = MyApp.app
			.getString(R.string.configure_wireless); // 无线配置
	private String OPT_VG_BUTTON_CFG = MyApp.app
			.getString(R.string.configure_vg_button); // 语音网关按键配置
	private String OPT_ENV_SETTING = MyApp.app.getString(R.string.set_smb_env); // 环境参数设置
	private String OPT_MAP = MyApp.app.getString(R.string.map_location); // 地图定位
	private String OPT_MAP_LOOK = MyApp.app.getString(R.string.search_map_location);
	private String OPT_MATCH_ALARM_PAIRING = MyApp.app.getString(R.string.match_alarm_pairing); // 匹配报警
	private String OPT_CALLER_ALARM_SETTING = MyApp.app.getString(R.string.alarm_setting); // 报警设置
	private String OPT_RETENTION_CONFIG = MyApp.app.getString(R.string.retention_config);  //滞留检测配置
	private String OPT_RETENTION_ALARM_CONFIG = MyApp.app.getString(R.string.retention_alarm_config); //滞留报警配置
	private String OPT_MOBILE_PHONE_CONFIG = MyApp.app.getString(R.string.mobile_phone_config); // 手机配置
	private String OPT_ASSOCIATED_USER = MyApp.app.getString(R.string.associated_user); // 关联用户
	private String OPT_HEART_RATE_ABNORMAL = MyApp.app.getString(R.string.heart_rate_abnormal); // 心率异常

	/**
	 * Labels for the edit dialog. ops_item_listener reads STR_OPTIONS[position] and compares it by
	 * string equality with the OPT_ fields in a fixed order, so the first matching branch wins if
	 * two resources give the same text. The array is set per type in initWidget and may be
	 * replaced on each edit tap.
	 */
	private String[] STR_OPTIONS;
	/**
	 * Position of the row whose edit button was tapped last. Most option branches, the
	 * ReturnGatewayEvent and BluetoothConfigEvent handlers and ModifyDevParamAysnc's result all
	 * read _devList.get(_optPos), so it must still point at that device when they run.
	 */
	private int _optPos; // 选中选项的int号

	/**
	 * Selector reused for every edit tap; its list and item listener are set again just before
	 * each show.
	 */
	private NormalDialog _selectDialog = null;
	/**
	 * Loading dialog shown around renames, mobile changes, deletes and BLE connects; the
	 * DeviceOptionsEvent and BluetoothConfigEvent handlers, ModifyDevParamAysnc's result and a
	 * finishing onPause close it.
	 */
	private NormalDialog _loadingDialog = null;

	// Ble connection
	private BleWrapper _bleWrapper = null;
	private BluetoothActivity.DeviceListAdapter _BLEdevicesListAdapter = null;
	/**
	 * Sticky event used to pass _bleWrapper to the next screen once a connection reports cached
	 * services.
	 */
	private BlueParamsEvent _btParamsEvent = null; // bluetooth params event
	/**
	 * Request code used when the system Bluetooth enable dialog is launched from the Wi-Fi option.
	 */
	private static final int ENABLE_BT_REQUEST_ID = 1;
	/**
	 * Set in onCreate together with building _bleWrapper; onResume and the Wi-Fi option check it
	 * before touching the wrapper.
	 */
	private boolean _isSupportBleRW = false; // Mark if current android
												// supported ble read write

	// 判断跳转报警配置还是蓝牙配置
	private boolean isAlarmMatch = false; // 是否是报警配置跳转 or 报警跳转设置

	// 设备操作事件
	private OperDevEvent operDevEvent = null;

	/**
	 * Progress dialog shown while a device is being bound to the newly chosen gateway; the
	 * IpcBindDevEvent handler closes it before showing the success or failure dialog.
	 */
	private NormalDialog attach_dialog = null; // 绑定成功或失败提示

	/**
	 * True when the last fetched list held one device or a _devId filter was applied to a
	 * non-empty list. A successful delete then finishes the activity instead of reloading, and the
	 * no_added_device message is skipped.
	 */
	private boolean _isOnlyOneDev = false;
	/**
	 * Gateway returned by ReturnGatewayEvent; later read for the binding thread after opt 31, its
	 * retry and the success dialog's text.
	 */
	private DeviceInfo _newGatewayInfo;

	/**
	 * 接口回调 处理取消绑定CP接口
	 */
	public static interface DeattachCpListener {
		/**
		 * Called by DeattachCpAdapter with the row's device and concern person; the implementation
		 * below asks for confirmation before sending the unbind.
		 */
		public void deattachCp(String devId, String devType, String cpId,
				String cpName);
	}
	private CustomDialog _isDeattachCp;
	private DeattachCpListener deattachCpListener =new DeattachCpListener() {

		@Override
		public void deattachCp(final String devId, final String devType,
				final String cpId, final String cpName) {
			// While a confirmation is already on screen, further requests return here, so fast
			// repeated taps produce one dialog.
			if(_isDeattachCp!=null&&_isDeattachCp.isShowing()){
				return;
			}else{
				 _isDeattachCp = new CustomDialog.Builder(
							_context).getDialog();
					_isDeattachCp.setTitle(getResources().getString(R.string.unbind));
					_isDeattachCp.setMessage(
							getResources().getString(R.string.sure_to_unbund_cp));
					_isDeattachCp.setPositiveButton(
							getResources().getString(R.string.OK),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The device goes out as a one-element JSON array, made by
									// putting square brackets around Gson's output for a single
									// DevIdTypeMap; deAttachDevFromCp tags the request with this
									// class's name, which the DevOptResultEvent handler checks.
									deAttachDevFromCp(cpId, cpName,
											"["
													+ ObjPools.getGson()
															.toJson(new DevIdTypeMap(
																	devId,
																	devType))
													+ "]");
										 _isDeattachCp.dismiss();
									
								}
							});
					_isDeattachCp.setNegativeButton(
							getResources().getString(R.string.Cancel),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									_isDeattachCp.dismiss();
								}
							});
					_isDeattachCp.show();
			}
			

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/**
		 * 设置布局 初始化操作 初始化视图 设置监听事件
		 */
		setContentView(R.layout.activity_added_dev);

		// Level 18 is where Android's BLE APIs start, so below it the wrapper is never created and
		// the Wi-Fi option and onResume skip BLE through _isSupportBleRW.
		if (AppUtils.getAndroidSDKVersion(getApplicationContext()) >= 18) {
			configBle();
			_isSupportBleRW = true;
		} else {
			// The android sdk is too low.
			_isSupportBleRW = false;
		}

		_uid = SharedPreUtil
				.getInstance(getApplicationContext())
				.getString(LoginActivity.getSessionId());

		// 获取跳转此界面的设备类型
		_devType = getIntent().getStringExtra("device_type");
		// "device_opt" decides select mode: with "device_opt_select" rows open settings screens
		// and delete controls are hidden; "simple_added_dev" narrows the list to one device.
		_operation = getIntent().getStringExtra("device_opt");
		_devId = getIntent().getStringExtra("simple_added_dev");

		// A blank type cannot choose options or load a list, so the activity is finished with
		// err_params.
		if (EcsStringUtils.isNullorWhiteSpace(_devType)) {
			T.showShort(getApplicationContext(), R.string.err_params);
			finish();
		}

		// 设置上下文
		_context = this;

		// 初始控件
		initWidget();

		// First load; pull to refresh, closing the gateway binding dialogs and a successful delete
		// in multi-device mode repeat the same call.
		getAddedDevList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initBle runs on every resume, after configBle has built the wrapper in onCreate.
		if (_isSupportBleRW) {
			initBle();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// BLE is disconnected and the loading dialog closed only when the activity is finishing,
		// so a pause for SetBTdevInfoActivity keeps the connection that screen receives through
		// the sticky BlueParamsEvent.
		if (this.isFinishing()) {
			if (_bleWrapper != null) {
				_bleWrapper.disconnect();
			}
			if (_loadingDialog != null) {
				_loadingDialog.dismiss();
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		// 添加设备操作
		operDevEvent = new OperDevEvent();
		// Reused for each gateway binding started after a gateway change or a retry.
		attach_dialog = new NormalDialog(_context, getResources().getString(
				R.string.binding_device), "", "", "");
		_btParamsEvent = new BlueParamsEvent();
		// 设置标题
		new TitleBuilderUtil(this, R.id.dev_title_bar)
				.setLeftImageView(R.drawable.b_left)
				.setMidTitle(DeviceManager.getCNDevType(_devType))
				.setTitleColor(Color.BLACK)
				.setTitleRes(R.color.actionbar_res_color)
				.setLeftOnclickListener(this)
				.setRightImageView(R.drawable.img_home)
				.setRightOnclickListener(this);

		_loadingDialog = new NormalDialog(this);

		// The type chain below sets the edit options shown for every row. Mattress gets none here
		// because its rows pick options by device id, and a type matched by no branch leaves
		// STR_OPTIONS null until the edit tap falls back to a default set.
		_selectDialog = new NormalDialog(this);

		// 设置编辑选项内容
		if (CameraGateway.class.getSimpleName().equals(_devType)) { // 视频网关
			STR_OPTIONS = new String[] {
					OPT_ATTACH_CP,
					OPT_MODIFY_DEV_NAME
			};
		} else if (Mattress.class.getSimpleName().equals(_devType)) { // 床垫占空比模块
			// 选项在点击编辑时按设备ID确定
		} else if (Light.class.getSimpleName().equals(_devType) || Curtain.class.getSimpleName().equals(_devType) ) { // 开关/窗帘
			STR_OPTIONS = new String[] { OPT_MODIFY_DEV_NAME,
					OPT_CHANGE_GATEWAY
					};
		} else if (NursingBed.class.getSimpleName().equals(_devType) ||	// 护理床
				IAQT.class.getSimpleName().equals(_devType) ||
				Hamnatodynamometer.class.getSimpleName().equals(_devType) ||
				InfraThermo.class.getSimpleName().equals(_devType) ||
				BLEScale.class.getSimpleName().equals(_devType) ||
				Oximeter.class.getSimpleName().equals(_devType) ||
				BloodGlucoseMeter.class.getSimpleName().equals(_devType
						)) { // 蓝牙血糖仪
			STR_OPTIONS = new String[] {
					OPT_ATTACH_CP,
					OPT_MODIFY_DEV_NAME,  OPT_CHANGE_GATEWAY
			};
		}
		// 微睡眠检测设备
		else if (SlpDetectGW.class.getSimpleName().equals(_devType)) {
			STR_OPTIONS = new String[] {
					OPT_ATTACH_CP,
					OPT_MODIFY_DEV_NAME, 
					OPT_WIFI_SETTING,
					OPT_VG_BUTTON_CFG };
		}
		// 烟雾、可燃气、压力传感器、水浸、活动检测等
		else if (Caller.class.getSimpleName().equals(_devType) || 
				Smoke.class.getSimpleName().equals(_devType) ||
				Magnetometer.class.getSimpleName().equals(_devType) ||
				WaterLeakageDetection.class.getSimpleName().equals(_devType) ||
				ActivityDetection.class.getSimpleName().equals(_devType) ||
				GasDetection.class.getSimpleName().equals(_devType)){
			STR_OPTIONS = new String[] {
					OPT_MODIFY_DEV_NAME,
					OPT_BIND_TO_GATEWAY,
					OPT_ATTACH_CP,
					OPT_ASSOCIATED_USER
					};
		} else if (CallGateway.class.getSimpleName().equals(_devType)) { // 无线呼叫
			STR_OPTIONS = new String[] {
					OPT_MODIFY_DEV_NAME,
					OPT_WIFI_SETTING,
					OPT_MATCH_ALARM_PAIRING,
					OPT_CALLER_ALARM_SETTING };
		} else if (Device.LOC_MP.equals(_devType)) { // 定位手机
			STR_OPTIONS = new String[] { OPT_ATTACH_CP, OPT_MODIFY_DEV_NAME,
					OPT_MODIFY_DEV_MOBILE, OPT_MAP_LOOK};
		}else if (Wristband.class.getSimpleName().equals(_devType)) { // 手环
			STR_OPTIONS = new String[] {
					OPT_ATTACH_CP,
					OPT_MODIFY_DEV_NAME };
		}else if (MillimeterRadarWave.class.getSimpleName().equals(_devType)) { // 毫米波雷达
			STR_OPTIONS = new String[] {
					OPT_ATTACH_CP,
					OPT_MODIFY_DEV_NAME };
		} else if (Device.RetentionDetection.class.getSimpleName().equals(_devType)) { // 滞留探测
			STR_OPTIONS = new String[] { OPT_MODIFY_DEV_NAME, OPT_BIND_TO_GATEWAY, OPT_ATTACH_CP, OPT_ASSOCIATED_USER, OPT_RETENTION_CONFIG };
		}
		// 列表尺寸固定
		rv_added_dev.setHasFixedSize(true);
		// One column grid, so rows lay out as a vertical list.
		rv_added_dev.setLayoutManager(new GridLayoutManager(this, 1));
		rv_added_dev.setItemAnimator(new DefaultItemAnimator()); // 设置添加删除动画
		refresh_layout.setRefreshStyle(3);
		refresh_layout.setDurations(1000, 0);
		// Pull to refresh reloads through getAddedDevList, choosing cache or network on the
		// current net state.
		refresh_layout
				.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						getAddedDevList();
					}

					@Override
					public void onComplete() {
					}

				});

	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// iv_left and iv_right are the title bar icons set up in initWidget; home posts
		// FinishEvent with FINISH_GO_BACK_HOME rather than finishing only this screen.
		case R.id.iv_left:
			// 返回上一界面
			finish();
			break;
		case R.id.iv_right:
			// 返回根目录
			EventBus.getDefault().post(
					new FinishEvent(FinishEvent.FINISH_GO_BACK_HOME));
			break;
		default:
			break;
		}
	}

	/**
	 * 获取已添加设备列表
	 */
	private void getAddedDevList() {
		// A zero result from getNetState reads the cached list on this thread; otherwise
		// GetDevListThread fetches for _devType and this method returns without waiting.
		if (getNetState(this) == 0) {
			// 无网络从缓存中读取
			getDevListFromSP();
		} else {
			// 有网络访问网络
			new DeviceManager.GetDevListThread(_devType).start();
		}
		return;

	}

	/**
	 * Refills _devList in place from DeviceManager.getDevListFromSP for the class mapped from
	 * _devType and always posts RefreshAdapterEvent, so a null result still refreshes the adapter
	 * with an empty list.
	 */
	private void getDevListFromSP() {
		Class<Device.BaseDev> devClass = DeviceManager.getDeviceClass(_devType);
		ArrayList<? extends Device.BaseDev> devList = DeviceManager
				.getDevListFromSP(_context, devClass);
		_devList.clear();
		if (devList != null) {
			for (Device.BaseDev mdev : devList) {
				_devList.add(mdev);
			}
		} else {
			// The no_device message is only given when running on the main looper; on any other
			// thread the list is just left empty.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				T.showShort(getApplicationContext(), R.string.no_device);
			}
		}

		EventBus.getDefault().post(new RefreshAdapterEvent());
	}

	/**
	 * 显示弹出框 取消绑定
	 */
	public void showDeattachCpDialog() {
		// A dialog already showing is left as is, so the list under it is not rebuilt by a second
		// tap.
		if (_attachedCpListDialog != null && _attachedCpListDialog.isShowing()){
			return;
		}
		
		View view = LayoutInflater.from(AddedDevActivity.this).inflate(
				R.layout.dialog_cp_list, null);
		Button btn_close = (Button) view.findViewById(R.id.btn_close);
		ListView lv_deattach_cp = (ListView) view
				.findViewById(R.id.lv_deattach_cp);
		// The adapter works on _attachedCpInfoList itself, so the unbind result handler's removal
		// from that list appears once the RefreshAdapterEvent handler notifies _deattachCpAdapter.
		_deattachCpAdapter = new DeattachCpAdapter(_context, _optDevId,
				_devType, _attachedCpInfoList, deattachCpListener);
		lv_deattach_cp.setAdapter(_deattachCpAdapter);
		_attachedCpListDialog = new AlertDialog.Builder(AddedDevActivity.this).create();
		btn_close.setOnClickListener(new OnClickListener() {
			// 关闭
			@Override
			public void onClick(View v) {
				_attachedCpListDialog.dismiss();
			}
		});
		// setContentView comes after show so the custom layout replaces the content AlertDialog
		// installs when first shown.
		_attachedCpListDialog.show();
		_attachedCpListDialog.setContentView(view);
	}

	/**
	 * 删除对应关系
	 * 
	 * @param cpId
	 * @param cpName
	 * @param devIdTypeMapJson
	 */
	private void deAttachDevFromCp(String cpId, String cpName,
			String devIdTypeMapJson) {
		// Only one concern person per call; the request is tagged with this class's simple name so
		// the DevOptResultEvent handler accepts the reply, and the "deattach" operator selects its
		// unbind branch.
		SetDeviceToConcernPerson param = new SetDeviceToConcernPerson();
		param.setSessionId(LoginActivity.getSessionId());
		param.setDevIdTypeMapJson(devIdTypeMapJson);
		param.setCpId(cpId);
		param.setCpName(cpName);
		param.setOperator("deattach");
		// 启动线程处理
		new DeviceManager.UpdateCpDeviceAttachStateThread(
				AddedDevActivity.class.getSimpleName(), param).start();

	}

	/**
	 * 解除绑定CP事件处理
	 * 
	 * @param event
	 */
	public void onEventMainThread(DeviceOptionsEvent.DevOptResultEvent event) {
		// Other screens use the same event; results tagged for another activity are ignored.
		String targetAct = event.getTargetAct();
		if (!AddedDevActivity.class.getSimpleName().equals(targetAct)) {
			return;
		}
		BgsRetCode responseInfo = event.getBgsRetCode();
		SetDeviceToConcernPerson devOptInfo = event.getDevOptInfo();

		// Only unbind results are handled here. A null response, "fail" and any code other than
		// "success" all end in fail_unbunding and leave local data untouched.
		if ("deattach".equals(devOptInfo.getOperator())) {// 解除绑定
			if (responseInfo == null) {
				T.showShort(getApplicationContext(), R.string.fail_unbunding);
				return;
			}
			String retCode = responseInfo.getRetCode();
			if ("fail".equals(retCode)) {
				T.showShort(getApplicationContext(), R.string.fail_unbunding);
			} else if ("success".equals(retCode)) {

				T.showShort(getApplicationContext(), R.string.success_unbunding);
				if (this._attachedCpInfoList != null) {
					// Removes the first entry whose cid equals the unbound concern person's id,
					// e.g. [c1, c2] minus c1 leaves [c2], then writes that list as JSON into cpId
					// of the device with _optDevId so its row lists the remaining names.
					Iterator<AttachedCpInfo> it = _attachedCpInfoList
							.iterator();
					while (it.hasNext()) {
						AttachedCpInfo cpInfo = it.next();
						if (cpInfo.getCid().equals(devOptInfo.getCpId())) {
							it.remove();
							break;
						}
					}
					for (BaseDev dev : _devList) {
						if (!dev.devId.equals(_optDevId)) {
							continue;
						} else {
							dev.setCpId(_gson.toJson(_attachedCpInfoList));
						}
					}

				}
				EventBus.getDefault().post(new RefreshAdapterEvent());

				// In the background, the device is also dropped from that concern person's locally
				// stored device list, keyed by _uid and the cid.
				new UpdateLocalCpTask().execute(devOptInfo.getCpId(), _optDevId);
			} else {
				T.showShort(getApplicationContext(), R.string.fail_unbunding);
			}
		}
	}


	/**
	 * Displays a fixed notice about heart rate monitoring with an OK button; OK opens
	 * HeartRateNoticeActivity for the device at _optPos, read at click time, and the dialog is put
	 * on screen by builder.builder() rather than by dialog.show().
	 */
	public void showHeartRateNoticeDialog(){
		
		CustomDialog.Builder builder =new CustomDialog.Builder(this).setTitle(getResources().getString(R.string.heart_rate_abnormal));
		final CustomDialog dialog =builder.getDialog();
		dialog.setCancelable(true);
		dialog.setMessage("重要提示：心率异常监测受睡眠体态影响较大，仅供参考。不可作为报警依据。可根据实际使用情况自行设定提醒值标准。请确认接受，方可开启本功能。");

		dialog.setPositiveButton(getResources().getString(R.string.OK),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(_context, HeartRateNoticeActivity.class);
						intent.putExtra("device_id", _devList.get(_optPos).getDevId());
						startActivity(intent);
						dialog.dismiss();
					}
				});
		builder.builder();
	}

	/**
	 * Fetches the users bound to the device at _optPos on an io thread. A
	 * parse failure makes the mapped value null.
	 */
	private void showAssociatedUserDialog(){
		// The id is read on the main thread before the io hop, so a later change of _optPos does
		// not alter the request.
		final String devId = _devList.get(_optPos).getDevId();
		// just("") only starts the chain; map ignores the value, calls the server on an io thread
		// and parses the reply there.
		Observable.just("")
				.subscribeOn(Schedulers.io())
				.map(s -> {
					String json = ECSService2.getDeviceBindUser(LoginActivity
							.getSessionId(), devId);
					ObjectMapper om = JacksonUtil.getObjMapperInst();
					RetTemplate<List<User>> retTemplate = null;
					try {
						// The anonymous TypeReference keeps the full generic type, so Jackson
						// builds retValue as a List of User rather than of maps.
						retTemplate = om.readValue(json, new TypeReference<RetTemplate<List<User>>>(){});
						return retTemplate;
					} catch (IOException e) {
						e.printStackTrace();
					}

					return null;
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(o -> {
					// A null from the map step leads to unknown_err and nothing else happens.
					if (o == null) {
						T.showShort(getApplicationContext(), R.string.unknown_err);
						return;
					}
					List<User> userList = (List<User>) ((RetTemplate) o).getRetValue();
					// A null or empty user list gives a fixed text; otherwise the names go to a
					// new NormalDialog selector with no item listener set, so choosing a name does
					// nothing here.
					if (userList == null || userList.size() == 0) {
						showShortToast("暂无其他用户绑定");
					} else {
						NormalDialog dialog = new NormalDialog(this);
						String[] clearUserNames = getCLearUserNames(userList);
						dialog.setListData(clearUserNames);
						dialog.showSelectorDialog();
					}
				});
	}

	/**
	 * Copies getClearUserName in list order into an array of the same length, e.g. users [u1, u2]
	 * give [name1, name2]; an empty list gives an empty array.
	 */
	private String[] getCLearUserNames(List<User> userList){
		String[] names = new String[userList.size()];
		int i = 0;
		for (User u : userList) {
			names[i] = u.getClearUserName();
			i++;
		}

		return names;
	}

	/**
	 * 编辑设备手机号
	 * 
	 * @param dev
	 */
	private void editDevMobile(final BaseDev dev) {
		// Prompts for a new mobile number. The device passed in is the element at _optPos, so
		// setting the mobile on it changes the list entry at once; ModifyDevParamAysnc then
		// confirms it or writes the old value back.
		T.showShort(getApplicationContext(), R.string.modify_device_mobile);
		View view = LayoutInflater.from(AddedDevActivity.this).inflate(
				R.layout.edit_dialog, null);
		final EditText et_content = (EditText) view
				.findViewById(R.id.et_content);
		TextView tv_content_name = (TextView) view
				.findViewById(R.id.tv_content_name);
		tv_content_name.setText(R.string.device_mobile);
		et_content.setHint(R.string.please_input_deivice_mobile);
		CustomDialog.Builder builder = new CustomDialog.Builder(this).setTitle(
				getResources().getString(R.string.modify_device_mobile));

		final CustomDialog dialog = builder.getDialog();
		dialog.setCancelable(true);
		dialog.addView(view);

		dialog.setPositiveButton(getResources().getString(R.string.OK),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						_newDevMobile = et_content.getText().toString();
						// Blank input and any input containing a space are refused with
						// err_no_input and the dialog stays open, e.g. a number typed as two
						// groups separated by a space.
						if (EcsStringUtils.isNullorWhiteSpace(_newDevMobile)
								|| _newDevMobile.contains(" ")) {
							T.showShort(getApplicationContext(),
									R.string.err_no_input);
							return;
						}
						// The old mobile is saved before the device is changed, since the failure
						// path needs it and the change happens before the request is sent.
						_oldDevMobile = dev.getMobile();
						dev.setMobile(_newDevMobile);
						// doInBackground serializes this same dev, so the request body already
						// carries the new mobile; the loading dialog opened below is closed in
						// onPostExecute.
						new ModifyDevParamAysnc(dev.devId, _devType,
								OperDevEvent.OPER_MODIFY_MOBILE, dev
										.getMobile()).execute(dev);
						dialog.dismiss();
						_loadingDialog.showLoadingDialog2();
					}
				});
		dialog.setNegativeButton(getResources().getString(R.string.Cancel),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				et_content.setText("");
			}
		});
		dialog.show();
	}

	/**
	 * 编辑设备名
	 * 
	 * @param dev
	 */
	private void editDevName(final BaseDev dev) {
		// Same flow as editDevMobile but for the name: the name field is changed on the list entry
		// first and restored from _oldDevName if the update does not succeed.
		T.showShort(getApplicationContext(), R.string.modify_device_name);
		View view = LayoutInflater.from(AddedDevActivity.this).inflate(
				R.layout.edit_dialog, null);
		final EditText et_content = (EditText) view
				.findViewById(R.id.et_content);
		TextView tv_content_name = (TextView) view
				.findViewById(R.id.tv_content_name);
		tv_content_name.setText(R.string.name_edit);
		et_content.setHint(R.string.input_device_name);
		CustomDialog.Builder builder = new CustomDialog.Builder(this).setTitle(
				getResources().getString(R.string.modify_device_name));

		final CustomDialog dialog = builder.getDialog();
		dialog.setCancelable(true);
		dialog.addView(view);

		dialog.setPositiveButton(getResources().getString(R.string.OK),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						_newDevName = et_content.getText().toString();
						// Names are refused when blank or containing any space, e.g. "Bed 1" is
						// rejected while "Bed1" is accepted.
						if (EcsStringUtils.isNullorWhiteSpace(_newDevName)
								|| _newDevName.contains(" ")) {
							T.showShort(getApplicationContext(),
									R.string.err_no_input);
							return;
						}
						_oldDevName = dev.getName();
						dev.setName(_newDevName);
						new ModifyDevParamAysnc(dev.devId, _devType,
								OperDevEvent.OPER_MODIFY_NAME, dev.name)
								.execute(dev);
						dialog.dismiss();
						_loadingDialog.showLoadingDialog2();
					}
				});
		dialog.setNegativeButton(getResources().getString(R.string.Cancel),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				et_content.setText("");
			}
		});
		dialog.show();
	}

	/**
	 * 选项监听器
	 */
	private OnItemClickListener ops_item_listener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes STR_OPTIONS, which the edit tap handed to setListData just before
			// showing, so the array and the dialog rows stay in step.
			String option = STR_OPTIONS[position];
			// Set to 4 before any branch runs, whatever option is picked.
			MyApp._addDevType = 4;
			if (OPT_MODIFY_DEV_NAME.equals(option)) {
				editDevName(_devList.get(_optPos));
				_selectDialog.dismiss();
			} else if (OPT_ATTACH_CP.equals(option)) {
				// Only types in Device.getCpDevList can be attached; the cid values from the
				// device's cpId JSON go along as "cpIdList", or null when it has none, with the
				// device id and type.
				if (Device.getCpDevList().contains(_devType)) {
					Intent intent = new Intent(AddedDevActivity.this,
							AttachCpActivity.class);
					ArrayList<String> cpIdList = null;
					ArrayList<AttachedCpInfo> list = GsonUtil.json2List(
							_devList.get(_optPos).getCpId(),
							AttachedCpInfo.class);
					if (list != null && list.size() > 0) {
						cpIdList = new ArrayList<String>();
						for (AttachedCpInfo cpInfo : list) {
							cpIdList.add(cpInfo.cid);
						}
					}
					intent.putStringArrayListExtra("cpIdList", cpIdList);
					intent.putExtra("devId", _devList.get(_optPos).getDevId());
					intent.putExtra("devType", _devType);
					startActivity(intent);

				} else {
					T.showShort(getApplicationContext(),
							R.string.err_support_bind);
				}
				_selectDialog.dismiss();
			} else if (OPT_ALARM_SETTING.equals(option)) {
				// Alarm type selection is offered only for Mattress and SlpDetectGW; other types
				// get err_support_configure_msg.
				if (Mattress.class.getSimpleName().equals(_devType)
						|| SlpDetectGW.class.getSimpleName().equals(_devType)) {
					Intent intent = new Intent(_context,AlarmTypeSelectActivity.class);
					intent.putExtra("device_type", _devType);
					intent.putExtra("device_id", _devList.get(_optPos)
							.getDevId());
					startActivity(intent);
				} else {
					T.showShort(getApplicationContext(),
							R.string.err_support_configure_msg);
				}
				_selectDialog.dismiss();
			} else if (OPT_CHANGE_GATEWAY.equals(option)) {
				// Nursing bed, light and curtain list camera gateways, the four sensor types below
				// list every gateway, and others are refused. "last_act" names this class, the
				// same name the ReturnGatewayEvent handler accepts as target.
				if (NursingBed.class.getSimpleName().equals(_devType) ||
						Light.class.getSimpleName().equals(_devType) ||
						Curtain.class.getSimpleName().equals(_devType)) {
					// 护理床、开关、窗帘绑定到视频网关
					Intent intent = new Intent(AddedDevActivity.this,
							SelectGatewayActivity.class);
					intent.putExtra("device_type", CameraGateway.class
							.getSimpleName());
					intent.putExtra("last_act", AddedDevActivity.class
							.getSimpleName());
					startActivity(intent);
				} else if (IAQT.class.getSimpleName().equals(_devType) ||
						Hamnatodynamometer.class.getSimpleName().equals(_devType) ||
						BLEScale.class.getSimpleName().equals(_devType) ||
						InfraThermo.class.getSimpleName().equals(_devType)) {
					// 环境、血压计、体重秤、体温绑定到全部网关
					Intent intent = new Intent(AddedDevActivity.this,
							SelectGatewayActivity.class);
					intent.putExtra("device_type", "select_all_gateway");
					intent.putExtra("last_act", AddedDevActivity.class
							.getSimpleName());
					startActivity(intent);
				} else {
					T.showShort(getApplicationContext(),
							R.string.err_support_bind);
				}
				_selectDialog.dismiss();
			} else if (OPT_WIFI_SETTING.equals(option)) {

				// Without BLE support the option passes no_support_ble to T.showShort and returns,
				// leaving the selector open.
				if (!_isSupportBleRW) {
					T.showShort(getApplicationContext(),
							R.string.no_support_ble);
					return;
				}

				if (Mattress.class.getSimpleName().equals(_devType)
						|| SlpDetectGW.class.getSimpleName().equals(_devType)
						|| CallGateway.class.getSimpleName().equals(_devType)) {
					// False means a later connected BluetoothConfigEvent will open
					// SetBTdevInfoActivity for this device.
					isAlarmMatch = false;

					// Only a Mattress opened with a non-blank operation other than
					// "device_opt_select" asks the system to turn Bluetooth on; other types with
					// Bluetooth off fall through to please_start_up_ble.
					if (!_bleWrapper.isBtEnabled()
							&& Mattress.class.getSimpleName().equals(_devType)
							&& !EcsStringUtils.isNullorWhiteSpace(_operation)
							&& !"device_opt_select"
									.equals(_operation)) {
						Intent enableBtIntent = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBtIntent,
								ENABLE_BT_REQUEST_ID);
						_selectDialog.dismiss();
						return;
					}

					if (_bleWrapper.isBtEnabled()) {
						_loadingDialog.showLoadingDialog2();
						// The device MAC bytes become an upper-case MAC string via
						// ByteUtils.bytes2Mac. When connect returns false the loading dialog
						// closes at once; when true it stays until the BluetoothConfigEvent
						// handler closes it.
						_macAddress = ByteUtils.bytes2Mac(
								_devList.get(_optPos).getMac()).toUpperCase();
						if (!_bleWrapper.connect(_macAddress)) {
							T.showShort(getApplicationContext(),
									R.string.fail_connect_ble);
							_loadingDialog.dismiss();
						}
					} else {
						T.showShort(getApplicationContext(),
								R.string.please_start_up_ble);
					}
				} else if (CameraGateway.class.getSimpleName().equals(_devType)) {
					// 打开ez设备编辑界面
					Intent intent = new Intent(_context,
							EditEzCameraActivity.class);
					// Camera gateways skip BLE and open the camera edit screen with the device id
					// as "ez_serial" and "ez_opt" true.
					intent.putExtra("ez_serial", _devList.get(_optPos).getDevId());
					intent.putExtra("ez_opt", true);
					startActivity(intent);
				} else {
					T.showShort(getApplicationContext(), R.string.no_configure);
				}
				_selectDialog.dismiss();
			} else if (OPT_VG_BUTTON_CFG.equals(option)) { // 语音网关按键配置
				// The id travels in a Bundle under "vgcall" rather than as a direct extra. This
				// branch, OPT_ENV_SETTING and OPT_MAP start their screen without dismissing the
				// selector.
				Intent i = new Intent(AddedDevActivity.this, DeviceKeyConfigActivity.class);
				Bundle b = new Bundle();
				b.putString("device_id", _devList.get(_optPos).getDevId());
				i.putExtra("vgcall", b);
				startActivity(i);
			} else if (OPT_ENV_SETTING.equals(option)) {
				Intent intent = new Intent(_context,
						SmbEnvSettingActivity.class);
				intent.putExtra("device_id", _devList.get(_optPos).getDevId());
				startActivity(intent);
			} else if (OPT_MAP.equals(option)) {
				Intent intent = new Intent(_context, MapLocationActivity.class);
				intent.putExtra("devId", _devList.get(_optPos).getDevId());
				startActivity(intent);
			} else if (OPT_MAP_LOOK.equals(option)) {
				// A Mattress opens the map in view-only mode; a LOC_MP device opens
				// LocMpMapActivity with its mobile; any other type does nothing.
				if (Device.MATTRESS.equals(_devType)) {
					Intent intent = new Intent(_context, MapLocationActivity.class);
					intent.putExtra("OnlyShow", true);
					intent.putExtra("devId", _devList.get(_optPos).getDevId());
					startActivity(intent);
				}
				else if (Device.LOC_MP.equals(_devType)){
					Intent intent = new Intent(_context, LocMpMapActivity.class);
					intent.putExtra("OnlyShow", false);
					intent.putExtra("devId", _devList.get(_optPos).getDevId());
					intent.putExtra("mobile", _devList.get(_optPos).getMobile());
					startActivity(intent);
					_selectDialog.dismiss();}

			} else if (OPT_MODIFY_DEV_MOBILE.equals(option)) {
				editDevMobile(_devList.get(_optPos));
				_selectDialog.dismiss();
			} else if (OPT_CALLER_ALARM_SETTING.equals(option)) {
				Intent intent = new Intent(_context, CallGatewaySettingActivity.class);
				intent.putExtra("device_id", _devList.get(_optPos).getDevId());
				startActivity(intent);
				_selectDialog.dismiss();
			} else if (OPT_MATCH_ALARM_PAIRING.equals(option)) {
				// True marks the pairing flow so a connected BluetoothConfigEvent will not open
				// SetBTdevInfoActivity; the MAC goes as bytes2Mac output without upper-casing.
				isAlarmMatch = true;
				Intent intent = new Intent(_context, AlarmMatchRelActivity.class);
				intent.putExtra("device_id", _devList.get(_optPos).getDevId());
				intent.putExtra("bluetooth_mac", ByteUtils.bytes2Mac(_devList.get(_optPos).getMac()));
				startActivity(intent);
				_selectDialog.dismiss();
			} else if (!OPT_RETENTION_ALARM_CONFIG.equals(option)) {

				// Reached for every label except OPT_RETENTION_ALARM_CONFIG, which falls through
				// all branches and does nothing. "isNextStep" is sent as the string "false", not a
				// boolean.
				if (OPT_BIND_TO_GATEWAY.equals(option)){
					Intent intent = new Intent(_context, DevBindGatewayActivity.class);
					intent.putExtra("device_id", _devList.get(_optPos).getDevId());
					intent.putExtra("device_type", _devType);
					intent.putExtra("isNextStep", "false");
					startActivity(intent);
				} else if (OPT_MOBILE_PHONE_CONFIG.equals(option)) {
					// Like alarm pairing, this sets isAlarmMatch so a later connection event does
					// not open the Wi-Fi setup screen.
					isAlarmMatch = true;
					Intent intent = new Intent(_context, MobilePhoneConfigActivity.class);
					intent.putExtra("device_id", _devList.get(_optPos).getDevId());
					intent.putExtra("bluetooth_mac", ByteUtils.bytes2Mac(_devList.get(_optPos).getMac()));
					startActivity(intent);
					_selectDialog.dismiss();
				} else if (OPT_ASSOCIATED_USER.equals(option)) {
					_selectDialog.dismiss();

					showAssociatedUserDialog();

				} else if (OPT_HEART_RATE_ABNORMAL.equals(option))
				{
					_selectDialog.dismiss();
					showHeartRateNoticeDialog();
				} else if (OPT_RETENTION_CONFIG.equals(option)) { // the detector's id is its BLE MAC (12 hex digits)
					// The id is upper-cased and the regex adds a colon after every pair of
					// characters except the last pair, e.g. a1b2c3d4e5f6 becomes
					// A1:B2:C3:D4:E5:F6.
					startActivity(new Intent(_context, RetentionConfigActivity.class).putExtra("BtMac",
							_devList.get(_optPos).getDevId().toUpperCase().replaceAll("(..)(?!$)", "$1:")));
					_selectDialog.dismiss();
				}
			}
        }
	    };

	/**
	 * Builds the wrapper with BleWrapperUiCallbacks.Null, overriding only device discovery, which
	 * is forwarded to handleFoundDevice; every other callback keeps the Null behaviour.
	 */
	private void configBle() {
		this._bleWrapper = new BleWrapper(this,
				new BleWrapperUiCallbacks.Null() {
					@Override
					public void uiDeviceFound(final BluetoothDevice device,
							final int rssi, final byte[] scanRecord) {
						handleFoundDevice(device, rssi, scanRecord);
					}
				});
	}

	/**
	 * Must run after configBle; onResume calls it only when _isSupportBleRW is true, which is set
	 * together with the wrapper.
	 */
	private void initBle() {
		this._bleWrapper.initialize();
	}

	/**
	 * Handle the searched device
	 * 
	 * @param device
	 * @param rssi
	 * @param scanRecord
	 */
	private void handleFoundDevice(final BluetoothDevice device,
			final int rssi, final byte[] scanRecord) {
		// runOnUiThread moves the list change to the main thread whatever thread delivers the scan
		// result; any exception is printed and the result dropped.
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_BLEdevicesListAdapter.addDevice(device, rssi, scanRecord);
					_BLEdevicesListAdapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Offers a retry of the gateway binding. Retry reruns BindDevToGatewayThread with the chosen
	 * gateway's id and MAC, the device type and macBytes from the failed event; Cancel only
	 * reports cancel_bind. Any dismissal reloads the list.
	 */
	private void showAttachFailDialog(final byte[] macBytes) {
		final CustomDialog dialog = new CustomDialog.Builder(_context).getDialog();
		dialog.setTitle(getResources().getString(R.string.bind_fail));
		dialog.setMessage(getResources().getString(R.string.retry_host));
		dialog.setCancelable(true);
		dialog.setPositiveButton(
				getResources().getString(R.string.retry),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						attach_dialog.showAttachLoadingDialog();
						// 启动网关绑定设备线程
						new DeviceManager.BindDevToGatewayThread(
								AddedDevActivity.class.getSimpleName(),
								_newGatewayInfo.getDevId(),
								_newGatewayInfo.getMac(), _devType, macBytes)
								.start();
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton(
				getResources().getString(R.string.Cancel),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						T.showShort(getApplicationContext(),
								R.string.cancel_bind);
						dialog.dismiss();
					}
				});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				getAddedDevList();
			}
		});
		dialog.show();
	}

	/**
	 * Confirms the binding with bind_host, the device type's display name and param joined by
	 * spaces, e.g. the bind_host text, then the type name, then the gateway name; closing reloads
	 * the list.
	 */
	private void showAttachSuccessDialog(String param) {
		final CustomDialog dialog = new CustomDialog.Builder(_context)
				.getDialog();
		dialog.setTitle(getResources().getString(R.string.bind_success));
		dialog.setMessage(getResources().getString(R.string.bind_host) + " "
				+ DeviceManager.getCNDevType(_devType) + " " + param);
		dialog.setPositiveButton(
				getResources().getString(R.string.complete),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				getAddedDevList();
			}
		});
		dialog.show();
	}

	/**
	 * 设备操作结果 更新列表显示
	 * 
	 * @param event
	 */
	public void onEventMainThread(DeviceOptionsEvent event) {
		// Runs for every DeviceOptionsEvent, with no target filter, and first closes the loading
		// dialog. Opt 21, 20, 52, 31 and 30 each have a branch; any other code stops after the
		// dialog is closed.
		if (_loadingDialog.dialog != null && _loadingDialog.isShowing()) {
			_loadingDialog.dismiss();
		}
		int opt = event.getOpt();
		if (21 == opt) {// 删除成功
			if (_deleteDevId != null) {
				// Local DeviceInfo rows for the deleted id are removed in the background;
				// operDevEvent, filled at delete confirmation, is then posted to other listeners.
				new DeleteDevFromLocalTask().execute(_deleteDevId);
			}
			T.showShort(getApplicationContext(), R.string.delete_success);
			EventBus.getDefault().post(operDevEvent);
			// Finds the deleted device in the current list and, for each concern person in its
			// cpId JSON, removes the device from that person's local record.
			for (BaseDev dev : _devList) {
				if (_deleteDevId == null || !_deleteDevId.equals(dev.devId)) {
					continue;

				} else {
					ArrayList<AttachedCpInfo> list = GsonUtil.json2List(
							dev.getCpId(), AttachedCpInfo.class);
					if (list != null && list.size() > 0) {
						for (AttachedCpInfo cpInfo : list) {
							new UpdateLocalCpTask().execute(cpInfo.getCid(),
									_deleteDevId);
						}
					}
				}
			}
			// In single-device mode the screen closes; DeleteOnlyOneDevEvent is posted only if
			// MyApp._isOnlyOneDev is also true, and the list is not reloaded.
			if (_isOnlyOneDev == true) {
				finish();
				if (MyApp._isOnlyOneDev == true) {
					EventBus.getDefault().post(new DeleteOnlyOneDevEvent());
				}
				return;
			}
			getAddedDevList();
		} else if (20 == opt) { // 删除失败
			T.showShort(getApplicationContext(), R.string.fail_delete);
		} else if (52 == opt) { // 待删除设备包含其他设备
			T.showShort(getApplicationContext(),
					R.string.please_unbind_other_dev);
		} else if (31 == opt) { // 改绑网关成功

			// For these five types the device is then bound on the new gateway by
			// GetGatewayBindDevThread with the gateway id and the device MAC at _optPos; its
			// outcome is handled by the IpcBindDevEvent handler. Other types only report success
			// and reload.
			if (NursingBed.class.getSimpleName().equals(_devType)
					|| IAQT.class.getSimpleName().equals(_devType)
					|| Hamnatodynamometer.class.getSimpleName().equals(_devType)
					|| InfraThermo.class.getSimpleName().equals(_devType)
					|| BLEScale.class.getSimpleName().equals(_devType)
			) {
				attach_dialog.showAttachLoadingDialog();
				// 启动网关绑定设备线程
				new DeviceManager.GetGatewayBindDevThread(
						AddedDevActivity.class.getSimpleName(),
						_newGatewayInfo.devId, _devType, _devList.get(_optPos)
						.getMac()).start();

			} else {
				T.showShort(getApplicationContext(),
						R.string.success_change_host);
				getAddedDevList();
			}
		} else if (30 == opt) { // 改绑网关失败
			T.showShort(getApplicationContext(), R.string.fail_change_host);
		}
	}

	/**
	 * 获取到网关信息
	 * 
	 * @param event
	 */
	public void onEventMainThread(ReturnGatewayEvent event) {
		// Returns for results meant for other screens.
		if (!AddedDevActivity.class.getSimpleName().equals(event.getTargetAct())) {
			return;
		}
		try {
			this._newGatewayInfo = event.getDevInfo();
			// A null gateway is reported with err_choose_host and the device is left unchanged.
			if (this._newGatewayInfo == null) {
				T.showShort(getApplicationContext(), R.string.err_choose_host);
				return;
			}
			BaseDev baseDev = _devList.get(_optPos);
			String gateway = baseDev.getGateway();
			if (!EcsStringUtils.isNullorWhiteSpace(gateway)) {
				_gatewayInfo = ObjPools.getGson().fromJson(
						gateway, DeviceInfo.class);
				// A gateway equal by devId to the current one is refused with choost_host_bind,
				// unless the current binding is marked expired, in which case rebinding to the
				// same gateway goes ahead. For example, current gateway G1 and chosen G1 with an
				// active binding stops here.
				if (_gatewayInfo.devId.equals(_newGatewayInfo.devId)) {
					if (!baseDev.getIsIpcBindExpired()) {
						T.showShort(getApplicationContext(),
								R.string.choost_host_bind);
						return;
					}
				}
			}
			// The new gateway JSON is written onto the list entry first, and the whole device
			// JSON, including it, becomes the modify request body.
			baseDev.setGateway(ObjPools.getGson().toJson(_newGatewayInfo));
			// 设置绑定
			final UserDevOper userDevOper = new UserDevOper();
			userDevOper.setDevId(baseDev.devId);
			userDevOper.setType(_devType);
			userDevOper.setOperator("modify");
			userDevOper.setDevice(baseDev.toJson());

			// The request runs on a plain thread; the opt 31 and 30 branches of the
			// DeviceOptionsEvent handler cover a gateway change result.
			Thread thread = new Thread() {
				@Override
				public void run() {
					super.run();
					DeviceManager.updateDevAtServer(userDevOper,
							LoginActivity.getSessionId());
				}
			};
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
			T.showShort(getApplicationContext(), R.string.unknown_err);
		}
	}

	/**
	 * 有最新数据 更新列表显示
	 * 
	 * @param event
	 */
	public void onEventMainThread(RefreshAdapterEvent event) {
		// Created lazily so it wraps the already filled _devList. In "device_opt_select" mode a row
		// tap opens the alarm or call gateway settings; otherwise a camera's row opens its live view.
		if (_adapter == null) {
			// The adapter is given _devList itself, not a copy, so later refills only need
			// notifyDataSetChanged.
			_adapter = new AddedDeviceRecyclerAdapter(AddedDevActivity.this,
					_devList);
			rv_added_dev.setAdapter(_adapter);
			_adapter
					.setOnItemClickLitener(new BaseRecyclerAdapter.RecyclerViewOnItemClickLitener() {

						@Override
						public void onItemClick(View view, int position) {
							// 点击设备设置
							String devId = _devList.get(position).getDevId();
							// 判断是否要跳转报警设置界面
							if (!EcsStringUtils.isNullorWhiteSpace(_operation)
									&& "device_opt_select"
											.equals(_operation)) {
								if (Mattress.class.getSimpleName().equals(
										_devType)
										|| SlpDetectGW.class.getSimpleName()
												.equals(_devType)) {
									Intent intent = new Intent(_context,
											AlarmTypeSelectActivity.class);
									intent.putExtra("device_type", _devType);
									intent.putExtra("device_id", devId);
									startActivity(intent);
								}
								else if (CallGateway.class.getSimpleName()
										.equals(_devType)) {
									Intent intent = new Intent(_context, CallGatewaySettingActivity.class);
									intent.putExtra("device_id", devId);
									startActivity(intent);
								}
							} else if (CameraGateway.class.getSimpleName().equals(_devType)) {
								startActivity(new Intent(_context, EzCameraActivity.class).putExtra("ez_serial", devId));
							}

						}

						@Override
						public void onItemLongClick(View view, int position) {
						}

					});
		} else {
			_adapter.notifyDataSetChanged();
		}

		// Also refreshes the concern-person dialog, whose adapter shares _attachedCpInfoList with
		// the unbind handler.
		if (_deattachCpAdapter != null) {
			// 当有关注人数据的改变 更新解除绑定的列表
			_deattachCpAdapter.notifyDataSetChanged();
		}

		/**
		 * 错误提示
		 */
		if (getNetState(this) != 0) {
			// The messages only appear with a non-zero net state; an empty list in single-device
			// mode stays silent, since that state follows a filtered or single-entry fetch.
			if (_devList == null) {
				T.showShort(getApplicationContext(), R.string.err_obtain_data);
			} else if (_devList.size() == 0 && !this._isOnlyOneDev) {
				T.showShort(getApplicationContext(), R.string.no_added_device);
			}
		}
	}

	/**
	 * After the base class handles the change, a zero net state reloads from the cache; a change
	 * to a non-zero state does not start a fetch here.
	 */
	@Override
	public void onEventMainThread(NetStateChangeEvent event) {
		super.onEventMainThread(event);
		if (getNetState(this) == 0) {
			// 无网络从缓存中读取
			getDevListFromSP();
		}
	}

	/**
	 * 有新的列表数据返回时候
	 * 
	 * @param event
	 */
	public void onEventMainThread(DeviceOptionsEvent.DevListEvent event) {
		// Replaces the contents of _devList with a fetched list. For example, a fetch of [A, B, C]
		// with _devId B leaves [B] with single-device mode on. A null list leaves _devList empty
		// and gives err_net; RefreshAdapterEvent is posted in every case.
		@SuppressWarnings("unchecked")
		ArrayList<BaseDev> devList = event.getDevList();
		_devList.clear();
		if (devList != null) {
			if (devList.size() == 1) {
				this._isOnlyOneDev = true;
			} else {
				this._isOnlyOneDev = false;
			}
			for (BaseDev dev : devList) {
				// With a filter, any non-empty list forces single-device mode, even when no entry
				// matches and _devList ends up empty.
				if (_devId != null) {
					this._isOnlyOneDev = true;
					if (!_devId.equals(dev.getDevId())) {
						continue;
					}
				}
				_devList.add(dev);

			}
			// 保存列表详情 String为BaseDev的序列化json串
			String devJson = ObjPools.getGson().toJson(_devList);
			// Cached per device type, holding the filtered list rather than the full fetch.
			SharedPreUtil.getInstance(getApplicationContext()).putDevListJson(
					_devType, devJson);

		} else {
			T.showShort(getApplicationContext(), R.string.err_net);
		}
		EventBus.getDefault().post(new RefreshAdapterEvent());
	}

	/**
	 * 有自动登录成功
	 * 
	 * @param event
	 */
	public void onEventMainThread(LoginEvent.LoginSuccessByNetEvent event) {
		// 恢复成功 则重新获取列表
		new DeviceManager.GetDevListThread(_devType).start();
	}

	/*
	 * Bluetooth config event 蓝牙配置 对应SetBTdevInfoActivity
	 */
	public void onEventMainThread(BluetoothConfigEvent event) {
		// Closes the loading dialog shown by the Wi-Fi option before acting on the connection
		// result.
		if (_loadingDialog.dialog != null && _loadingDialog.isShowing()) {
			_loadingDialog.dismiss();
		}

		if (event.isConntected()) {
			// A connection counts only with cached services: then the wrapper is posted sticky for
			// the next screen; without them the link is dropped, and a failed connection closes
			// the wrapper and reports fail_connect_ble.
			if (_bleWrapper.getCachedServices() != null) {
				_btParamsEvent.set_bleWrapper(_bleWrapper);
				EventBus.getDefault().postSticky(_btParamsEvent);

				// 判断跳转报警配置还是蓝牙配置
				if (!isAlarmMatch) {
					// 跳转手机蓝牙配置
					Intent intent = new Intent(this, SetBTdevInfoActivity.class);
					// Opened only when isAlarmMatch is false, carrying the MAC set before
					// connecting and the id at _optPos.
					intent.putExtra("bluetooth_mac", _macAddress);
					intent.putExtra("dev_id", _devList.get(_optPos).devId);
					String cpId = _devList.get(_optPos).getCpId();
					/* Be sure the string list contains cp id */
					if (EcsStringUtils.isNullorWhiteSpace(cpId)
							|| cpId.equals("[]")) {
						// dev_no_bound_cp is true for a null, blank or "[]" cpId; any other cpId
						// text counts as bound.
						intent.putExtra("dev_no_bound_cp", true);
					} else {
						intent.putExtra("dev_no_bound_cp", false);
					}
					startActivity(intent);
				}
			} else {
				_bleWrapper.disconnect();
			}
		} else {
			_bleWrapper.close();
			T.showShort(getApplicationContext(), R.string.fail_connect_ble);
		}
	}

	public void onEventMainThread(CpOptionsEvent.BindSuccessEvent event) {
		getAddedDevList();
	}

	public void onEventMainThread(IpcBindDevEvent event) {
		// The gateway's binding result after a gateway change (opt 31): no binding offers a retry.
		if (!AddedDevActivity.class.getSimpleName().equals(event.getTargetAct())) {
			return;
		}
		// Closes the binding progress before either outcome; the success text uses
		// _newGatewayInfo's name.
		if (attach_dialog.dialog != null && attach_dialog.isShowing()) {
			attach_dialog.dismiss();
		}
		if (event.getIpcDevBind() == null) {
			showAttachFailDialog(event.getInputMac());
			return;
		}
		showAttachSuccessDialog(_newGatewayInfo.getName());
	}

	/**
	 * 修改设备名称或手机号的异步操作
	 */
	public class ModifyDevParamAysnc extends AsyncTask<BaseDev, Void, String> {
		private String devId;
		private String devType;
		private String operation;
		private String newValue;

		public ModifyDevParamAysnc(String devId, String devType,
				String operation, String newValue) {
			super();
			this.devId = devId;
			this.devType = devType;
			this.operation = operation;
			this.newValue = newValue;
		}

		@Override
		protected String doInBackground(BaseDev... params) {

			BaseDev dev = params[0];
			// 初始设备操作
			operDevEvent.setDeviceId(devId);
			operDevEvent.setDeviceType(devType);
			operDevEvent.setOperation(operation);
			// Both known operations copy newValue; any other operation keeps the previous newValue
			// on the shared event.
			if (OperDevEvent.OPER_MODIFY_NAME.equals(operation)) {
				operDevEvent.setNewValue(newValue);
			} else if (OperDevEvent.OPER_MODIFY_MOBILE.equals(operation)) {
				operDevEvent.setNewValue(newValue);
			}

			UserDevOper userDevOper = new UserDevOper();
			String deviceJson = ObjPools.getGson().toJson(dev);
			userDevOper.setDevice(deviceJson);
			userDevOper.setOperator("modify");
			// The type sent is the device object's runtime class name, not the devType given to
			// the constructor; the whole device JSON is the payload.
			userDevOper.setType(dev.getClass().getSimpleName());
			userDevOper.setDevId(dev.getDevId());
			return ECSService2.updateDevice(LoginActivity.getSessionId(),
					userDevOper.getType(), userDevOper.getOperator(),
					userDevOper.getDevId(), userDevOper.getDevice(), null, null);
		}

		@Override
		protected void onPostExecute(String result) {
			if (_loadingDialog.dialog != null && _loadingDialog.isShowing()) {
				_loadingDialog.dismiss();
			}
			// Success needs a BgsRetCode whose code is exactly "success"; a null BgsRetCode or any
			// other code takes the failure branch.
			BgsRetCode retInfo = BgsRetCode.toBgsRetCode(result);
			if (retInfo != null && "success".equals(retInfo.getRetCode())) {
				if (OperDevEvent.OPER_MODIFY_NAME.equals(operation)) {
					_devList.get(_optPos)
							.setName(newValue);
				} else if (OperDevEvent.OPER_MODIFY_MOBILE.equals(operation)) {
					_devList.get(_optPos)
							.setMobile(newValue);
				}
				T.showShort(getApplicationContext(), R.string.modify_success);
				EventBus.getDefault().post(operDevEvent);
			} else {
				if (OperDevEvent.OPER_MODIFY_NAME.equals(operation)) {
					_devList.get(_optPos)
							.setName(_oldDevName);
				} else if (OperDevEvent.OPER_MODIFY_MOBILE.equals(operation)) {
					_devList.get(_optPos)
							.setMobile(_oldDevMobile);
				}
				T.showShort(getApplicationContext(), R.string.modify_fail);
			}
			// Either way the adapter is refreshed so the row shows the kept or restored value.
			EventBus.getDefault().post(new RefreshAdapterEvent());
		}
	}

	/**
	 * 删除设备
	 */
	static class DelDeviceThread extends Thread {
		/**
		 * Static, so it holds only the request and no activity reference; delete outcomes are
		 * handled by the DeviceOptionsEvent handler's 21, 20 and 52 branches.
		 */
		private UserDevOper userDevOper;

		public DelDeviceThread(UserDevOper userDevOper) {
			this.userDevOper = userDevOper;
		}

		@Override
		public void run() {
			super.run();
			DeviceManager.updateDevAtServer(userDevOper,
					LoginActivity.getSessionId());
		}

	}

	/**
	 * Binds rows over the same list object as _devList. Each row's edit, delete and concern-person
	 * taps write activity fields (_optPos, STR_OPTIONS, _deleteDevId, _optDevId,
	 * _attachedCpInfoList) before opening their dialog.
	 */
	class AddedDeviceRecyclerAdapter extends BaseRecyclerAdapter {
		private Context _context;
		private ArrayList<BaseDev> devList;

		public AddedDeviceRecyclerAdapter(Context context,
				ArrayList<BaseDev> devList) {
			this._context = context;
			this.devList = devList;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(_context).inflate(
					R.layout.dev_rv_list_item, parent, false);
			return new DeviceViewHolder(view);
		}

		class DeviceViewHolder extends RecyclerView.ViewHolder {

			LinearLayout ll_dev_type;
			LinearLayout ll_dev_environment;
			LinearLayout ll_dev_mobile;
			LinearLayout ll_dev_id;
			LinearLayout ll_dev_mac;
			LinearLayout ll_attached_gateway_name;
			LinearLayout ll_attached_cp_name;
			LinearLayout ll_del;
			LinearLayout ll_click_tips;
			ImageView iv_del;
			ImageView imgV_edit;
			TextView tv_dev_name;
			TextView tv_dev_type;
			TextView tv_dev_environment;
			TextView tv_dev_mobile;
			TextView tv_dev_id;
			TextView tv_dev_mac;
			TextView tv_attached_gateway_name;
			TextView tv_attached_cp_name;
			TextView tv_bind_status;

			public DeviceViewHolder(View view) {
				super(view);
				ll_dev_type = (LinearLayout) view.findViewById(R.id.ll_dev_type);
				ll_dev_environment = (LinearLayout) view.findViewById(R.id.ll_dev_environment);
				ll_dev_mobile = (LinearLayout) view.findViewById(R.id.ll_dev_mobile);
				ll_dev_id = (LinearLayout) view.findViewById(R.id.ll_dev_id);
				ll_dev_mac = (LinearLayout) view.findViewById(R.id.ll_dev_mac);
				ll_attached_gateway_name = (LinearLayout) view
						.findViewById(R.id.ll_attached_gateway_name);
				ll_attached_cp_name = (LinearLayout) view.findViewById(R.id.ll_attached_cp_name);
				ll_del = (LinearLayout) view.findViewById(R.id.ll_del);
				ll_click_tips = (LinearLayout) view
						.findViewById(R.id.ll_click_tips);
				tv_dev_name = (TextView) view.findViewById(R.id.tv_dev_name);
				tv_dev_type = (TextView) view.findViewById(R.id.tv_dev_type);
				tv_dev_environment = (TextView) view
						.findViewById(R.id.tv_dev_environment);
				tv_dev_mobile = (TextView) view.findViewById(R.id.tv_dev_mobile);
				tv_dev_id = (TextView) view.findViewById(R.id.tv_dev_id);
				tv_dev_mac = (TextView) view.findViewById(R.id.tv_dev_mac);
				tv_attached_gateway_name = (TextView) view
						.findViewById(R.id.tv_attached_gateway_name);
				tv_attached_cp_name = (TextView) view
						.findViewById(R.id.tv_attached_cp_name);
				tv_bind_status = (TextView) view.findViewById(R.id.tv_bind_status);
				iv_del = (ImageView) view.findViewById(R.id.iv_del);
				imgV_edit = (ImageView) view.findViewById(R.id.imgV_edit);
			}

		}

		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			super.onBindViewHolder(holder, position);
			// hideWidget runs first so per-type visibility is applied before texts are filled; the
			// listeners below capture this row's position, id and gateway JSON at bind time.
			DeviceViewHolder devHolder = (DeviceViewHolder) holder;
			// hide widget for different device type
			hideWidget(devHolder);
			final String id = devList.get(position).getDevId();
			devHolder.tv_dev_name.setText(devList.get(position).getName());
			devHolder.tv_dev_type.setText(DeviceManager
					.getCNDevType(_devType));
			devHolder.tv_dev_id.setText(id);

			boolean isGatewayExists = devList.get(position).hasGateway();
			boolean isAttachedCp = devList.get(position).hasConcernPerson();
			boolean isMacExists = devList.get(position).hasMac();
			boolean isEnvironmentExists = devList.get(position)
					.hasEnvironment();
			boolean isIpcBindExpired = devList.get(position)
					.getIsIpcBindExpired();
			boolean isMobileExists = devList.get(position).hasMobile();
			String gatewayJson = devList.get(position).getGateway();
			// Ipc binded is expired
			if (isIpcBindExpired) {
				devHolder.tv_bind_status.setVisibility(View.VISIBLE);
			} else {
				devHolder.tv_bind_status.setVisibility(View.GONE);
			}

			// Show attached cp names
			if (isAttachedCp) {
				// Concern-person names are joined with "/" and no trailing slash, e.g. names A, B,
				// C give "A/B/C"; a null or empty parsed list gives an empty text.
				String cpNames = "";
				ArrayList<AttachedCpInfo> list = GsonUtil.json2List(
						devList.get(position).getCpId(), AttachedCpInfo.class);
				if (list != null && list.size() > 0) {
					int size = list.size();
					for (int i = 0; i < size; i++) {
						if (i == size - 1) {
							cpNames += list.get(i).cpName;
						} else {
							cpNames += list.get(i).cpName + "/";
						}
					}
				}
				devHolder.tv_attached_cp_name.setText(cpNames);
			} else {
				devHolder.tv_attached_cp_name.setText("");
			}

			// Only the gateway name is shown; parse errors are printed and the view is left as it
			// was.
			if (isGatewayExists) {
				try {
					if (!EcsStringUtils.isNullorWhiteSpace(gatewayJson)) {
						DeviceInfo gwInfo = _gson.fromJson(gatewayJson,
								DeviceInfo.class);
						String gwName = gwInfo.name;
						devHolder.tv_attached_gateway_name.setText(gwName);
					} else {
						devHolder.tv_attached_gateway_name.setText("");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (isMacExists) {
				// Shown through ByteUtils.bytes2Len12Mac, a different formatter from the bytes2Mac
				// used for BLE connects.
				devHolder.tv_dev_mac.setText(ByteUtils.bytes2Len12Mac(devList.get(position).getMac()));
			}

			if (isEnvironmentExists) {
				devHolder.tv_dev_environment.setText(devList.get(position).getEnvironment());
			}

			if (isMobileExists) {
				devHolder.tv_dev_mobile.setText(devList.get(position).getMobile());
			}

			// A Hamnatodynamometer whose id starts with "C1" and which has no MAC hides the MAC
			// and gateway rows; the edit tap gives the same device no gateway change option.
			if (Device.HAMNATODYNAMOMETER.equals(_devType) &&
					id != null &&
						devList.get(position).getMac() == null &&
						id.startsWith("C1")) {
				devHolder.ll_dev_mac.setVisibility(View.GONE);
				devHolder.ll_attached_gateway_name.setVisibility(View.GONE);
			} else if (Device.HAMNATODYNAMOMETER.equals(_devType)) {
				devHolder.ll_dev_mac.setVisibility(View.VISIBLE);
			}

			devHolder.imgV_edit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Recorded first, so every option chosen from the dialog acts on this row.
					_optPos = position;
					if (Mattress.class.getSimpleName().equals(_devType)
							) {

						String devId = devList.get(position).getDevId();
						if (!EcsStringUtils.isNullorWhiteSpace(devId)) {

							// Mattress ids starting with A1 or A0 get options by bit 32 of the
							// function code. For example, functionCode 33 gives 33 & 32 = 32, so
							// nine options, or ten with mobile config when the id starts with
							// A1GD, A1GT or A1GS; functionCode 16 gives 0 and seven options.
							if (devId.trim().startsWith("A1")
									|| devList.get(position).getDevId()
									.startsWith("A0")) {
								if ((devList.get(position).getFunctionCode()
										& 32) == 32) {

									if (devId.trim().startsWith("A1GD")
											|| devId.trim().startsWith("A1GT")
											|| devId.trim().startsWith("A1GS")) {

										STR_OPTIONS = new String[] {
												OPT_ATTACH_CP,
												OPT_MODIFY_DEV_NAME,
												OPT_WIFI_SETTING,
												OPT_ENV_SETTING,
												OPT_MAP,
												OPT_MAP_LOOK,
												OPT_MATCH_ALARM_PAIRING,
												OPT_CALLER_ALARM_SETTING,
												OPT_MOBILE_PHONE_CONFIG,
												OPT_HEART_RATE_ABNORMAL
										};
									}
									else
										{
										STR_OPTIONS = new String[] {
												OPT_ATTACH_CP,
												OPT_MODIFY_DEV_NAME,
												OPT_WIFI_SETTING,
												OPT_ENV_SETTING,
												OPT_MAP,
												OPT_MAP_LOOK,
												OPT_MATCH_ALARM_PAIRING,
												OPT_CALLER_ALARM_SETTING,
												OPT_HEART_RATE_ABNORMAL
										};
									}
								} else {
									STR_OPTIONS = new String[] {
											OPT_ATTACH_CP,
											OPT_MODIFY_DEV_NAME,
											OPT_WIFI_SETTING,
											OPT_ENV_SETTING,
											OPT_MAP,
											OPT_MAP_LOOK,
											OPT_HEART_RATE_ABNORMAL
									};
								}

							} else if (devId.trim().startsWith("AC")
									|| devList.get(position).getDevId().trim()
									.equals("ecccd4")) {
								// Ids starting with "AC" or equal to "ecccd4" get only rename and
								// Wi-Fi; a Mattress id matching none of these keeps whatever
								// STR_OPTIONS held before.
								STR_OPTIONS = new String[] { OPT_MODIFY_DEV_NAME, OPT_WIFI_SETTING };
							}
						}
					} else if (Device.HAMNATODYNAMOMETER.equals(_devType)) {
						if ( id != null &&
								devList.get(position).getMac() == null &&
									id.startsWith("C1")) {
							STR_OPTIONS = new String[] { OPT_ATTACH_CP,
									OPT_MODIFY_DEV_NAME };
						} else {
							STR_OPTIONS = new String[] { OPT_ATTACH_CP,
									OPT_MODIFY_DEV_NAME, OPT_CHANGE_GATEWAY };
						}
					}
					else if (Device.CAMERA_GATWAY.equals(_devType)) {
						STR_OPTIONS = new String[] {
							OPT_ATTACH_CP,
							OPT_MODIFY_DEV_NAME,
							OPT_WIFI_SETTING };
					}

					// Fallback when neither initWidget nor the branches above produced options.
					if (STR_OPTIONS == null || STR_OPTIONS.length == 0) {
						STR_OPTIONS = new String[] { OPT_ATTACH_CP, OPT_MODIFY_DEV_NAME, OPT_MAP, OPT_MAP_LOOK};
					}

					_selectDialog.setListData(STR_OPTIONS);
					_selectDialog.setOnItemClickListener(ops_item_listener);
					_selectDialog.showSelectorDialog();
				}
			});

			// 删除
			devHolder.iv_del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final CustomDialog dialog = new CustomDialog.Builder(
									AddedDevActivity.this).getDialog();
					dialog.setTitle(getResources()
							.getString(R.string.del_equip));
					dialog.setMessage(getResources().getString(
							R.string.sure_delete_device));

					dialog.setPositiveButton(
							getResources().getString(R.string.OK),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Recorded at confirmation so the DeviceOptionsEvent handler
									// knows which device to purge locally.
									_deleteDevId = id;
									// 删除设备
									UserDevOper userDevOper = new UserDevOper();
									userDevOper.setType(_devType);
									userDevOper
											.setOperator("delete");
									userDevOper.setDevId(id);
									userDevOper.setDevice(GsonUtil
											.obj2Json(devList.get(position)));

									// 初始设备操作
									Class<?> clazz = DeviceManager
											.getDeviceClass(_devType);
									// The shared operDevEvent is filled for the delete; it is
									// posted only when the opt 21 branch runs.
									operDevEvent.setDeviceId(id);
									operDevEvent.setDeviceType(_devType);
									operDevEvent.setOperation(OperDevEvent.OPER_DELETE);

									// The first class group sends the delete as is; the second
									// adds the gateway type and id from the row's gateway JSON
									// when present; any other class closes the dialog without a
									// request.
									if (clazz == Device.CameraGateway.class
											|| clazz == Device.Mattress.class
											|| clazz == Device.STB.class
											|| clazz == Device.SlpDetectGW.class
											|| Device.Caller.class == clazz
											|| clazz == Device.CallGateway.class
											|| Device.Smoke.class == clazz
											|| clazz == Device.GasDetection.class
											|| Device.LocMP.class == clazz
											|| Device.Magnetometer.class == clazz
											|| Device.ActivityDetection.class == clazz
											|| Device.RetentionDetection.class == clazz
											|| Device.WaterLeakageDetection.class == clazz
											|| Device.BLEPositioner.class == clazz
											|| Device.Wristband.class == clazz
											|| Device.MillimeterRadarWave.class == clazz) {
										// 删除服务器记录
									} else if (clazz == Device.Hamnatodynamometer.class
											|| clazz == Device.Oximeter.class
											|| clazz == BloodGlucoseMeter.class
											|| clazz == InfraThermo.class
											|| clazz == Device.Curtain.class
											|| clazz == BLEScale.class
											|| clazz == Device.Light.class
											|| clazz == IAQT.class
											|| clazz == NursingBed.class
											|| clazz == TemperatureStick.class) {
										if (!EcsStringUtils
												.isNullorWhiteSpace(gatewayJson)) {
											DeviceInfo gwInfo = _gson
													.fromJson(gatewayJson,
															DeviceInfo.class);
											userDevOper.setGatewayType(gwInfo
													.getType());
											userDevOper.setGatewayId(gwInfo
													.getDevId());
										}
									} else {
										dialog.dismiss();
										return;
									}
									dialog.dismiss();
									// The loading dialog is closed by the DeviceOptionsEvent
									// handler.
									_loadingDialog.showLoadingDialog2();
									new DelDeviceThread(userDevOper).start();
								}
							});
					dialog.setNegativeButton(
							getResources().getString(R.string.Cancel),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					dialog.show();
				}
			});

			devHolder.ll_attached_cp_name
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// isAttachedCp is the value from bind time. Nothing happens in select
							// mode; an empty parsed list reports no_cp_bound before any dialog is
							// opened.
							if (isAttachedCp) {
								if (!"device_opt_select"
										.equals(_operation)) {
									_attachedCpInfoList = GsonUtil
											.json2List(
													devList.get(position)
															.getCpId(),
													AttachedCpInfo.class);
									if (_attachedCpInfoList == null
											|| _attachedCpInfoList.size() == 0) {
										T.showShort(_context
												.getApplicationContext(),
												R.string.no_cp_bound);
										return;
									}
									_optDevId = id;
									showDeattachCpDialog();
								}

							}
						}
					});
		} // end onBindViewHolder(ViewHolder holder, int position)

		@Override
		public int getItemCount() {
			// Counts the shared list, so it changes as soon as _devList is refilled; callers
			// notify the adapter afterwards.
			return devList.size();
		}

		/**
		 * Hide some widget for different device
		 * 
		 * @param holder
		 */
		private void hideWidget(DeviceViewHolder holder) {
			// Only changes visibility, and types matched by no branch keep the layout's defaults.
			// The final check applies to every type: in select mode the delete row is hidden and
			// the click tip shown.
			if (CameraGateway.class.getSimpleName().equals(_devType)) { // 视频网关
				holder.ll_dev_environment.setVisibility(View.GONE);
				holder.ll_dev_mac.setVisibility(View.GONE);
				holder.ll_attached_gateway_name.setVisibility(View.GONE);
				holder.ll_attached_cp_name.setVisibility(View.VISIBLE);
			} else if (SlpDetectGW.class.getSimpleName().equals(_devType)
					|| Mattress.class.getSimpleName().equals(_devType)
					) { // 微睡眠检测网关、床垫占空比模块
				holder.ll_dev_environment.setVisibility(View.GONE);
				holder.ll_attached_gateway_name.setVisibility(View.GONE);
				holder.ll_attached_cp_name.setVisibility(View.VISIBLE);
				holder.imgV_edit.setVisibility(View.VISIBLE);
			} else if (CallGateway.class.getSimpleName().equals(_devType)) { // 无线呼叫网关
				holder.ll_dev_environment.setVisibility(View.GONE);
				holder.ll_attached_gateway_name.setVisibility(View.GONE);
				holder.ll_attached_cp_name.setVisibility(View.GONE);
				holder.imgV_edit.setVisibility(View.VISIBLE);
			} else if ( // 绑定到网关的设备
			Hamnatodynamometer.class.getSimpleName().equals(_devType) ||
					Device.InfraThermo.class.getSimpleName().equals(_devType) ||
					Device.IAQT.class.getSimpleName().equals(_devType) ||
					Device.Oximeter.class.getSimpleName().equals(_devType) ||
					BloodGlucoseMeter.class.getSimpleName().equals(_devType) ||
					BLEScale.class.getSimpleName().equals(_devType) ||
					NursingBed.class.getSimpleName().equals(_devType))
			{
				holder.ll_dev_environment.setVisibility(View.GONE);
				holder.ll_attached_gateway_name.setVisibility(View.VISIBLE);
				holder.ll_attached_cp_name.setVisibility(View.VISIBLE);
			} else if (Device.Light.class.getSimpleName().equals(_devType)) {
				holder.ll_dev_mac.setVisibility(View.GONE);
				holder.ll_attached_gateway_name.setVisibility(View.VISIBLE);
				holder.ll_attached_cp_name.setVisibility(View.GONE);
			} else if (Device.Curtain.class.getSimpleName().equals(_devType)) {
				holder.ll_dev_mac.setVisibility(View.GONE);
				holder.ll_attached_gateway_name.setVisibility(View.VISIBLE);
				holder.ll_attached_cp_name.setVisibility(View.GONE);
			} else if (Device.STB.class.getSimpleName().equals(_devType)) { // 机顶盒
				holder.ll_dev_environment.setVisibility(View.GONE);
				holder.ll_dev_mac.setVisibility(View.GONE);
				holder.ll_attached_gateway_name.setVisibility(View.GONE);
				holder.ll_attached_cp_name.setVisibility(View.GONE);
				holder.imgV_edit.setVisibility(View.GONE);
			} // 烟雾、可燃气、压力传感器、水浸、活动检测等
			else if (Device.Caller.class.getSimpleName().equals(_devType) ||
					Device.Smoke.class.getSimpleName().equals(_devType) ||
					Device.GasDetection.class.getSimpleName().equals(_devType) ||
					Device.Magnetometer.class.getSimpleName().equals(_devType) ||
					Device.ActivityDetection.class.getSimpleName().equals(_devType) ||
					Device.RetentionDetection.class.getSimpleName().equals(_devType) ||
					Device.Wristband.class.getSimpleName().equals(_devType) ||
					Device.MillimeterRadarWave.class.getSimpleName().equals(_devType) ||
					WaterLeakageDetection.class.getSimpleName().equals(_devType)) {
				holder.ll_dev_mac.setVisibility(View.GONE);
				holder.ll_attached_gateway_name.setVisibility(View.GONE);
				holder.ll_dev_environment.setVisibility(View.GONE);
				holder.ll_attached_cp_name.setVisibility(View.VISIBLE);
			}
			// 定位手机
			else if (Device.LOC_MP.equals(_devType)) {
				holder.ll_dev_mac.setVisibility(View.GONE);
				holder.ll_attached_gateway_name.setVisibility(View.GONE);
				holder.ll_dev_environment.setVisibility(View.GONE);
				holder.ll_attached_cp_name.setVisibility(View.VISIBLE);
				holder.ll_dev_mobile.setVisibility(View.VISIBLE);
				
			}
			else if (Device.BLEPositioner.class.getSimpleName().equals(_devType)) {
				holder.ll_attached_gateway_name.setVisibility(View.GONE);
				holder.ll_dev_environment.setVisibility(View.GONE);
				holder.ll_attached_cp_name.setVisibility(View.VISIBLE);				
			}
			if (!EcsStringUtils.isNullorWhiteSpace(_operation)
					&& "device_opt_select".equals(_operation)) {
				// 不显示删除的label
				holder.ll_del.setVisibility(View.GONE);
				// 显示点击的label
				holder.ll_click_tips.setVisibility(View.VISIBLE);

			}

		}
	}

	/**
	 * 从本地关注人记录中移除已解绑的设备
	 */
	class UpdateLocalCpTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			try {
				// params[0] is the concern person's cid and params[1] the device id. The record is
				// looked up by _uid and cid, the first DevIdTypeMap with that device id is
				// removed, and the list is saved back as JSON.
				ConcernPerson cp = DBManagerUtil.getDBInstance()
						.selector(ConcernPerson.class)
						.where("uid", "=", _uid)
						.and("cid", "=", params[0]).findFirst();
				if (cp != null) {
					String devsJson = cp.getDevId();
					// A blank or empty device list returns early; onPostExecute still posts
					// SearchDevDataEvent, as it does after errors, which are printed.
					if (EcsStringUtils.isNullorWhiteSpace(devsJson)) {
						return null;
					}
					ArrayList<DevIdTypeMap> devIdTypeMaps = ObjPools.getGson()
							.fromJson(
									devsJson,
									new TypeToken<ArrayList<DevIdTypeMap>>() {
									}.getType());
					if (devIdTypeMaps == null || devIdTypeMaps.size() == 0) {
						return null;
					}
					Iterator<DevIdTypeMap> it = devIdTypeMaps.iterator();
					while (it.hasNext()) {
						DevIdTypeMap map = it.next();
						if (map.devId.equals(params[1])) {
							it.remove();
							break;
						}
					}
					cp.setDevId(ObjPools.getGson().toJson(devIdTypeMaps));
					DBManagerUtil.getDBInstance().saveOrUpdate(cp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			EventBus.getDefault().post(new SearchDevDataEvent());
		}
	}

	class DeleteDevFromLocalTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			try {
				// Removes every DeviceInfo row whose devId equals params[0]; a DbException is
				// printed, and no event is posted afterwards.
				DBManagerUtil.getDBInstance().delete(
						DeviceInfo.class,
						WhereBuilder.b("devId", "=", params[0]));
			} catch (DbException e) {
				e.printStackTrace();
			}

			return null;
		}
	}
}
