/*
 * Configures a Bluetooth LE device from the phone: device name, ID, Wi-Fi SSID and password,
 * server IP, port and a set of alarm parameters. Each value is written to one GATT characteristic
 * as a one-byte code followed by its payload. The BleWrapper and the characteristics arrive
 * through a BlueParamsEvent, so that event has to be handled before any BLE button works. Device
 * replies come back as EventBus events on the main thread. A background thread sends the Wi-Fi
 * fields, or every field in advanced mode, one at a time, and waits on the shared _isSetFailed
 * flag for a success reply before sending the next. Once enough successes are counted, a delayed
 * handler message closes the screen and may open the next setup screen.
 */
package com.yf.qinkeshi.activity.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.callSystem.AlarmMatchRelActivity;
import com.yf.qinkeshi.activity.dm.AttachCpActivity;
import com.yf.qinkeshi.activity.dm.DeviceKeyConfigActivity;
import com.yf.qinkeshi.common.bluetooth.BleWrapper;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.event.BleParamsEvent;
import com.yf.qinkeshi.event.BleReadValueEvent;
import com.yf.qinkeshi.event.BlueParamsEvent;
import com.yf.qinkeshi.event.BluetoothConfigEvent;
import com.yf.qinkeshi.event.BluetoothReadEvent;
import com.yf.qinkeshi.event.ConfigBtDevInfoEvent;
import com.yf.qinkeshi.util.AppUtils;
import com.yf.qinkeshi.util.ByteUtils;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通过蓝牙连接设置各设备信息的界面
 *
 */
public class SetBTdevInfoActivity extends BaseActivity {
    /**
     * One-byte field codes. setBTDevInfo puts one in front of the field's text bytes, so setting
     * the SSID to "Home" sends 0x03 followed by the four text bytes.
     */
    private static final byte[] BT_DEVICE_NAME = new byte[]{0x01};
    private static final byte[] BT_DEVICE_ID = new byte[]{0x02};
    private static final byte[] WIFI_SSID = new byte[]{0x03};
    private static final byte[] WIFI_PWD = new byte[]{0x04};
    private static final byte[] SERV_IP = new byte[]{0x05};
    private static final byte[] PORT_ID = new byte[]{0x06};

    /**
     * Control commands. controlDevByBle writes each one on its own, with no payload.
     */
    private static final byte[] RESTART_DEV = new byte[]{(byte) 0xb4};
    private static final byte[] TURN_OFF_LIGHT = new byte[]{(byte) 0xb5};

    /**
     * Matched case-insensitively against the cached GATT services and characteristics in the
     * BlueParamsEvent handler. The service must match SERVICE_UUID; WRITE_READ_UUID supplies the
     * one characteristic used for both writing and reading.
     */
    private final static String NOTIFY_UUID = "0000fff4-0000-1000-8000-00805f9b34fb";
    private final static String WRITE_READ_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    private final static String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    /**
     * A BluetoothReadEvent whose value equals this string counts as an accepted setting. Any other
     * value is shown as a failure.
     */
    private static final String SET_SUCCEED = "0";
    /**
     * Codes for the alarm parameters. setDevParam sends each one as a two-byte pair: code, then
     * value.
     */
    private static final byte AGC_FLAG = 0x09;//输出增益开关
    private static final byte AMP_NUM = 0x0A;//输出增益参数的值
    private static final byte KEEPALIVE_PARA = 0x0B;//保活参数
    private static final byte HUMAN_PARA = 0x0C;
    private static final byte BODYMOVE_LEVEL = 0x0D;


    private String _macAddress;
    private Button btn_device_name;
    private Button btn_dev_id;
    private Button btn_wifi_name;
    private Button btn_wifi_pwd;
    private Button btn_ip_address;
    private Button btn_bt_setting;
    private ImageView btn_back;
    private Button btn_port_id;
    private Button btn_param_setting;
    private Button btn_param_refresh;

    private EditText edit_device_name;
    private EditText edit_dev_id;
    private EditText edit_wifi_name;
    private EditText edit_wifi_pwd;
    private EditText edit_ip_address;
    private EditText edit_port_id;
    private EditText edit_turnover_level;
    private EditText edit_off_bed_time;
    private EditText edit_amp_num;
    private EditText edit_keepalive;
    private EditText edit_human_para;
    private EditText edit_bodymove_level;

    private TextView tv_setting;
    private TextView tv_signal_intensity;
    private TextView tv_band_num;

    private ImageView imgV_device_name;
    private ImageView imgV_device_id;
    private ImageView imgV_serv_ip;
    private ImageView imgV_port_id;
    private ImageView imgv_wifi_pwd_line;
    private ImageView imgv_wifi_name_line;
    private LinearLayout ll_port_id;
    private LinearLayout ll_serv_ip;
    private LinearLayout ll_device_id;
    private LinearLayout ll_wifi_name;
    private LinearLayout ll_wifi_pwd;
    private LinearLayout ll_device_name;
    private LinearLayout ll_dev_param;
    @FindView(R.id.ll_param_setting)
    private LinearLayout ll_param_setting;
    private LinearLayout ll_amp;
    private LinearLayout ll_cs_gw_opera;

