/*
 * Shows readings from a Bluetooth body-composition scale and uploads a finished reading for a
 * concerned person. onCreate injects the views, fills seven labelled rows that back the grid,
 * wires the buttons and loads the user's stored persons in the background. Start builds a scale
 * helper, using the passed person's height, age and gender or zeros. Its stableData callback
 * rounds the values, writes them into the rows, animates the weight and reveals the assign button.
 * Assigning reads the weight text and row values back, wraps them with the device MAC and the
 * person into JSON, and posts them in a background task whose reply becomes a toast.
 */
package com.yf.qinkeshi.activity.bluetooth;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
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
import com.yf.qinkeshi.adapter.NearMeasureScaleDataAdapter;
import com.yf.qinkeshi.adapter.SelectCpAdapter;
import com.yf.qinkeshi.common.CpManager;
import com.yf.qinkeshi.common.ECSService;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.HealthData;
import com.yf.qinkeshi.domain.NearBleCpHealthData;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.util.ByteUtils;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.GsonUtil;
import com.yf.qinkeshi.util.InternetHelper;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.CountNumTextView;
import com.yohealth.api.btscale.YoHealthBtScaleHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.xutils.x;

public class NBleScaleDataActivity extends BaseActivity {

    /**
     * These view fields are set by x.view().inject in onCreate, so they are null before that call.
     */
    @FindView(R.id.btn_assign_cp)
    private Button btn_assign_cp;
    @FindView(R.id.btn_start)
    private Button btn_start;
    @FindView(R.id.btn_pause)
    private Button btn_pause;
    @FindView(R.id.grid_near_data)
    GridView grid_near_data;
    @FindView(R.id.countNumTv_weight)
    private CountNumTextView countNumTv_weight;
    @FindView(R.id.tv_measure_status)
    private TextView tv_measure_status;
    /**
     * Null until the first start; the pause button checks this to tell whether measuring has
     * begun.
     */
    private YoHealthBtScaleHelper _btScaleHelper = null;
    private NearMeasureScaleDataAdapter _nearScaleDataAdapter;
    /**
     * Kept so a second dialog is not opened while one is showing, and so the item and close
     * listeners can dismiss it.
     */
    private AlertDialog _selectCpListDialog = null;
    /**
     * Written by GetLocalCpTask on a worker thread. It stays null until that task finishes, or if
     * the query throws, and the dialog treats that as no persons.
     */
    private ArrayList<ConcernPerson> _addedCpList;
    private BluetoothDevice _bluetoothDevice = null;
    /**
     * Rows are matched by comparing funcId with the same string resources used to create them, so
     * those seven labels must stay distinct.
     */
    private ArrayList<ECSParam.DevLatestData> _nearDataList = new ArrayList<>();
    /**
     * Optional person from the intent; when present it supplies the body parameters and skips the
     * selection dialog on assign.
     */
    private ConcernPerson _concernPerson;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_ble_scale);
        x.view().inject(this);
        initWidget();
        simpleClickEvent();
        // Runs asynchronously, so pressing assign early can still find _addedCpList null.
        new GetLocalCpTask().execute();
    }

    private void initWidget() {
        TitleBuilderUtil titleBuilderUtil = new TitleBuilderUtil(this, R.id.all_added_dev_title_bar);
        titleBuilderUtil.setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.setting_dev_blescale))
                .setLeftOnclickListener(simpleClickListener);

        // The device arrives in the "bluetooth_device" extra; without it, assigning does nothing.
        this._bluetoothDevice = getIntent().getParcelableExtra("bluetooth_device");
        // May be null; then the scale helper gets zero parameters and assigning opens the
        // selection dialog instead.
        _concernPerson = getIntent().getParcelableExtra("concern_person");

        // All seven rows start with empty values and appear in the grid in this order.
        _nearDataList.add(new ECSParam.DevLatestData(getString(R.string.bmi),"",""));
        _nearDataList.add(new ECSParam.DevLatestData(getString(R.string.bmr),"",""));
        _nearDataList.add(new ECSParam.DevLatestData(getString(R.string.fat_percentage),"",""));
        _nearDataList.add(new ECSParam.DevLatestData(getString(R.string.muscle_percentage),"",""));
        _nearDataList.add(new ECSParam.DevLatestData(getString(R.string.bone_mass),"",""));
        _nearDataList.add(new ECSParam.DevLatestData(getString(R.string.visceral_fat_percentage),"",""));
        _nearDataList.add(new ECSParam.DevLatestData(getString(R.string.water),"",""));

        _nearScaleDataAdapter = new NearMeasureScaleDataAdapter(this,_nearDataList);
        grid_near_data.setAdapter(_nearScaleDataAdapter);
    }

    public void simpleClickEvent() {
        btn_start.setOnClickListener(simpleClickListener);
        btn_pause.setOnClickListener(simpleClickListener);
        btn_assign_cp.setOnClickListener(simpleClickListener);

        btn_start.setOnTouchListener(touchListener);
        btn_pause.setOnTouchListener(touchListener);
        btn_assign_cp.setOnTouchListener(touchListener);
    }

    /**
     * Gives press feedback by scaling the touched button; returning false lets the click listener
     * still fire.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //按下
                    action(v, 0.97f);
                    break;

                case MotionEvent.ACTION_UP:
                    //松开
                    action(v, 1.0f);

                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Also handles the title bar's left icon (iv_left), registered in initWidget, which closes the
     * screen.
     */
    private View.OnClickListener simpleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.iv_left:
                    finish();
                    break;
                case R.id.btn_start:
                    tv_measure_status.setText(R.string.near_ble_measure_now);
                    // Every start replaces any existing helper with a new one.
                    startParseValue();
                    break;
                case R.id.btn_pause:
                    // Pause only stops the helper and keeps it; a later start stops it again and
                    // builds a fresh one.
                    if (_btScaleHelper != null) {
                        tv_measure_status.setText(R.string.near_ble_measure_cancel);
                        _btScaleHelper.stop();
                    } else {
                        T.showShort(getApplicationContext(),R.string.has_not_begin_measure);
                    }
                    break;
                case R.id.btn_assign_cp:
                    assignCp();
                    break;
            }
        }
    };

    private void action(View mBtn, float f) {
        if (mBtn.getId() == R.id.btn_start) {
            btn_start.setScaleX(f);
            btn_start.setScaleY(f);
        } else if (mBtn.getId() == R.id.btn_pause) {
            btn_pause.setScaleX(f);
            btn_pause.setScaleY(f);
        } else if (mBtn.getId() == R.id.btn_assign_cp) {
            btn_assign_cp.setScaleX(f);
            btn_assign_cp.setScaleY(f);
        }
    }

    private void assignCp() {
        // 0 means no network connection
        if (InternetHelper.getNetState(getApplicationContext()) != 0) {
            if(this._concernPerson == null){
                showSelectCpDialog();
            }else{
                putNearBleScaleCpHealthData(this._concernPerson);
            }
        } else {
            T.showShort(getApplicationContext(), getResources().getString(R.string.net_error));
        }
    }

    private void startParseValue() {
        // Stops the previous helper first, so only the newest one is left measuring.
        if (_btScaleHelper != null) {
            _btScaleHelper.stop();
        }
        if(_concernPerson != null){
            _btScaleHelper = new YoHealthBtScaleHelper(this,_concernPerson.getHeight(),_concernPerson.getAge(),_concernPerson.getGender());
        }else{
            _btScaleHelper = new YoHealthBtScaleHelper(this,0,0,0);
        }
        _btScaleHelper.setOnYoWeightListener(new YoHealthBtScaleHelper.OnYoWeightListener() {
            @Override
            public void error(String s) {
                T.showShort(getApplicationContext(), R.string.data_parsing_exception);
            }

            @Override
            public void getFactory(String s) {
            }

            @Override
            public void realtimeData(int i, float v) {
            }

            // Parameter mapping used below: weight and bmi are used as given, v2 is fat, v3
            // muscle, v4 water, v5 bone mass, v6 visceral fat and bmr is the last int.
            @Override
            public void stableData(int i, int i1, float weight, float bmi, float v2, float v3, float v4, float v5, float v6, int i2, int bmr) {
                // Rounds to one decimal, e.g. 23.456 → Math.round(234.56) = 235 → 23.5. BMI and
                // weight are not rounded here.
                float fat = Math.round(v2*10)/10.0f;
                float muscle = Math.round(v3*10)/10.0f;
                float water = Math.round(v4*10)/10.0f;
                float boneMass = Math.round(v5*10)/10.0f;
                float visceralFat = Math.round(v6*10)/10.0f;

                // The assign button becomes visible only once a stable reading has arrived.
                btn_assign_cp.setVisibility(View.VISIBLE);
                countNumTv_weight.showNumberWithAnimation(weight);
                for(ECSParam.DevLatestData devLatestData:_nearDataList){
                    if(getString(R.string.bmi).equals(devLatestData.funcId)){
                        devLatestData.setValue(String.valueOf(bmi));
                    }else if(getString(R.string.bmr).equals(devLatestData.funcId)){
                        devLatestData.setValue(String.valueOf(bmr));
                    }else if(getString(R.string.fat_percentage).equals(devLatestData.funcId)){
                        devLatestData.setValue(String.valueOf(fat));
                    }else if(getString(R.string.muscle_percentage).equals(devLatestData.funcId)){
                        devLatestData.setValue(String.valueOf(muscle));
                    }else if(getString(R.string.bone_mass).equals(devLatestData.funcId)){
                        devLatestData.setValue(String.valueOf(boneMass));
                    }else if(getString(R.string.visceral_fat_percentage).equals(devLatestData.funcId)){
                        devLatestData.setValue(String.valueOf(visceralFat));
                    }else if(getString(R.string.water).equals(devLatestData.funcId)){
                        devLatestData.setValue(String.valueOf(water));
                    }
                }

                // Values are changed in place inside the shared row objects, so the adapter only
                // needs a refresh.
                _nearScaleDataAdapter.notifyDataSetChanged();
            }
        });
        // init is called before start on each new helper.
        _btScaleHelper.init();
        _btScaleHelper.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The helper is stopped only when the activity is finishing or being recreated, so measuring
        // continues while the screen is just in the background.
        if (isFinishing() || isChangingConfigurations()) {
            if (_btScaleHelper != null) {
                _btScaleHelper.stop();
            }
        }
    }

    public void showSelectCpDialog() {
        // Ignores repeat taps while the dialog is already open.
        if (_selectCpListDialog != null && _selectCpListDialog.isShowing()) {
            return;
        }

        // Covers both an unfinished or failed load (null) and a user with no stored persons.
        if(_addedCpList == null || _addedCpList.size() == 0){
            T.showShort(getApplicationContext(), R.string.no_cp_please_try_again_later);
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View dialogView = layoutInflater.inflate(R.layout.dialog_cp_list, null);
        Button btn_close = (Button) dialogView.findViewById(R.id.btn_close);
        ListView lv_cp = (ListView) dialogView.findViewById(R.id.lv_deattach_cp);

        lv_cp.setAdapter(new SelectCpAdapter(this,_addedCpList));

        lv_cp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item shows a toast and leaves the dialog open for another choice.
                ConcernPerson selectedCp = (ConcernPerson) parent.getAdapter().getItem(position);
                if(selectedCp == null){
                    T.showShort(getApplicationContext(), R.string.select_failed_please_try_again);
                    return;
                }
                putNearBleScaleCpHealthData(selectedCp);
                // The dialog closes after the upload has been started.
                _selectCpListDialog.dismiss();
            }
        });

        // Built without a view; dialogView is attached after show.
        _selectCpListDialog = new AlertDialog.Builder(this).create();
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _selectCpListDialog.dismiss();
            }
        });
        _selectCpListDialog.show();
        // The content is set after show so it replaces the layout the AlertDialog installs while
        // showing, rather than being overwritten by it.
        _selectCpListDialog.setContentView(dialogView);

    }

    /**
     * Returns silently when no device was passed or its address cannot be converted to bytes. Any
     * exception, such as weight text that Float.valueOf cannot parse, ends in the anomaly toast
     * instead of an upload.
     */
    private void putNearBleScaleCpHealthData(ConcernPerson cp){
        try {
            if(this._bluetoothDevice == null){
                return;
            }
            byte[] macBytes = ByteUtils.mac2Bytes(this._bluetoothDevice.getAddress());
            if(macBytes == null){
                return;
            }
            HealthData.BLEScaleData bleScaleData = new HealthData.BLEScaleData();
            // Weight is read back from the displayed text rather than from the callback, so it
            // depends on what the counter view currently shows.
            bleScaleData.setWeight(Float.valueOf(countNumTv_weight.getText().toString()));
            // Copies each row's current value by label. Rows never filled by stableData pass their
            // empty string.
            for(ECSParam.DevLatestData devLatestData:_nearDataList){
                String value = devLatestData.value;
                if(getString(R.string.bmi).equals(devLatestData.funcId)){
                    bleScaleData.setBmi(value);
                }else if(getString(R.string.bmr).equals(devLatestData.funcId)){
                    bleScaleData.setBmr(value);
                }else if(getString(R.string.fat_percentage).equals(devLatestData.funcId)){
                    bleScaleData.setFat(value);
                }else if(getString(R.string.muscle_percentage).equals(devLatestData.funcId)){
                    bleScaleData.setMuscle(value);
                }else if(getString(R.string.bone_mass).equals(devLatestData.funcId)){
                    bleScaleData.setBoneMass(value);
                }else if(getString(R.string.visceral_fat_percentage).equals(devLatestData.funcId)){
                    bleScaleData.setVisceralFat(value);
                }else if(getString(R.string.water).equals(devLatestData.funcId)){
                    bleScaleData.setWater(value);
                }
            }

            NearBleCpHealthData nearBleCpHealthData = new NearBleCpHealthData();
            nearBleCpHealthData.setCpId(cp.getCid());
            nearBleCpHealthData.setCpName(cp.getConcernPersonName());
            // The device type sent is the simple class name, "BLEScale".
            nearBleCpHealthData.setDevType(Device.BLEScale.class.getSimpleName());
            nearBleCpHealthData.setMac(macBytes);
            // The scale values are serialized to a JSON string and nested as a string field inside
            // the outer JSON body.
            nearBleCpHealthData.setValue(ObjPools.getGson().toJson(bleScaleData));
            nearBleCpHealthData.setRecordTime(System.currentTimeMillis());
            // Serialization runs on the UI thread; only the network call runs on the worker.
            new PutNearBleCpHealthDataTask().execute(ObjPools.getGson().toJson(nearBleCpHealthData));
        } catch (Exception e) {
            e.printStackTrace();
            T.showShort(getApplicationContext(), R.string.measurement_data_anomaly_please_try_again);
        }
    }

    class GetLocalCpTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try {
                // The stored value under the session-id key is used as the uid filter for the
                // local persons table.
                String sid = SharedPreUtil.getInstance(getApplicationContext()).getString(LoginActivity.getSessionId());
                // The findAll result is cast to ArrayList, so the field holds whatever list the
                // query returned.
                _addedCpList = (ArrayList<ConcernPerson>) DBManagerUtil.getDBInstance().selector(ConcernPerson.class).where("uid", "=", sid).findAll();
                if (_addedCpList == null) {
                    // Falls back to a shared empty list, which the dialog check then reports as no
                    // persons.
                    _addedCpList = ObjPools._emptyArrList;
                } else {
                    // Sorted with the shared comparator so the dialog lists persons in a
                    // consistent order.
                    Collections.sort(_addedCpList, CpManager.getConcernPersonComparable());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    class PutNearBleCpHealthDataTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Returns the raw server reply string; parsing happens on the UI thread in
            // onPostExecute.
            return ECSService.putNearBleCpHealthData(LoginActivity.getSessionId(), params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            // A null result means the reply could not be turned into a return code, reported as a
            // connection failure.
            BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(s);
            if (bgsRetCode == null) {
                T.showShort(getApplicationContext(), R.string.conn_server_failed_please_check_net);
                return;
            }

            String retCode = bgsRetCode.getRetCode();
            // Only "success" and "fail" show a toast; any other code is silently ignored.
            if ("success".equals(retCode)) {
                T.showShort(getApplicationContext(), R.string.assign_success);
            } else if ("fail".equals(retCode)) {
                T.showShort(getApplicationContext(), R.string.assign_failed);
            }
        }

    }
}
