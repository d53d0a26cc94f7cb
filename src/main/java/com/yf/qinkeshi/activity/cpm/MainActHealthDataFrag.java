/*
 * Shows the latest health readings and sleep summary for one concerned person's bound devices,
 * plus shortcuts to detail screens. onCreateView takes the person from the arguments, fills
 * placeholder rows, binds seven list adapters and hides the sections for device types the person
 * lacks. onResume and pull-to-refresh start a server fetch thread tagged with this fragment's
 * hashCode, and an AsyncTask that loads the mattress's latest per-minute record. Results return as
 * EventBus events, which are received only between onStart and onStop. A data-list event fills
 * _dataList and posts RefreshAdapterEvent, whose handler runs parseData to push each device type's
 * rows into its adapter and to draw the sleep ring.
 */
package com.yf.qinkeshi.activity.cpm;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseFragment;
import com.yf.qinkeshi.activity.map.LocMpMapActivity;
import com.yf.qinkeshi.activity.sleep.SleepReportActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.adapter.ConcernPersonHealthDataAdapter;
import com.yf.qinkeshi.common.CpManager;
import com.yf.qinkeshi.common.DeviceManager;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.DevIdTypeMap;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.HealthData.DisplayHealthData;
import com.yf.qinkeshi.event.AttachDeviceEvent;
import com.yf.qinkeshi.event.DevDataEvent;
import com.yf.qinkeshi.event.DeviceOptionsEvent;
import com.yf.qinkeshi.event.RefreshAdapterEvent;
import com.yf.qinkeshi.iaparam.ECSParam.DevLatestData;
import com.yf.qinkeshi.iaparam.ECSParam.SleepBriefReport;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.DateUtils;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.ImageLoaderDisOptionsUitls;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.view.CircleImage;
import com.yf.qinkeshi.view.EmbeddedListView;
import com.yf.qinkeshi.view.PullRefreshLayout.PullRefreshLayout;
import com.yf.qinkeshi.view.RoundProgressBar;
import com.yf.qinkeshi.view.SleepView;
import com.yf.smblib.domain.SMBPerMinuteRecord;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.codehaus.jackson.type.TypeReference;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Receives both view clicks (avatar, name, location icon) and list-row clicks. The row handler
 * picks its target from the adapter's device-type tag, not from the row position.
 */
public class MainActHealthDataFrag extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{

    /**
     * Each list holds one device type's rows and sits inside the matching ll_ section declared
     * below.
     */
    @FindView(R.id.lv_hamnatodynamometer_data)
    private EmbeddedListView lv_hamnatodynamometer_data;
    @FindView(R.id.lv_blood_glucose_meter_data)
    private EmbeddedListView lv_blood_glucose_meter_data;
    @FindView(R.id.lv_oximeter_data)
    private EmbeddedListView lv_oximeter_data;
    @FindView(R.id.lv_environment_detecting_instrument_data)
    private EmbeddedListView lv_environment_detecting_instrument_data;
    @FindView(R.id.lv_smart_bracelet_data)
    private EmbeddedListView lv_smart_bracelet_data;
    @FindView(R.id.lv_nursing_bed_data)
    private EmbeddedListView lv_nursing_bed_data;
    @FindView(R.id.lv_ble_scale_data)
    private EmbeddedListView lv_ble_scale_data;
    @FindView(R.id.tv_time_to_sleep)
    private TextView tv_time_to_sleep;  //就寝时间
    @FindView(R.id.tv_time_to_get_up)
    private TextView tv_time_to_get_up;  //起床时间

    /**
     * Sections set to VISIBLE or GONE by showView, depending on whether the person's device list
     * contains that type.
     */
    @FindView(R.id.ll_hamnatodynamometer)
    private LinearLayout ll_hamnatodynamometer;
    @FindView(R.id.ll_blood_glucose_meter)
    private LinearLayout ll_blood_glucose_meter;
    @FindView(R.id.ll_oximeter)
    private LinearLayout ll_oximeter;
    @FindView(R.id.ll_nursing_bed)
    private LinearLayout ll_nursing_bed;
    @FindView(R.id.ll_environment_detecting_instrument)
    private LinearLayout ll_environment_detecting_instrument;
    @FindView(R.id.ll_smart_bracelet)
    private LinearLayout ll_smart_bracelet;
    @FindView(R.id.ll_ble_scale)
    private LinearLayout ll_ble_scale;

    /**
     * Ring whose value is the deep-sleep percentage and whose title is the total sleep time.
     * Tapping it opens the sleep report.
     */
    @FindView(R.id.bar1)
    private RoundProgressBar bar1;
    @FindView(R.id.sleep_view)
    private SleepView sleep_view;

