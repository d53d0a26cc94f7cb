/*
 * Shows and sets three parameters of a BLE device over a GATT link: retention time, a
 * high-temperature warning threshold and a filter threshold. onCreate registers for EventBus
 * events, builds the BleWrapper, asks the system to turn Bluetooth on if it is off, and connects
 * to the MAC address passed as the "BtMac" extra. When a BluetoothConfigEvent reports a
 * connection, the handler finds characteristic fff1 in service fff0 and enables notifications,
 * storing fff1 in two shared fields. The Set button validates the three fields and writes five
 * command/value pairs to fff1. The Refresh button requests a read of fff1, and the reply,
 * delivered as a BleReadValueEvent, fills the fields back in.
 */
package com.yf.qinkeshi.activity.setting;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.common.bluetooth.BleWrapper;
import com.yf.qinkeshi.common.bluetooth.BleWrapperUiCallbacks;
import com.yf.qinkeshi.event.BleReadValueEvent;
import com.yf.qinkeshi.event.BluetoothConfigEvent;
import com.yf.qinkeshi.util.ByteUtils;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.NormalDialog;

import de.greenrobot.event.EventBus;

public class RetentionConfigActivity extends Activity {
    private NormalDialog normalDialog;

    /**
     * Each array holds a command byte followed by one value byte. setDevParam overwrites index 1
     * of three of them, so keepAliveBytes and bodyMoveLevelBytes go out with the 0x00 set here.
     */
    private byte[] agcFlagBytes = {(byte) 0xA9, (byte) 0x00};   //过滤阈值
    private byte[] retentionTimeBytes = {(byte) 0xAA, (byte) 0x00}; //滞留时间
    private byte[] keepAliveBytes = {(byte) 0xAB, (byte) 0x00};   //心跳
    private byte[] highTempBytes = {(byte) 0xAC, (byte) 0x00}; //高温预警阈值
    private byte[] bodyMoveLevelBytes = {(byte) 0xAD, (byte) 0x00};   //体动等级

    private EditText edit_retendtion_time;
    private EditText edit_high_temp;
    private EditText edit_temp_threshold;

    private Button btn_param_setting;
    private Button btn_param_refresh;

