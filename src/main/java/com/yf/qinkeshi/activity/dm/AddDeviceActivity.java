/*
 * Registers one device whose type arrives as an Intent extra. It shapes the form for that type and
 * add mode, checks the input, builds a device object and sends an "add" operation to the server on
 * a background thread. Results come back as EventBus events handled by the onEventMainThread
 * methods. Those handlers close the loading dialog, store the device locally, and then, by type
 * and id prefix, attach it to a concern person, open gateway binding or offer a Bluetooth
 * connection. BLE is built in onCreate only on SDK 18 or higher, initialised on each resume and
 * closed on destroy. The fields _devId, mac and _inputDevMac carry state from the add step to the
 * later bind and connect steps.
 */
package com.yf.qinkeshi.activity.dm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.spinkit.SpinKitView;
import com.spinkit.SpriteFactory;
import com.spinkit.Style;
import com.spinkit.sprite.Sprite;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.DevBindGatewayActivity;
import com.yf.qinkeshi.activity.bluetooth.BluetoothActivity;
import com.yf.qinkeshi.activity.bluetooth.SetBTdevInfoActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.CpManager;
import com.yf.qinkeshi.common.DeviceManager;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.common.bluetooth.BleWrapper;
import com.yf.qinkeshi.common.bluetooth.BleWrapperUiCallbacks;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.DevIdTypeMap;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.DeviceInfo;
import com.yf.qinkeshi.domain.IPCDevBind;
import com.yf.qinkeshi.event.AddDevAnimEvent;
import com.yf.qinkeshi.event.BleMsgEvent;
import com.yf.qinkeshi.event.BlueParamsEvent;
import com.yf.qinkeshi.event.BluetoothConfigEvent;
import com.yf.qinkeshi.event.DeviceOptionsEvent;
import com.yf.qinkeshi.event.FinishEvent;
import com.yf.qinkeshi.event.IpcBindDevEvent;
import com.yf.qinkeshi.event.ReturnGatewayEvent;
import com.yf.qinkeshi.event.SearchDevDataEvent;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.util.AppUtils;
import com.yf.qinkeshi.util.ByteUtils;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.InternetHelper;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.qinkeshi.view.CustomEdittext;
import com.yf.qinkeshi.view.MaterialCheckBox;
import com.yf.qinkeshi.view.NormalDialog;
import com.zbar.lib.CaptureActivity;

import de.greenrobot.event.EventBus;

public class AddDeviceActivity extends BaseActivity implements OnClickListener {
    /**
     * Assigned in onCreate only after the extras pass validation; initWidget builds its dialogs
     * with it, so it must be set before initWidget runs.
     */
    private Context _context = null;
    /**
     * Expected to be "manual" or "auto"; hideWidget uses it to decide whether the MAC field is
     * typed by the user or filled from the Bluetooth extras and locked.
     */
    private String _addMode = null;
    /**
     * Simple class name of a Device subclass; every branch compares it with getSimpleName() to
     * pick the layout, the validation and what happens after the add.
     */
    private String _devType = null;
    /**
     * Bytes parsed from the MAC field in add(); later compared with the MAC the server returns in
     * IpcBindDevEvent and resent on the gateway-bind retry.
     */
    private byte[] _inputDevMac = null;
    @FindView(R.id.ll_curtain_params)
    private LinearLayout ll_curtain_params;
    @FindView(R.id.et_dev_id)
    private CustomEdittext et_dev_id;
    @FindView(R.id.et_dev_mac)
    private CustomEdittext et_dev_mac;
    @FindView(R.id.et_dev_mo)
    private CustomEdittext et_dev_mo;
    @FindView(R.id.et_dev_name)
    private CustomEdittext et_dev_name;
    @FindView(R.id.et_dev_environment)
    private CustomEdittext et_dev_environment;
    @FindView(R.id.cb_cloth)
    private MaterialCheckBox cb_cloth;
    @FindView(R.id.cb_screening)
    private MaterialCheckBox cb_screening;
    @FindView(R.id.btn_add)
    private Button btn_add;
    /**
     * Rebuilt each time showAttachFailDialog runs; its retry button restarts the gateway bind.
     */
    private CustomDialog attachFailDialog;
    /**
     * Loading dialog for the gateway bind retry, dismissed by the IpcBindDevEvent handler.
     */
    private NormalDialog attach_dialog = null;
    /**
     * Shown by add() while the server request is pending; add() refuses a second request while it
     * is visible, and every result handler dismisses it.
     */
    private NormalDialog addload_dialog = null;
    @FindView(R.id.ll_add_dev)
    private LinearLayout ll_add_dev;
    private TextView tv_dev_added;
    private LinearLayout ll_bt_connect;
    private SpinKitView spin_kit;
    private TextView tv_bt_connect_status;
    private Button btn_cancel;
    @FindView(R.id.tv_info)
    private TextView tv_info;
    @FindView(R.id.ll_id)
    private LinearLayout ll_id;
    @FindView(R.id.ll_mac)
    private LinearLayout ll_mac;
    @FindView(R.id.ll_environment)
    private LinearLayout ll_environment;
    @FindView(R.id.ll_mo)
    private LinearLayout ll_mo;

    /**
     * Spinner for an in-progress BLE connect, started from the connectBt dialog and dismissed when
     * a BluetoothConfigEvent arrives.
     */
    private NormalDialog _connectBt_dialog = null;
    /**
     * Stays null when the SDK is below 18; every use is reached only after _isSupportBleRW or a
     * null check.
     */
    private BleWrapper _bleWrapper = null;
    private BluetoothActivity.DeviceListAdapter _BLEdevicesListAdapter = null;
    /**
     * True only when configBle ran, so onResume and the connect dialog use it to avoid touching a
     * null wrapper.
     */
    private boolean _isSupportBleRW = false;
    /**
     * Session value read from shared preferences, used as the user key when updating the local
     * concern-person record.
     */
    private String _uid = null;
    private String _btMac = null;
    private String _btName = null;
    /**
     * Defaults to 3 when the extra is missing; it is only forwarded to SetBTdevInfoActivity.
     */
    private int _addDeviceType = 0;
    /**
     * Device id from a QR scan; hideWidget copies it into the ID field for several types and may
     * copy null.
     */
    private String _qrDevId = null;
    private Sprite _drawable = null;

    /**
     * Starts empty and is replaced by the DeviceInfo from a matching ReturnGatewayEvent; the bind
     * retry reads its devId and MAC.
     */
    private DeviceInfo _deviceInfo = new DeviceInfo();