    /**
     * Pulling down reruns the same two loads that onResume starts.
     */
    @FindView(R.id.cp_data_refresh_layout)
    private PullRefreshLayout cp_data_refresh_layout;


    /**
     * Parsed from the person's getDevId() JSON in showView. It is null when that JSON is null.
     */
    private ArrayList<DevIdTypeMap> _devInfoList; //被关注人现有设备的列表
    /**
     * Device type names of the current person, rebuilt on each showView and used only for the
     * contains() checks that set section visibility.
     */
    private ArrayList<String> _typeList = new ArrayList<String>();
    private ConcernPerson _concernPerson; //当前被关注人
    /**
     * Set only when the device list has a Mattress entry, otherwise null. Passed on to
     * SleepReportActivity.
     */
    private String _slpDeviceId;//床垫设备Id
    private String _smbDevType; //床垫的设备类型
    private Gson _gson =  ObjPools.getGson();
    /**
     * Placeholder rows showing "——", rebuilt by initDefaultDataList. The adapters fall back to
     * them whenever the server gives no rows for a type.
     */
    private ArrayList<DevLatestData> _hnmDataList = new ArrayList<DevLatestData>();
    private ArrayList<DevLatestData> _bloodDataList = new ArrayList<DevLatestData>();
    private ArrayList<DevLatestData> _oxiDataList = new ArrayList<DevLatestData>();
    private ArrayList<DevLatestData> _ediDataList = new ArrayList<DevLatestData>();
    private ArrayList<DevLatestData> _smartDataList = new ArrayList<DevLatestData>();
    private ArrayList<DevLatestData> _nursingDataList = new ArrayList<DevLatestData>();
    private ArrayList<DevLatestData> _BLEScaleDataList = new ArrayList<DevLatestData>();
    /**
     * Latest server records, one DisplayHealthData per device type, each holding its rows as a
     * JSON string. Replaced on every DevDataListEvent for this fragment and read by parseData and
     * getOneTypeDevData.
     */
    private ArrayList<DisplayHealthData> _dataList = new ArrayList<DisplayHealthData>();
    /**
     * Last non-null air-quality row list. onItemClick reads indices 0, 1 and 2 as temperature,
     * humidity and PM, matching the default row order in initDefaultDataList. Null until such data
     * arrives.
     */
    private ArrayList<DevLatestData> _pmValueList;

    /**
     * Device ids passed to the blood pressure and scale detail screens. Reset to null on each
     * showView, so they only hold ids from the current device list.
     */
    private String _hamnatodynamometerId;
    private String _bleScaleId;

    /**
     * Created once in initWidget and reused afterwards. Each carries a device-type string that
     * onItemClick reads back to choose its detail screen.
     */
    private ConcernPersonHealthDataAdapter _hamnatodynamometerAdapter,_bloodGlucoseMeterAdapter,
            _oximeterAdapter,_nursingBedAdapter,_environmentDetectingInstrumentAdapter,
            _smartBraceletAdapter,_BLEScaleAdapter;
    @FindView(R.id.tv_cp_name)
    private TextView tv_cp_name;
    @FindView(R.id.iv_loc)
    private ImageView iv_loc;
    @FindView(R.id.iv_cp)
    private CircleImage iv_cp;
    @FindView(R.id.tv_humidity)
    private TextView tv_humidity;
    @FindView(R.id.tv_temperature)
    private TextView tv_temperature;