    private RadioGroup radioGroup_agc;
    private RadioButton radioBtn_agc_open;
    private RadioButton radioBtn_agc_close;

    @FindView(R.id.tv_param_setting)
    private TextView tv_param_setting;

    @FindView(R.id.btn_match_alarm)
    private Button btn_match_alarm;

    @FindView(R.id.btn_restart_dev)
    private Button btn_restart_dev;

    @FindView(R.id.btn_turn_off_light)
    private Button btn_turn_off_light;

    private int _clickCount = 0;//控制蓝牙高级配置界面打开按钮点击次数
    private int _succeedCount = 0;//记录配置成功的信息数（共2个）
    /**
     * Shared between the main thread and ConfigBTDevInfoThread, which is why it is volatile. The
     * thread sets it true before each field. The success reply handler clears it, and so does
     * setBTDevInfo when the input is rejected, which releases the thread's wait loop.
     */
    private volatile boolean _isSetFailed = true;//标记设置失败
    private boolean _isSeniorMode = false;//是否高级配置模式
    private boolean _isAutoConfig = false;//是否自动配置
    private BleWrapper _bleWrapper = null;
    /**
     * Both of these hold the same WRITE_READ_UUID characteristic once the BlueParamsEvent handler
     * has run. Writes and refresh reads go through one characteristic.
     */
    private BluetoothGattCharacteristic _BTGattCharacteristicWrite = null;
    private BluetoothGattCharacteristic _BTGattCharacteristicRead = null;
    /**
     * The order here is fixed by addEditTextToList. ConfigBTDevInfoThread depends on it, because
     * outside advanced mode it sends only indices 2 and 3, the Wi-Fi name and password.
     */
    private ArrayList<EditText> _edtList = null;
    private HashMap<EditText, byte[]> _btCodeMap = null;
    private ConfigBTDevInfoThread _configBTDevInfoThread = null;
    /**
     * One event instance is reused for every input error. setConfigErr overwrites the message
     * before each post.
     */
    private ConfigBtDevInfoEvent _configBtDevInfoEvent = null;
    private String _devId = null;
    private boolean _isDevNotBoundCp = false;