    private View popupView = null;
    private ImageView imgV_next_step;
    /**
     * Gates the AddDevAnimEvent handler; when false, every animation step is ignored. Cleared when
     * the popup is dismissed.
     */
    private boolean _isOpenPopupWindow = false;
    private String _cpId = null;
    private String _cpName = null;
    /**
     * When true, supported types are attached straight to the concern person given by _cpId and
     * _cpName instead of following the normal post-add route.
     */
    private boolean _isQuickAdd = false;
    /**
     * Last step number received through AddDevAnimEvent.
     */
    private int _status = 0;
    /**
     * MAC text used for the Bluetooth connect: the connect dialog fills it from the MAC field and
     * rewrites it in colon form, and animation steps 1 and 6 pass it through getRealMac again.
     */
    private String mac = null;
    /**
     * Id of the most recently added device, set from the DeviceOptionsEvent result; its prefix
     * decides between attaching a concern person and connecting over Bluetooth.
     */
    private String _devId = null;
    /**
     * True between onPause and onResume; connectBt returns early while it is set so its dialog is
     * not shown over another screen.
     */
    private boolean _isHidden = false;
    private PopupWindow _pWindow;

    /**
     * Reused sticky event that carries the BleWrapper to SetBTdevInfoActivity; posted both from
     * the delayed handler and from the BluetoothConfigEvent handler.
     */
    private BlueParamsEvent _btParamsEvent;

    /**
     * Reads the session, sets up BLE when supported, then loads the launch extras. Missing add
     * mode or device type ends the screen before any widget is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dev);

        SharedPreUtil shareUtil = SharedPreUtil.getInstance(getApplicationContext());
        _uid = shareUtil.getString(LoginActivity.getSessionId());

        // BLE APIs exist from API level 18, so below that no wrapper is created and every
        // Bluetooth path is disabled through _isSupportBleRW.
        int version = AppUtils.getAndroidSDKVersion(getApplicationContext());
        if (version >= 18) {
            configBle();
            _isSupportBleRW = true;
        } else {
            _isSupportBleRW = false;
        }

        _devType = getIntent().getStringExtra("device_type");
        _addDeviceType = getIntent().getIntExtra("add_device_type", 3);
        _addMode = getIntent().getStringExtra("device_add_mode");
        _btName = getIntent().getStringExtra("bluetooth_name");
        _btMac = getIntent().getStringExtra("bluetooth_mac");
        _qrDevId = getIntent().getStringExtra("qr_dev_id");
        _cpId = getIntent().getStringExtra("cpId");
        _cpName = getIntent().getStringExtra("cpName");
        // When "add_device_type" is absent, _addDeviceType falls back to 3, and a missing
        // quick-add flag means false.
        _isQuickAdd = getIntent().getBooleanExtra("quick_add_device", false);//是否为快速添加

        // A blank or null mode or type can't pick a layout or a Device class, so the screen shows
        // an error toast and finishes.
        if (EcsStringUtils.isNullorWhiteSpace(_addMode) || EcsStringUtils.isNullorWhiteSpace(_devType)) {
            T.showShort(getApplicationContext(), R.string.err_params);
            finish();
            return;
        }

        // _context must be set before initWidget, because the NormalDialog instances are built
        // with it.
        _context = this;
        initWidget();
        hideWidget();
    }

    /**
     * The wrapper is initialised again on every resume, not once in onCreate, and _isHidden is
     * cleared so connectBt can show its dialog again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        _isHidden = false;
        if (_isSupportBleRW) {
            initBle();
        }
    }

    /**
     * Closes the BLE wrapper and any open popup so neither outlives the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (_bleWrapper != null) {
            _bleWrapper.close();
        }

        if (_pWindow != null) {
            _pWindow.dismiss();
            _isOpenPopupWindow = false;
        }
    }

    /**
     * Builds the title bar: its left image finishes the screen and its right text opens the list
     * of added devices, both handled in onClick by view id. It also creates the dialogs used
     * later.
     */
    private void initWidget() {
        _btParamsEvent = new BlueParamsEvent();
        new TitleBuilderUtil(this, R.id.add_device_title_bar).
                setLeftImageView(R.drawable.b_left).
                setMidTitle(getResources().getString(R.string.add) + " " + DeviceManager.getCNDevType(_devType)).
                setTitleColor(Color.BLACK).
                setTitleRes(R.color.actionbar_res_color).
                setLeftOnclickListener(this).
                setRightText(getResources().getString(R.string.added)).
                setRightOnclickListener(this);
        // This loading dialog is only shown later by add(); building it here lets every result
        // handler test and dismiss the same instance.
        addload_dialog = new NormalDialog(_context, getResources().getString(R.string.adding_equipment), null, null, null);
        _connectBt_dialog = new NormalDialog(this);

        attach_dialog = new NormalDialog(_context, getResources().getString(R.string.binding_device), "", "", "");
        btn_add.setOnClickListener(this);

        _drawable = SpriteFactory.create(Style.values()[2]);
    }

