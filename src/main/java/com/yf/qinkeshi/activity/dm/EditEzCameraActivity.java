/*
 * Lets the user add a camera to their account, first sending the router's Wi-Fi credentials to the
 * camera when needed. onCreate reads the intent extras into param and builds the progress dialog.
 * On each resume, init probes the device on an io thread and uses the result to pick ezOperator
 * and which input rows are shown. The add button copies the fields into param and then either
 * calls addDevice directly or starts one of three Wi-Fi config modes, with a 60-second timeout.
 * The config callbacks stop the config and the timeout, wait, and then call addDevice, which posts
 * the device to the server and opens AttachCpActivity on success.
 */
package com.yf.qinkeshi.activity.dm;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ezviz.sdk.configwifi.EZConfigWifiErrorEnum;
import com.ezviz.sdk.configwifi.EZConfigWifiInfoEnum;
import com.ezviz.sdk.configwifi.EZWiFiConfigManager;
import com.ezviz.sdk.configwifi.common.EZConfigWifiCallback;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZProbeDeviceInfo;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.DeviceManager;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.common.YfEzWifiConfigManager;
import com.yf.qinkeshi.config.EzCameraConfig;
import com.yf.qinkeshi.cons.EzOperator;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.AppUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.GsonUtil;
import com.yf.qinkeshi.util.TitleBuilderUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 添加萤石摄像头并配置wifi
 */
public class EditEzCameraActivity extends BaseActivity implements View.OnClickListener {
    @FindView(R.id.et_verify_code)
    EditText etVerifyCode;
    @FindView(R.id.et_wifi_ssid)
    EditText etWifiSSid;
    @FindView(R.id.et_wifi_password)
    EditText etWifiPwd;
    @FindView(R.id.et_dev_serial)
    EditText etDevSerial;
    @FindView(R.id.ll_serial)
    LinearLayout llDevSerial;
    @FindView(R.id.ll_dev_verify_code)
    LinearLayout llVerifyCode;
    @FindView(R.id.et_hot_spot_ssid)
    EditText hotSpotSSid;
    @FindView(R.id.et_hot_spot_pwd)
    EditText hotSpotPwd;
    @FindView(R.id.ll_wifi_ssid)
    LinearLayout llWifiSSid;
    @FindView(R.id.ll_wifi_pwd)
    LinearLayout llWifiPwd;
    @FindView(R.id.btn_add)
    Button btnAdd;
	@FindView(R.id.cb_dev_powered_on)
	CheckBox cbDevPoweredOn;
	@FindView(R.id.cb_has_net)
	CheckBox cbHasNet;

