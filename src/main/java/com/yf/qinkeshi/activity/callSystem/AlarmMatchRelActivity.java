/*
 * Lets the user pair alarm devices with the device given by the "device_id" extra over BLE, and
 * keeps the server's gateway-device relation list in step. The screen either opens its own BLE
 * link to "bluetooth_mac" or, when "ble_alive" is set, takes the wrapper and characteristics from
 * a BleParamsEvent. Study mode writes a command, then waits up to 5 seconds for a
 * BluetoothReadEvent that carries a new alarm id; the result dialog then saves the relation.
 * Clearing writes a clear command and polls _isClearSuccess before deleting on the server.
 * GetDevListTask reloads the list after each change.
 */
package com.yf.qinkeshi.activity.callSystem;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.dm.AttachCpActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.adapter.AlarmMatchAdapter;
import com.yf.qinkeshi.common.DeviceManager;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.common.bluetooth.BleWrapper;
import com.yf.qinkeshi.common.bluetooth.BleWrapperUiCallbacks;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.callSystem.WLAlarmGwDevVo;
import com.yf.qinkeshi.event.BleParamsEvent;
import com.yf.qinkeshi.event.BluetoothConfigEvent;
import com.yf.qinkeshi.event.BluetoothReadEvent;
import com.yf.qinkeshi.event.DeviceOptionsEvent;
import com.yf.qinkeshi.event.FinishEvent;
import com.yf.qinkeshi.iaparam.AppConstant;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.ByteUtils;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.QksProUtils;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.qinkeshi.view.NormalDialog;
import com.yf.qinkeshi.view.PullRefreshLayout.PullRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 呼叫盒与报警器互匹activity
 */
public class AlarmMatchRelActivity extends BaseActivity {
	/**
	 * android自带蓝牙
	 */
	private BleWrapper _bleWrapper;
	/**
	 * MAC address from the "bluetooth_mac" extra; connectBle upper-cases it before connecting and
	 * shows an error toast when it is null.
	 */
	private String _btMac;
	/**
	 * The two handler message codes: the 5-second study-mode timeout and the 10-second BLE connect
	 * timeout.
	 */
	private final static int MSG_TIMEOUT = 0;
	private final static int MSG_BLE_CONNECT_TIMEOUT = 2;
	/**
	 * True from sendStudyCmd until a device id arrives or MSG_TIMEOUT fires; it decides whether a
	 * BluetoothReadEvent is read as a study result or a clear result.
	 */
	private boolean _isStudying;// 是否处于学习模式
	/**
	 * Set by a BluetoothReadEvent with value "0" outside study mode, or by a list tap;
	 * UpdateGwDevRelTask polls it before calling the server.
	 */
	private boolean _isClearSuccess;// 是否清除完成
	private boolean _isBleAlive;// 判断蓝牙是否存活
	private NormalDialog _dialog;
	private NormalDialog _normalDialog;
	private NormalDialog _loadingDialog;
	private AlertDialog _matchSuccessAlertDialog;
	@FindView(R.id.list_match_alarm)
	private ListView list_match_alarm;
	private AlarmMatchAdapter _adapter;
	private List<WLAlarmGwDevVo> _wlAlarmGwDevs;
	private String _devId;
	/**
	 * Row index of the tapped list item, so the result dialog can preselect its type; -1 means no
	 * row, and the dialog resets it after use.
	 */
	private int _position = -1;
	/**
	 * Alarm id used for the insert request; set either from the tapped row or from the id parsed
	 * out of a study reply.
	 */
	private String _alarmDevId = null;
	@FindView(R.id.btn_match_master)
	private Button btn_match_master;
	@FindView(R.id.cp_refresh_layout)
	private PullRefreshLayout cp_refresh_layout;
	/**
	 * Always set to 1 before use; it goes into byte 1 of the study command and is sent to the
	 * server as the role in saveGwDevRel.
	 */
	private byte _gwRoleCode;// 网关角色码
	/**
	 * One-byte buffer reused by each clear command to hold the length of the encoded alarm id.
	 */
	private byte[] alarmDevIdLen = new byte[1];

	/**
	 * Both fields are bound to the same 0000fff1 characteristic when this screen connects, or are
	 * copied from a BleParamsEvent; writes go to the write one.
	 */
	private BluetoothGattCharacteristic _BTGattCharacteristicWrite = null;
	private BluetoothGattCharacteristic _BTGattCharacteristicRead = null;
	private CustomDialog reconnectBleDialog;