    /**
     * Captured at creation and sent as the person name when a mattress row opens the sleep report.
     */
    private String _cpName;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_act_health_data_frag,container,false);
        _concernPerson  = getArguments().getParcelable("concernPerson");
        if(_concernPerson!=null)
            _cpName = _concernPerson.getConcernPersonName();
        initView(view);
        initDefaultDataList();
        initWidget();
        showView(); //初始化显示界面
        event();
        return view;
    }

    /**
     * Clears every list before adding, so repeated calls never duplicate rows. Each row is (label,
     * value, third field). The humidity and PM rows leave the third field empty, and the position,
     * status and scale-battery rows leave the value empty.
     */
    private void initDefaultDataList(){
        _hnmDataList.clear();
        _bloodDataList.clear();
        _oxiDataList.clear();
        _ediDataList.clear();
        _smartDataList.clear();
        _nursingDataList.clear();
        _BLEScaleDataList.clear();
        _hnmDataList.add(new DevLatestData(getResources().getString(R.string.systolic_pressure),"——","——"));  //收缩压
        _hnmDataList.add(new DevLatestData(getResources().getString(R.string.diastolic_pressure),"——","——"));  //舒张压
        _hnmDataList.add(new DevLatestData(getResources().getString(R.string.pulse),"——","——"));  //脉搏
        _bloodDataList.add(new DevLatestData(getResources().getString(R.string.blood_sugar),"——","——")); //血糖
        _oxiDataList.add(new DevLatestData(getResources().getString(R.string.oxygen),"——","——")); //血氧

        _ediDataList.add(new DevLatestData(getResources().getString(R.string.temperature),"——","——")); //温度
        _ediDataList.add(new DevLatestData(getResources().getString(R.string.humidity),"——","")); //湿度
        _ediDataList.add(new DevLatestData(getResources().getString(R.string.pm),"——","")); //PM

        _smartDataList.add(new DevLatestData(getResources().getString(R.string.step),"——","——")); //步数
        _smartDataList.add(new DevLatestData(getResources().getString(R.string.calorie),"——","——")); //卡路里
        _smartDataList.add(new DevLatestData(getResources().getString(R.string.position),"","——")); //定位

        _nursingDataList.add(new DevLatestData(getResources().getString(R.string.stats),"","——")); //状态

        _BLEScaleDataList.add(new DevLatestData(getResources().getString(R.string.weight_ble),"——","——")); //蓝牙体重
        _BLEScaleDataList.add(new DevLatestData(getResources().getString(R.string.power_of_scale),"","——")); //称的电池电压

    }

    /**
     * Also runs from parseData when no server data exists, so it resets the header, sleep ring and
     * every adapter back to placeholders.
     */
    private void initWidget(){
        if(!TextUtils.isEmpty(_concernPerson.getHeadPortrait())){
            ImageLoader.getInstance().displayImage(_concernPerson.getHeadPortrait(), iv_cp, ImageLoaderDisOptionsUitls.getUserIconDisOptions(R.drawable.account_icon));
        }else{
            iv_cp.setImageResource(CpManager.getCpAgeIcon(_concernPerson.getAge(), _concernPerson.getGender()));
        }
        // Names longer than 8 characters are cut. For example, a 10-character name shows its first
        // 8 characters followed by "...".
        tv_cp_name.setText(_concernPerson.getConcernPersonName().length()>8 ?_concernPerson.getConcernPersonName().substring(0,8)+"...":_concernPerson.getConcernPersonName());

        // Clears the sleep ring and both sleep times until a mattress report is parsed.
        bar1.setCurrentValues(0);
        sleep_view.setDeepSleepTime("- - : - -");
        sleep_view.setLightSleepTime("- - : - -");

        // The first call creates the adapter over the default list. Later calls keep the adapter
        // and only swap its list. setAdapter is repeated either way.
        if(_hamnatodynamometerAdapter==null){
            _hamnatodynamometerAdapter = new ConcernPersonHealthDataAdapter(getActivity(),
                    _hnmDataList, Device.Hamnatodynamometer.class.getSimpleName());
        }else{
            // Strips any average-pressure row, the same filtering parseData applies to server
            // lists.
            removeAvgPressure(_hnmDataList);
            _hamnatodynamometerAdapter.setDataList(_hnmDataList);
        }
        lv_hamnatodynamometer_data.setAdapter(_hamnatodynamometerAdapter);

        if(_bloodGlucoseMeterAdapter==null){
            _bloodGlucoseMeterAdapter = new ConcernPersonHealthDataAdapter(getActivity(),
                    _bloodDataList, Device.BloodGlucoseMeter.class.getSimpleName());
        }else{
            _bloodGlucoseMeterAdapter.setDataList(_bloodDataList);
        }
        lv_blood_glucose_meter_data.setAdapter(_bloodGlucoseMeterAdapter);

        if(_oximeterAdapter==null){
            _oximeterAdapter = new ConcernPersonHealthDataAdapter(getActivity(),
                    _oxiDataList, Device.Oximeter.class.getSimpleName());
        }else{
            _oximeterAdapter.setDataList(_oxiDataList);
        }
        lv_oximeter_data.setAdapter(_oximeterAdapter);

        if(_environmentDetectingInstrumentAdapter==null){
            _environmentDetectingInstrumentAdapter = new ConcernPersonHealthDataAdapter(getActivity(),
                    _ediDataList, Device.IAQT.class.getSimpleName());
        }else{
            _environmentDetectingInstrumentAdapter.setDataList(_ediDataList);
        }
        lv_environment_detecting_instrument_data.setAdapter(_environmentDetectingInstrumentAdapter);

        // The smart bracelet uses a literal type string instead of a Device class name, and
        // showView checks that same literal.
        if(_smartBraceletAdapter==null){
            _smartBraceletAdapter = new ConcernPersonHealthDataAdapter(getActivity(),
                    _smartDataList, "SmartBracelet");
        }else{
            _smartBraceletAdapter.setDataList(_smartDataList);
        }
        lv_smart_bracelet_data.setAdapter(_smartBraceletAdapter);

        if(_nursingBedAdapter==null){
            _nursingBedAdapter = new ConcernPersonHealthDataAdapter(getActivity(),
                    _nursingDataList, Device.NursingBed.class.getSimpleName());
        }else{
            _nursingBedAdapter.setDataList(_nursingDataList);
        }
        lv_nursing_bed_data.setAdapter(_nursingBedAdapter);

        if(_BLEScaleAdapter==null){
            _BLEScaleAdapter = new ConcernPersonHealthDataAdapter(getActivity(),
                    _BLEScaleDataList, Device.BLEScale.class.getSimpleName());
        }else{
            _BLEScaleAdapter.setDataList(_BLEScaleDataList);
        }
        lv_ble_scale_data.setAdapter(_BLEScaleAdapter);

    }