    /**
     * Starts from a layout with the ID row hidden and the MAC row shown, then each device type
     * adjusts the rows. For example, Light hides the MAC row, shows the ID row and keeps the
     * environment row, while Curtain also keeps the curtain parameter checkboxes.
     */
    private void hideWidget() {
        ll_id.setVisibility(View.GONE);
        ll_mac.setVisibility(View.VISIBLE);

        // In manual mode the name is prefilled with the type's display name; add() appends the
        // device id when the user leaves that name unchanged.
        if ("manual".equals(_addMode)) { //手动添加
            et_dev_mac.setInputType(InputType.TYPE_CLASS_TEXT);
            et_dev_name.setText(DeviceManager.getCNDevType(_devType));
        } else if ("auto".equals(_addMode)) { //自动添加
            et_dev_name.setText(_btName);
            et_dev_mac.setText(_btMac);
            et_dev_mac.setFocusable(false); //设置不可修改
            et_dev_mac.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        if (Device.Mattress.class.getSimpleName().equals(_devType)) {
            ll_environment.setVisibility(View.GONE);
            ll_curtain_params.setVisibility(View.GONE);
        } else if (Device.CallGateway.class.getSimpleName().equals(_devType)) {
            ll_environment.setVisibility(View.GONE);
            ll_curtain_params.setVisibility(View.GONE);
        } else if (Device.Light.class.getSimpleName().equals(_devType)) {
            ll_mac.setVisibility(View.GONE);
            ll_curtain_params.setVisibility(View.GONE);
            ll_id.setVisibility(View.VISIBLE);
        } else if (Device.Curtain.class.getSimpleName().equals(_devType)) {
            ll_mac.setVisibility(View.GONE);
            ll_id.setVisibility(View.VISIBLE);
        } else if (Device.Hamnatodynamometer.class.getSimpleName().equals(_devType)) {
            ll_environment.setVisibility(View.GONE);
            ll_curtain_params.setVisibility(View.GONE);
            // For this type, a QR id starting with "C1" and no Bluetooth MAC switches the form to
            // the read-only ID row. Any other combination keeps the MAC row.
            if (_qrDevId != null) {
                if (EcsStringUtils.isNullorWhiteSpace(_btMac)) {
                    if (_qrDevId.startsWith("C1")) {
                        ll_mac.setVisibility(View.GONE);
                        ll_id.setVisibility(View.VISIBLE);
                        et_dev_id.setText(_qrDevId);
                        et_dev_id.setFocusable(false);
                    }
                }
            }
        } else if (Device.InfraThermo.class.getSimpleName().equals(_devType)) {
            ll_environment.setVisibility(View.GONE);
            ll_curtain_params.setVisibility(View.GONE);
        } else if (Device.IAQT.class.getSimpleName().equals(_devType)) {
            ll_environment.setVisibility(View.GONE);
            ll_curtain_params.setVisibility(View.GONE);
        } else if (Device.Oximeter.class.getSimpleName().equals(_devType)) {
            ll_environment.setVisibility(View.GONE);
            ll_curtain_params.setVisibility(View.GONE);
        } else if (Device.BloodGlucoseMeter.class.getSimpleName().equals(_devType)) {
            ll_environment.setVisibility(View.GONE);
            ll_curtain_params.setVisibility(View.GONE);
        } else if (Device.BLEScale.class.getSimpleName().equals(_devType)) {
            ll_environment.setVisibility(View.GONE);
            ll_curtain_params.setVisibility(View.GONE);
        } else if (Device.TemperatureStick.class.getSimpleName().equals(_devType)) {
            ll_environment.setVisibility(View.GONE);
            ll_curtain_params.setVisibility(View.GONE);
        } else if (Device.NursingBed.class.getSimpleName().equals(_devType)) {
            ll_environment.setVisibility(View.GONE);
            ll_curtain_params.setVisibility(View.GONE);
        } else if (Device.SlpDetectGW.class.getSimpleName().equals(_devType)) {
            ll_curtain_params.setVisibility(View.GONE);
            ll_environment.setVisibility(View.GONE);
        } else if (Device.Caller.class.getSimpleName().equals(_devType)) {
            // These ID-only types copy the QR id into the ID field; when the screen was not opened
            // from a scan, _qrDevId is null and the field is given null text.
            ll_environment.setVisibility(View.GONE);
            ll_curtain_params.setVisibility(View.GONE);
            ll_mac.setVisibility(View.GONE);
            ll_id.setVisibility(View.VISIBLE);
            et_dev_id.setText(_qrDevId);
        } else if (Device.Smoke.class.getSimpleName().equals(_devType)) {
            ll_environment.setVisibility(View.GONE);
            ll_curtain_params.setVisibility(View.GONE);
            ll_mac.setVisibility(View.GONE);
            ll_id.setVisibility(View.VISIBLE);
            et_dev_id.setText(_qrDevId);
        } else if (Device.GasDetection.class.getSimpleName().equals(_devType)) {
            ll_environment.setVisibility(View.GONE);
            ll_curtain_params.setVisibility(View.GONE);
            ll_mac.setVisibility(View.GONE);
            ll_id.setVisibility(View.VISIBLE);
            et_dev_id.setText(_qrDevId);
        } else if (Device.Magnetometer.class.getSimpleName().equals(_devType)) {
            ll_environment.setVisibility(View.GONE);
            ll_curtain_params.setVisibility(View.GONE);
            ll_mac.setVisibility(View.GONE);
            ll_id.setVisibility(View.VISIBLE);
            et_dev_id.setText(_qrDevId);
        } else if (Device.ActivityDetection.class.getSimpleName().equals(_devType)) {
            ll_environment.setVisibility(View.GONE);
            ll_curtain_params.setVisibility(View.GONE);
            ll_mac.setVisibility(View.GONE);
            ll_id.setVisibility(View.VISIBLE);
            et_dev_id.setText(_qrDevId);
        } else if (Device.LocMP.class.getSimpleName().equals(_devType)) {
            // LocMP uses the ID row plus the mobile number row, and is not prefilled from the QR
            // id.
            ll_environment.setVisibility(View.GONE);
            ll_curtain_params.setVisibility(View.GONE);
            ll_mac.setVisibility(View.GONE);
            ll_id.setVisibility(View.VISIBLE);
            ll_mo.setVisibility(View.VISIBLE);
        } else if (Device.WaterLeakageDetection.class.getSimpleName().equals(_devType)) {
            ll_environment.setVisibility(View.GONE);
            ll_curtain_params.setVisibility(View.GONE);
            ll_mac.setVisibility(View.GONE);
            ll_id.setVisibility(View.VISIBLE);
            et_dev_id.setText(_qrDevId);
        } else if (Device.RetentionDetection.class.getSimpleName().equals(_devType)) {
            ll_environment.setVisibility(View.GONE);
            ll_curtain_params.setVisibility(View.GONE);
            ll_mac.setVisibility(View.GONE);
            ll_id.setVisibility(View.VISIBLE);
            et_dev_id.setText(_qrDevId);
        } else if (Device.Wristband.class.getSimpleName().equals(_devType)) {
            ll_environment.setVisibility(View.GONE);
            ll_curtain_params.setVisibility(View.GONE);
            ll_mac.setVisibility(View.GONE);
            ll_id.setVisibility(View.VISIBLE);
            et_dev_id.setText(_qrDevId);
        } else if (Device.BLEPositioner.class.getSimpleName().equals(_devType)) {
            ll_environment.setVisibility(View.GONE);
            ll_curtain_params.setVisibility(View.GONE);
            ll_mac.setVisibility(View.GONE);
            ll_id.setVisibility(View.VISIBLE);
            et_dev_id.setText(_qrDevId);
        } else if (Device.MillimeterRadarWave.class.getSimpleName().equals(_devType)) {
            ll_environment.setVisibility(View.GONE);
            ll_curtain_params.setVisibility(View.GONE);
            ll_mac.setVisibility(View.GONE);
            ll_id.setVisibility(View.VISIBLE);
            et_dev_id.setText(_qrDevId);
        }
    }

    /**
     * Dispatches by view id: the title bar's left and right items, and the add button, whose
     * meaning depends on its current label.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left: //左
                finish();
                break;

            case R.id.tv_right: //右
                Intent i = new Intent(this, AddedDevActivity.class);
                i.putExtra("device_type", _devType);
                startActivity(i);
                break;

            case R.id.btn_add:
                // connectBt may relabel the add button to "back"; in that state the tap leaves
                // this screen instead of submitting the form again.
                if (btn_add.getText().equals(getResources().getString(R.string.back))) {
                    // With MyApp._addDevType 1 the screen only finishes; with 2 it finishes and
                    // reopens the scanner with function_type 1; any other value makes the tap do
                    // nothing.
                    switch (MyApp._addDevType) {
                        case 1:
                            finish();
                            break;
                        case 2:
                            finish();
                            Intent intent = new Intent(this, CaptureActivity.class);
                            intent.putExtra("function_type", 1);
                            startActivity(intent);
                            break;
                        default:
                            break;
                    }
                } else {
                    // A network state of 0 aborts with a toast before add() is called, so no
                    // loading dialog is left hanging.
                    int ret = InternetHelper.getNetState(getApplicationContext());
                    if (ret == 0) {
                        T.showShort(getApplicationContext(), getResources().getString(R.string.net_error));
                        return;
                    }
                    add();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Only the device-found callback is overridden; each scan result is passed on to
     * handleFoundDevice.
     */
    private void configBle() {
        _bleWrapper = new BleWrapper(this, new BleWrapperUiCallbacks.Null() {
            @Override
            public void uiDeviceFound(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                handleFoundDevice(device, rssi, scanRecord);
            }
        });
    }

    /**
     * Called from onResume only when _isSupportBleRW is true, which guarantees configBle has
     * created the wrapper.
     */
    private void initBle() {
        _bleWrapper.initialize();
    }

    /**
     * Moves the adapter update onto the UI thread with runOnUiThread; any exception thrown while
     * posting is printed and dropped.
     */
    private void handleFoundDevice(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    _BLEdevicesListAdapter.addDevice(device, rssi, scanRecord);
                    _BLEdevicesListAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inserts a colon after every two characters and keeps the result only if it ended on a colon,
     * which happens only for even-length input. "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF". "ABC"
     * becomes "AB:C" and so yields null, and an empty string also yields null.
     */
    private String getRealMac(String mac) {
        String m = mac.replaceAll("(.{2})", "$1:");
        return m.endsWith(":") ? m.substring(0, m.length() - 1) : null;
    }

    /**
     * Checks the form, fills a Device.BaseDev for _devType, and sends an "add" UserDevOper on an
     * AddDevThread. Each failed check returns quietly at that point, before the loading dialog is
     * shown.
     */
    private void add() {
        // Blocks a second submit while the previous request's loading dialog is still visible.
        if (addload_dialog.dialog != null && addload_dialog.dialog.isShowing()) {
            return;
        }

        String dev_id = et_dev_id.getText().toString();
        String dev_mac = et_dev_mac.getText().toString();
        String dev_mo = et_dev_mo.getText().toString();
        String dev_name = et_dev_name.getText().toString();
        String dev_environment = et_dev_environment.getText().toString();
        boolean isCloth = cb_cloth.isChecked();
        boolean isScreening = cb_screening.isChecked();

        if (!DeviceManager.isCorrectFormatContent(_context, dev_name)) {
            return;
        }

        Device.BaseDev dev = null;
        // An unknown type yields null and the tap does nothing.
        dev = Device.createObj(_devType);
        if (dev == null) {
            return;
        }

        // A non-blank MAC field wins: the device is identified by MAC, and the ID, environment and
        // curtain fields are ignored.
        if (!EcsStringUtils.isNullorWhiteSpace(dev_mac)) {
            if (!DeviceManager.isCorrectFormatContent(_context, dev_mac)) {
                return;
            }

            // len12Mac2Bytes returns null when the text is not a usable 12-character MAC, and that
            // is reported as a serial-number error.
            byte[] mac = ByteUtils.len12Mac2Bytes(dev_mac);
            if (mac == null) {
                T.showShort(getApplicationContext(), R.string.err_sn);
                return;
            }
            dev.setMac(mac);
            _inputDevMac = mac;
        } else {
            if (!DeviceManager.isCorrectFormatContent(_context, dev_id)) {
                return;
            }
            if (Device.Curtain.class.getSimpleName().equals(_devType) || Device.Light.class.getSimpleName().equals(_devType)) {
                if (!DeviceManager.isCorrectFormatContent(_context, dev_environment)) {
                    return;
                }
                if (Device.Curtain.class.getSimpleName().equals(_devType)) {
                    if (!DeviceManager.isChoosedCurtainParam(_context, isCloth, isScreening)) {
                        return;
                    }
                    dev.setCloth(isCloth);
                    dev.setScreening(isScreening);
                }

                dev.setEnvironment(dev_environment);
            }

            dev.setDevId(dev_id);
        }

        // The mobile number is copied only for device classes that report hasMobile, such as the
        // LocMP form that shows that row.
        if (dev.hasMobile()) {
            dev.setMobile(dev_mo);
        }

        // Shown only after every check has passed, so an early return never leaves a spinner with
        // no request behind it.
        addload_dialog.showLoadingDialog2();

        // An unchanged default name gets the device id appended: display name "Light" with id
        // "0012" becomes "Light0012". MAC-added devices usually have no id, so their name stays as
        // typed.
        if (DeviceManager.getCNDevType(_devType).equals(dev_name)) {
            dev.setName(dev_name + (EcsStringUtils.isNullorWhiteSpace(dev.devId) ? "" : dev.devId));
        } else {
            dev.setName(dev_name);
        }

        ECSParam.UserDevOper oper = new ECSParam.UserDevOper();
        oper.setType(_devType);
        oper.setOperator("add");
        oper.setDevice(dev.toJson());
        // A null device id is sent as an empty string; the gateway id and type are always empty
        // for this request.
        String devId = dev.getDevId() == null ? "" : dev.getDevId();
        new AddDevThread(oper, devId, "", "").start();
    }

    /**
     * Opens concern-person attachment for _devId, which holds the latest added id once a
     * DeviceOptionsEvent result has set it.
     */
    private void startAttachCpAct() {
        Intent intent = new Intent(this, AttachCpActivity.class);
        intent.putExtra("devId", _devId);
        intent.putExtra("devType", _devType);
        startActivity(intent);
    }

    /**
     * Handles the result of the add request. Opt 10 is treated as failure, opt 11 as success, and
     * every other opt value is ignored after the loading dialog is closed.
     */
    public void onEventMainThread(DeviceOptionsEvent event) {
        if (addload_dialog.dialog != null && addload_dialog.dialog.isShowing()) { //无论如何都要去掉loading对话框
            addload_dialog.dismiss();
        }

        int opt = event.getOpt();
        if (opt != 10 && opt != 11) { // 其他界面的删除、修改结果
            return;
        }
        // Failure also posts AddDevAnimEvent step 2, which closes the BLE wrapper if the popup
        // flag is set.
        if (opt == 10) { //添加失败
            T.showShort(getApplicationContext(), R.string.fail_add);
            EventBus.getDefault().post(new AddDevAnimEvent(2));
            return;
        }

        // A success without a device object cannot update _devId, so the previously stored id
        // decides the next step: prefix "A1" attaches a concern person, "A0" offers the Bluetooth
        // connection, and anything else only shows the toast.
        Device.BaseDev dev = event.getDev();
        if (dev == null) {
            T.showShort(getApplicationContext(), R.string.add_success);
            if (!EcsStringUtils.isNullorWhiteSpace(_devId)) {
                if (_devId.startsWith("A1")) {
                    startAttachCpAct();
                } else if (_devId.startsWith("A0")) {
                    connectBt();
                }
            }
            return;
        }

        // Stored before routing because startAttachCpAct, connectBt and the gateway screen all
        // read _devId.
        _devId = dev.getDevId();

        Device.BaseDev[] devices = new Device.BaseDev[1];
        devices[0] = dev;
        // The added device is saved locally through DeviceManager's AsyncTask, in parallel with
        // the routing below.
        DeviceManager.AddDeviceTask task = new DeviceManager.AddDeviceTask(_devType);
        task.execute(devices);

        // The curtain checkboxes are cleared so a following add starts from unchecked values.
        cb_cloth.setChecked(false);
        cb_screening.setChecked(false);
        if (Device.Mattress.class.getSimpleName().equals(_devType)
                || Device.SlpDetectGW.class.getSimpleName().equals(_devType)
                || Device.CallGateway.class.getSimpleName().equals(_devType)
                || Device.Hamnatodynamometer.class.getSimpleName().equals(_devType)
                || Device.InfraThermo.class.getSimpleName().equals(_devType)
                || Device.Wristband.class.getSimpleName().equals(_devType)
                || Device.Oximeter.class.getSimpleName().equals(_devType)
                || Device.TemperatureStick.class.getSimpleName().equals(_devType)
                || Device.LocMP.class.getSimpleName().equals(_devType)
                || Device.MillimeterRadarWave.class.getSimpleName().equals(_devType)) {
            // Quick add sends a one-element JSON array of the id/type pair to attachDevToCp; its
            // result arrives as DevOptResultEvent, and the routing below is skipped.
            if (_isQuickAdd) { //是否为快速添加
                String devStr = ObjPools.getGson().toJson(new DevIdTypeMap(dev.getDevId(), _devType));
                attachDevToCp("[" + devStr + "]");
            } else {
                T.showShort(getApplicationContext(), R.string.add_success);

                // Mattress and CallGateway route by id: "A1" attaches a concern person; "A0", "AC"
                // or the exact id "ecccd4" offer the Bluetooth connection; any other id gets only
                // the toast.
                if (Device.Mattress.class.getSimpleName().equals(_devType) || Device.CallGateway.class.getSimpleName().equals(_devType)) {
                    if (!EcsStringUtils.isNullorWhiteSpace(_devId)) {
                        if (_devId.startsWith("A1")) {
                            startAttachCpAct();
                        } else if (_devId.startsWith("A0") || _devId.startsWith("AC")) { //关联蓝牙
                            connectBt();
                        } else if (_devId.equals("ecccd4")) {
                            connectBt();
                        }
                    }
                } else if (Device.SlpDetectGW.class.getSimpleName().equals(_devType)) {
                    // A sleep-detect gateway with any non-blank id goes straight to the Bluetooth
                    // connection offer.
                    if (!EcsStringUtils.isNullorWhiteSpace(_devId)) {
                        connectBt();
                    }
                } else if (Device.LOC_MP.equals(_devType)
                        || Device.Hamnatodynamometer.class.getSimpleName().equals(_devType)
                        || Device.Oximeter.class.getSimpleName().equals(_devType)
                        || Device.TemperatureStick.class.getSimpleName().equals(_devType)
                        || Device.Wristband.class.getSimpleName().equals(_devType)
                        || Device.MillimeterRadarWave.class.getSimpleName().equals(_devType)
                        || Device.InfraThermo.class.getSimpleName().equals(_devType)) {
                    // The remaining first-group types skip Bluetooth and go straight to
                    // concern-person attachment.
                    startAttachCpAct();
                }
            }
        } else if (Device.NursingBed.class.getSimpleName().equals(_devType)
                || Device.IAQT.class.getSimpleName().equals(_devType)
                || Device.BLEScale.class.getSimpleName().equals(_devType)
                || Device.Caller.class.getSimpleName().equals(_devType)
                || Device.Smoke.class.getSimpleName().equals(_devType)
                || Device.GasDetection.class.getSimpleName().equals(_devType)
                || Device.Magnetometer.class.getSimpleName().equals(_devType)
                || Device.ActivityDetection.class.getSimpleName().equals(_devType)
                || Device.WaterLeakageDetection.class.getSimpleName().equals(_devType)
                || Device.RetentionDetection.class.getSimpleName().equals(_devType)
                || Device.BLEPositioner.class.getSimpleName().equals(_devType)) {
            // The second group of types has no quick-add or Bluetooth step and always goes on to
            // gateway binding with the new id and type.
            T.showShort(getApplicationContext(), "设备已添加，前往绑定网关");
            Intent intent = new Intent(getApplicationContext(), DevBindGatewayActivity.class);
            intent.putExtra("device_id", _devId);
            intent.putExtra("device_type", _devType);
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        _isHidden = true;
    }

    /**
     * Offers to configure the device over Bluetooth and does nothing while the activity is paused.
     * Accepting connects by the MAC field; declining either attaches a concern person or, for
     * CallGateway, closes the screen.
     */
    private void connectBt() {
        if (_isHidden) {
            return;
        }
        // Unless MyApp._addDevType is 3, the add button becomes "back", so its next tap in onClick
        // leaves rather than adding again.
        if (MyApp._addDevType == 3) {
            btn_add.setText(R.string.add);
        } else {
            btn_add.setText(R.string.back);
        }

        final CustomDialog dialog = new CustomDialog.Builder(this).getDialog();
        dialog.setTitle(getResources().getString(R.string.dialog_system_prompt));
        dialog.setMessage(getResources().getString(R.string.configure_wifi));
        dialog.setPositiveButton(getResources().getString(R.string.yes), new OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View view) {
                if (!_isSupportBleRW) {
                    T.showShort(getApplicationContext(), R.string.no_support_ble);
                    return;
                }

                // The trimmed MAC is stored in the field mac, where later animation steps can read
                // it again.
                mac = et_dev_mac.getText().toString().trim();
                String dev_name = et_dev_name.getText().toString().trim();
                if (EcsStringUtils.isNullorWhiteSpace(mac) || EcsStringUtils.isNullorWhiteSpace(dev_name)) {
                    T.showShort(getApplicationContext(), R.string.err_input_null);
                    dialog.dismiss();
                    return;
                }

                // With Bluetooth off, the system enable request is started and the dialog stays
                // open so the user can tap again afterwards.
                if (!_bleWrapper.isBtEnabled()) {
                    Intent turnOnIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(turnOnIntent, ENABLE_BT_REQUEST_ID);
                    return;
                } else { //蓝牙已打开
                    // A connection is tried only for exactly 12 characters; any other length just
                    // closes the dialog without a message.
                    if (mac.length() == 12) {
                        mac = getRealMac(mac);
                        boolean isConnected = true;
                        if (mac != null) {
                            // A true result only means the connect started; the spinner stays
                            // until a BluetoothConfigEvent reports the outcome.
                            isConnected = _bleWrapper.connect(mac.toUpperCase());
                            if (isConnected) {
                                _connectBt_dialog.showLoadingDialog2();
                            } else {
                                T.showShort(getApplicationContext(), R.string.fail_connect_ble);
                            }
                        } else {
                            T.showShort(getApplicationContext(), R.string.fail_connect_ble);
                        }
                    }
                }

                dialog.dismiss();
            }
        });
        // Declining continues to concern-person attachment, except for CallGateway, where the
        // screen is closed.
        dialog.setNegativeButton(getResources().getString(R.string.no), new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!Device.CallGateway.class.getSimpleName().equals(_devType)) {
                    startAttachCpAct();
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    finish();
                }
            }
        });
        dialog.getNegativeButton().setTextColor(getResources().getColor(
                R.color.actionbar_res_color));
        dialog.show();
    }

    /**
     * Sends an "attach" request for the given JSON id/type array to the concern person from the
     * launch extras. The thread is tagged with this class's simple name so the DevOptResultEvent
     * handler accepts only its own replies.
     */
    private void attachDevToCp(String devIdTypeMapStr) {
        DeviceManager.UpdateCpDeviceAttachStateThread thread = null;
        ECSParam.SetDeviceToConcernPerson oper = new ECSParam.SetDeviceToConcernPerson();
        oper.setSessionId(LoginActivity.getSessionId());
        oper.setDevIdTypeMapJson(devIdTypeMapStr);
        oper.setCpId(_cpId);
        oper.setCpName(_cpName);
        oper.setOperator("attach");
        thread = new DeviceManager.UpdateCpDeviceAttachStateThread(
                AddDeviceActivity.class.getSimpleName(), oper);
        thread.start();
    }

    /**
     * Handles the concern-person attach result. Only replies tagged for this class with operator
     * "attach" are processed, though the loading dialog is closed for any reply.
     */
    public void onEventMainThread(DeviceOptionsEvent.DevOptResultEvent event) {
        if (addload_dialog.dialog != null && addload_dialog.dialog.isShowing()) { //无论如何都要去掉loading对话框
            addload_dialog.dismiss();
        }

        String targetAct = event.getTargetAct();
        if (!AddDeviceActivity.class.getSimpleName().equals(targetAct)) { //来源不是本类，直接跳过
            return;
        }

        BgsRetCode retCode = event.getBgsRetCode();
        ECSParam.SetDeviceToConcernPerson optInfo = event.getDevOptInfo();

        if ("attach".equals(optInfo.getOperator())) {
            if (retCode == null) { //修改关注人对应的设备列表失败
                T.showShort(getApplicationContext(), R.string.bind_fail);
                return;
            }

            String retCodeValue = retCode.getRetCode();
            // Only the retCode "success" counts; "fail" and any other value show the same
            // bind-failure toast.
            if ("fail".equals(retCodeValue)) {
                T.showShort(getApplicationContext(), R.string.bind_fail);
            } else if ("success".equals(retCodeValue)) {
                T.showShort(getApplicationContext(), R.string.bind_success);
                ConcernPerson cp = new ConcernPerson();
                cp.setCid(optInfo.getCpId());
                cp.setConcernPersonName(optInfo.getCpName());
                // The returned value holds the person's device list as JSON; a blank value is
                // stored as "[]" so the local record always holds an array.
                String devIdTypeJson = retCode.getRetValue();
                devIdTypeJson = EcsStringUtils.isNullorWhiteSpace(devIdTypeJson) ? "[]" : devIdTypeJson;
                cp.setDevId(devIdTypeJson);
                new UpdateLocalCpTask().execute(cp);
            } else {
                T.showShort(getApplicationContext(), R.string.bind_fail);
            }
        }
    }

    /**
     * Writes the concern person's new device list to local storage off the main thread. When that
     * is done it posts events that refresh device data and finish the device manager screen.
     */
    class UpdateLocalCpTask extends AsyncTask<ConcernPerson, Void, Void> {
        @Override
        protected Void doInBackground(ConcernPerson... params) {
            CpManager.updateLocalCpAfterBindDev(_uid, params[0].getCid(), params[0].getDevId());
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            EventBus.getDefault().post(new SearchDevDataEvent()); //刷新设备列表
            EventBus.getDefault().post(new FinishEvent.FinishDevManagerActEvent());
        }
    }

    /**
     * Drives the add/connect popup by step number, ignoring all steps unless the popup flag is
     * set. Steps 1 and 6 show the connect area and start a connection, 2 and 7 show a result and
     * close BLE, 4 reports success and schedules the next screen, and 5 reports a failed
     * configuration.
     */
    public void onEventMainThread(AddDevAnimEvent event) {
        if (!_isOpenPopupWindow) {
            return;
        }

        _status = event.getStep();
        switch (_status) {
            case 1:
                if (tv_dev_added != null) {
                    tv_dev_added.setText(R.string.add_success);
                    tv_info.setVisibility(View.VISIBLE);
                    tv_info.setText(R.string.device_has_added);
                }
                if (imgV_next_step != null) {
                    imgV_next_step.setVisibility(View.VISIBLE);
                }
                if (ll_bt_connect != null) {
                    ll_bt_connect.setVisibility(View.VISIBLE);
                }
                if (spin_kit != null) {
                    spin_kit.setVisibility(View.VISIBLE);
                }
                if (tv_bt_connect_status != null) {
                    tv_bt_connect_status.setVisibility(View.VISIBLE);
                }
                // The connection needs the 12-character form in mac; if getRealMac gives null, the
                // step stops after a toast.
                mac = getRealMac(mac);
                if (mac == null) {
                    T.showShort(getApplicationContext(), R.string.fail_connect_ble);
                    return;
                } else {
                    boolean isConnected = _bleWrapper.connect(mac.toUpperCase());
                    if (!isConnected) {
                        T.showShort(getApplicationContext(), R.string.fail_connect_ble);
                    }
                }
                break;
            case 2:
                if (tv_dev_added != null) {
                    tv_dev_added.setText(R.string.fail_add);
                }

                if (_bleWrapper != null) {
                    _bleWrapper.close();
                }
                break;
            case 4:
                if (btn_cancel != null) {
                    btn_cancel.setVisibility(View.GONE);
                }
                if (spin_kit != null) {
                    spin_kit.setVisibility(View.GONE);
                }
                if (tv_bt_connect_status != null) {
                    tv_bt_connect_status.setText(R.string.success_connect_ble);
                    // The next screen opens after 1000 ms so the success text stays visible; this
                    // is only scheduled when the status view exists.
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
                break;
            case 5:
                if (spin_kit != null) {
                    spin_kit.setVisibility(View.GONE);
                }
                if (tv_bt_connect_status != null) {
                    tv_bt_connect_status.setText(R.string.configure_ble_failed);
                }
                break;
            case 6:
                if (tv_dev_added != null) {
                    tv_dev_added.setText(R.string.device_added);
                    tv_info.setVisibility(View.VISIBLE);
                    tv_info.setText(R.string.device_has_added);
                }

                if (imgV_next_step != null) {
                    imgV_next_step.setVisibility(View.VISIBLE);
                }
                if (ll_bt_connect != null) {
                    ll_bt_connect.setVisibility(View.VISIBLE);
                }
                if (spin_kit != null) {
                    spin_kit.setVisibility(View.VISIBLE);
                }
                if (tv_bt_connect_status != null) {
                    tv_bt_connect_status.setVisibility(View.VISIBLE);
                }

                mac = getRealMac(mac);
                boolean isConnected = true;
                if (mac != null) {
                    isConnected = _bleWrapper.connect(mac.toUpperCase());
                    if (!isConnected) {
                        T.showShort(getApplicationContext(), R.string.fail_connect_ble);
                    }
                } else {
                    T.showShort(getApplicationContext(), R.string.fail_connect_ble);
                }
                break;
            case 7:
                if (tv_dev_added != null) {
                    tv_dev_added.setText(R.string.unaccredited_device);
                }
                if (_bleWrapper != null) {
                    _bleWrapper.close();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Message 0 closes the popup and posts the wrapper as a sticky event before starting
     * SetBTdevInfoActivity, so that screen can read the last posted value after it starts. The
     * no-argument Handler uses the looper of the thread that builds the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                _pWindow.dismiss();
                _isOpenPopupWindow = false;
                _btParamsEvent.set_bleWrapper(_bleWrapper);
                EventBus.getDefault().postSticky(_btParamsEvent);

                Intent intent = new Intent(AddDeviceActivity.this, SetBTdevInfoActivity.class);
                intent.putExtra("add_device_type", _addDeviceType);
                startActivity(intent);
            }
        }
    };

    /**
     * Dims or restores the whole window by writing the alpha attribute back through setAttributes;
     * a change takes effect only after that call.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Carries the server request off the main thread. run copies the device id and gateway fields
     * into the operation just before updateDevAtServer sends it with the current session.
     */
    class AddDevThread extends Thread {
        private ECSParam.UserDevOper _userDevOper;
        private String _optDevId;
        private String _gatewayId;
        private String _gatewayType;

        public AddDevThread(ECSParam.UserDevOper loc, String optDevId, String gatewayId, String gatewayType) {
            _userDevOper = loc;
            _optDevId = optDevId;
            _gatewayId = gatewayId;
            _gatewayType = gatewayType;
        }

        @Override
        public void run() {
            super.run();
            _userDevOper.setDevId(_optDevId);
            _userDevOper.setGatewayType(_gatewayType);
            _userDevOper.setGatewayId(_gatewayId);
            DeviceManager.updateDevAtServer(_userDevOper, LoginActivity.getSessionId());
        }
    }

    /**
     * Rebuilds the bind-failure dialog. Retry shows the bind spinner and starts a gateway bind
     * with the stored DeviceInfo, the type and the typed MAC bytes; the answer arrives as
     * IpcBindDevEvent.
     */
    private void showAttachFailDialog() {
        attachFailDialog = new CustomDialog.Builder(_context)
                .getDialog();
        attachFailDialog.setTitle(getResources().getString(R.string.bind_fail));
        attachFailDialog.setMessage(getResources().getString(R.string.retry_host));
        attachFailDialog.setCancelable(true);
        attachFailDialog.setPositiveButton(getResources().getString(R.string.retry), new OnClickListener() {

            @Override
            public void onClick(View view) {
                attach_dialog.showAttachLoadingDialog();
                DeviceManager.BindDevToGatewayThread thread = new DeviceManager.BindDevToGatewayThread(
                        AddDeviceActivity.class.getSimpleName(),
                        _deviceInfo.devId, _deviceInfo.getMac(), _devType, _inputDevMac);
                thread.start();
                attachFailDialog.dismiss();
            }
        });
        attachFailDialog.setNegativeButton(getResources().getString(R.string.Cancel), new OnClickListener() {

            @Override
            public void onClick(View view) {
                attachFailDialog.dismiss();
            }
        });
        attachFailDialog.show();
    }

    /**
     * Request code passed with the Bluetooth enable Intent in connectBt.
     */
    private static final int ENABLE_BT_REQUEST_ID = 1;

    /**
     * Asks whether to attach a concern person after a successful add. Its message is joined from
     * resource strings, the type's display name and the given id; yes opens the attach screen for
     * _devId.
     */
    private void showAttachSuccessDialog(String devId) {
        final CustomDialog attachSuccess = new CustomDialog.Builder(_context)
                .getDialog();
        attachSuccess.setTitle(getResources().getString(R.string.add_success));
        attachSuccess.setMessage(getResources().getString(R.string.bind_host) + " " + DeviceManager.getCNDevType(_devType) + " " + devId + getResources().getString(R.string.need_bind_cp));
        attachSuccess.setPositiveButton(getResources().getString(R.string.yes), new OnClickListener() {

            @Override
            public void onClick(View view) {
                startAttachCpAct();
                attachSuccess.dismiss();
            }
        });
        attachSuccess.setNegativeButton(getResources().getString(R.string.no), new OnClickListener() {

            @Override
            public void onClick(View view) {
                attachSuccess.dismiss();
            }
        });
        attachSuccess.show();
    }

    /**
     * Checks a gateway bind reply for this class. A missing result, or a MAC that differs from the
     * one typed, counts as failure and reopens the retry dialog; both sides are compared in their
     * 12-character text form.
     */
    public void onEventMainThread(IpcBindDevEvent event) {
        if (!AddDeviceActivity.class.getSimpleName().equals(event.getTargetAct())) {
            return;
        }

        if (attach_dialog.dialog != null && attach_dialog.isShowing()) {
            attach_dialog.dismiss();
        }

        IPCDevBind ipcDevBind = event.getIpcDevBind();
        if (ipcDevBind == null) {
            T.showShort(getApplicationContext(), R.string.bind_fail);
            showAttachFailDialog();
            return;
        }

        String macFromServer = ByteUtils.bytes2Len12Mac(ipcDevBind.getDevMac());
        String inputMac = ByteUtils.bytes2Len12Mac(_inputDevMac);
        if (macFromServer == null || !macFromServer.equals(inputMac)) {
            T.showShort(getApplicationContext(), R.string.bind_fail);
            showAttachFailDialog();
            return;
        }

        T.showShort(getApplicationContext(), R.string.add_success);
    }

    /**
     * Handles a device that already exists. A non-blank id that is not exactly 15 characters goes
     * to gateway binding. A 15-character id finishes the screen and reopens the scanner. A blank
     * id exits according to MyApp._addDevType and then posts animation step 6.
     */
    public void onEventMainThread(DeviceOptionsEvent.DevExistedEvent event) {
        if (addload_dialog.dialog != null && addload_dialog.dialog.isShowing()) {
            addload_dialog.dismiss();
        }
        if (!EcsStringUtils.isNullorWhiteSpace(event.getDevId())) {
            if (event.getDevId().length() != 15) {
                T.showShort(getApplicationContext(), "设备已添加，前往绑定网关");
                Intent intent = new Intent(getApplicationContext(), DevBindGatewayActivity.class);
                intent.putExtra("device_id", event.getDevId());
                intent.putExtra("device_type", event.getDevType());
                startActivity(intent);
            } else {
                T.showShort(getApplicationContext(), R.string.need_change_dev_to_add);
                finish();
                Intent intent = new Intent(AddDeviceActivity.this, CaptureActivity.class);
                intent.putExtra("function_type", 1);
                startActivity(intent);
            }
        } else {
            T.showShort(getApplicationContext(), R.string.need_change_dev_to_add);
            switch (MyApp._addDevType) {
                case 1:
                    finish();
                    break;
                case 2:
                    finish();
                    Intent intent = new Intent(AddDeviceActivity.this, CaptureActivity.class);
                    intent.putExtra("function_type", 1);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
            EventBus.getDefault().post(new AddDevAnimEvent(6));
        }
    }

    /**
     * The server did not recognise the device, so the screen posts animation step 7, which reports
     * it as unaccredited and closes BLE.
     */
    public void onEventMainThread(DeviceOptionsEvent.DevUnknownEvent event) {
        if (addload_dialog.dialog != null && addload_dialog.dialog.isShowing()) {
            addload_dialog.dismiss();
        }
        T.showShort(getApplicationContext(), R.string.device_no_exist);
        EventBus.getDefault().post(new AddDevAnimEvent(7));
    }

    /**
     * The device is already bound to a gateway; the screen only closes the spinner and reports the
     * failure.
     */
    public void onEventMainThread(DeviceOptionsEvent.DevAttachedGatewayEvent event) {
        if (addload_dialog.dialog != null && addload_dialog.dialog.isShowing()) {
            addload_dialog.dismiss();
        }
        T.showShort(getApplicationContext(), R.string.fail_add_bind);
    }

    /**
     * Keeps the DeviceInfo returned for this class so the bind retry has an id and MAC. A null
     * payload leaves the previous value in place.
     */
    public void onEventMainThread(ReturnGatewayEvent event) {
        if (AddDeviceActivity.class.getSimpleName().equals(event.getTargetAct())) {
            DeviceInfo devInfo = event.getDevInfo();
            if (devInfo == null) {
                return;
            }

            _deviceInfo = devInfo;
        }
    }

    /**
     * Ends the connect spinner. On success with cached GATT services, the wrapper is handed over
     * through the sticky event, SetBTdevInfoActivity opens with the device id, and step 4 is
     * posted. A connection without cached services does nothing further. A failure posts step 5
     * and a toast.
     */
    public void onEventMainThread(BluetoothConfigEvent event) {
        if (_connectBt_dialog != null) {
            _connectBt_dialog.dismiss();
        }

        if (event.isConntected()) {
            if (_bleWrapper.getCachedServices() != null) {
                _btParamsEvent.set_bleWrapper(_bleWrapper);
                EventBus.getDefault().postSticky(_btParamsEvent);

                Intent intent = new Intent(AddDeviceActivity.this, SetBTdevInfoActivity.class);
                intent.putExtra("add_device_type", _addDeviceType);
                intent.putExtra("dev_id", _devId);
                startActivity(intent);
                EventBus.getDefault().post(new AddDevAnimEvent(4));
            }
        } else {
            EventBus.getDefault().post(new AddDevAnimEvent(5));
            T.showShort(getApplicationContext(), R.string.fail_connect_ble);
        }
    }

    /**
     * Closes this screen when the Bluetooth settings flow sends its back event.
     */
    public void onEventMainThread(BleMsgEvent.BtBackEvent event) {
        finish();
    }

    /**
     * Closes this screen when a Bluetooth close event arrives.
     */
    public void onEventMainThread(BleMsgEvent.BtCloseEvent event) {
        finish();
    }
}