    /**
     * ADD posts straight to the server, and each other value picks both the start call in
     * configWifiAndAddDevice and the stop call in stopWifiConfig. It starts as ADD and is
     * rewritten by the probe result and by the has-net checkbox, whichever runs last.
     */
    private EzOperator ezOperator = EzOperator.ADD;
    /**
     * Filled from intent extras in onCreate, then overwritten from the text fields on every add
     * click.
     */
    EzCameraConfig param = new EzCameraConfig();
    /**
     * Single thread used only for the 60-second config timeout; onDestroy shuts it down.
     */
    ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
    /**
     * Handle to the pending timeout task; it stays null until the first config attempt.
     */
    ScheduledFuture<?> scheduledFuture;
    /**
     * Shared by the smart and sound-wave modes; the hotspot mode uses ezAPConfigWifiCallback.
     */
    EZConfigWifiCallback ezConfigWifiCallback = new EZConfigWifiCallback() {
        @Override
        public void onInfo(int i, String infoMsg) {
            super.onInfo(i, infoMsg);
            Log.e("wifi:::", infoMsg);
            // Only CONNECTED_TO_WIFI acts here; other info codes are just logged.
            if (EZConfigWifiInfoEnum.CONNECTED_TO_WIFI.code == i) {
                stopScheduledFuture();
                stopWifiConfig();
                // In config-only mode (ez_opt true) the dialog closes and the activity finishes,
                // but the delayed addDevice below is still scheduled.
                if (param.configWifi) {
                    materialDialog.dismiss();
                    finish();
                }
                // Sleeps 3 s on an io thread and then runs addDevice on the main thread, so the
                // add request goes out a few seconds after the device reports it has joined the
                // router.
                Observable.just("").map(s -> {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
                    addDevice();
                });
            }
        }

        @Override
        public void onError(int i, String errMsg) {
            super.onError(i, errMsg);
            Log.e("wifi:::", errMsg);
            materialDialog.dismiss();
            stopScheduledFuture();
            stopWifiConfig();
            // Both stop calls above run before this branch, so every error code ends the config
            // attempt; only the cannot-send code shows a message.
            if (i == EZConfigWifiErrorEnum.CONFIG_TIMEOUT.code) {
                // 超时不提示
            } else if (i == EZConfigWifiErrorEnum.CAN_NOT_SEND_CONFIGURATION_TO_DEVICE.code) {
                showLongToast("配网失败，手机必须连接WIFI");
            }
        }
    };
    EZConfigWifiCallback ezAPConfigWifiCallback = new EZConfigWifiCallback() {
        @Override
        public void onInfo(int i, String s) {
            super.onInfo(i, s);
            // Reacts once the credentials have been sent to the device rather than on a connected
            // event. It waits 18 s on an io thread, dismisses the dialog there, and then runs
            // addDevice on the main thread.
            if (i == EZConfigWifiInfoEnum.CONNECTING_SENT_CONFIGURATION_TO_DEVICE.code) {
                stopScheduledFuture();
                stopWifiConfig();
                Observable.just("").map(s1 -> {
                    try {
                        Thread.sleep(18000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    materialDialog.dismiss();

                    return null;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
                    addDevice();
                });
            }
        }

        @Override
        public void onError(int errorCode, String describe) {
            super.onError(errorCode, describe);
            // Errors here only toast, and the timeout case also stops AP config. The dialog and
            // the 60-second timer are left running until the timer task fires.
            if (errorCode == EZConfigWifiErrorEnum.CONFIG_TIMEOUT.code) {
                //超时
                EZWiFiConfigManager.stopAPConfig();
                showShortToast("配网超时");
            } else if (errorCode == EZConfigWifiErrorEnum.MAY_LACK_LOCATION_PERMISSION.code) {//请授予app定位权限，并打开定位开关
                showShortToast("请授予app定位权限，并打开定位开关");
            } else if (errorCode == EZConfigWifiErrorEnum.WRONG_DEVICE_VERIFY_CODE.code) {
                showShortToast("验证码输入错误");
            }
        }
    };
    /**
     * Shared by the click handler, the config callbacks, the timeout task and addDevice; it must
     * be built in onCreate before any of them run.
     */
    MaterialDialog materialDialog;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_ez_camera);
        param.deviceSerial = getIntent().getStringExtra("ez_serial");
        param.password = getIntent().getStringExtra("ez_password");
        param.model = getIntent().getStringExtra("ez_type");
        param.configWifi = getIntent().getBooleanExtra("ez_opt", false);
        // Hotspot name and password are derived from the extras. For example, serial ABC123 with
        // password XYZ gives EZVIZ_ABC123 and EZVIZ_XYZ, while a missing extra yields the text
        // EZVIZ_null.
        param.hotSpot = "EZVIZ_" + param.deviceSerial;
        param.hotSpotPwd = "EZVIZ_" + param.password;
        TitleBuilderUtil tu = new TitleBuilderUtil(this);
        tu.setLeftImageView(R.drawable.b_left).
                setMidTitle(getResources().getString(R.string.add_ipc)).
                setTitleColor(Color.BLACK).
                setTitleRes(R.color.actionbar_res_color).
                setLeftOnclickListener(this);
        if (param.configWifi) {
            tu.setMidTitle(getResources().getString(R.string.wifi_config));
        }
        materialDialog = new MaterialDialog.Builder(this).title(getResources().getString(R.string.prompt)).
                autoDismiss(true).content(getResources().getString(R.string.wifi_in_configuration))
                .progress(true, 0).build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the listeners are set again and the device probe repeats, for
        // example after the user returns from the Wi-Fi settings screen.
        init();
    }

