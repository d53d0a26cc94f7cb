/*
 * Activity screen where the user enters a remote device's ID, password and nickname, by typing or
 * from a QR scan, then either tests the credentials or registers the device on the server. Both
 * button actions run their network calls on worker threads and show the shared loading dialog
 * first. Their outcomes are posted as EventBus events, and the onEventMainThread methods handle
 * those event types by dismissing the dialog and showing toasts. A single TUTKConnectEvent
 * instance is reused for every test, and its result code (1, 2 or 3) chooses the message shown.
 */
package com.yf.qinkeshi.activity.ri;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.DeviceManager;
import com.yf.qinkeshi.common.ECSService;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.event.DeviceOptionsEvent;
import com.yf.qinkeshi.event.OtherRemoteConnEvent;
import com.yf.qinkeshi.event.STBListEvent;
import com.yf.qinkeshi.event.TUTKConnectEvent;
import com.yf.qinkeshi.event.TutkErrEvent;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.InternetHelper;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.qinkeshi.view.NormalDialog;
import com.zbar.lib.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * 添加一个远程设备
 * 
 */
public class AddRemoteDeviceActivity extends BaseActivity {
	/**
	 * The trimmed text of these three fields is what the test and add requests send, and the text
	 * watcher checks all three fields to decide whether the buttons are enabled.
	 */
	@FindView(R.id.et_remote_id)
	protected EditText et_remote_id;

	@FindView(R.id.et_remote_pwd)
	protected EditText et_remote_pwd;

	@FindView(R.id.et_remote_nickname)
	protected EditText et_remote_nickname;

	@FindView(R.id.btn_remote_test)
	protected Button btn_test;

	@FindView(R.id.btn_remote_sure)
	protected Button btn_sure;

	protected View view;

	/**
	 * REQUEST_CODE tags every scanner launch, and onActivityResult accepts a scan only when the
	 * resultCode equals RESULT_CODE.
	 */
	public static final int REQUEST_CODE = 0;
	public static final int RESULT_CODE = 1;

	private static boolean _isSureToAddRemoteDev = false;
	public AddRemoteDevHandler _handler = null;
	private Context _context = null;
	private NormalDialog _dialog = null;
	/**
	 * One instance serves every test, and its result is overwritten from a worker thread before
	 * each post.
	 */
	private TUTKConnectEvent _tutkConnectEvent = null;
	private OtherRemoteConnEvent _otherRemoteConnEvent = null;

	/**
	 * Built only when an OtherRemoteConnEvent reports the remote as online; onStop dismisses it if
	 * it exists.
	 */
	private CustomDialog.Builder _customDialog = null;
	/**
	 * When true, a successful add also posts STBListEvent.AddStbOperEvent.
	 */
	private boolean _isJumpFromPlayFrag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// All setup, including setContentView, runs on every creation; the scanner launch and the
		// extras are applied only on a fresh start.
		setContentView(R.layout.add_remote_device);
		_context = getApplicationContext();
		_handler = new AddRemoteDevHandler(this);

		boolean isOpenQR = getIntent().getBooleanExtra("isOpenQR", false);
		_isJumpFromPlayFrag = getIntent().getBooleanExtra("jump_from_playfrag", false);

		// 设置标题栏左右事件图标
		new TitleBuilderUtil(this).setMidTitle(getString(R.string.add_ipad))
				.setLeftImageView(R.drawable.b_left)
				.setRightImageView(R.drawable.scan_code)
				.setLeftOnclickListener(clickListener)
				.setRightOnclickListener(clickListener);
		initWidget();
		touchListen();
		clickListen();
		txtChangeListen();
		
		// The scanner opens with function_type 2, the same value the title bar's right icon uses.
		if (isOpenQR && savedInstanceState == null) {
			//自动调用二维码扫描
			Intent intent = new Intent(this._context, CaptureActivity.class);
			intent.putExtra("function_type", 2);
			startActivityForResult(intent, REQUEST_CODE);
		}
		
