/*
 * Shows blood-pressure readings from a nearby BLE monitor and uploads a chosen reading for one of
 * the user's concern persons. onCreate registers the MAC of the device passed in the intent with
 * the BluetoothEngine singleton, and scanning with the shared callBack starts on resume or when
 * the measure button is tapped. Each BPMData callback writes systolic, diastolic and pulse into
 * three TextViews, which are the only place the latest reading is kept. Assigning reads those
 * TextViews back, parses them and sends a JSON record in a background task, using the
 * concern-person list that GetLocalCpTask loads from the local database.
 */
package com.yf.qinkeshi.activity.bluetooth;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.adapter.SelectCpAdapter;
import com.yf.qinkeshi.common.CpManager;
import com.yf.qinkeshi.common.ECSService;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.HealthData;
import com.yf.qinkeshi.domain.NearBleCpHealthData;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.util.ByteUtils;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.GsonUtil;
import com.yf.qinkeshi.util.InternetHelper;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.HamnatodynamometerStateView;
import com.yf.qinkeshi.view.NormalDialog;
import com.dalberix.bluetooth.BluetoothCallBack;
import com.dalberix.bluetooth.BluetoothEngine;
import com.dalberix.bluetooth.bpm.BPMInfo;
import com.dalberix.bluetooth.model.BluetoothInfo;
import com.dalberix.bluetooth.tg.TemperatureGun;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class NBleBpDataActivity extends BaseActivity {

    @FindView(R.id.btn_measure)
    Button btn_measure;

    @FindView(R.id.btn_assign)
    Button btn_assign;

    @FindView(R.id.btn_cur_time)
    Button btn_cur_time;

    @FindView(R.id.btn_pause)
    Button btn_pause;

    @FindView(R.id.hsv_pillar)
    HamnatodynamometerStateView hsv_pillar;

    @FindView(R.id.tv_current_systolic)
    TextView tv_current_systolic;

    @FindView(R.id.tv_current_diastolic)
    TextView tv_current_diastolic;

    @FindView(R.id.tv_current_pulse)
    TextView tv_current_pulse;

    @FindView(R.id.tv_current_time)
    TextView tv_current_time;

    @FindView(R.id.tv_ble_connect_state)
    TextView tv_ble_connect_state;

    private BluetoothDevice _bluetoothDevice = null;
    private TitleBuilderUtil _titleBuilderUtil;
    private Context _context;

    /**
     * 选择关心的人对话框
     */
    private AlertDialog _selectCpListDialog;

    /**
     * Loading dialog shown while waiting for a connection or reading; disMissDialog closes it once
     * a reading arrives or the device disconnects.
     */
    private NormalDialog _normalDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_ble_bp);
        _context = this;
        // The device arrives in the "bluetooth_device" extra. Without it _bluetoothDevice
        // stays null, no address is registered and assigning a reading does nothing.
        _bluetoothDevice = getIntent().getParcelableExtra("bluetooth_device");

        // The engine is initialised before the MAC list is registered and before onPostResume can
        // start a scan.
        BluetoothEngine.INSTANCE.initBle(getApplication());
        if (_bluetoothDevice != null) {
            devMacList.add(_bluetoothDevice.getAddress());
        }
        // Registered even when empty, so with no device extra onDeviceFound matches nothing.
        BluetoothEngine.INSTANCE.addRegistDev(devMacList);
        initWidget();
        simpleClickEvent();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The pattern has minute precision, with no seconds.
        tv_current_time.setText(simpleDateFormat.format(System.currentTimeMillis()));
        _normalDialog = new NormalDialog(this);

        if (_bluetoothDevice == null) {
            T.showShort(getApplicationContext(), R.string.error_data);
        }
        // Loads concern persons in the background; until it finishes _addedCpList is null and
        // showSelectCpDialog asks the user to try again later.
        new GetLocalCpTask().execute();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Scanning is stopped here only when the activity is closing, not when it merely goes to
        // the background.
        if (isFinishing()) {
            BluetoothEngine.INSTANCE.stopScanBleDev();
        }
    }

    @Override
    protected void onPostResume() {

        // Scanning restarts on each return to the foreground, but only if Bluetooth is already on.
        if (BluetoothEngine.INSTANCE.isOpenBle()) {
            BluetoothEngine.INSTANCE.startScanBleDev(callBack);
        }
        super.onPostResume();
    }

    /**
     * MAC addresses handed to the engine; onCreate adds at most the one address from the intent
     * extra, and onDeviceFound uses the list to filter what it logs.
     */
    List<String> devMacList = new ArrayList<String>();

    private void initWidget() {
        _titleBuilderUtil = new TitleBuilderUtil(this, R.id.all_added_dev_title_bar);
        _titleBuilderUtil.setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.setting_dev_hamnatodynamometer))
                .setLeftOnclickListener(simpleClickListener)
                .setRightText(getResources().getString(R.string.retry_connect_bt))
                .setRightOnclickListener(simpleClickListener);
        _titleBuilderUtil.getTv_right().setVisibility(View.GONE);
    }

    public void simpleClickEvent() {
        btn_assign.setOnClickListener(simpleClickListener);
        btn_cur_time.setOnClickListener(simpleClickListener);
        btn_measure.setOnClickListener(simpleClickListener);
        btn_pause.setOnClickListener(simpleClickListener);

        // Both listeners are attached: the touch listener gives the press effect, the click
        // listener does the action.
        btn_assign.setOnTouchListener(touchListener);
        btn_cur_time.setOnTouchListener(touchListener);
        btn_measure.setOnTouchListener(touchListener);
        btn_pause.setOnTouchListener(touchListener);
    }

    /**
     * Scales the pressed button to 97% on press and back to 100% on release; views other than the
     * four buttons are ignored.
     */
    private void action(View v, float scale) {
        if (v.getId() == R.id.btn_measure) {
            btn_measure.setScaleX(scale);
            btn_measure.setScaleY(scale);
        } else if (v.getId() == R.id.btn_assign) {
            btn_assign.setScaleX(scale);
            btn_assign.setScaleY(scale);
        } else if (v.getId() == R.id.btn_cur_time) {
            btn_cur_time.setScaleX(scale);
            btn_cur_time.setScaleY(scale);
        } else if (v.getId() == R.id.btn_pause) {
            btn_pause.setScaleX(scale);
            btn_pause.setScaleY(scale);
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    action(view, 0.97f);
                    break;

                case MotionEvent.ACTION_UP:
                    action(view, 1.0f);
                    break;
            }
            // Returning false leaves the event unconsumed, so the click listener still fires after
            // the scale change.
            return false;
        }
    };

    private View.OnClickListener simpleClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.btn_measure:
                    startBpm();
                    T.showShort(getApplicationContext(), "扫描已开启，等待连接...");
                    break;

                case R.id.btn_assign:
                    assignCp();
                    break;

                case R.id.btn_cur_time:
                    syncDevTime();
                    break;

                case R.id.btn_pause:
                    BluetoothEngine.INSTANCE.stopScanBleDev();
                    T.showShort(getApplicationContext(), "扫描已关闭");
                    break;

                case R.id.iv_left:
                    finish();
                    break;
                case R.id.tv_right:
                    getDualBtService(_bluetoothDevice);
                    break;
            }
        }
    };

    private void getDualBtService(BluetoothDevice bluetoothDevice) {
        _normalDialog.showLoadingDialog2();

    }

    /**
     * 同步硬件时间
     */
    private void syncDevTime() {
        // Only refreshes the time shown on screen; nothing is sent to the device.
        Observable.just("").subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                tv_current_time.setText(simpleDateFormat.format(System.currentTimeMillis()));
            }
        });
    }

    /**
     * 开启测量血压
     */
    private void startBpm() {
        // Shows the loading dialog only if NormalDialog has built its dialog and it isn't already
        // visible, so repeated taps don't stack dialogs.
        if (_normalDialog.dialog != null && !_normalDialog.isShowing()) {
            _normalDialog.showLoadingDialog2();
        }
        // Stopping first makes each tap restart the scan with callBack, even if one is already
        // running.
        BluetoothEngine.INSTANCE.stopScanBleDev();
        BluetoothEngine.INSTANCE.startScanBleDev(callBack);
    }

    /**
     * 分配给指定关心的人
     */
    private void assignCp() {
        int netState = InternetHelper.getNetState(_context);
        // A net state of 0 is treated as offline; any other value opens the picker.
        if (netState == 0) {
            T.showShort(getApplicationContext(), getResources().getString(R.string.net_error));
        } else {
            showSelectCpDialog();
        }
    }

    private ArrayList<ConcernPerson> _addedCpList;

    /**
     * Runs the database query off the main thread and leaves the result in _addedCpList for
     * showSelectCpDialog; onPostExecute isn't overridden, so nothing on screen changes when it
     * ends.
     */
    class GetLocalCpTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {

                String sessionId1 = SharedPreUtil.getInstance(getApplicationContext()).getString(
                        LoginActivity.getSessionId());
                // Only rows whose uid equals the value stored under the session-id key are loaded.
                _addedCpList = (ArrayList<ConcernPerson>) DBManagerUtil.getDBInstance()
                        .selector(ConcernPerson.class).where("uid", "=", sessionId1).findAll();

                if (_addedCpList == null) {
                    // A null result becomes the shared empty list so later size checks don't hit
                    // null; an exception leaves the field as it was, which may still be null.
                    _addedCpList = ObjPools._emptyArrList;
                } else {
                    // The comparator from CpManager fixes the order the picker shows.
                    Collections.sort(_addedCpList, CpManager.getConcernPersonComparable());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * 显示关心的人列表
     */
    @SuppressWarnings("deprecation")
    public void showSelectCpDialog() {
        // 判断当前是否存在对话框
        if (this._selectCpListDialog != null) {
            // Returns early while a picker is already open, so extra taps on assign don't open a
            // second one.
            if (this._selectCpListDialog.isShowing()) {
                return;
            }
        }
        // Covers both the list not being loaded yet and a user with no concern persons.
        if (_addedCpList == null || _addedCpList.size() == 0) {
            T.showShort(_context.getApplicationContext(), R.string.no_cp_please_try_again_later);
            return;
        }
        // 加载对话框界面
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_cp_list, null);
        Button btnClose = (Button) contentView.findViewById(R.id.btn_close);
        ListView lvCpList = (ListView) contentView.findViewById(R.id.lv_deattach_cp);
        ListAdapter listAdapter = new SelectCpAdapter(this._context, this._addedCpList);
        lvCpList.setAdapter(listAdapter);
        lvCpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConcernPerson concernPerson = (ConcernPerson) parent.getAdapter().getItem(position);
                if (concernPerson == null) {
                    T.showShort(_context.getApplicationContext(), R.string.select_failed_please_try_again);
                } else if (concernPerson.getDevId().contains("Hamnatodynamometer")) {
                    putNearBleBpCpHealthData(concernPerson);
                    _selectCpListDialog.dismiss();
                } else {
                    T.showShort(_context.getApplicationContext(), "此关心的人未绑定血压仪");
                }
            }
        });

        // The listeners above read _selectCpListDialog only when clicked, so they dismiss this
        // newly built dialog.
        this._selectCpListDialog = new AlertDialog.Builder(this).create();
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                _selectCpListDialog.dismiss();
            }
        });
        _selectCpListDialog.show();
        // Called after show(), since show() creates the AlertDialog's own layout, which this call
        // then replaces with the inflated list.
        _selectCpListDialog.setContentView(contentView);
    }


    /**
     * 上传近景BLEBP提交到关心的人
     */
    private void putNearBleBpCpHealthData(ConcernPerson concernPerson) {
        try {
            // A missing device or a MAC that mac2Bytes can't convert ends the method silently,
            // with no toast.
            BluetoothDevice bluetoothDevice = _bluetoothDevice;
            if (bluetoothDevice == null) {
                return;
            }
            String num1str = tv_current_systolic.getText().toString();
            String num2str = tv_current_diastolic.getText().toString();
            String num3str = tv_current_pulse.getText().toString();
            byte[] mac = ByteUtils.mac2Bytes(bluetoothDevice.getAddress());
            if (mac == null) {
                return;
            }

            // For example, texts "120", "80" and "72" give HamnatodynamometerData(120, 80, 72); if
            // any TextView doesn't hold a plain integer, Integer.valueOf throws and the catch
            // shows the anomaly toast.
            int num1 = Integer.valueOf(num1str);
            int num2 = Integer.valueOf(num2str);
            int num3 = Integer.valueOf(num3str);

            HealthData.HamnatodynamometerData hamnatodynamometerData = new HealthData.HamnatodynamometerData(num1, num2, num3);

            NearBleCpHealthData nearBleCpHealthData = new NearBleCpHealthData();
            nearBleCpHealthData.setCpId(concernPerson.getCid());
            nearBleCpHealthData.setCpName(concernPerson.getConcernPersonName());
            // The device type is the simple class name of Device.Hamnatodynamometer, and the
            // reading is nested as a JSON string inside the outer JSON record.
            nearBleCpHealthData.setDevType(Device.Hamnatodynamometer.class.getSimpleName());
            nearBleCpHealthData.setMac(mac);
            nearBleCpHealthData.setValue(ObjPools.getGson().toJson(hamnatodynamometerData));
            nearBleCpHealthData.setRecordTime(System.currentTimeMillis());

            String objStr = ObjPools.getGson().toJson(nearBleCpHealthData);
            // The outer JSON string is the task's single parameter, read back as params[0].
            new PutNearBleCpHealthDataTask().execute(objStr);
        } catch (Exception e) {
            e.printStackTrace();
            T.showShort(_context.getApplicationContext(), R.string.measurement_data_anomaly_please_try_again);
        }
    }

    class PutNearBleCpHealthDataTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread, so the network call in ECSService doesn't block the UI.
            String sessionId = LoginActivity.getSessionId();
            return ECSService.putNearBleCpHealthData(sessionId, params[0]);
        }

        @Override
        protected void onPostExecute(String retDataStr) {
            // A null parse result is reported as a server connection failure; a return code other
            // than "success" or "fail" shows no message.
            BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(retDataStr);
            if (bgsRetCode == null) {
                T.showShort(_context.getApplicationContext(), R.string.conn_server_failed_please_check_net);
                return;
            }
            String retCode = bgsRetCode.getRetCode();
            if ("success".equals(retCode)) {
                T.showShort(_context.getApplicationContext(), R.string.assign_success);
            } else if ("fail".equals(retCode)) {
                T.showShort(_context.getApplicationContext(), R.string.assign_failed);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, so onStop then sees isFinishing() and stops the scan.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return false;
    }

    /**
     * Engine callbacks; the view updates in them go through Observable.just with the main-thread
     * scheduler so that TextViews are touched on the Android main thread.
     */
    private BluetoothCallBack callBack = new BluetoothCallBack() {

        @Override
        public void connectSuccess(final BluetoothInfo device) {
            System.out.println("name: " + device.getName() + " 连接成功");
            T.showShort(getApplicationContext(), device.getName() + " 连接成功，等待测量数据...");
            Observable.just("").subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                @Override
                public void call(String s) {
                    tv_ble_connect_state.setText(device.getName() + " 连接成功");
                }
            });

        }

        @Override
        public void disConnect(final BluetoothInfo device) {
            System.out.println("name: " + device.getName() + " 断开连接");
            // Closes any loading dialog, since no reading will arrive from a disconnected device.
            disMissDialog();
            T.showShort(getApplicationContext(), device.getName() + " 断开连接");
            Observable.just("").subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                @Override
                public void call(String s) {
                    tv_ble_connect_state.setText(device.getName() + " 断开连接");
                }
            });
        }

        @Override
        public void onDeviceFound(BluetoothInfo bluetoothInfo) {
            // Only devices whose MAC is in devMacList are logged; others are ignored.
            if (devMacList.contains(bluetoothInfo.getMac())) {
                System.out.println("发现设备：" + bluetoothInfo.getName() + " mac:" + bluetoothInfo.getMac());
            }
        }

        @Override
        public void BPMData(final BPMInfo bpmInfo) {

            System.out.println("监测到血压: " + bpmInfo.getName() + " mac: " + bpmInfo.getMac() + " 舒张压: " + bpmInfo.getDiastolicPressure() + " 收缩压 " + bpmInfo.getSystolicPressure() + " 脉搏: " + bpmInfo.getPulse());
            // Overwrites the previous reading, so a later assignment sends the most recent one
            // received.
            Observable.just("").subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                @Override
                public void call(String s) {
                    tv_current_systolic.setText(String.valueOf(bpmInfo.getSystolicPressure()));
                    tv_current_diastolic.setText(String.valueOf(bpmInfo.getDiastolicPressure()));
                    tv_current_pulse.setText(String.valueOf(bpmInfo.getPulse()));
                    // Closes the loading dialog opened by startBpm once the new values are on
                    // screen.
                    disMissDialog();
                }
            });

        }

        @Override
        public void TGData(TemperatureGun temperatureGun) {
            // Temperature-gun readings are only logged; nothing on screen changes.
            System.out.println("检测到体温枪：" + temperatureGun.getName() + " mac: " + temperatureGun.getMac() + " 体温度数：" + temperatureGun.getDegree() + " 测量次数：" + temperatureGun.getTimes() + " 测量模式：" + temperatureGun.getTmm());
        }
    };


    public void disMissDialog() {
        // Checks that the dialog exists and is showing, so the disconnect and data callbacks can
        // call this when nothing is open.
        if (_normalDialog.dialog != null && _normalDialog.isShowing()) {
            _normalDialog.dismiss();
        }
    }

    /**
     * Message code 0x02 calls getDualBtService, which shows the loading dialog; other codes are
     * ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x02:
                    getDualBtService(_bluetoothDevice);
                    break;
            }
        }
    };

}