    private void init() {
	    btnAdd.setOnClickListener(this);
	    // The add button is enabled only while the power checkbox is checked.
	    cbDevPoweredOn.setOnClickListener(v -> {
		    if(cbDevPoweredOn.isChecked()){
			    btnAdd.setEnabled(true);
			    btnAdd.setBackground(getResources().getDrawable(R.drawable.button_default_selector));
		    }else{
			    btnAdd.setEnabled(false);
			    btnAdd.setBackground(getResources().getDrawable(R.drawable.button_enabled));
		    }
	    });
	    // Checked means the device is already online: mode ADD with the Wi-Fi rows hidden.
	    // Unchecked forces sound-wave config and shows the rows. Either way it overrides the mode
	    // chosen by the probe.
	    cbHasNet.setOnClickListener(v -> {
			if(cbHasNet.isChecked()){
				llWifiPwd.setVisibility(View.GONE);
				llWifiSSid.setVisibility(View.GONE);
				ezOperator = EzOperator.ADD;
				cbHasNet.setEnabled(true);
				cbHasNet.setBackground(getResources().getDrawable(R.drawable.button_default_selector));
			}else{
				llWifiPwd.setVisibility(View.VISIBLE);
				llWifiSSid.setVisibility(View.VISIBLE);
				ezOperator = EzOperator.CONFIG_WIFI_SOUND_WAVE;
				cbHasNet.setEnabled(true);
				cbHasNet.setBackground(getResources().getDrawable(R.drawable.button_enabled));
			}
	    });

        // With no current SSID the user is sent to Wi-Fi settings, and the field filling and the
        // probe are skipped until the next onResume.
        String ssid = AppUtils.getConnectWifiSsid2(getApplicationContext());
        if (TextUtils.isEmpty(ssid)) {
            //跳转到设置添加wifi
	        connectWifiDialog();
            return;
        }
        etWifiSSid.setText(ssid);
        etDevSerial.setText(param.deviceSerial);
        etVerifyCode.setText(param.password);
        hotSpotSSid.setText(param.hotSpot);
        hotSpotPwd.setText(param.hotSpotPwd);
        // probeDeviceInfo blocks, so it runs on an io thread and the result is handled on the main
        // thread.
        Observable.just("").map(s -> EZOpenSDK.getInstance().probeDeviceInfo(this.param.deviceSerial, this.param.model)
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            // A probe with no exception selects ADD and hides the router Wi-Fi rows.
            if (result.getBaseException() == null) {
                this.ezOperator = EzOperator.ADD;
                llWifiPwd.setVisibility(View.GONE);
                llWifiSSid.setVisibility(View.GONE);
                return;
            }
            // info may be null; it is only dereferenced inside the null checks below.
            EZProbeDeviceInfo info = result.getEZProbeDeviceInfo();
            switch (result.getBaseException().getErrorCode()) {
                case 120002:
                case 120029:
                    // The three checks run in order, so the last match wins. A device matching all
                    // three ends as CONFIG_WIFI_SOUND_WAVE, and one matching none keeps the
                    // previous ezOperator.
                    if (result.getEZProbeDeviceInfo() != null) {
                        if (info.getSupportAP() == 2) {
                            this.ezOperator = EzOperator.CONFIG_HOT_SPOT;
                        }
                        if (info.getSupportWifi() == 3) {
                            this.ezOperator = EzOperator.CONFIG_WIFI_SMART;
                        }
                        if (info.getSupportSoundWave() == 1) {
                            this.ezOperator = EzOperator.CONFIG_WIFI_SOUND_WAVE;
                        }
                        // In config-only mode the serial and verify-code rows are hidden, and the
                        // values from the intent are used instead.
                        if(this.param.configWifi){
                            llDevSerial.setVisibility(View.GONE);
                            llVerifyCode.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 120024:
                    this.ezOperator = EzOperator.ADD;
                    llWifiPwd.setVisibility(View.GONE);
                    llWifiSSid.setVisibility(View.GONE);
                    break;
                // Same mode selection as the first case group.
                case 120023:
                    if (result.getEZProbeDeviceInfo() != null) {
                        if (info.getSupportAP() == 2) {
                            this.ezOperator = EzOperator.CONFIG_HOT_SPOT;
                        }
                        if (info.getSupportWifi() == 3) {
                            this.ezOperator = EzOperator.CONFIG_WIFI_SMART;
                        }
                        if (info.getSupportSoundWave() == 1) {
                            this.ezOperator = EzOperator.CONFIG_WIFI_SOUND_WAVE;
                        }
                        if(this.param.configWifi){
                            llDevSerial.setVisibility(View.GONE);
                            llVerifyCode.setVisibility(View.GONE);
                        }
                    }
                    break;
                // In config-only mode this shows online_hint and closes. Otherwise only the serial
                // and code rows are hidden and ezOperator is left unchanged.
                case 120020:
                case 120022:
                    if (this.param.configWifi) {
                        showLongToast(getResources().getString(R.string.online_hint));
                        finish();
                    } else {
                        llVerifyCode.setVisibility(View.GONE);
                        llDevSerial.setVisibility(View.GONE);
                    }
                    break;
                // Any other code only shows the numeric code; ezOperator keeps its current value.
                default:
                    showShortToast("Request failed = " + result.getBaseException().getErrorCode());
            }
        });
    }
    /**
     * Non-cancelable dialog whose only button opens the system Wi-Fi settings.
     */
    void connectWifiDialog(){
	    new MaterialDialog.Builder(this).title(getResources().getString(R.string.prompt)).
			    content(getResources().getString(R.string.connect_wifi_hint)).positiveText(getString(R.string.smssdk_ok)).cancelable(false)
			    .onPositive((dialog, which) -> {
				    EditEzCameraActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				    dialog.dismiss();
			    }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
	        case R.id.iv_left:
		        finish();
		        break;
            case R.id.btn_add:
                // Copies the edited fields into param, including the verify code.
                this.param.deviceSerial = etDevSerial.getText().toString();
                this.param.password = etVerifyCode.getText().toString();
                this.param.routerWifiSsid = etWifiSSid.getText().toString();
                this.param.routerWifiPwd = etWifiPwd.getText().toString();
                this.param.hotSpot = hotSpotSSid.getText().toString();
                this.param.hotSpotPwd = hotSpotPwd.getText().toString();
                // The dialog is shown before branching, so every validation failure in
                // configWifiAndAddDevice has to dismiss it again.
                materialDialog.show();
                if (this.ezOperator == EzOperator.ADD) {
                    addDevice();
                } else {
                    configWifiAndAddDevice();
                }
                break;
        }
    }

    private void configWifiAndAddDevice() {
        // Checks run in order: serial, SSID, password, then 5 GHz. The first failure toasts and
        // returns before any config or timer starts.
        if (TextUtils.isEmpty(this.param.deviceSerial)) {
            showShortToast(getResources().getString(R.string.please_input_device_serial_input));
            materialDialog.dismiss();
            return;
        }
        if (TextUtils.isEmpty(this.param.routerWifiSsid)) {
            showShortToast(getResources().getString(R.string.please_input_wifi_ssid));
            materialDialog.dismiss();
            return;
        }
        if (TextUtils.isEmpty(this.param.routerWifiPwd)) {
            showShortToast(getResources().getString(R.string.please_input_wifi_password));
            materialDialog.dismiss();
            return;
        }
        //是否5G
        if (AppUtils.isWifi5G(getApplicationContext())) {
            showShortToast(getResources().getString(R.string.unsupport_5_g));
            materialDialog.dismiss();
            return;
        }
        // ADD never reaches this switch because onClick sends it to addDevice, so there is no
        // default branch.
        switch (this.ezOperator) {
            case CONFIG_WIFI_SMART:
                YfEzWifiConfigManager.startSmartConfig(this.getApplication(), this.param, this.ezConfigWifiCallback);
                break;
            case CONFIG_HOT_SPOT:
                YfEzWifiConfigManager.startHotSpotConfig(this.getApplication(), this.param, this.ezAPConfigWifiCallback);
                break;
            case CONFIG_WIFI_SOUND_WAVE:
                showLongToast("请把手机音量调到最大，并把手机麦克风靠近摄像头");
                YfEzWifiConfigManager.startSoundWaveConfig(this.getApplication(), this.param, this.ezConfigWifiCallback);
                break;
        }
        // The timeout only dismisses the dialog and shows a toast on the UI thread. It is
        // cancelled by the config callbacks and by onPause.
        scheduledFuture = scheduledExecutorService.schedule(() -> runOnUiThread(() -> {
            materialDialog.dismiss();
            showShortToast("配置网络超时");
        }), 60, TimeUnit.SECONDS);
    }

    /**
     * Stops whichever mode ezOperator currently names. If the checkbox changed ezOperator after
     * config started, a different mode is stopped; ADD stops nothing.
     */
    final void stopWifiConfig() {
        switch (this.ezOperator) {
            case CONFIG_WIFI_SMART:
                EZWiFiConfigManager.stopSmartConfig();
                break;
            case CONFIG_HOT_SPOT:
                EZWiFiConfigManager.stopAPConfig();
                break;
            case CONFIG_WIFI_SOUND_WAVE:
                EZWiFiConfigManager.stopSoundWaveConfig();
                break;
        }
    }

    public void stopScheduledFuture() {
        // cancel(true) also interrupts the task if it is running. A second call is skipped once
        // the future is cancelled.
        if (scheduledFuture != null && !scheduledFuture.isCancelled()) {
            scheduledFuture.cancel(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen cancels the timeout but does not stop the SDK config.
        stopScheduledFuture();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow drops any pending timeout; after this, schedule would throw, so nothing may
        // start config once the activity is destroyed.
        scheduledExecutorService.shutdownNow();
    }

    /**
     * Builds an add request whose type is the CameraGateway simple name and whose operator is
     * "add". The device JSON carries the verify code as its password and a name made of the
     * getCNDevType label followed by the serial.
     */
    final void addDevice() {
        materialDialog.setContent(getResources().getString(R.string.adding));
        ECSParam.UserDevOper oper = new ECSParam.UserDevOper();
        oper.setDevId(param.deviceSerial);
        oper.setType(Device.CameraGateway.class.getSimpleName());
        oper.setOperator("add");
        oper.setModel(param.model);
        Device.CameraGateway device = Device.createObj(Device.CameraGateway.class);
        device.setPassword(param.password);
        device.setName(DeviceManager.getCNDevType(oper.getType()) + param.deviceSerial);
        device.setDevId(param.deviceSerial);
        oper.setDevice(device.toJson());
        // 请求在后台线程执行，结果回到主线程处理
        Observable.just(oper).subscribeOn(Schedulers.io()).map(ue -> {
            String rsp = ECSService2.updateDevice(LoginActivity.getSessionId(), ue.getType(), ue.getOperator(), ue.devId, ue.getDevice(),
                    ue.gatewayId, ue.gatewayType);
            return GsonUtil.json2Obj(rsp, RetTemplate.class);
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(rsp -> {
            materialDialog.dismiss();
            // A null parse result counts as failure and falls through to getErrorMsg.
            if (null != rsp && rsp.success()) {
                showShortToast(getResources().getString(R.string.add_success));
                startAttachCpAct(oper.devId);
                // The device list is saved on a separate thread while navigation to the attach
                // screen proceeds.
                new Thread() {
                    @Override
                    public void run() {
                        DeviceManager.saveDevList(getApplicationContext(), Device.CameraGateway.class.getSimpleName());
                    }
                }.start();
            } else {
                String errMsg = getErrorMsg(rsp);
                showShortToast(errMsg + "，请重试 ！");
            }
        });
    }

    /**
     * Passes devId and the CameraGateway type name; this activity is not finished here.
     */
    private void startAttachCpAct(String devId) {
        Intent it = new Intent(this, AttachCpActivity.class);
        it.putExtra("devId", devId);
        it.putExtra("devType", Device.CameraGateway.class.getSimpleName());
        startActivity(it);
    }

    /**
     * Maps three known retValue strings to messages. A null response or any other value gives
     * unknown_reason.
     */
    private String getErrorMsg(RetTemplate rsp) {
        String errMsg;
        if (null == rsp) {
            errMsg = getResources().getString(R.string.unknown_reason);
        } else {
            String value = rsp.getRetValue().toString();
            switch (value) {
                case "existed_device":
                    errMsg = getResources().getString(R.string.need_change_dev_to_add);
                    break;
                case "unknown_device":
                    errMsg = getResources().getString(R.string.unknow_device);
                    break;
                case "err password":
                    errMsg = getResources().getString(R.string.login_hint_pwd_erro);
                    break;
                default:
                    errMsg = getResources().getString(R.string.unknown_reason);
            }
        }
        return errMsg;
    }
}