	/**
	 * Type choices in the result dialog; they stay null until showMatchAlarmSuccessDialog first
	 * runs, which is why saveGwDevRel null-checks each one.
	 */
	RadioButton rb_caller, rb_smoke, rb_gas_detection, rb_magnetometer,
			rb_activity_detection, rb_detention_detection;
	RadioButton rb_water_leakage_detection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The list starts empty so that taps and callbacks have a list to read before the first
		// fetch returns.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_match);

		_wlAlarmGwDevs = new ArrayList<WLAlarmGwDevVo>();
		_devId = getIntent().getStringExtra("device_id");
		_btMac = getIntent().getStringExtra("bluetooth_mac");
		// When true, another screen already holds the BLE link: no wrapper is built here, nothing
		// connects in onResume, and onStop does not disconnect.
		_isBleAlive = getIntent().getBooleanExtra("ble_alive", false);

		if (!_isBleAlive) {
			initBle();
		}
		initWidget();
		initVariable();
		widgetEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!_isBleAlive) {
			// Runs on every resume when this screen owns the link; connectBle does nothing if the
			// wrapper is already connected.
			_bleWrapper.initialize();
			connectBle();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 判断activity是否被销毁
		if (this.isFinishing()) {
			_isClearSuccess = false;
			handler.removeMessages(MSG_BLE_CONNECT_TIMEOUT);
			handler.removeMessages(MSG_TIMEOUT);
			_dialog.dismiss();
			if (_normalDialog != null) {
				_normalDialog.dismiss();
			}
			if (_matchSuccessAlertDialog != null) {
				_matchSuccessAlertDialog.dismiss();
			}
			// Only a link this screen opened itself is dropped; a shared link stays open for the
			// screen that supplied it.
			if (!_isBleAlive && _bleWrapper != null) {
				_bleWrapper.disconnect();
			}
			if (reconnectBleDialog != null) {
				reconnectBleDialog.dismiss();
			}
			if (_loadingDialog != null) {
				_loadingDialog.dismiss();
			}
		}
	}

	/**
	 * Builds the wrapper with no-op UI callbacks, because connection and data results reach this
	 * screen as EventBus events instead. If Bluetooth is off, it asks the system to enable it with
	 * request code 1.
	 */
	private void initBle() {
		_normalDialog = new NormalDialog(this);
		if (_bleWrapper == null) {
			_bleWrapper = new BleWrapper(this, new BleWrapperUiCallbacks.Null());
		}

		// check whether BT is enabled
		if (!_bleWrapper.isBtEnabled()) {
			final Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 1);
		}
	}

	private void connectBle() {
		if (!_bleWrapper.isConnected()) {
			if (_btMac == null) {
				T.showShort(getApplicationContext(), R.string.err_params);
			} else {
				// A connect call that starts arms a 10-second timeout. The BluetoothConfigEvent
				// handler cancels it once the 0000fff4 characteristic is set up; otherwise
				// MSG_BLE_CONNECT_TIMEOUT closes the wrapper and offers a reconnect.
				if (!_bleWrapper.connect(_btMac.toUpperCase())) {
					T.showShort(getApplicationContext(),
							R.string.fail_connect_ble);
				} else {
					handler.sendEmptyMessageDelayed(
							MSG_BLE_CONNECT_TIMEOUT, 10000);
					// 显示等待框
					if (!_normalDialog.isShowing()) {
						_normalDialog.showLoadingDialog2();
					}
				}
			}
		}
	}

	private void initWidget() {
		new TitleBuilderUtil(this, R.id.add_device_title_bar).setLeftImageView(
				R.drawable.b_left)
				.setMidTitle(getResources().getString(R.string.match_alarm_dev))
				.setTitleColor(Color.BLACK)
				.setTitleRes(R.color.actionbar_res_color).setLeftOnclickListener(clickListener);

		// 设置下拉刷新样式
		cp_refresh_layout.setRefreshStyle(3);
		// 设置下拉和释放动画的时间
		cp_refresh_layout.setDurations(700, 0);
		// 下拉刷新监听
		cp_refresh_layout
				.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Pull-to-refresh reloads the relation list from the server through the
						// same task used at startup.
						new GetDevListTask().execute();
					}

					@Override
					public void onComplete() {

					}
				});
	}

	/**
	 * 初始化变量
	 */
	private void initVariable() {
		// This replaces the _normalDialog made in initBle, so later calls use this instance.
		_normalDialog = new NormalDialog(this);
		_dialog = new NormalDialog(this);
		_loadingDialog = new NormalDialog(this);

		// Fetches the relation list once at start; its onPostExecute builds the adapter.
		new GetDevListTask().execute();
	}

	// 启用或停止学习模式
	private void setStudyMode(byte[] modeCode) {
		// The command is modeCode followed by the ASCII bytes of "cfg_learn_433id_mode". When
		// there is no link it shows a toast and, if Bluetooth is off, asks the system to turn it
		// on; nothing is written.
		if (_bleWrapper.isConnected()) {
			// 判断是否有ble连接到GATT服务
			if (!_bleWrapper.isConnected()) {
				T.showShort(getApplicationContext(), R.string.disconnect_ble);
				return;
			}
			byte[] params = "cfg_learn_433id_mode".getBytes();
			byte[] cmd = ByteUtils.getMergeBytes(modeCode, params);
			// 写数据
			_bleWrapper.writeDataToCharacteristic(_BTGattCharacteristicWrite,
					cmd);
		} else {
			T.showShort(getApplicationContext(), R.string.fail_connect_ble);
			if (!_bleWrapper.isBtEnabled()) {
				// 如果蓝牙不可用，则跳转至蓝牙设置界面
				final Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, 1);
			}
		}
	}

	private void widgetEvent() {
		btn_match_master.setOnClickListener(clickListener);
		list_match_alarm.setOnItemClickListener(itemClickListener);
	}

	/**
	 * 匹配主控按键、设置名称、重新匹配及返回操作
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_left:
				finish();
				break;
			case R.id.btn_match_master:
				// The master button always uses role code 1, the same value a list tap sets.
				_gwRoleCode = 1;

				sendStudyCmd();
				break;
			case R.id.btn_set_name:
				// Dismissing the dialog triggers its dismiss listener, which writes the
				// study-disable command before the insert task starts. The gateway is this
				// screen's device and the alarm id is the one last matched or tapped.
				_matchSuccessAlertDialog.dismiss();
				_loadingDialog.showLoadingDialog2();
				new UpdateGwDevRelTask(true, _devId, _alarmDevId,
						"insert").execute();
				break;
			case R.id.btn_repeat_caller:
				_matchSuccessAlertDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 发送学习模式指令
	 */
	private void sendStudyCmd() {
		// Writes the role code into byte 1 of the shared static AppConstant.STUDY_MODE_ENABLE
		// array, so later readers of that array see this value.
		AppConstant.STUDY_MODE_ENABLE[1] = _gwRoleCode;
		// 打开学习模式
		setStudyMode(AppConstant.STUDY_MODE_ENABLE);

		// The flag is set and the 5-second timeout armed after the write. A reply handled by
		// BluetoothReadEvent cancels MSG_TIMEOUT; otherwise the handler turns study mode off and
		// reports failure.
		_isStudying = true;
		handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 5000);
		_dialog.showMatchAlarmLoadingDialog();
	}

	/**
	 * Runs a delete or insert of one gateway-device relation. A delete first writes a clear
	 * command over BLE; both kinds then wait for _isClearSuccess before calling the server. The
	 * result string goes to QksProUtils.showResultToast.
	 */
	private class UpdateGwDevRelTask extends AsyncTask<String, Void, String> {
		private String gwId;
		private String devId;
		private String action;
		private boolean isInsert = false;

		public UpdateGwDevRelTask(boolean isInsert, String gwId, String devId,
				String action) {
			this.isInsert = isInsert;
			this.gwId = gwId;
			this.devId = devId;
			this.action = action;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// 删除指令
				if (!isInsert) {
					// Only the device's answer to this clear counts, not a flag left by an earlier
					// list tap or clear.
					_isClearSuccess = false;
					// 判断是否有ble连接到GATT服务
					if (_bleWrapper.isConnected()) {
						// Clear command layout: CLEAR_ALARM_DEV, then one length byte, then the
						// encoded id. For example, a 4-byte encoded id gives a length byte of 4
						// followed by those 4 bytes.
						byte[] alarmDevIdBytes = ByteUtils.callerId2Bytes(devId);
						alarmDevIdLen[0] = (byte) alarmDevIdBytes.length;
						byte[] _clearCmd = ByteUtils.getMergeBytes(AppConstant.CLEAR_ALARM_DEV,
								alarmDevIdLen, alarmDevIdBytes);
						// 写数据
						_bleWrapper.writeDataToCharacteristic(_BTGattCharacteristicWrite, _clearCmd);
					} else {
						T.showShort(getApplicationContext(), R.string.fail_connect_ble);
						if (!_bleWrapper.isBtEnabled()) {
							// 如果蓝牙不可用，则跳转至蓝牙设置界面
							final Intent enableIntent = new Intent(
									BluetoothAdapter.ACTION_REQUEST_ENABLE);
							startActivityForResult(enableIntent, 1);
						}
					}
				}
				// 检测清除结果
				for (int i = 0; i < 3; i++) {
					if (_isClearSuccess) {
						return saveGwDevRel(gwId, devId, action);
					}
					Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// clear_fail
			return "-999";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// After a delete, saveGwDevRel may already have removed the row from _wlAlarmGwDevs,
			// so the adapter is refreshed before the full reload.
			if (_adapter != null) {
				_adapter.notifyDataSetChanged();
			}
			QksProUtils.showResultToast(getApplicationContext(), result);
			new GetDevListTask().execute();

			_loadingDialog.dismiss();
		}
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 直接匹配，不需清除排队
			_isClearSuccess = true;
			_position = position;
			_alarmDevId = _wlAlarmGwDevs.get(position).getCallerId();
			_gwRoleCode = 1;
			// Reuses the match-result dialog for an existing row; _position makes it preselect
			// that row's current type.
			showMatchAlarmSuccessDialog(_alarmDevId);
		}
	};

	private CustomDialog _isExit;

	private AlarmMatchAdapter.Callback callback = new AlarmMatchAdapter.Callback() {
		@Override
		public void clearClick(View v) {
			// The row's position is read from the tag on the clicked view.
			final int position = (Integer) v.getTag();
			_isExit = new CustomDialog.Builder(AlarmMatchRelActivity.this).getDialog();
			_isExit.setTitle(getResources().getString(R.string.clear_match));
			_isExit.setMessage(getResources().getString(R.string.clear_match_info));

			_isExit.setPositiveButton(getResources().getString(R.string.OK), new OnClickListener() {
				@Override
				public void onClick(View v) {
					WLAlarmGwDevVo vo = _wlAlarmGwDevs.get(position);
					String gwId = vo.getGwId();
					String devId = vo.getCallerId();

					// The delete task starts only when both the gateway id and the caller id are
					// non-blank; the confirm dialog closes either way.
					if (!EcsStringUtils.isNullorWhiteSpace(gwId, devId)) {
						_loadingDialog.showLoadingDialog2();
						new UpdateGwDevRelTask(false, gwId, devId, "delete").execute();
					}
					_isExit.dismiss();
				}
			});

			_isExit.setNegativeButton(getResources().getString(R.string.Cancel), new OnClickListener() {
				@Override
				public void onClick(View v) {
					_isExit.dismiss();
				}
			});

			_isExit.getNegativeButton().setTextColor(getResources().getColor(R.color.actionbar_res_color));
			_isExit.show();
		}
	};

	/**
	 * 显示匹配成功的报警器id及设备类型选择对话框
	 */
	public void showMatchAlarmSuccessDialog(String devId) {
		// Builds the dialog from a fresh layout each call and stores its radio buttons in fields,
		// so saveGwDevRel later reads the type the user picked.
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_match_alarm_success, null);
		TextView tv_alarm_id = (TextView) v.findViewById(R.id.tv_alarm_id);
		Button btn_set_name = (Button) v.findViewById(R.id.btn_set_name);
		Button btn_repeat_caller = (Button) v.findViewById(R.id.btn_repeat_caller);

		rb_caller = (RadioButton) v.findViewById(R.id.rb_caller);
		rb_smoke = (RadioButton) v.findViewById(R.id.rb_smoke);
		rb_gas_detection = (RadioButton) v.findViewById(R.id.rb_gas_detection);
		rb_magnetometer = (RadioButton) v.findViewById(R.id.rb_magnetometer);
		rb_activity_detection = (RadioButton) v.findViewById(R.id.rb_activity_detection);
		rb_detention_detection = (RadioButton) v.findViewById(R.id.rb_retention_detection);
		rb_water_leakage_detection = (RadioButton) v.findViewById(R.id.rb_water_leakage_detection);

		// The caller type stored on the server is compared with each Device subclass's simple
		// name. If no name matches, no button is checked.
		if (_position != -1) {
			String devObjName = _wlAlarmGwDevs.get(_position).getCallerType();
			if (devObjName.equals(Device.Caller.class.getSimpleName())) {
				rb_caller.setChecked(true);
			} else if (devObjName.equals(Device.Smoke.class.getSimpleName())) {
				rb_smoke.setChecked(true);
			} else if (devObjName.equals(Device.ActivityDetection.class.getSimpleName())) {
				rb_activity_detection.setChecked(true);
			} else if (devObjName.equals(Device.RetentionDetection.class.getSimpleName())) {
				rb_detention_detection.setChecked(true);
			} else if (devObjName.equals(Device.GasDetection.class.getSimpleName())) {
				rb_gas_detection.setChecked(true);
			} else if (devObjName.equals(Device.Magnetometer.class.getSimpleName())) {
				rb_magnetometer.setChecked(true);
			} else if (devObjName.equals(Device.WaterLeakageDetection.class.getSimpleName())) {
				rb_water_leakage_detection.setChecked(true);
			}
		}

		btn_set_name.setOnClickListener(clickListener);
		btn_repeat_caller.setOnClickListener(clickListener);

		String alarmId;
		// A blank id shows "N/A". The ids "ffffffff" and "fffffffe" hide the set-name button and
		// show only the repeat button with the matching message, so no insert can start from them.
		if (EcsStringUtils.isNullorWhiteSpace(devId)) {
			alarmId = "N/A";
		} else if ("ffffffff".equals(devId)) {
			alarmId = getResources().getString(R.string.device_repeat);
			btn_set_name.setVisibility(View.GONE);
			btn_repeat_caller.setVisibility(View.VISIBLE);
		} else if ("fffffffe".equals(devId)) {
			alarmId = getResources().getString(R.string.study_queue_full);
			btn_set_name.setVisibility(View.GONE);
			btn_repeat_caller.setText(getResources().getString(R.string.study_queue_full));
			btn_repeat_caller.setVisibility(View.VISIBLE);
		} else {
			alarmId = devId;
		}
		tv_alarm_id.setText(alarmId);

		// The dialog is shown before setContentView so the inflated layout replaces the dialog's
		// default content.
		_matchSuccessAlertDialog = new AlertDialog.Builder(this).create();
		_matchSuccessAlertDialog.show();
		_matchSuccessAlertDialog.setContentView(v);
		_matchSuccessAlertDialog.setCanceledOnTouchOutside(false);
		// Each dismissal, whichever button or onStop causes it, writes the study-disable command.
		_matchSuccessAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setStudyMode(AppConstant.STUDY_MODE_DISABLE);
			}
		});
		// Cleared so that a later dialog opened from a study reply does not preselect a type from
		// an old tap.
		_position = -1;
	}

	/**
	 * 保存或删除网关与报警设备的关联
	 * @param gwId
	 * @param devId	报警设备id
	 * @param action	insert 或 delete
	 */
	private String saveGwDevRel(String gwId, String devId, String action) {
		// Runs on the AsyncTask worker thread. It returns null when the server gives no reply or
		// the reply can't be parsed, the server's value as a string on "fail", "-100" after a
		// successful insert that adds the device, and "0" in the other cases.
		String retStr = ECSService2.updateCSGwDevRel(LoginActivity.getSessionId(), gwId,
				devId, _gwRoleCode, "default", action);
		// 判断服务器是否有返回（判断网络）
		if (EcsStringUtils.isNullorWhiteSpace(retStr)) {
			return null;
		}
		RetTemplate<Object> retTemplate = RetTemplate
				.jacksonToRetTemplate(retStr);
		if (retTemplate == null) {
			return null;
		}
		String retCode = retTemplate.getRetCode();// success, fail, unknown
		Object retvalue = retTemplate.getRetValue();
		// 自定义错误码
		String errorCode = "0";
		if ("fail".equals(retCode)) {
			errorCode = String.valueOf(retvalue);
		} else if ("success".equals(retCode)) {
			if ("insert".equals(action)) {
				// The object is always made as a Caller; only its name and the type in the
				// UserDevOper follow the checked radio button. The Caller branch is the default
				// when nothing else is checked or the buttons are still null.
				Device.BaseDev baseDev = Device.createObj(Device.Caller.class.getSimpleName());
				if (baseDev != null) {
					baseDev.setDevId(devId);
					// 将设备绑定到用户
					ECSParam.UserDevOper UserDevOper = new ECSParam.UserDevOper();

					if (rb_smoke != null && rb_smoke.isChecked()) {
						baseDev.setName("烟感" + devId);
						UserDevOper.setType(Device.Smoke.class.getSimpleName());
					} else if (rb_gas_detection != null && rb_gas_detection.isChecked()) {
						baseDev.setName("燃气监测" + devId);
						UserDevOper.setType(Device.GasDetection.class.getSimpleName());
					} else if (rb_magnetometer != null && rb_magnetometer.isChecked()) {
						baseDev.setName("门磁" + devId);
						UserDevOper.setType(Device.Magnetometer.class.getSimpleName());
					} else if (rb_activity_detection != null && rb_activity_detection.isChecked()) {
						baseDev.setName("活动探测" + devId);
						UserDevOper.setType(Device.ActivityDetection.class.getSimpleName());
					} else if (rb_detention_detection != null && rb_detention_detection.isChecked()) {
						baseDev.setName("滞留探测" + devId);
						UserDevOper.setType(Device.RetentionDetection.class.getSimpleName());
					} else if (rb_water_leakage_detection != null && rb_water_leakage_detection.isChecked()) {
						baseDev.setName("漏水探测" + devId);
						UserDevOper.setType(Device.WaterLeakageDetection.class.getSimpleName());
					} else {
						baseDev.setName("呼叫器" + devId);
						UserDevOper.setType(Device.Caller.class.getSimpleName());
					}

					UserDevOper.setDevId(devId);
					UserDevOper.setOperator("add");
					UserDevOper.setDevice(baseDev.toJson());
					DeviceManager.updateDevAtServer(UserDevOper, LoginActivity.getSessionId());
					// "-100" tells showResultToast that the device was also added for the user;
					// this is set only when Device.createObj returned an object.
					errorCode = "-100";
				}
			} else if ("delete".equals(action)) {
				// Removes the first row whose gateway and caller ids both match, skipping rows
				// with a blank id. The list is replaced again once the reload in onPostExecute
				// finishes.
				for (int i = 0; i < _wlAlarmGwDevs.size(); i++) {
					String _gwId = _wlAlarmGwDevs.get(i).getGwId();
					String _devId = _wlAlarmGwDevs.get(i).getCallerId();
					if (EcsStringUtils.isNullorWhiteSpace(_gwId, _devId)) {
						continue;
					}
					if (_gwId.equals(gwId) && _devId.equals(devId)) {
						// 列表去除一行数据
						_wlAlarmGwDevs.remove(i);
						break;
					}
				}
			}
		}
		return errorCode;
	}

	/**
	 * 根据设备id，获取报警设备关联表信息
	 */
	private class GetDevListTask extends
			AsyncTask<Void, Void, List<WLAlarmGwDevVo>> {
		@Override
		protected List<WLAlarmGwDevVo> doInBackground(Void... params) {
			try {
				// The shown list is left alone here; onPostExecute replaces it on the main thread.
				String jsonStr = ECSService2.getWLAlarmDevsByAddedDev(
						LoginActivity.getSessionId(), _devId);
				if (EcsStringUtils.isNullorWhiteSpace(jsonStr)) {
					//服务器未返回信息
					return null;
				}
				// Parsing uses a TypeReference so Jackson builds a typed List<WLAlarmGwDevVo>
				// instead of plain maps.
				RetTemplate<List<WLAlarmGwDevVo>> retTemplate = JacksonUtil
						.getObjMapperInst().readValue(
								jsonStr,
								new TypeReference<
										RetTemplate<List<WLAlarmGwDevVo>>>() {
								});
				if (retTemplate == null) {
					return null;
				}
				String retCode = retTemplate.getRetCode();// success, fail, unknown
				if ("fail".equals(retCode)) {
					return null;
				} else if ("success".equals(retCode)) {
					return retTemplate.getRetValue();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<WLAlarmGwDevVo> devs) {
			// A failed fetch shows an empty list instead of keeping the old adapter.
			_wlAlarmGwDevs = devs != null ? devs : new ArrayList<WLAlarmGwDevVo>();
			// A new adapter gets the new list and the clear callback each time, so row positions
			// in the callbacks always index the current _wlAlarmGwDevs.
			_adapter = new AlarmMatchAdapter(AlarmMatchRelActivity.this,
					_wlAlarmGwDevs, callback);
			list_match_alarm.setAdapter(_adapter);
			_loadingDialog.dismiss();
		}
	}

	/**
	 * Runs on the main thread that created the activity, so its timeouts can touch dialogs
	 * directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TIMEOUT:
				// handle the timeout message
				_isStudying = false;
				// The study timeout writes the disable command and drops the flag, so a late reply
				// is read as a clear result instead.
				setStudyMode(AppConstant.STUDY_MODE_DISABLE);
				T.showShort(getApplicationContext(), R.string.study_fail);
				_dialog.dismiss();
				break;
			case MSG_BLE_CONNECT_TIMEOUT:
				// handle the connection timeout message
				_bleWrapper.close();
				_normalDialog.dismiss();
				showReconnectBle();
				break;
			default:
				break;
			}
		}
	};

	private void showReconnectBle() {
		// Builds a new dialog only when none is showing, so repeated timeouts or disconnects don't
		// stack dialogs.
		if (reconnectBleDialog == null || !reconnectBleDialog.isShowing()) {
			reconnectBleDialog = new CustomDialog.Builder(AlarmMatchRelActivity.this)
					.getDialog();
			reconnectBleDialog.setTitle(getResources().getString(R.string.connect_ble));
			reconnectBleDialog.setMessage(getResources().getString(R.string.reconnect_ble));

			// 设置按钮
			reconnectBleDialog.setPositiveButton(
					getResources().getString(R.string.OK),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							connectBle();
							reconnectBleDialog.dismiss();
						}
					});

			reconnectBleDialog.setNegativeButton(
					getResources().getString(R.string.Cancel),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							reconnectBleDialog.dismiss();
							// Cancel posts a finish event, which this activity handles by calling
							// finish().
							EventBus.getDefault().post(new FinishEvent.FinishBleActivityEvent());
						}
					});

			reconnectBleDialog.getNegativeButton().setTextColor(getResources().getColor(R.color.actionbar_res_color));
			reconnectBleDialog.show();
		}
	}

	/**
	 * 蓝牙连接事件，连接建立后发送数据
	 */
	public void onEventMainThread(BluetoothConfigEvent event) {
		// Handles the link result. It takes the 0000fff0 service, uses 0000fff1 for both read and
		// write, and turns on notifications for 0000fff3 and 0000fff4. It pauses 200 ms after each
		// characteristic, on the main thread.
		if (event.isConntected()) {
			if (_bleWrapper.getCachedServices() != null) {
				// 连接建立后开始服务发现，发现服务后通过getCachedServices取得服务列表
				for (BluetoothGattService bluetoothGattService : _bleWrapper
						.getCachedServices()) {
					// 判断服务是否是GATT服务
					if ("0000fff0-0000-1000-8000-00805f9b34fb"
							.equalsIgnoreCase(bluetoothGattService.getUuid()
									.toString())) {
						// 取得服务的所有特征
						_bleWrapper
								.getCharacteristicsForService(bluetoothGattService);
						List<BluetoothGattCharacteristic> bluetoothGattCharacteristics = bluetoothGattService
								.getCharacteristics();
						for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattCharacteristics) {
							// 判断是否为写特征值uuid
							if ("0000fff1-0000-1000-8000-00805f9b34fb"
									.equalsIgnoreCase(bluetoothGattCharacteristic
											.getUuid().toString())) {
								_BTGattCharacteristicWrite = bluetoothGattCharacteristic;
								_BTGattCharacteristicRead = bluetoothGattCharacteristic;
							}
							// 判断是否为通知inform service特征值uuid
							if ("0000fff3-0000-1000-8000-00805f9b34fb"
									.equalsIgnoreCase(bluetoothGattCharacteristic
											.getUuid().toString())) {
								// 设置接收数据为通知处理（数据有变化时可以收到通知）
								_bleWrapper
										.setNotificationForCharacteristic(
												bluetoothGattCharacteristic,
												true);
							}

							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							// 判断是否为透传特征值uuid
							if ("0000fff4-0000-1000-8000-00805f9b34fb"
									.equalsIgnoreCase(bluetoothGattCharacteristic
											.getUuid().toString())) {
								// 设置接收数据为通知处理（数据有变化时可以收到通知）
								_bleWrapper
										.setNotificationForCharacteristic(
												bluetoothGattCharacteristic,
												true);
								// Only after the 0000fff4 notification is set is the connect
								// timeout cancelled and the handler left early. If that
								// characteristic is missing, the loop ends and the timeout still
								// fires after 10 seconds.
								handler.removeMessages(MSG_BLE_CONNECT_TIMEOUT);
								_normalDialog.dismiss();
								return;
							}
						}
					}
				}
			} else {
				T.showShort(getApplicationContext(),
						R.string.fail_obtain_ble_service);
			}
		} else {
			T.showShort(getApplicationContext(), R.string.fail_connect_ble);
			// A failed or lost link shows the reconnect dialog and closes the wrapper.
			showReconnectBle();
			_bleWrapper.close();
		}
		_normalDialog.dismiss();
	}

	/**
	 * 蓝牙操作
	 */
	public void onEventMainThread(BleParamsEvent event) {
		// Used when the link is shared: the wrapper and both characteristics are taken from the
		// event. All sticky events are then removed so the same parameters are not delivered
		// again.
		_bleWrapper = event.get_bleWrapper();
		_BTGattCharacteristicWrite = event.get_BTGattCharacteristicWrite();
		_BTGattCharacteristicRead = event.get_BTGattCharacteristicRead();

		EventBus.getDefault().removeAllStickyEvents();
	}

	public void onEventMainThread(BluetoothReadEvent event) {
		// Outside study mode, the only reply this reads is value "0", taken as a successful clear.
		if (!_isStudying) {
			// 判断报警器清除是否成功
			if (event.getValue().equals("0")) {
				_isClearSuccess = true;
			}
			return;
		}

		if (event.getValue().equals("6")) {
			byte[] data = event.getData();
			// A study result must have value "6" and a first byte of 67. The id is decoded from
			// the data starting at offset 2.
			if (data[0] == 67) {
				// 截取数据中的报警器id
				_alarmDevId = ByteUtils.bytes2CallDevId(ByteUtils.getSubBytes(data, 2));
				if (!EcsStringUtils.isNullorWhiteSpace(_alarmDevId)) {
					// Only a non-blank id ends study mode and cancels MSG_TIMEOUT. In every case
					// the wait dialog closes and the disable command is written.
					_isStudying = false;
					showMatchAlarmSuccessDialog(_alarmDevId);

					handler.removeMessages(MSG_TIMEOUT);
				}
				_dialog.dismiss();

				// 关闭学习模式
				setStudyMode(AppConstant.STUDY_MODE_DISABLE);
			}
		}
	}

	public void onEventMainThread(FinishEvent.FinishBleActivityEvent event) {
		finish();
	}

	/**
	 * Closes any loading dialog left by the insert flow and reports that the device does not
	 * exist.
	 */
	public void onEventMainThread(DeviceOptionsEvent.DevUnknownEvent event) {
		if (_loadingDialog != null) {
			_loadingDialog.dismiss();
		}
		T.showShort(getApplicationContext(), R.string.device_no_exist);
	}

	/**
	 * 设备操作事件，添加设备后跳转到设备归属界面
	 * @param event
	 */
	public void onEventMainThread(DeviceOptionsEvent event) {
		// Opcode 11 adds the device through DeviceManager.AddDeviceTask. It then opens
		// AttachCpActivity with the id and the device class's simple name as its type.
		if (event.getOpt() == 11) {
			Device.BaseDev baseDev = event.getDev();
			if (baseDev == null) {
				return;
			}
			new DeviceManager.AddDeviceTask(baseDev.getClass().getSimpleName()).execute(baseDev);

			// 跳转到连接设备界面，并进行设备归属
			Intent intent = new Intent(this, AttachCpActivity.class);
			intent.putExtra("devId", baseDev.getDevId());
			intent.putExtra("devType", baseDev.getClass().getSimpleName());
			this.startActivity(intent);
		}
	}

	public void onEventMainThread(DeviceOptionsEvent.DevExistedEvent event) {
		String devId = event.getDevId();
		String devType = event.getDevType();

		// Navigation happens only when both the id and the type are present; an already-existing
		// device goes straight to the attach screen without being added again.
		if (EcsStringUtils.isNullorWhiteSpace(devId, devType)) {
			return;
		}

		Intent intent = new Intent(this, AttachCpActivity.class);
		intent.putExtra("devId", devId);
		intent.putExtra("devType", devType);
		this.startActivity(intent);
	}
}
