/*
 * Runs a screen that listens for infrared thermometer readings broadcast by nearby Bluetooth
 * devices, shows the latest temperature and measurement mode, and uploads a reading for a chosen
 * concerned person. Pressing start registers a BluetoothEngine broadcast callback. Each new
 * thermometer reading, recognised by a changed measurement count, is written into the shared
 * nearBleCpHealthData record and pushed to the views on the main thread. Pressing assign lets the
 * user pick a concerned person from the local database. The same record then gets the person and a
 * timestamp and is sent to the server by a background task, which succeeds only if a reading was
 * accepted first.
 */
package com.yf.qinkeshi.activity.bluetooth;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.adapter.SelectCpAdapter;
import com.yf.qinkeshi.common.ECSService;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.common.bluetooth.BleWrapper;
import com.yf.qinkeshi.common.bluetooth.BleWrapperUiCallbacks;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.HealthData;
import com.yf.qinkeshi.domain.NearBleCpHealthData;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.util.ByteUtils;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.InternetHelper;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.CountNumTextView;
import com.yohealth.api.btscale.YoHealthBtScaleHelper;
import com.dalberix.bluetooth.BluetoothCallBack;
import com.dalberix.bluetooth.BluetoothEngine;
import com.dalberix.bluetooth.bpm.BPMInfo;
import com.dalberix.bluetooth.model.BluetoothInfo;
import com.dalberix.bluetooth.tg.TemperatureGun;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class NBleTGDataActivity extends BaseActivity {

    @FindView(R.id.btn_start)
    private Button btn_start;
    @FindView(R.id.btn_pause)
    private Button btn_pause;
    @FindView(R.id.btn_assign_cp)
    private Button btn_assign_cp;
    @FindView(R.id.tv_measure_status)
    private TextView tv_measure_status;
    @FindView(R.id.tv_tmm)
    private TextView tv_tmm;
    @FindView(R.id.countNumTv_degree)
    private CountNumTextView countNumTv_degree;
    @FindView(R.id.grid_near_data)
    GridView grid_near_data;
    private YoHealthBtScaleHelper _btScaleHelper = null;
    private ConcernPerson _concernPerson;
    private AlertDialog _selectCpListDialog = null;
    private BleWrapper _bleWrapper = null;
    private BluetoothDevice _bluetoothDevice = null;
    private String _uid = null;
    /**
     * Single record shared by the broadcast callback and the upload path. TGData fills the MAC,
     * device type and JSON value, and putNearBleScaleCpHealthData later adds the person, name and
     * time before serializing it.
     */
    private NearBleCpHealthData nearBleCpHealthData = new NearBleCpHealthData();
    /**
     * Last temperature text accepted from a thermometer. It stays null until a reading arrives,
     * which is why initWidget shows the placeholder.
     */
    private String _degreeValue = null;
    /**
     * Measurement count of the last accepted reading. Zero means nothing has been accepted yet,
     * which blocks uploading, and a repeated count marks a repeated broadcast of the same reading.
     */
    private int _currentTimes = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_ble_tg);
        // Fills the FindView-annotated fields. initWidget and simpleClickEvent dereference those
        // views, so this has to come first.
        x.view().inject(this);
        configBle();
        // The engine is given the application context rather than this activity. Listening itself
        // only starts when the start button calls startParseValue.
        BluetoothEngine.INSTANCE.initBle(getApplication());
        initWidget();
        simpleClickEvent();
    }

    private void initWidget() {
        new TitleBuilderUtil(this, R.id.all_added_dev_title_bar)
                .setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.setting_dev_infra_thermo))
                .setLeftOnclickListener(simpleClickListener);

        SharedPreUtil util = SharedPreUtil.getInstance(getApplicationContext());
        // The stored user id is looked up under the current session id and later filters the
        // concerned persons offered in the selection dialog.
        _uid = util.getString(LoginActivity.getSessionId());
        // On a fresh create _degreeValue is still null, so the placeholder is what appears at
        // start.
        if (EcsStringUtils.isNullorWhiteSpace(_degreeValue)) {
            countNumTv_degree.setText("--");
        } else {
            countNumTv_degree.showNumberWithAnimation(Float.valueOf(_degreeValue));
        }
    }

    /**
     * Bluetooth related operation initialization
     */
    private void configBle() {
        // The wrapper's callbacks are left empty; here it is used only to check whether Bluetooth
        // is on.
        _bleWrapper = new BleWrapper(this, new BleWrapperUiCallbacks.Null() {
            @Override
            public void uiDeviceFound(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

            }
        });

        //Initialize the BleWrapper() class and check if Bluetooth is turned on
        if (!_bleWrapper.isBtEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Asks the user to turn Bluetooth on, using request code 1; the rest of onCreate
            // continues without waiting for the answer.
            startActivityForResult(enableBtIntent, 1);
        }
    }

    public void simpleClickEvent() {
        btn_start.setOnClickListener(simpleClickListener);
        btn_pause.setOnClickListener(simpleClickListener);
        btn_assign_cp.setOnClickListener(simpleClickListener);
        btn_start.setOnTouchListener(touchListener);
        btn_pause.setOnTouchListener(touchListener);
        btn_assign_cp.setOnTouchListener(touchListener);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Shrinks the pressed button to 97% of its size, and ACTION_UP restores it to
                    // full size.
                    action(v, 0.97f);
                    break;
                case MotionEvent.ACTION_UP:
                    action(v, 1.0f);
                    break;
            }
            // Returning false leaves the event unconsumed, so the click listener still receives
            // the tap after the press effect.
            return false;
        }
    };

    private void action(View v, float f) {
        if (v.getId() == R.id.btn_start) {
            btn_start.setScaleX(f);
            btn_start.setScaleY(f);
        } else if (v.getId() == R.id.btn_pause) {
            btn_pause.setScaleX(f);
            btn_pause.setScaleY(f);
        } else if (v.getId() == R.id.btn_assign_cp) {
            btn_assign_cp.setScaleX(f);
            btn_assign_cp.setScaleY(f);
        }
    }

    private View.OnClickListener simpleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.btn_start:
                    tv_measure_status.setText(R.string.near_ble_measure_now);
                    startParseValue();
                    break;
                case R.id.btn_pause:
                    // Stops the engine's scan, the same call onStop makes, and shows the cancelled
                    // status.
                    BluetoothEngine.INSTANCE.stopScanBleDev();
                    tv_measure_status.setText(R.string.near_ble_measure_cancel);
                    break;
                case R.id.btn_assign_cp:
                    assignCp();
                    break;
                default:
                    break;
            }
        }
    };

    private void assignCp() {
        // A network state of 0 is treated as offline, so no dialog opens and no upload starts
        // without a connection.
        if (InternetHelper.getNetState(getApplicationContext()) == 0) {
            T.showShort(getApplicationContext(), getResources().getString(R.string.net_error));
        } else {
            if (_concernPerson == null) {
                showSelectCpDialog();
            } else {
                putNearBleScaleCpHealthData(_concernPerson);
            }
        }
    }

    // Listen for data broadcast by nearby devices
    private void startParseValue() {
        BluetoothEngine.INSTANCE.listenBroadcast(callBack);
    }



    private BluetoothCallBack callBack = new BluetoothCallBack() {

        @Override
        public void onDeviceFound(BluetoothInfo mBluetoothInfo) {
        }

        @Override
        public void connectSuccess(BluetoothInfo mBluetoothInfo) {
            System.out.println("name: " + mBluetoothInfo.getName() + " 连接成功");
        }

        @Override
        public void disConnect(BluetoothInfo mBluetoothInfo) {
            System.out.println("name: " + mBluetoothInfo.getName() + " 断开连接");
        }

        @Override
        public void BPMData(BPMInfo info) {
            System.out.println("监测到血压: " + info.getName() + " mac: " + info.getMac() + " 舒张压: " + info.getDiastolicPressure()
                    + " 收缩压 " + info.getSystolicPressure() + " 脉搏: " + info.getPulse());
        }

        @Override
        public void TGData(TemperatureGun temperatureGun) {
            System.out.println("检测到体温枪：" + temperatureGun.getName() + " mac: " + temperatureGun.getMac() + " 体温度数：" + temperatureGun.getDegree() + " 测量次数：" + temperatureGun.getTimes() + " 测量模式：" + temperatureGun.getTmm());

            // A count of 0, or the count already stored, is ignored. For example, with
            // _currentTimes at 0, a broadcast with times 3 is accepted and stores 3. A repeat with
            // times 3 is then skipped, and times 4 is accepted again.
            if (temperatureGun.getTimes() == 0 || _currentTimes == temperatureGun.getTimes()) {

            } else {
                _currentTimes = temperatureGun.getTimes();
                if (!EcsStringUtils.isNullorWhiteSpace(temperatureGun.getMac())) {
                    // The MAC text is converted to bytes. A blank MAC leaves whatever MAC the
                    // shared record already held.
                    nearBleCpHealthData.setMac(ByteUtils.mac2Bytes(temperatureGun.getMac()));
                }
            nearBleCpHealthData.setDevType(Device.INFRA_THERMO);

            HealthData.InfraThermoData infraThermoData = new HealthData.InfraThermoData();

            if (!EcsStringUtils.isNullorWhiteSpace(temperatureGun.getDegree())) {
                infraThermoData.setTemperature(Float.valueOf(temperatureGun.getDegree()));
                _degreeValue = temperatureGun.getDegree();
            }
            if (!EcsStringUtils.isNullorWhiteSpace(temperatureGun.getTmm())) {
                infraThermoData.setMeasureMode(temperatureGun.getTmm());
            }
            // The thermometer data is stored as a JSON string inside the record, so the later
            // upload nests one JSON document inside another.
            nearBleCpHealthData.setValue(ObjPools.getGson().toJson(infraThermoData));

                // Observable.just emits when subscribed, and subscribeOn the Android main
                // scheduler moves that subscription to the main thread. The view updates below
                // therefore run on the UI thread, whatever thread the engine calls back on.
                Observable.just(_degreeValue)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String degreeData) {
                                // Reads the field rather than the emitted value. If the reading
                                // carried no degree, the previous temperature stays on screen
                                // while the mode text still updates.
                                if (!EcsStringUtils.isNullorWhiteSpace(_degreeValue)) {
                                    countNumTv_degree.showNumberWithAnimation(Float.valueOf(_degreeValue));
                                }
                                tv_tmm.setText(temperatureGun.getTmm());
                            }
                        });
            }
        }
    };



    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops scanning, so the user has to press start again after returning.
        BluetoothEngine.INSTANCE.stopScanBleDev();
    }

    // Shows a dialog for choosing the concerned person the measurement is assigned to
    public void showSelectCpDialog() {
        // Prevents stacking a second dialog while one is already open.
        if (_selectCpListDialog != null && _selectCpListDialog.isShowing()) {
            return;
        }
        DbManager db = DBManagerUtil.getDBInstance();
        List<ConcernPerson> cps = null;
        try {
            // Selects only the persons stored under the current user id. A database error shows a
            // retry toast and opens nothing.
            cps = db.selector(ConcernPerson.class).where("uid", "=", _uid).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            T.showShort(getApplicationContext(), R.string.select_failed_please_try_again);
            return;
        }
        // An empty or null result shows a toast instead of an empty dialog.
        if ((cps == null) || (cps.size() == 0)) {
            T.showShort(getApplicationContext(), R.string.no_cp_please_try_again_later);
            return;
        }
        View view = LayoutInflater.from(NBleTGDataActivity.this).inflate(R.layout.dialog_cp_list, null);
        Button btnCancel = (Button) view.findViewById(R.id.btn_close);
        ListView lvDeattachCp = (ListView) view.findViewById(R.id.lv_deattach_cp);
        SelectCpAdapter adapter = new SelectCpAdapter(NBleTGDataActivity.this, cps);
        lvDeattachCp.setAdapter(adapter);
        lvDeattachCp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConcernPerson cp = (ConcernPerson) parent.getAdapter().getItem(position);
                if (cp == null) {
                    T.showShort(getApplicationContext(), R.string.select_failed_please_try_again);
                    return;
                }
                // Only persons whose device id contains the text InfraThermo may receive a
                // thermometer reading. Others get a toast, and the dialog stays open.
                if (!cp.getDevId().contains("InfraThermo")) {
                    T.showShort(getApplicationContext(), "此关心的人未绑定体温枪");
                    return;
                }
                putNearBleScaleCpHealthData(cp);
                // The dialog closes only after the upload has been started for the chosen person.
                _selectCpListDialog.dismiss();
            }
        });
        _selectCpListDialog = new AlertDialog.Builder(NBleTGDataActivity.this).create();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _selectCpListDialog.dismiss();
            }
        });
        // The custom view is set after show because AlertDialog builds its own content when first
        // shown, which would otherwise replace it.
        _selectCpListDialog.show();
        _selectCpListDialog.setContentView(view);
    }

    private void putNearBleScaleCpHealthData(ConcernPerson cp) {
        // Zero means TGData has never accepted a reading, so the shared record holds nothing valid
        // to send.
        if (_currentTimes == 0) {
            T.showShort(getApplicationContext(), R.string.measurement_data_anomaly_please_try_again);
            return;
        }
        try {
            nearBleCpHealthData.setCpId(cp.getCid());
            nearBleCpHealthData.setCpName(cp.getConcernPersonName());
            // The record time is the moment of upload, not the moment the thermometer reading
            // arrived.
            nearBleCpHealthData.setRecordTime(System.currentTimeMillis());
            PutNearBleCpHealthDataTask task = new PutNearBleCpHealthDataTask();
            String value = ObjPools.getGson().toJson(nearBleCpHealthData);
            // The record is serialized on the UI thread before the task starts, so later readings
            // cannot change what this task sends.
            task.execute(value);
        } catch (Exception e) {
            e.printStackTrace();
            T.showShort(getApplicationContext(), R.string.measurement_data_anomaly_please_try_again);
        }
    }

    class PutNearBleCpHealthDataTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread and passes the raw server response string to onPostExecute.
            String retStr = ECSService.putNearBleCpHealthData(LoginActivity.getSessionId(), params[0]);
            return retStr;
        }

        @Override
        protected void onPostExecute(String result) {
            BgsRetCode retCode = BgsRetCode.toBgsRetCode(result);
            // A response that does not parse into a return code is reported as a connection
            // failure.
            if (retCode == null) {
                T.showShort(getApplicationContext(), R.string.conn_server_failed_please_check_net);
                return;
            }
            String retStatus = retCode.getRetCode();
            // Only the statuses success and fail show a message; any other status shows nothing.
            if ("success".equals(retStatus)) {
                T.showShort(getApplicationContext(), R.string.assign_success);
            } else if ("fail".equals(retStatus)) {
                T.showShort(getApplicationContext(), R.string.assign_failed);
            }
        }
    }
}