    /**
     * Reusable two-byte pairs of code and value. Index 1 is overwritten before each send.
     * agcFlagBytes[1] is also changed by the radio group listener and keeps that value between
     * sends, starting at 0 (AGC closed).
     */
    private byte[] agcFlagBytes = {AGC_FLAG, 0};
    private byte[] ampNumBytes = {AMP_NUM, 0};
    private byte[] keepAliveBytes = {KEEPALIVE_PARA, 0};
    private byte[] humanBytes = {HUMAN_PARA, 0};
    private byte[] bodyMoveLevelBytes = {BODYMOVE_LEVEL, 0};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.set_bluetooth_info_dialog);
        // dev_id must be present. controlWidgetVisiable and the handler call startsWith on it with
        // no null check.
        _devId = getIntent().getStringExtra("dev_id");
        _macAddress = getIntent().getStringExtra("bluetooth_mac");
        // Defaults to true when the extra is absent, so the handler will go on to a follow-up
        // binding screen unless the caller says otherwise.
        _isDevNotBoundCp = getIntent().getBooleanExtra("dev_no_bound_cp", true);
        _configBtDevInfoEvent = new ConfigBtDevInfoEvent();
        initWidget();
        buttonClickEvent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disconnects only when the activity is really finishing. A pause that only sends it to
        // the background keeps the BLE link, which AlarmMatchRelActivity may reuse.
        if (isFinishing()) {
            if (_bleWrapper != null)
                _bleWrapper.disconnect();
        }
    }

    private void initWidget() {
        this._isAutoConfig = false;
        _edtList = new ArrayList<EditText>();
        _btCodeMap = new HashMap<EditText, byte[]>();
        edit_device_name = (EditText) findViewById(R.id.edit_device_name);
        edit_dev_id = (EditText) findViewById(R.id.edit_dev_id);
        edit_wifi_name = (EditText) findViewById(R.id.edit_wifi_name);
        edit_wifi_pwd = (EditText) findViewById(R.id.edit_wifi_pwd);
        edit_ip_address = (EditText) findViewById(R.id.edit_ip_address);
        edit_port_id = (EditText) findViewById(R.id.edit_port_id);
        edit_turnover_level = (EditText) findViewById(R.id.edit_turnover_level);
        edit_off_bed_time = (EditText) findViewById(R.id.edit_off_bed_time);

        btn_device_name = (Button) findViewById(R.id.btn_device_name);
        btn_dev_id = (Button) findViewById(R.id.btn_dev_id);
        btn_wifi_name = (Button) findViewById(R.id.btn_wifi_name);
        btn_wifi_pwd = (Button) findViewById(R.id.btn_wifi_pwd);
        btn_ip_address = (Button) findViewById(R.id.btn_ip_address);
        btn_bt_setting = (Button) findViewById(R.id.btn_bt_setting);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_port_id = (Button) findViewById(R.id.btn_port_id);
        addEditTextToList();

        ll_device_name = (LinearLayout) findViewById(R.id.ll_device_name);
        ll_device_id = (LinearLayout) findViewById(R.id.ll_device_id);
        ll_serv_ip = (LinearLayout) findViewById(R.id.ll_serv_ip);
        ll_port_id = (LinearLayout) findViewById(R.id.ll_port_id);
        ll_dev_param = (LinearLayout) findViewById(R.id.ll_dev_param);
        ll_wifi_name = (LinearLayout) findViewById(R.id.ll_wifi_name);
        ll_wifi_pwd = (LinearLayout) findViewById(R.id.ll_wifi_pwd);
        ll_amp = (LinearLayout) findViewById(R.id.ll_amp);
        ll_cs_gw_opera = (LinearLayout) findViewById(R.id.ll_cs_gw_opera);

        imgV_device_name = (ImageView) findViewById(R.id.imgV_device_name);
        imgV_device_id = (ImageView) findViewById(R.id.imgV_device_id);
        imgV_serv_ip = (ImageView) findViewById(R.id.imgV_serv_ip);
        imgV_port_id = (ImageView) findViewById(R.id.imgV_port_id);
        imgv_wifi_pwd_line = (ImageView) findViewById(R.id.imgv_wifi_pwd_line);
        imgv_wifi_name_line = (ImageView) findViewById(R.id.imgv_wifi_name_line);

        tv_setting = (TextView) findViewById(R.id.tv_setting);

        //报警参数界面
        radioGroup_agc = (RadioGroup) findViewById(R.id.radioGroup_agc);
        edit_amp_num = (EditText) findViewById(R.id.edit_amp_num);
        edit_keepalive = (EditText) findViewById(R.id.edit_keepalive);
        edit_human_para = (EditText) findViewById(R.id.edit_human_para);
        edit_bodymove_level = (EditText) findViewById(R.id.edit_bodymove_level);
        btn_param_setting = (Button) findViewById(R.id.btn_param_setting);
        tv_signal_intensity = (TextView) findViewById(R.id.tv_signal_intensity);
        btn_param_refresh = (Button) findViewById(R.id.btn_param_refresh);
        tv_band_num = (TextView) findViewById(R.id.tv_band_num);
        radioBtn_agc_open = (RadioButton) findViewById(R.id.radioBtn_agc_open);
        radioBtn_agc_close = (RadioButton) findViewById(R.id.radioBtn_agc_close);

        // Fills the Wi-Fi name field with the phone's current SSID. A blank result becomes the
        // literal "<unknown ssid>".
        String wifiName = AppUtils.getConnectWifiSsid(getApplicationContext());
        if (EcsStringUtils.isNullorWhiteSpace(wifiName)) {
            wifiName = "<unknown ssid>";
        } else {
            char wifiChar = wifiName.charAt(0);
            // A quoted SSID has its first and last characters removed, so "\"Office\"" becomes
            // Office. Only the first character is checked; the last one is dropped without being
            // checked.
            if (wifiChar == '\"') {
                wifiName = wifiName.substring(1, wifiName.length() - 1);
            }
        }
        edit_wifi_name.setText(wifiName);
        controlWidgetVisiable();
        // LinkMovementMethod lets the text view pass touches to its ClickableSpan. The span is
        // added only when the resource text is already Spannable. The toggle itself is done by the
        // click listener's tv_param_setting case.
        tv_param_setting.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tv_param_setting.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable spannable = new SpannableStringBuilder(text);
            spannable.setSpan(new SpanClick(), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_param_setting.setText(spannable);
        }
        // The alarm-matching button and the extra operations row stay visible only for IDs
        // starting with "AC". The next check turns them back on for one exact ID.
        if (EcsStringUtils.isNullorWhiteSpace(_devId) || !(_devId.startsWith("AC"))) {
            btn_match_alarm.setVisibility(View.GONE);
            ll_cs_gw_opera.setVisibility(View.GONE);
        }
        if (!EcsStringUtils.isNullorWhiteSpace(_devId) && (_devId.equals("ecccd4"))) {
            btn_match_alarm.setVisibility(View.VISIBLE);
            ll_cs_gw_opera.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses which rows show by ID prefix. "A1" hides the Wi-Fi rows and the auto-configure
     * button, "A0" shows them, and any other prefix keeps the layout's defaults. The alarm
     * parameter panel always starts hidden.
     */
    private void controlWidgetVisiable() {
        if (_devId.startsWith("A1")) {
            ll_wifi_name.setVisibility(View.GONE);
            ll_wifi_pwd.setVisibility(View.GONE);
            imgv_wifi_name_line.setVisibility(View.GONE);
            imgv_wifi_pwd_line.setVisibility(View.GONE);
            btn_bt_setting.setVisibility(View.GONE);
        } else if (_devId.startsWith("A0")) {
            ll_wifi_name.setVisibility(View.VISIBLE);
            ll_wifi_pwd.setVisibility(View.VISIBLE);
            imgv_wifi_name_line.setVisibility(View.VISIBLE);
            imgv_wifi_pwd_line.setVisibility(View.VISIBLE);
            btn_bt_setting.setVisibility(View.VISIBLE);
        }
        ll_param_setting.setVisibility(View.GONE);
    }

    /**
     * Must run after the six EditTexts are found and after _btCodeMap is created in initWidget,
     * since both the list and the map take the view references. The map pairs each field with the
     * code sent in front of its text.
     */
    private void addEditTextToList() {
        this._edtList.add(this.edit_device_name);
        this._edtList.add(this.edit_dev_id);
        this._edtList.add(this.edit_wifi_name);
        this._edtList.add(this.edit_wifi_pwd);
        this._edtList.add(this.edit_ip_address);
        this._edtList.add(this.edit_port_id);
        this._btCodeMap.put(this.edit_device_name, BT_DEVICE_NAME);
        this._btCodeMap.put(this.edit_dev_id, BT_DEVICE_ID);
        this._btCodeMap.put(this.edit_wifi_name, WIFI_SSID);
        this._btCodeMap.put(this.edit_wifi_pwd, WIFI_PWD);
        this._btCodeMap.put(this.edit_ip_address, SERV_IP);
        this._btCodeMap.put(this.edit_port_id, PORT_ID);
    }

    /**
     * All buttons share one listener that switches on the view ID. The AGC radio group has its own
     * listener because it only updates agcFlagBytes and the amp row.
     */
    private void buttonClickEvent() {
        this.btn_device_name.setOnClickListener(clickListener);
        this.btn_dev_id.setOnClickListener(clickListener);
        this.btn_wifi_name.setOnClickListener(clickListener);
        this.btn_wifi_pwd.setOnClickListener(clickListener);
        this.btn_ip_address.setOnClickListener(clickListener);
        this.btn_back.setOnClickListener(clickListener);
        this.btn_port_id.setOnClickListener(clickListener);
        this.tv_setting.setOnClickListener(clickListener);
        this.tv_param_setting.setOnClickListener(clickListener);
        this.btn_bt_setting.setOnClickListener(clickListener);
        this.btn_param_setting.setOnClickListener(clickListener);
        this.btn_param_refresh.setOnClickListener(clickListener);
        this.btn_restart_dev.setOnClickListener(clickListener);
        this.btn_turn_off_light.setOnClickListener(clickListener);
        this.btn_match_alarm.setOnClickListener(clickListener);
        this.radioGroup_agc.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * 通过蓝牙控制设备
     *
     * @param controlParam 控制参数
     */
    private void controlDevByBle(byte[] controlParam) {
        // Sends a one-byte command only when connected. Otherwise it shows a toast and, if the
        // adapter is off, asks the system to enable Bluetooth with request code 1.
        if (_bleWrapper.isConnected()) {
            _bleWrapper.writeDataToCharacteristic(_BTGattCharacteristicWrite, controlParam);
        } else {
            com.yf.qinkeshi.util.T.showShort(getApplicationContext(), R.string.fail_connect_ble);
            if (!_bleWrapper.isBtEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                //设置请求启动其他事件的标识码
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Keeps agcFlagBytes[1] in step with the radio buttons: open gives 1 and hides the amp row,
     * close gives 0 and shows it. setDevParam sends the amp value only when this byte is 0.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radioBtn_agc_open:
                    ll_amp.setVisibility(View.INVISIBLE);
                    agcFlagBytes[1] = (byte) 0x01;
                    break;
                case R.id.radioBtn_agc_close:
                    ll_amp.setVisibility(View.VISIBLE);
                    agcFlagBytes[1] = (byte) 0x00;
                    break;
            }
        }
    };

    /**
     * Builds one packet from code-value pairs, starting with the AGC pair and adding each optional
     * parameter the user filled in. It returns early, with nothing written, on an out-of-range or
     * half-filled input or when disconnected.
     */
    private void setDevParam() {
        String ampNumStr = edit_amp_num.getText().toString();
        String keepAliveStr = edit_keepalive.getText().toString();
        String humanParaStr = edit_human_para.getText().toString();
        String levelStr = edit_bodymove_level.getText().toString();
        String turnover_levelStr = edit_turnover_level.getText().toString();
        String offBedTimeStr = edit_off_bed_time.getText().toString();
        byte[] allBytes = ByteUtils.getMergeBytes(agcFlagBytes);

        if (agcFlagBytes[1] == 0x00 && !EcsStringUtils.isNullorWhiteSpace(ampNumStr)) {
            // Only the low 8 bits are kept, so an entry of 300 is sent as 44.
            ampNumBytes[1] = (byte) (Integer.valueOf(ampNumStr) & 0xff);
            allBytes = ByteUtils.getMergeBytes(allBytes, ampNumBytes);
        }

        if (!EcsStringUtils.isNullorWhiteSpace(keepAliveStr)) {
            keepAliveBytes[1] = (byte) (Integer.valueOf(keepAliveStr) & 0xff);
            allBytes = ByteUtils.getMergeBytes(allBytes, keepAliveBytes);
        }

        // Off-bed time and the human parameter are packed together into one byte. They are sent
        // only when the two-argument blank check on both strings returns false.
        if (!EcsStringUtils.isNullorWhiteSpace(humanParaStr, offBedTimeStr)) {
            int offBedTime = Integer.parseInt(offBedTimeStr);
            int humanPara = Integer.parseInt(humanParaStr);
            // Bounds keep each encoded half within one nibble. Off-bed 20 encodes to 15 and 5
            // encodes to 8; human 80 encodes to 15 and 20 encodes to 0.
            if (offBedTime < 5 || offBedTime > 20 || humanPara < 20 || humanPara > 80) {
                com.yf.qinkeshi.util.T.showShort(getApplicationContext(), getResources().getString(R.string.not_in_range));
                return;
            }
            // Example: off-bed 11 and human 48 give timeCoding (11-5)/2+8 = 11 and humanCoding
            // (48-20)/4 = 7, so the byte is 0xB7. Integer division truncates: off-bed 10 encodes
            // to 10, which the refresh handler decodes back as 9.
            int timeCoding = (offBedTime - 5) / 2 + 8;
            int humanCoding = (humanPara - 20) / 4;
            int humanSend = (timeCoding & 0x0f) << 4 | (0x0f & humanCoding);
            humanBytes[1] = (byte) (humanSend & 0xff);
            allBytes = ByteUtils.getMergeBytes(allBytes, humanBytes);
        }

        // The turnover and body-move levels share one byte, so they must be given together. A
        // packet with only one of them is refused with the same toast in either direction.
        if (EcsStringUtils.isNullorWhiteSpace(levelStr) && !EcsStringUtils.isNullorWhiteSpace(turnover_levelStr)) {
            com.yf.qinkeshi.util.T.showShort(getApplicationContext(), getResources().getString(R.string.turnover_bodtmove_not_null));
            return;
        }
        if (!EcsStringUtils.isNullorWhiteSpace(levelStr) && EcsStringUtils.isNullorWhiteSpace(turnover_levelStr)) {
            com.yf.qinkeshi.util.T.showShort(getApplicationContext(), getResources().getString(R.string.turnover_bodtmove_not_null));
            return;
        }
        if (!EcsStringUtils.isNullorWhiteSpace(levelStr) || !EcsStringUtils.isNullorWhiteSpace(turnover_levelStr)) {
            // Turnover goes in the high nibble and body-move in the low one. Turnover 3 with level
            // 5 gives 0x35, and values above 15 lose their upper bits (18 becomes 2).
            int sendBodyMoveLevel = Integer.valueOf(levelStr) & 0x0f | ((Integer.valueOf(turnover_levelStr) & 0x0f) << 4);
            bodyMoveLevelBytes[1] = (byte) (sendBodyMoveLevel & 0xff);
            allBytes = ByteUtils.getMergeBytes(allBytes, bodyMoveLevelBytes);
        }

        // The connection is checked only after all inputs are validated. Range errors are reported
        // even when disconnected.
        if (!this._bleWrapper.isConnected()) {
            com.yf.qinkeshi.util.T.showShort(getApplicationContext(), R.string.disconnect_ble);
            return;
        }
        // Writes larger than 32 bytes are refused and reported through the ConfigBtDevInfoEvent
        // handler. setBTDevInfo uses the same limit.
        if (allBytes.length <= 32) {
            this._bleWrapper.writeDataToCharacteristic(_BTGattCharacteristicWrite, allBytes);
        } else {
            _configBtDevInfoEvent.setConfigErr(getResources().getString(R.string.too_long_input));
            EventBus.getDefault().post(_configBtDevInfoEvent);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_device_name:
                    // Each field button checks the link first. judgeBleState calls _bleWrapper, so
                    // it needs the wrapper delivered by the BlueParamsEvent handler.
                    if (judgeBleState()) {
                        setBTDevInfo(edit_device_name, BT_DEVICE_NAME);
                    }
                    break;
                case R.id.btn_ip_address:
                    if (judgeBleState()) {
                        setBTDevInfo(edit_ip_address, SERV_IP);
                    }
                    break;
                case R.id.btn_dev_id:
                    if (judgeBleState()) {
                        setBTDevInfo(edit_dev_id, BT_DEVICE_ID);
                    }
                    break;
                case R.id.btn_wifi_name:
                    if (judgeBleState()) {
                        setBTDevInfo(edit_wifi_name, WIFI_SSID);
                    }
                    break;
                case R.id.btn_wifi_pwd:
                    if (judgeBleState()) {
                        setBTDevInfo(edit_wifi_pwd, WIFI_PWD);
                    }
                    break;
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_port_id:
                    if (judgeBleState()) {
                        setBTDevInfo(edit_port_id, PORT_ID);
                    }
                    break;
                case R.id.tv_setting:
                    // Hidden advanced mode. With _clickCount at 0, 1 and 2 the toast shows 3, 2
                    // and 1 clicks left, and the fourth click reveals the extra rows. After that
                    // tv_setting stops taking clicks, so the mode stays on for the life of the
                    // screen.
                    if (_clickCount < 3) {
                        com.yf.qinkeshi.util.T.showShort(getApplicationContext(), getResources().getString(R.string.continue_click) + (3 - _clickCount) + getResources().getString(R.string.open_advanced_configration_mode));
                        _clickCount++;
                    } else {
                        ll_device_name.setVisibility(View.VISIBLE);
                        ll_device_id.setVisibility(View.VISIBLE);
                        ll_serv_ip.setVisibility(View.VISIBLE);
                        ll_port_id.setVisibility(View.VISIBLE);
                        imgV_device_name.setVisibility(View.VISIBLE);
                        imgV_device_id.setVisibility(View.VISIBLE);
                        imgV_serv_ip.setVisibility(View.VISIBLE);
                        imgV_port_id.setVisibility(View.VISIBLE);
                        btn_bt_setting.setVisibility(View.VISIBLE);
                        btn_wifi_name.setVisibility(View.VISIBLE);
                        btn_wifi_pwd.setVisibility(View.VISIBLE);
                        _clickCount = 0;
                        tv_setting.setClickable(false);
                        _isSeniorMode = true;
                    }
                    break;
                case R.id.btn_bt_setting:
                    if (judgeBleState()) {
                        // Starts automatic configuration and resets the success count the reply
                        // handler compares against. A new thread is started only when none exists
                        // or the old one has ended.
                        _isAutoConfig = true;
                        _succeedCount = 0;
                        if (_edtList != null) {
                            if (_configBTDevInfoThread == null) {
                                _configBTDevInfoThread = new ConfigBTDevInfoThread();
                                _configBTDevInfoThread.start();
                            } else if (!_configBTDevInfoThread.isAlive()) {
                                _configBTDevInfoThread = new ConfigBTDevInfoThread();
                                _configBTDevInfoThread.start();
                            } else {
                                com.yf.qinkeshi.util.T.showShort(getApplicationContext(), R.string.ble_configure_busy);
                                // Interrupting a running thread ends only its wait for the current
                                // field. The loop then goes on to the next field rather than
                                // stopping.
                                _configBTDevInfoThread.interrupt();
                            }
                        }
                    }
                    break;
                case R.id.btn_match_alarm:
                    Intent intent = new Intent(SetBTdevInfoActivity.this, AlarmMatchRelActivity.class);
                    intent.putExtra("bluetooth_mac", _macAddress);
                    intent.putExtra("ble_alive", true);
                    intent.putExtra("device_id", _devId);
                    SetBTdevInfoActivity.this.startActivity(intent);
                    // The sticky post keeps the wrapper and characteristics available to
                    // subscribers that register after this post, so the alarm-matching screen can
                    // use the open connection.
                    EventBus.getDefault().postSticky(new BleParamsEvent(_bleWrapper, _BTGattCharacteristicWrite, _BTGattCharacteristicRead));
                    break;
                case R.id.btn_restart_dev://重启设备
                    controlDevByBle(RESTART_DEV);
                    break;
                case R.id.btn_turn_off_light://开/关 灯
                    controlDevByBle(TURN_OFF_LIGHT);
                    break;
                case R.id.tv_param_setting://显示/隐藏 报警参数界面
                    // Toggles the alarm parameter panel, which controlWidgetVisiable hides at
                    // start.
                    if (ll_param_setting.getVisibility() == View.GONE) {
                        ll_param_setting.setVisibility(View.VISIBLE);
                    } else {
                        ll_param_setting.setVisibility(View.GONE);
                    }
                    break;
                case R.id.btn_param_setting:
                    setDevParam();
                    break;
                case R.id.btn_param_refresh:
                    // Asks the device for the characteristic's value. The BleReadValueEvent
                    // handler later decodes the cached value of this same characteristic into the
                    // parameter fields.
                    if (_BTGattCharacteristicRead != null) {
                        _bleWrapper.requestCharacteristicValue(_BTGattCharacteristicRead);
                    }
                    break;
            }
        }
    };

    /**
     * Has an empty onClick. It only marks the parameter-setting text as clickable for
     * LinkMovementMethod; the visible toggle comes from the view click listener.
     */
    class SpanClick extends ClickableSpan {
        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Returns true when connected. Otherwise it shows the disconnected toast and returns false, so
     * callers skip the write.
     */
    private boolean judgeBleState() {
        if (_bleWrapper.isConnected()) {
            return true;
        } else {
            com.yf.qinkeshi.util.T.showShort(getApplicationContext(), R.string.disconnect_ble);
            return false;
        }
    }

    /**
     * Sends code plus trimmed text as one write. Both the main thread and ConfigBTDevInfoThread
     * call it. An empty input or a too-long packet clears _isSetFailed so a waiting auto-config
     * thread moves on, and posts the error for display. Example: name "Bed 12" gives 1 + 6 = 7
     * bytes.
     */
    private void setBTDevInfo(EditText edt, byte[] command) {
        String str = edt.getText().toString().trim();
        if (!TextUtils.isEmpty(str)) {
            // getBytes uses the platform default charset, so a non-ASCII character can take
            // several bytes and reach the 32-byte limit with fewer characters than expected.
            final byte[] allBytes = ByteUtils.getMergeBytes(command, str.getBytes());
            if (allBytes.length <= 32) {
                this._bleWrapper.writeDataToCharacteristic(_BTGattCharacteristicWrite, allBytes);
            } else {
                _isSetFailed = false;
                _configBtDevInfoEvent.setConfigErr(getResources().getString(R.string.too_long_input));
                EventBus.getDefault().post(_configBtDevInfoEvent);
            }
        } else {
            _isSetFailed = false;
            _configBtDevInfoEvent.setConfigErr(getResources().getString(R.string.err_input_null));
            EventBus.getDefault().post(_configBtDevInfoEvent);
        }
    }

    /**
     * 使用多线程实现自动配置无线和蓝牙的信息，其中配置操作通过EventBus发送的消息来重启设置线程
     */
    class ConfigBTDevInfoThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Works through the fields in list order, one at a time: send, then wait for the reply
            // that clears _isSetFailed. The map gives each field its command code.
            for (int i = 0; i < _edtList.size(); i++) {
                EditText editText = _edtList.get(i);
                _isSetFailed = true;// each field waits for its own success reply
                if (!_isSeniorMode) {
                    // Outside advanced mode only the Wi-Fi name (index 2) and password (index 3)
                    // are sent. This matches the count of 2 that the reply handler waits for.
                    if (i == 2 || i == 3) {
                        setBTDevInfo(editText, _btCodeMap.get(editText));
                    } else {
                        continue;
                    }
                } else {
                    setBTDevInfo(editText, _btCodeMap.get(editText));
                }
                // Polls every 500 ms. A reply that is not SET_SUCCEED leaves the flag set, so the
                // thread keeps waiting on that field until a success arrives or it is interrupted.
                while (_isSetFailed) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // The break leaves only this wait loop; the for loop continues with the
                        // next field.
                        break;
                    }
                }
            }
        }
    }

    /**
     * 主线程处理蓝牙延时操作的Handler
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 comes from the reply handler once auto-configuration is complete. IDs
            // starting with "AC" stay on this screen.
            if (msg.what == 0 && !_devId.startsWith("AC")) {
                finish();
                // After closing, an unbound device goes to a follow-up screen: "V" IDs to key
                // configuration as part of the add-device process, others to attaching as a
                // Mattress.
                if (_isDevNotBoundCp) {
                    if (_devId.startsWith("V")) {
                        Intent intent = new Intent(SetBTdevInfoActivity.this, DeviceKeyConfigActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("device_id", _devId);
                        bundle.putBoolean("is_add_dev_process", true);
                        bundle.putString("device_type", Device.SlpDetectGW.class.getSimpleName());
                        intent.putExtra("vgcall", bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SetBTdevInfoActivity.this, AttachCpActivity.class);
                        intent.putExtra("devId", _devId);
                        intent.putExtra("devType", Device.Mattress.class.getSimpleName());
                        startActivity(intent);
                    }
                }
            }
        }
    };

    /**
     * Receives the BLE wrapper, finds the service and characteristics this screen needs, and turns
     * on notifications. If the service or NOTIFY_UUID is missing, or any exception is thrown, the
     * screen shows a toast and closes.
     */
    public void onEventMainThread(BlueParamsEvent bleWrapperEvent) {
        try {
            this._bleWrapper = bleWrapperEvent.get_bleWrapper();
            // Looks through the services the wrapper already holds. The characteristics must be in
            // its cache before this event arrives.
            for (BluetoothGattService service : this._bleWrapper.getCachedServices()) {
                if (SERVICE_UUID.equalsIgnoreCase(service.getUuid().toString())) {
                    this._bleWrapper.getCharacteristicsForService(service);
                    List<BluetoothGattCharacteristic> BTGattCharList = service
                            .getCharacteristics();
                    for (BluetoothGattCharacteristic BTGattChar : BTGattCharList) {
                        // The same characteristic handles both writes and reads. If several match,
                        // the last one wins.
                        if (WRITE_READ_UUID.equalsIgnoreCase(BTGattChar.getUuid()
                                .toString())) {
                            _BTGattCharacteristicWrite = BTGattChar;
                            _BTGattCharacteristicRead = BTGattChar;
                        }
                        // Notification is also turned on for this fff3 characteristic. Unlike the
                        // NOTIFY_UUID match, finding it does not end the scan.
                        if ("0000fff3-0000-1000-8000-00805f9b34fb".equalsIgnoreCase(BTGattChar.getUuid()
                                .toString())) {
                            _bleWrapper.setNotificationForCharacteristic(
                                    BTGattChar, true);
                        }
                        // Pauses 200 ms after each characteristic, on the main thread, which
                        // spaces out the notification requests sent during the scan.
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (NOTIFY_UUID.equalsIgnoreCase(BTGattChar.getUuid()
                                .toString())) {
                            _bleWrapper.setNotificationForCharacteristic(
                                    BTGattChar, true);
                            // Returning here is the only way to skip the failure toast and finish
                            // below. It depends on the write characteristic coming earlier in the
                            // list than the NOTIFY_UUID one, or it stays unassigned.
                            return;
                        }
                    }
                }
            }
            com.yf.qinkeshi.util.T.showShort(getApplicationContext(), R.string.fail_obtain_ble_service);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            com.yf.qinkeshi.util.T.showShort(getApplicationContext(), R.string.fail_obtain_ble_service);
            finish();
        }
    }

    /**
     * 显示蓝牙设备返回的信息
     *
     * @param bluetoothReadEvent
     */
    public void onEventMainThread(final BluetoothReadEvent bluetoothReadEvent) {
        // Every reply shows success or failure together with the device's timestamp. Only
        // SET_SUCCEED goes on to change state.
        com.yf.qinkeshi.util.T.showShort(getApplicationContext(), (bluetoothReadEvent.getValue().equals(SET_SUCCEED) ? getResources().getString(R.string.success) : getResources().getString(R.string.failed))
                + "\n" + getResources().getString(R.string.modify_time) + ":" + bluetoothReadEvent.getTimesTamp());
        if (bluetoothReadEvent.getValue().equals(SET_SUCCEED)) {
            this._isSetFailed = false;
            // Successes are counted only during auto-configuration. A success from a single field
            // button clears the flag but does not advance the count.
            if (this._isAutoConfig) {
                this._succeedCount++;
                // Outside advanced mode, two successes mean both Wi-Fi fields were accepted; in
                // advanced mode every listed field must succeed. After 1 s the handler closes
                // this screen and may open the next setup step.
                if (this._succeedCount == (this._isSeniorMode ? this._edtList.size() : 2)) {//自动配置的信息个数
                    com.yf.qinkeshi.util.T.showShort(getApplicationContext(), R.string.success_configure_wireless_please_restart_dev);
                    this.handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    }

    //显示输入出错提醒
    public void onEventMainThread(ConfigBtDevInfoEvent configBtDevInfoEvent) {
        // Shows errors posted by setBTDevInfo and setDevParam: empty input or a packet over 32
        // bytes.
        com.yf.qinkeshi.util.T.showShort(getApplicationContext(), configBtDevInfoEvent.getConfigErr());
    }

    //显示设备状况数据信息
    public void onEventMainThread(BleReadValueEvent bleReadValueEvent) {
        // Decodes a status frame marked by 0x08, 0xff: bytes 2 to 8 are signal, band, AGC flag,
        // amp, keep-alive, packed off-bed/human and packed turnover/body-move. setChecked on the
        // radio buttons also fires the group listener, which copies the device's AGC state into
        // agcFlagBytes[1].
        if (this._BTGattCharacteristicRead != null) {
            byte[] bytes = _BTGattCharacteristicRead.getValue();
            if (bytes[0] == (byte) 0x08 && bytes[1] == (byte) 0xff) {
                int signal_intensity = bytes[2];
                int band_num = bytes[3];
                tv_signal_intensity.setText(String.valueOf(signal_intensity));
                tv_band_num.setText(String.valueOf(band_num));
                if (bytes[4] == 1) {
                    ll_amp.setVisibility(View.INVISIBLE);
                    radioBtn_agc_open.setChecked(true);
                    radioBtn_agc_close.setChecked(false);
                } else {
                    ll_amp.setVisibility(View.VISIBLE);
                    radioBtn_agc_open.setChecked(false);
                    radioBtn_agc_close.setChecked(true);
                }
                int amp_num = bytes[5];
                edit_amp_num.setText(String.valueOf(amp_num));
                int keep_alive = bytes[6];
                edit_keepalive.setText(String.valueOf(keep_alive));
                int bed_time_human_byte = bytes[7];
                // Reverses setDevParam's packing. Masking after sign extension keeps each nibble
                // right even for negative bytes: 0xB7 decodes to off-bed (11-8)*2+5 = 11 and human
                // 7*4+20 = 48. Values in bytes 2, 3, 5 and 6 are signed, so anything above 127
                // shows as negative.
                edit_off_bed_time.setText(String.valueOf((((bed_time_human_byte & 0xf0) >> 4) - 8) * 2 + 5));
                edit_human_para.setText(String.valueOf((bed_time_human_byte & 0x0f) * 4 + 20));
                int turn_body_byte = bytes[8];
                edit_turnover_level.setText(String.valueOf((turn_body_byte & 0xf0) >> 4));
                edit_bodymove_level.setText(String.valueOf(turn_body_byte & 0x0f));
            }
        }
    }

    //设备断开连接时关闭蓝牙
    public void onEventMainThread(BluetoothConfigEvent bluetoothConfigEvent) {
        // On a disconnect report the wrapper is closed but not cleared. Later BLE actions on this
        // screen still reach the same wrapper.
        if (!bluetoothConfigEvent.isConntected()) {
            this._bleWrapper.close();
        }
    }
}