/**
 * Removes in place every row whose funcId equals the localized average-pressure label. The
 * Iterator is needed so that rows can be removed while looping.
 */
private void removeAvgPressure(ArrayList<DevLatestData> list){
    Iterator<DevLatestData> it = list.iterator();
    while(it.hasNext()){
        if(it.next().funcId.equals(getResources().getString(R.string.average_pressure))){
            it.remove();
        }
    }
}

    /**
     * Rebuilds the device-derived state from the person's device JSON and sets each section's
     * visibility. It runs at creation and again at the end of every parseData.
     */
    private void showView(){
        String str = _concernPerson.getDevId();
        try {
            // If parsing throws, the exception is printed and _devInfoList keeps the value from
            // the previous call.
            _devInfoList = _gson.fromJson(str,
                    new TypeToken<ArrayList<DevIdTypeMap>>(){}.getType()  );
        }catch (Exception e){
            e.printStackTrace();
        }
        // Cleared before the loop so that a device removed from the list leaves no stale id
        // behind.
        _typeList.clear();
        _slpDeviceId = null;
        _smbDevType = null;
        _hamnatodynamometerId = null;
        _bleScaleId = null;
        // With no device list, the method returns before touching visibility, so the sections keep
        // their current state.
        if(_devInfoList == null){
            return;
        }
        // When several entries share a type, the last one wins for the id fields.
        for(int i=0;i<_devInfoList.size();i++){
            DevIdTypeMap item =  _devInfoList.get(i);
            String devType = item.getDevType();
            if(devType.equals(Device.Mattress.class.getSimpleName())){
                _slpDeviceId = item.devId; //当前被关注人的床垫id
                _smbDevType = devType;
            }else if(devType.equals(Device.Hamnatodynamometer.class.getSimpleName())){
                _hamnatodynamometerId = item.devId;
            }else if(devType.equals(Device.BLEScale.class.getSimpleName())){
                _bleScaleId = item.devId;
            }
            // Every entry's type is recorded, including duplicates and types that have no section
            // here.
            _typeList.add(devType); //名字是设备型号
        }

        if (_typeList.contains(Device.Hamnatodynamometer.class.getSimpleName())) {
            ll_hamnatodynamometer.setVisibility(View.VISIBLE);
        } else {
            ll_hamnatodynamometer.setVisibility(View.GONE);
        }
        if (_typeList.contains(Device.BloodGlucoseMeter.class.getSimpleName())) {
            ll_blood_glucose_meter.setVisibility(View.VISIBLE);
        } else {
            ll_blood_glucose_meter.setVisibility(View.GONE);
        }
        if (_typeList.contains(Device.Oximeter.class.getSimpleName())) {
            ll_oximeter.setVisibility(View.VISIBLE);
        } else {
            ll_oximeter.setVisibility(View.GONE);
        }
        if (_typeList.contains(Device.IAQT.class.getSimpleName())) {
            ll_environment_detecting_instrument.setVisibility(View.VISIBLE);

        } else {
            ll_environment_detecting_instrument.setVisibility(View.GONE);
        }
        if (_typeList.contains("SmartBracelet")) {
            ll_smart_bracelet.setVisibility(View.VISIBLE);
        } else {
            ll_smart_bracelet.setVisibility(View.GONE);
        }
        if (_typeList.contains(Device.NursingBed.class.getSimpleName())) {
            ll_nursing_bed.setVisibility(View.VISIBLE);
        } else {
            ll_nursing_bed.setVisibility(View.GONE);
        }
        if (_typeList.contains(Device.BLEScale.class.getSimpleName())) {
            ll_ble_scale.setVisibility(View.VISIBLE);
        } else {
            ll_ble_scale.setVisibility(View.GONE);
        }
        // A LOC_MP device has no data section and only reveals the location icon.
        if (_typeList.contains(Device.LocMP.class.getSimpleName())) {
            iv_loc.setVisibility(View.VISIBLE);
        } else {
            iv_loc.setVisibility(View.GONE);
        }
    }

    /**
     * Registers the row, refresh, sleep-ring and header click listeners.
     */
    private void event(){
        lv_hamnatodynamometer_data.setOnItemClickListener(this);
        lv_blood_glucose_meter_data.setOnItemClickListener(this);
        lv_oximeter_data.setOnItemClickListener(this);
        lv_environment_detecting_instrument_data.setOnItemClickListener(this);
        lv_hamnatodynamometer_data.setOnItemClickListener(this);
        lv_smart_bracelet_data.setOnItemClickListener(this);
        lv_ble_scale_data.setOnItemClickListener(this);

        cp_data_refresh_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onRefresh() {
                    // Refresh reloads both the mattress per-minute record and the latest data for
                    // all devices.
                    new GetTemperature().execute();
                // The hashCode goes with the request so that the handlers below can ignore replies
                // meant for another fragment instance.
                new DeviceManager.GetDevLatestDataThread(MainActHealthDataFrag.this.hashCode(), _concernPerson.getCid()).start();
            }
        });

        bar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入睡眠报告
                Intent intent = new Intent(getActivity(), SleepReportActivity.class);
                Bundle bundle = new Bundle();
                // The person name is added as a direct extra and the rest as a Bundle. putExtras
                // merges both into the same extras.
                intent.putExtra("cpName", _concernPerson.getConcernPersonName());
                bundle.putString("device_id", _slpDeviceId);
                bundle.putString("device_type", _smbDevType);
                bundle.putString("cpId", _concernPerson.getCid());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        iv_cp.setOnClickListener(this);
        tv_cp_name.setOnClickListener(this);
        iv_loc.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The avatar and the name both open the person editor with the whole ConcernPerson.
        switch (v.getId()){
            case R.id.iv_cp:
            case R.id.tv_cp_name:
                Intent intent = new Intent(getActivity(), EditCarePersonMainActivity.class);
                intent.putExtra("cp", _concernPerson);
                startActivity(intent);
                break;
            case R.id.iv_loc:
               // Builds a map from device type to id with Jackson. Duplicate types keep the last
               // id, and an empty or null list yields an empty map.
               Map<String ,String > devTypeMap2Ids = new HashMap<>();
                List<DevIdTypeMap> devIdTypeMapList = JacksonUtil.json2List(_concernPerson.getDevId(), DevIdTypeMap.class);
                if (devIdTypeMapList != null && devIdTypeMapList.size() != 0){
                    for (DevIdTypeMap item :devIdTypeMapList){
                        devTypeMap2Ids.put(item.devType , item.devId);
                    }
                }
                jump2LocMp(devTypeMap2Ids);

                break;
            default:
                break;
        }
    }

    /**
     * Returns true only for the camera gateway, hamnatodynamometer, mattress and LOC_MP type
     * constants.
     */
    private boolean isNeedDevType(String devType){
        return Device.CAMERA_GATWAY.equals(devType) ||
                Device.HAMNATODYNAMOMETER.equals(devType) ||
                Device.MATTRESS.equals(devType) ||
                Device.LOC_MP.equals(devType) ;
    }

    /**
     * Opens the location map only when the person has a non-blank LOC_MP id. It then fetches the
     * LocMP device list from the server on an io thread, returns to the main thread, and looks up
     * the matching device's mobile number. If no device matches, or its number is blank, it
     * returns silently.
     */
    private void jump2LocMp(Map<String , String> devId2idsMap){
        String devId = devId2idsMap.get(Device.LOC_MP);
        if (EcsStringUtils.isNullorWhiteSpace(devId)){
            return;
        }
        // The "" item only triggers the chain and is ignored by map().
        Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, List<? extends Device.BaseDev>>() {
            @Override
            public List<? extends Device.BaseDev> call(String s) {
                return DeviceManager.getDevListFromServer(Device.LocMP.class);
            }
        }) .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<? extends Device.BaseDev>>() {
            // Objects.equals is only available from API 19 onward, so the callback carries the
            // KITKAT annotation.
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void call(List<? extends Device.BaseDev> baseDevs) {
                String mobile = "";
                for (Device.BaseDev baseDev : baseDevs){
                    if (Objects.equals(devId,baseDev.getDevId()) ){
                       mobile = baseDev.getMobile();
                       break;
                    }
                }
                if(EcsStringUtils.isNullorWhiteSpace(mobile)){
                    return;
                }
                Intent intent = new Intent(getActivity(),LocMpMapActivity.class);
                intent.putExtra("OnlyShow",false);
                intent.putExtra("devId",devId);
                intent.putExtra("mobile",mobile);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts a fresh fetch, so the screen is refreshed each time it returns to
        // the foreground.
        new DeviceManager.GetDevLatestDataThread(hashCode(),_concernPerson.getCid()).start();
        new GetTemperature().execute();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's type tag decides the target. devData is null when the server sent no
        // record of that type.
        String  adapterType = ((ConcernPersonHealthDataAdapter)parent.getAdapter()).getDevType();
        DisplayHealthData devData =  getOneTypeDevData(adapterType);
        if(adapterType.equals(Device.Hamnatodynamometer.class.getSimpleName())){
            Intent  intent = new Intent(getActivity(), CurrentHamnatodynamometerDataActivity.class);
            intent.putExtra("hamnatodynamometer_id",_hamnatodynamometerId);
            intent.putExtra("cp_health_data",devData);
            intent.putExtra("cp", _concernPerson);
            startActivity(intent);
        }else if(adapterType.equals(Device.BloodGlucoseMeter.class.getSimpleName())){
            Intent  intent = new Intent(getActivity(), CurrentBloodGlucoseMeterDataActivity.class);
            intent.putExtra("cp_health_data",devData);
            intent.putExtra("cp", _concernPerson);
            startActivity(intent);
        }else if(adapterType.equals(Device.IAQT.class.getSimpleName())){
            // The air-quality screen needs the remembered row list and reads its first three
            // entries. Without that list, the fragment shows an error toast instead.
            if (_pmValueList != null) {
                Intent intent = new Intent(getActivity(), AirQualityActivity.class);
                intent.putExtra("temperature", _pmValueList.get(0).getValue());
                intent.putExtra("humidity", _pmValueList.get(1).getValue());
                intent.putExtra("pm", _pmValueList.get(2).getValue());
                startActivity(intent);
            } else {
                T.showShort(getActivity().getApplicationContext(), R.string.err_aqi);
            }
        }else if(adapterType.equals(Device.Mattress.class.getSimpleName())){
            Intent intent = new Intent(getActivity(), SleepReportActivity.class);
            intent.putExtra("device_id", _slpDeviceId);
            intent.putExtra("device_type", _smbDevType);
            intent.putExtra("cpName", _cpName);
            Bundle args = new Bundle();
            args.putString("cpId", _concernPerson.getCid());
            startActivity(intent);
        }else if(adapterType.equals(Device.BLEScale.class.getSimpleName())){
               // A record flagged isNearBleData opens the near-scale screen. Any other record,
               // including a null one, opens the BLE scale screen.
               if(devData!=null&&devData.isNearBleData){
                    Intent  intent = new Intent(getActivity(), CurrentNearScaleDataActivity.class);
                    intent.putExtra("ble_scale_id",_bleScaleId);
                    intent.putExtra("cp_health_data",devData);
                    intent.putExtra("cp", _concernPerson);
                    startActivity(intent);
                }else{
                    Intent  intent = new Intent(getActivity(), CurrentBLEScaleDataActivity.class);
                    intent.putExtra("ble_scale_id",_bleScaleId);
                    intent.putExtra("cp_health_data",devData);
                    intent.putExtra("cp", _concernPerson);
                    startActivity(intent);
                }
        }
    }

    /**
     * Linear scan that returns the first record whose device type equals type. It returns null
     * when the list is empty or has no such record.
     */
    private DisplayHealthData getOneTypeDevData(String type){
        DisplayHealthData temp = null;
        if(_dataList==null||_dataList.size()==0) return temp;
        for(DisplayHealthData item:_dataList){
            if(item.getDevType().equals(type)){
                temp = item;
                break;
            }
        }
        return  temp;
    }
    /**
     * parseData runs first, so each adapter already holds its new list when it is told to redraw.
     */
    private void notifyDataSetChanged(){
        parseData();
        _hamnatodynamometerAdapter.notifyDataSetChanged();
        _bloodGlucoseMeterAdapter.notifyDataSetChanged();
        _oximeterAdapter.notifyDataSetChanged();
        _environmentDetectingInstrumentAdapter.notifyDataSetChanged();
        _smartBraceletAdapter.notifyDataSetChanged();
        _nursingBedAdapter.notifyDataSetChanged();
        _BLEScaleAdapter.notifyDataSetChanged();
    }

    /**
     * Each record's value is a JSON array of DevLatestData and goes to the adapter of its type. A
     * null parse result falls back to the placeholders. Types with no branch here keep the list
     * they already have. An exception aborts the remaining records and also skips the closing
     * showView.
     */
    private void parseData(){
        try {
            if (_dataList == null||_dataList.size()==0) {
                // With no server records, everything is reset to placeholders by initWidget.
                initWidget();
            } else {
                for (DisplayHealthData displayHealthData : _dataList) {
                    String devType = displayHealthData.getDevType();
                    String data = displayHealthData.getValue();
                    ArrayList<DevLatestData> latestDataList = _gson.fromJson(data, new TypeToken<ArrayList<DevLatestData>>() {
                    }.getType());
                    if (devType.equals(Device.Hamnatodynamometer.class.getSimpleName())) {
                        if(latestDataList==null){
                            removeAvgPressure(_hnmDataList);
                            _hamnatodynamometerAdapter.setDataList(_hnmDataList);
                        }else {
                            removeAvgPressure(latestDataList);
                            _hamnatodynamometerAdapter.setDataList(latestDataList);
                        }
                    } else if (devType.equals(Device.IAQT.class.getSimpleName())) {
                        if(latestDataList==null){
                            _environmentDetectingInstrumentAdapter.setDataList(_ediDataList);
                        }else {
                            // Only a non-null air-quality list is remembered for the air-quality
                            // screen.
                            this._pmValueList = latestDataList;
                            _environmentDetectingInstrumentAdapter.setDataList(latestDataList);
                        }
                    } else if (devType.equals(Device.BloodGlucoseMeter.class.getSimpleName())) {
                        _bloodGlucoseMeterAdapter.setDataList(latestDataList == null ? _bloodDataList : latestDataList);
                    } else if (devType.equals(Device.BLEScale.class.getSimpleName())) {
                        if(latestDataList == null){
                            _BLEScaleAdapter.setDataList(_BLEScaleDataList);
                        }else {
                            _BLEScaleAdapter.setDataList(latestDataList);
                        }

                    } else if (devType.equals(Device.Mattress.class.getSimpleName())) {
                        if(latestDataList != null && !latestDataList.isEmpty()) {
                            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                            // Only the last row is used, because its evaluation field carries the
                            // sleep brief report as JSON.
                            int size = latestDataList.size();
                            // 最后一条记录的评价字段中是睡眠简报
                           SleepBriefReport sleepBriefReport = JacksonUtil.json2Obj(latestDataList.get(size - 1).getEvaluation(), SleepBriefReport.class);
                            // A report that cannot be read skips to the next record and leaves the
                            // sleep widgets as they were.
                            if (sleepBriefReport == null) continue;
                            long deepSleepTime = sleepBriefReport.getDeepSleepTime();
                            long lightSleepTime = sleepBriefReport.getLightSleepTime();
                            long allSleepTime = deepSleepTime + lightSleepTime;
                            // Float division gives the percentage. For example, deep 120 and light
                            // 360 give a total of 480, and 100*120/480 = 25. When both are 0 the
                            // result is NaN, and the int cast yields 0.
                            int deepSleepProportion = (int) (100 * deepSleepTime / (float) allSleepTime);
                            bar1.setCurrentValues(deepSleepProportion);
                            bar1.setTitle(DateUtils.obtainTimeString(allSleepTime));
                            sleep_view.setLightSleepTime(DateUtils.obtainTimeString(sleepBriefReport.getLightSleepTime()));
                            sleep_view.setDeepSleepTime(DateUtils.obtainTimeString(sleepBriefReport.getDeepSleepTime()));
                            // A zero bed time is treated as "not recorded". Other values are
                            // formatted as HH:mm in the default time zone.
                            if(sleepBriefReport.getBedTime() != 0) {
                                tv_time_to_sleep.setText(sdf.format(sleepBriefReport.getBedTime()));
                            }else {
                                tv_time_to_sleep.setText("--");
                            }

                            if(EcsStringUtils.isNullorWhiteSpace(sleepBriefReport.getLastState())){
                                tv_time_to_get_up.setText("--");
                            }else {
                                // The state strings must match the server's spelling exactly,
                                // including "weakUp". An unknown state leaves the wake-up text
                                // unchanged.
                                switch (sleepBriefReport.getLastState()){
                                    case "weakUp":
                                        // A zero wake-up time is treated as "not recorded", as
                                        // with the bed time.
                                        if(sleepBriefReport.getWakeUpTime() != 0) {
                                            tv_time_to_get_up.setText(sdf.format(sleepBriefReport.getWakeUpTime()));
                                        }else {
                                            tv_time_to_get_up.setText("--");
                                        }
                                        break;
                                    // "stillSleep" and "stillInbed" both show the sleeping label.
                                    case "stillSleep":
                                        tv_time_to_get_up.setText(getString(R.string.state_sleeping));
                                        break;
                                    case "stillInbed":
                                        tv_time_to_get_up.setText(getString(R.string.state_sleeping));
                                        break;
                                    case "offLine":
                                        // Shows the time of the last event, followed by the
                                        // device-offline label.
                                        tv_time_to_get_up.setText(sdf.format(sleepBriefReport.getLastEventOccTime())+getString(R.string.state_dev_off_line)  );
                                        break;
                                    default:;
                                }
                            }
                        }

                    }
                }
            }
            // Reruns showView so that section visibility follows the current person's device list.
            showView();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only replaces the reference. The next onResume or refresh fetches data for the new person's
     * cid, and the next parseData reruns showView over the new device list.
     */
    public void update(ConcernPerson concernPerson){
        this._concernPerson = concernPerson;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so events arriving while the fragment is
        // stopped are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Unlike the handlers below, this one is not filtered by hashCode, so any instance that is
     * registered shows the toast.
     */
    public void onEventMainThread(DeviceOptionsEvent.ConnectToServerFailedEvent event){
        T.showShort(getActivity().getApplicationContext(),  R.string.conn_server_failed_please_check_net);
    }
    public void onEventMainThread(DevDataEvent.EmptyDataEvent event){
        // Only reacts to replies that were requested with this fragment's hashCode.
        if (event.getActHashCode() == hashCode()) {
            T.showShort(getActivity().getApplicationContext(), R.string.err_data);
        }
    }
    public void onEventMainThread(AttachDeviceEvent.NoDevAttchedEvent event){
        if (event.getActHashCode() == hashCode()) {
            T.showShort(getActivity().getApplicationContext(), R.string.no_bound_device);
        }
    }
   public void onEventMainThread(DevDataEvent.DevDataListEvent event) {
        // The rows are copied into this fragment's own list before the event's list is cleared.
        // The posted RefreshAdapterEvent then comes back through the handler below, which redraws
        // the adapters.
        if (event.getHashCode() == hashCode()) {
            ArrayList<DisplayHealthData> dataList = event.getDataList();
            _dataList.clear();
            if (dataList != null) {
                for (DisplayHealthData item : dataList) {
                    _dataList.add(item);
                }
                dataList.clear();
            }
            EventBus.getDefault().post(new RefreshAdapterEvent());
        }
   }
    /**
     * Not filtered by hashCode. Any per-minute record event updates the temperature and humidity
     * labels.
     */
    public void onEventMainThread(DevDataEvent.SMBPerMinuteRecordEvent event) {
            tv_temperature.setText(String.valueOf(getContext().getString(R.string.temperature_colon) + event.getSmbPerMinuteRecord().getTemperature()));
            tv_humidity.setText(String.valueOf(getContext().getString(R.string.humidity_colon) + event.getSmbPerMinuteRecord().getHumidity()));
    }
   public void onEventMainThread(RefreshAdapterEvent event) {
            notifyDataSetChanged();
    }

    /**
     * Finds the person's mattress id (the last Mattress entry wins) and loads its latest
     * per-minute record using the login session id. The reply is parsed once untyped to check its
     * retCode, then again typed. The record is posted as an event that the main-thread handler
     * above displays. It always returns null.
     */
    class GetTemperature extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String devId = null;
                // A null or empty device JSON means there is no mattress to query.
                if (_concernPerson.getDevId() == null || _concernPerson.getDevId().equals("")){
                    return null;
                }
                ArrayList<DevIdTypeMap> devIdTypeMaps = ObjPools.getGson().fromJson(_concernPerson.getDevId(), new TypeToken<ArrayList<DevIdTypeMap>>() {
                }.getType());
                Iterator<DevIdTypeMap> it = devIdTypeMaps.iterator();
                while (it.hasNext()) {
                    DevIdTypeMap devIdTypeMap = it.next();
                    if (devIdTypeMap.getDevType().equals(Device.Mattress.class.getSimpleName())) {
                        devId = devIdTypeMap.devId;
                    }
                }
                if (devId == null){
                    return null;
                }
                String jsonStr = ECSService2.getLatestSmbPerMinuteRecord(LoginActivity.getSessionId(), devId);

                if (TextUtils.isEmpty(jsonStr)) {
                    return null;
                }

                RetTemplate ret = null;
                try {
                    ret = JacksonUtil.getObjMapperInst().readValue(jsonStr, new TypeReference<RetTemplate>() {
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // ret is null when the first parse threw. A "fail" retCode also stops the task
                // before the typed parse.
                if (ret == null || ret.getRetCode().equals("fail")) {
                    return null;
                }

                RetTemplate<SMBPerMinuteRecord> obj = JacksonUtil.getObjMapperInst().readValue(jsonStr, new TypeReference<RetTemplate<SMBPerMinuteRecord>>() {
                });

                EventBus.getDefault().post(new DevDataEvent.SMBPerMinuteRecordEvent(obj.getRetValue()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

    }
}