		//获取传过来的设备及密码
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && savedInstanceState == null) {
			String result = bundle.getString("result");
			if (result == null) {
				return;
			}
			// The passed result is split on '&'. For example, "dev1&secret" puts "dev1" in the ID
			// field and "secret" in the password field.
			String[] arr = result.split("&");
			et_remote_id.setText(arr[0]);
			et_remote_pwd.setText(arr[1]);
		}
	}

	public static class AddRemoteDevHandler extends Handler {
		WeakReference<AddRemoteDeviceActivity> weakReference = null;
		AddRemoteDeviceActivity addRemoteDeviceActivity = null;

		public AddRemoteDevHandler(AddRemoteDeviceActivity activity) {
			weakReference = new WeakReference<>(activity);
			addRemoteDeviceActivity = weakReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing both dialogs when the screen stops keeps a spinner from a pending request
		// from lingering. The event handlers also call dismiss when results arrive.
		if (_dialog != null) {
			_dialog.dismiss();
		}
		if (_customDialog != null) {
			_customDialog.dismiss();
		}
	}

	private void initWidget() {
		_tutkConnectEvent = new TUTKConnectEvent();
		_otherRemoteConnEvent = new OtherRemoteConnEvent();
		_dialog = new NormalDialog(AddRemoteDeviceActivity.this);

		et_remote_nickname.setText(getString(R.string.et_remotedevice_nickname));
		// initWidget runs before txtChangeListen, so setting the nickname here does not fire the
		// watcher, and the buttons stay disabled until ID and password are filled.
		btn_test.setEnabled(false);
		btn_sure.setEnabled(false);
	}

	private void txtChangeListen() {
		et_remote_id.addTextChangedListener(txtListener);
		et_remote_pwd.addTextChangedListener(txtListener);
		et_remote_nickname.addTextChangedListener(txtListener);
	}

	private void clickListen() {
		btn_test.setOnClickListener(clickListener);
		btn_sure.setOnClickListener(clickListener);
	}

	private void touchListen() {
		btn_test.setOnTouchListener(touchListener);
		btn_sure.setOnTouchListener(touchListener);
	}

	// 文字是否变化监听器
	private TextWatcher txtListener = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// All three fields are read again on every change, not only the edited one. For
			// example, clearing the nickname disables both buttons even when ID and password are
			// filled.
			String remoteIdStr = et_remote_id.getText().toString();
			String remotePwdStr = et_remote_pwd.getText().toString();
			String remoteNickStr = et_remote_nickname.getText().toString();
			if (TextUtils.isEmpty(remoteIdStr) || TextUtils.isEmpty(remotePwdStr) || TextUtils.isEmpty(remoteNickStr)) {
				btn_test.setEnabled(false);
				btn_sure.setEnabled(false);
			} else {
				btn_test.setEnabled(true);
				btn_sure.setEnabled(true);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// 按键监听器
	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
				// iv_left and iv_right are the title bar icons; this same listener was passed to
				// TitleBuilderUtil.
				case R.id.iv_left:
					finish();
					break;
				
				case R.id.btn_remote_test:
					// Failure cases post from inside getTutkKeyFromServ. A non-null key posts
					// result 1 here, and the TUTKConnectEvent handler then only dismisses the
					// spinner.
					_dialog.showLoadingDialog2();
					new Thread() {
						@Override
						public void run() {
							// 向服务器获取P2P key，成功时结果码为1
							if (getTutkKeyFromServ() != null) {
								_tutkConnectEvent.setResult(1);
								EventBus.getDefault().post(_tutkConnectEvent);
							}
						}
					}.start();
					break;
					
				case R.id.btn_remote_sure:
					// A state of 0 counts as no network, so only a toast is shown and no request
					// is started.
					if (InternetHelper
							.getNetState(getApplicationContext()) == 0) {
						T.showShort(
								getApplicationContext(),
								getResources().getString(R.string.net_error));
					} else {
						// The spinner is not dismissed here; the DeviceOptionsEvent and
						// DevExistedEvent handlers do that.
						_dialog.showLoadingDialog2();
						new Thread() {
							@Override
							public void run() {
								saveSTBToServer();
							}
						}.start();
					}
					break;
					
				case R.id.iv_right:
					Intent intent = new Intent(_context, CaptureActivity.class);
					intent.putExtra("function_type", 2);
					startActivityForResult(intent, REQUEST_CODE);
					break;
					
				default:
					break;
			}
		}
	};

	// 触摸监听器
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Press feedback scales the button to 95% on ACTION_DOWN and back to full size on
			// ACTION_UP.
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (v.getId() == R.id.btn_remote_test) {
						btn_test.setScaleX(1.0f);
						btn_test.setScaleY(1.0f);
					} else if (v.getId() == R.id.btn_remote_sure) {
						btn_sure.setScaleX(1.0f);
						btn_sure.setScaleY(1.0f);
					}
					break;
					
				case MotionEvent.ACTION_DOWN:
					if (v.getId() == R.id.btn_remote_test) {
						btn_test.setScaleX(0.95f);
						btn_test.setScaleY(0.95f);
					} else if (v.getId() == R.id.btn_remote_sure) {
						btn_sure.setScaleX(0.95f);
						btn_sure.setScaleY(0.95f);
					}
					break;
					
				default:
					break;
			}
			// Returning false leaves the event unconsumed, so the click listener still receives
			// the tap.
			return false;
		}
	};

	/**
	 * Started from the interrupt button of the busy dialog; onPostExecute dismisses the loading
	 * dialog on the main thread.
	 */
	class StopCurrentRemoteConn extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			int result = -1000;
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			_dialog.dismiss();
			switch (result.intValue()) {
			}
		}
	}

	/**
	 * Runs only on the test button's worker thread and blocks on the server call. It sends the
	 * trimmed ID and password.
	 */
	private String getTutkKeyFromServ() {
		String p2pKey = "";
		String tempRetStr = "";
		BgsRetCode retCode = null;
		tempRetStr = ECSService.getPlayerIotcKey(
				et_remote_id.getText().toString().trim(), 
				et_remote_pwd.getText().toString().trim());
		retCode = BgsRetCode.toBgsRetCode(tempRetStr);
		if (retCode == null) {
			_tutkConnectEvent.setResult(2);
			EventBus.getDefault().post(_tutkConnectEvent);
			return null;
		}

		// Only "success" yields a key. A "fail" code posts the shared event with result 3 when the
		// key is already in use and 2 otherwise. A parse failure or any other code posts result 2
		// and returns null.
		if ("success".equals(retCode.getRetCode())) {
			p2pKey = retCode.getRetValue();
			return p2pKey;
		} else if ("fail".equals(retCode.getRetCode())) {
			// This is an exact, case-sensitive match; any other failure text maps to result 2.
			if ("P2PKey is used".equals(retCode.getRetValue())) {
				_tutkConnectEvent.setResult(3);
			} else {
				_tutkConnectEvent.setResult(2);
			}
			EventBus.getDefault().post(_tutkConnectEvent);
		} else {
			_tutkConnectEvent.setResult(2);
			EventBus.getDefault().post(_tutkConnectEvent);
		}
		return null;
	}

	private void saveSTBToServer() {
		String stb = et_remote_id.getText().toString().trim();
		String pwd = et_remote_pwd.getText().toString().trim();
		String nickname = et_remote_nickname.getText().toString().trim();
		// The fourth argument is the localized R.string.status text.
		Device.STB remote = new Device.STB(stb, nickname, pwd, getString(R.string.status));

		ECSParam.UserDevOper userDevOper = new ECSParam.UserDevOper();
		// getSimpleName of the nested class Device.STB gives "STB", which becomes the operation
		// type.
		userDevOper.setType(Device.STB.class.getSimpleName());
		userDevOper.setDevice(remote.toJson());
		userDevOper.setOperator("add");
		// The device ID doubles as the operation's devId, and the session ID comes from
		// LoginActivity.
		userDevOper.setDevId(stb);
		DeviceManager.updateDevAtServer(userDevOper, LoginActivity.getSessionId());
	}
	/**
	 * 设置设备号
	 */
	public void setDevId(String deviceId, String Pwd){
		et_remote_id.setText(deviceId);
		et_remote_pwd.setText(Pwd);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			//处理扫描结果（在界面上显示） 二维码扫描的回调函数
			case REQUEST_CODE:
				// 扫描被取消时没有返回数据
				if (data == null || data.getExtras() == null) {
					return;
				}
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				if (result == null || EcsStringUtils.isNullorWhiteSpace(result)) {
					return;
				}
				// Only resultCode 1 is accepted, and a result without '&' is ignored without
				// feedback.
				if (resultCode == RESULT_CODE) {
					//如果包含&
					if (result.contains("&")) {
						// "dev9&abc" fills "dev9" and "abc". "abc&" splits to just ["abc"],
						// because Java drops trailing empty strings, so arr[1] throws and the raw
						// text is toasted instead.
						try {
							String[] arr = result.split("&");
							setDevId(arr[0], arr[1]);
						} catch (Exception e) {
							T.showShort(getApplicationContext(),result);
						}
						
					}
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * TUTK连接失败的处理逻辑
	 */
	public void onEventMainThread(TutkErrEvent event) {
		T.showShort(getApplicationContext(), event.getTutkErr());
	}
	
	/**
	 * Opt 11 means the add succeeded and 10 means it failed. Any other value only dismisses the
	 * spinner.
	 */
	public void onEventMainThread(DeviceOptionsEvent event) {
		_dialog.dismiss();
		int optType = event.getOpt();
		if (optType == 11) {
			 T.showShort(getApplicationContext(), getString(R.string.add_success));
			 if (_isJumpFromPlayFrag) {
				 EventBus.getDefault().post(new STBListEvent.AddStbOperEvent());
			 }
		} else if (optType == 10) {
			T.showShort(getApplicationContext(), getString(R.string.fail_add));
		}
	}
	
	/**
	 * Shown when the server reports the device as already added.
	 */
	public void onEventMainThread(DeviceOptionsEvent.DevExistedEvent event) {
		_dialog.dismiss();
		T.showShort(getApplicationContext(), getString(R.string.device_added));
	}
	public void onEventMainThread(TUTKConnectEvent event) {
		this._dialog.dismiss();
		// Result 1 gives no toast, 2 shows fail_obtain_data and 3 shows dev_busy_hint.
		if (2 == event.getResult()) {
			T.showShort(getApplicationContext(), getString(R.string.fail_obtain_data));
		} else if (3 == event.getResult()) {
			T.showShort(getApplicationContext(), getString(R.string.dev_busy_hint));
		}
		
	}
	public void onEventMainThread(OtherRemoteConnEvent event) {
		// Nothing happens unless the event reports the remote as online. In that case the error
		// text is toasted and an interrupt/cancel prompt is built.
		if (event.getRemoteOnlineStatus()) {
			T.showShort(getApplicationContext(), event.getErrInfo());
			_customDialog = new CustomDialog.Builder(this).setTitle(getString(R.string.dialog_system_prompt));
			_customDialog.setTitle(getString(R.string.dialog_system_prompt))
			.setMessage(getString(R.string.tutk_connect_busy_hint))
			.setPositiveButton(getString(R.string.interrupt), 
				new View.OnClickListener() {
					public void onClick(View v) {
						if (InternetHelper.getNetState(AddRemoteDeviceActivity.this) == 0) {
							T.showShort(getApplicationContext(), getString(R.string.net_error));
						} else {
							StopCurrentRemoteConn stopCurrentRemoteConn = new StopCurrentRemoteConn();
							stopCurrentRemoteConn.execute();
							// The prompt is dismissed only after the interrupt task starts. With
							// no network it stays open so the user can try again.
							_customDialog.dismiss();
						}
					}
			}).setNegativeButton(getString(R.string.cancel), 
				new View.OnClickListener() {
					public void onClick(View v) {
						// Cancel closes both the prompt and any loading dialog still showing.
						_customDialog.dismiss();
						_dialog.dismiss();
					}
			}).builder();
		}
	}
}