    /******************************************************/
    // 添加发现蓝牙所用变量
    private BleWrapper _bleWrapper = null;
    /**
     * Both fields stay null until the connection callback finds characteristic fff1 and assigns it
     * to each of them, so writing and reading use the same characteristic.
     */
    private BluetoothGattCharacteristic _BTGattCharacteristicWrite = null;
    private BluetoothGattCharacteristic _BTGattCharacteristicRead = null;
    private static final int ENABLE_BT_REQUEST_ID = 1;
    private static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    // 读取蓝牙返回数据
    private static final String NOTIFY_UUID = "0000fff4-0000-1000-8000-00805f9b34fb";
    // 写蓝牙数据
    private static final String WRITE_READ_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    // 读取蓝牙数据
    private static final String DATA_NOTIFY_UUID = "0000fff3-0000-1000-8000-00805f9b34fb";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_retention_config);
        // Registering before initVariable starts connecting lets the connection event reach this
        // activity; sticky registration also delivers any sticky event already posted.
        EventBus.getDefault().registerSticky(this);
        // Order matters: configBle creates _bleWrapper, and initVariable uses it and creates
        // normalDialog before connectBle shows that dialog.
        configBle();
        initWidget();
        initVariable();
        widgetEvent();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing here when finishing unregisters from EventBus, so the isRegistered check in
        // onDestroy then skips a second release.
        if (this.isFinishing()) {
            release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            release();
        }
    }

    /**
     * Unregisters, disconnects the GATT link if one was created, and closes any open dialog.
     */
    private void release() {
        EventBus.getDefault().unregister(this);
        if (_bleWrapper != null) {
            _bleWrapper.disconnect();
        }
        if (normalDialog != null) {
            normalDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Connects only after the user accepts the enable-Bluetooth request started in
        // initVariable, reading the MAC from the launching intent again.
        if (requestCode == ENABLE_BT_REQUEST_ID && resultCode == RESULT_OK) {
            connectBle(getIntent().getStringExtra("BtMac"));
        }
    }

    private void connectBle(String btMac) {
        // The loading dialog stays up until the BluetoothConfigEvent handler dismisses it, or is
        // closed right away if connect reports failure.
        normalDialog.showLoadingDialog2();
        if (!_bleWrapper.connect(btMac)) {
            T.showShort(getApplicationContext(),
                    R.string.fail_connect_ble);
            normalDialog.dismiss();
        }
    }

    private void configBle() {
        _bleWrapper = new BleWrapper(this, new BleWrapperUiCallbacks.Null() {
        });
        _bleWrapper.initialize();
    }

    // 初始化界面
    private void initWidget() {
        TitleBuilderUtil tb = new TitleBuilderUtil(this, R.id.dev_title_bar);
        tb.setLeftImageView(R.drawable.b_left)
                .setMidTitle(this.getResources().getString(R.string.retention_config))
                .setTitleColor(Color.BLACK)
                .setTitleRes(R.color.actionbar_res_color)
                .setLeftOnclickListener(clickListener);

        edit_retendtion_time = (EditText) findViewById(R.id.edit_retendtion_time);
        edit_high_temp = (EditText) findViewById(R.id.edit_high_temp);
        edit_temp_threshold = (EditText) findViewById(R.id.edit_temp_threshold);

        btn_param_setting = (Button) findViewById(R.id.btn_param_setting);
        btn_param_refresh = (Button) findViewById(R.id.btn_param_refresh);
    }

    // 初始化变量
    private void initVariable() {
        Intent intent = getIntent();
        String btMac = intent.getStringExtra("BtMac");

        normalDialog = new NormalDialog(this);

        // 判断蓝牙是否打开
        if (!_bleWrapper.isBtEnabled()) {
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_ID);
        }
        if (_bleWrapper.isBtEnabled()) {
            // 已经打开蓝牙
            connectBle(btMac);
        } else {
            // 没有打开蓝牙
            T.showShort(getApplicationContext(), R.string.please_start_up_ble);
        }
    }

    private void widgetEvent() {
        btn_param_setting.setOnClickListener(clickListener);
        btn_param_refresh.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left: {
                    finish();
                }
                break;
                case R.id.btn_param_setting: {
                    setDevParam();
                }
                break;
                case R.id.btn_param_refresh: {
                    // Refresh only starts a read; the values reach the fields later, through the
                    // BleReadValueEvent handler.
                    if (_BTGattCharacteristicRead != null) {
                        _bleWrapper.requestCharacteristicValue(_BTGattCharacteristicRead);
                    }
                }
                break;
            }
        }
    };

    /**
     * 设置设备参数
     */
    private void setDevParam() {
        String _retendtion_time = edit_retendtion_time.getText().toString();
        String _high_temp = edit_high_temp.getText().toString();
        String _temp_threshold = edit_temp_threshold.getText().toString();

        // A blank field is sent as 0 rather than rejected.
        if (EcsStringUtils.isNullorWhiteSpace(_retendtion_time)) {
            _retendtion_time = "0";
        }
        if (EcsStringUtils.isNullorWhiteSpace(_high_temp)) {
            _high_temp = "0";
        }
        if (EcsStringUtils.isNullorWhiteSpace(_temp_threshold)) {
            _temp_threshold = "0";
        }

        int iret_time = Integer.parseInt(_retendtion_time);
        int ihigh_temp = Integer.parseInt(_high_temp);
        int itemp_threshold = Integer.parseInt(_temp_threshold);

        // Allowed ranges are 0 to 40 for the filter threshold, 0 to 120 for retention time and 0
        // to 50 for high temperature. All of them fit a signed byte, so the casts below keep the
        // value, for example 120 becomes 0x78.
        if (itemp_threshold > 40 || itemp_threshold < 0) {
            T.showShort(getApplicationContext(), "过滤阈值不能超过范围");
            return;
        }
        if (iret_time > 120 || iret_time < 0) {
            T.showShort(getApplicationContext(), "滞留时间不能超过范围");
            return;
        }
        if (ihigh_temp > 50 || ihigh_temp < 0) {
            T.showShort(getApplicationContext(), "高温阈值不能超过范围");
            return;
        }
        // 滞留时间
        retentionTimeBytes[1] = (byte) iret_time;
        // 高温预警阈值
        highTempBytes[1] = (byte) ihigh_temp;
        // 过滤阈值
        agcFlagBytes[1] = (byte) itemp_threshold;

        // The pairs are passed in this order: A9, AA, AB, AC, AD. If they are concatenated, a
        // retention time of 30, a high temperature of 45 and a filter of 10 give A9 0A AA 1E AB 00
        // AC 2D AD 00, which is ten bytes.
        byte[] bytePara = ByteUtils.getMergeBytes(agcFlagBytes, retentionTimeBytes, keepAliveBytes,
                highTempBytes, bodyMoveLevelBytes);

        // Until discovery has found the write characteristic there is nothing to write to.
        if (_BTGattCharacteristicWrite == null) {
            T.showShort(getApplicationContext(), R.string.fail_obtain_ble_service);
            return;
        }
        // A packet longer than 32 bytes is not written, and no message is shown.
        if (bytePara.length <= 32) // 最大包长度不超过32
            _bleWrapper.writeDataToCharacteristic(
                    _BTGattCharacteristicWrite, bytePara);
    }

    /**
     * 读取返回参数
     * @param event
     */
    public void onEventMainThread(BleReadValueEvent event) {
        if (_BTGattCharacteristicRead != null) {
            byte[] _value = _BTGattCharacteristicRead.getValue();
            // The handler ignores the event's contents and reads the characteristic's current
            // value instead. A reply is recognised by the header 0x08 0xFF. The filter threshold
            // is at index 3, retention time at index 5 and high temperature at index 9, each read
            // as a signed byte.
            if ((_value[0] == 0x08) && (_value[1] == (byte) 0xFF)) {
                int agc_flag = _value[3];
                edit_temp_threshold.setText(String.valueOf(agc_flag));

                int ret_time = _value[5];
                edit_retendtion_time.setText(String.valueOf(ret_time));

                int high_temp = _value[9];
                edit_high_temp.setText(String.valueOf(high_temp));
            }
        }
    }

    /**
     * 连接状态回调
     * @param event
     */
    public void onEventMainThread(BluetoothConfigEvent event) {
        // The loading dialog is closed whether or not the connection succeeded.
        if (normalDialog.dialog != null && normalDialog.isShowing()) {
            normalDialog.dismiss();
        }

        if (event.isConntected()) {
            if (_bleWrapper.getCachedServices() != null) {
                for (BluetoothGattService service : _bleWrapper
                        .getCachedServices()) {
                    if (SERVICE_UUID.equalsIgnoreCase(service.getUuid()
                            .toString())) {
                        _bleWrapper.getCharacteristicsForService(service);

                        for (BluetoothGattCharacteristic temp_char : service
                                .getCharacteristics()) {
                            if (WRITE_READ_UUID.equalsIgnoreCase(temp_char
                                    .getUuid().toString())) {
                                // fff1 serves both as the command target and as the characteristic
                                // read back by Refresh.
                                _BTGattCharacteristicWrite = temp_char;
                                _BTGattCharacteristicRead = temp_char;
                            }
                            if (DATA_NOTIFY_UUID.equalsIgnoreCase(temp_char
                                    .getUuid().toString())) {
                                _bleWrapper.setNotificationForCharacteristic(
                                        temp_char, true);
                            }

                            // Pauses 200 ms after each characteristic examined. The handler runs
                            // on the main thread, so the UI is blocked for that time.
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            if (NOTIFY_UUID.equalsIgnoreCase(temp_char
                                    .getUuid().toString())) {
                                _bleWrapper.setNotificationForCharacteristic(
                                        temp_char, true);
                                // Returning once notifications on fff4 are enabled ends the
                                // search, so characteristics listed after fff4 are not examined.
                                return;
                            }
                        }
                    }
                }
            }
            // Reached when no services are cached, service fff0 is absent, or fff4 is not found,
            // even if fff1 was already assigned.
            T.showShort(getApplicationContext(),
                    R.string.fail_obtain_ble_service);
        }

    }

}
