/*
 * Shows the latest readings of each device bound to one concern person as stacked per-device-type
 * sections in a pull-to-refresh page, and posts an EventBus event with a type's data when its
 * section is tapped. onCreateView reads the person, fills placeholder rows, binds one adapter per
 * type, orders the sections and starts a background fetch tagged with this fragment's hashCode.
 * The DevDataListEvent answer is copied into _dataList, and a RefreshAdapterEvent then has
 * parseData turn each entry's JSON into rows, swap them into the matching adapter and update the
 * bound/near badges. A separate AsyncTask fetches the mattress's online state and rewrites the
 * mattress badge. The bound-device list and mattress id come from static getters on
 * ConcernPersonHealthDataActivity, and events reach this fragment only between onStart and onStop.
 */
package com.yf.qinkeshi.activity.cpm;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseFragment;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.adapter.ConcernPersonHealthDataAdapter;
import com.yf.qinkeshi.common.DeviceManager;
import com.yf.qinkeshi.common.ECSService;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.DevIdTypeMap;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.Device.BLEScale;
import com.yf.qinkeshi.domain.Device.BloodGlucoseMeter;
import com.yf.qinkeshi.domain.Device.Hamnatodynamometer;
import com.yf.qinkeshi.domain.Device.IAQT;
import com.yf.qinkeshi.domain.Device.InfraThermo;
import com.yf.qinkeshi.domain.Device.Mattress;
import com.yf.qinkeshi.domain.Device.NursingBed;
import com.yf.qinkeshi.domain.Device.Oximeter;
import com.yf.qinkeshi.domain.Device.SlpDetectGW;
import com.yf.qinkeshi.domain.HealthData.DisplayHealthData;
import com.yf.qinkeshi.domain.HealthData.InfraThermoData;
import com.yf.qinkeshi.event.AttachDeviceEvent;
import com.yf.qinkeshi.event.CpOptionsEvent;
import com.yf.qinkeshi.event.DevDataEvent;
import com.yf.qinkeshi.event.DeviceOptionsEvent;
import com.yf.qinkeshi.event.EnvironmentDetectingEvent;
import com.yf.qinkeshi.event.RefreshAdapterEvent;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.iaparam.ECSParam.DevLatestData;
import com.yf.qinkeshi.iaparam.ECSParam.SleepBriefReport;
import com.yf.qinkeshi.util.DateUtils;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.GsonUtil;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.view.EmbeddedListView;
import com.yf.qinkeshi.view.PullRefreshLayout.PullRefreshLayout;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * 主关注人健康数据碎片。
 */
public class MainCpHealthDataFrag extends BaseFragment implements OnClickListener,
        AdapterView.OnItemClickListener
{
    /**
     * The person whose data is shown, taken from the "cp" argument; its cid is sent with every
     * latest-data request.
     */
    private ConcernPerson _cp;

    /**
     * Pull-to-refresh container; its refresh callback repeats the two requests that onCreateView
     * makes.
     */
    @FindView(R.id.cp_data_refresh_layout)
    private PullRefreshLayout cp_data_refresh_layout;

    @FindView(R.id.lv_hamnatodynamometer_data)
    private EmbeddedListView lv_hamnatodynamometer_data;

    @FindView(R.id.lv_environment_detecting_instrument_data)
    private EmbeddedListView lv_environment_detecting_instrument_data;

    @FindView(R.id.lv_mattress_data)
    private EmbeddedListView lv_mattress_data;

    @FindView(R.id.lv_nursing_bed_data)
    private EmbeddedListView lv_nursing_bed_data;

    /**
     * The ll_ containers are the section blocks that adjustLayout chains with RelativeLayout BELOW
     * rules, looked up by device type name through _linearLayoutMap.
     */
    @FindView(R.id.ll_hamnatodynamometer)
    private LinearLayout ll_hamnatodynamometer;

    @FindView(R.id.ll_environment_detecting_instrument)
    private LinearLayout ll_environment_detecting_instrument;

    @FindView(R.id.ll_mattress)
    private LinearLayout ll_mattress;

    @FindView(R.id.ll_nursing_bed)
    private LinearLayout ll_nursing_bed;

    @FindView(R.id.lv_ble_scale_data)
    private EmbeddedListView lv_ble_scale_data;

    @FindView(R.id.ll_ble_scale)
    private LinearLayout ll_ble_scale;

    /**
     * The *_is_attached badges read bound, unbound or near; showView leaves a badge alone while it
     * reads near, so the near state set by parseData survives.
     */
    @FindView(R.id.tv_ble_scale_is_attached)
    private TextView tv_ble_scale_is_attached;

    @FindView(R.id.lv_infra_thermo_data)
    private EmbeddedListView lv_infra_thermo_data;

    @FindView(R.id.ll_infra_thermo)
    private LinearLayout ll_infra_thermo;

    @FindView(R.id.tv_infra_thermo_is_attached)
    private TextView tv_infra_thermo_is_attached;

    @FindView(R.id.tv_hamnatodynamometer_is_attached)
    private TextView tv_hamnatodynamometer_is_attached;

    @FindView(R.id.tv_iaqt_is_attached)
    private TextView tv_iaqt_is_attached;

    @FindView(R.id.tv_mattress_is_attached)
    private TextView tv_mattress_is_attached;

    @FindView(R.id.tv_nursing_bed_is_attached)
    private TextView tv_nursing_bed_is_attached;

    /**
     * Sleep section title; parseData sets it to the sleep-monitor or the gateway label, depending
     * on which device type sent the sleep data.
     */
    @FindView(R.id.tv_mattress)
    private TextView tv_mattress;

    /**
     * Each adapter is tagged with its device type's simple class name, and onItemClick reads that
     * tag to tell which section was tapped. initWidget creates each adapter only once and
     * afterwards just swaps its list.
     */
    private ConcernPersonHealthDataAdapter _hamnatodynamometerAdapter;

    private ConcernPersonHealthDataAdapter _environmentDetectingInstrumentAdapter;

    private ConcernPersonHealthDataAdapter _slpDevAdapter;

    private ConcernPersonHealthDataAdapter _nursingBedAdapter;

    private ConcernPersonHealthDataAdapter _BLEScaleAdapter;

    private ConcernPersonHealthDataAdapter _InfraThermoAdapter;

    /**
     * Used only by smbDateConvert.
     */
    private SimpleDateFormat _dateFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);

    /**
     * Section order rebuilt by sortLayout: bound types first with the mattress moved to the front,
     * then the unbound types.
     */
    private ArrayList<String> _typeList = new ArrayList<>();

    // Data from pull.
    private ArrayList<DisplayHealthData> _dataList = new ArrayList<>();

    private Gson _gson = ObjPools.getGson();

    // Hamnatodynamometer.
    private ArrayList<DevLatestData> _hnmDataList = new ArrayList<>();

    /**
     * Last parsed IAQT rows. It stays null until IAQT data arrives, and until then a tap on the
     * IAQT section shows an error toast instead of posting an event.
     */
    private ArrayList<DevLatestData> _pmValueList;

    // 环境监测仪。
    private ArrayList<DevLatestData> _ediDataList = new ArrayList<>();

    // 智能床垫。
    private ArrayList<DevLatestData> slpDataList = new ArrayList<>();

    // 智能护理床。
    private ArrayList<DevLatestData> _nursingDataList = new ArrayList<>();

    // 蓝牙体重秤。
    private ArrayList<DevLatestData> _BLEScaleDataList = new ArrayList<>();

    // 红外体温仪。
    private ArrayList<DevLatestData> _InfraThermoDataList = new ArrayList<>();

    /**
     * True from construction until the end of onCreateView, and again after onPause. Only
     * onCreateView sets it to false, so after a pause it stays true until the view is created
     * again. While true, showView marks a bound mattress as bound. While false, showView leaves
     * the mattress badge to the status task, and the no-device toast is allowed.
     */
    private boolean _isFirstLoadData = true;

    /**
     * Maps a device type's simple class name to its section container. adjustLayout can only place
     * types that have an entry here.
     */
    private HashMap<String, LinearLayout> _linearLayoutMap = new HashMap<String, LinearLayout>();

    /**
     * Types with no bound device; sortLayout appends them after the bound types.
     */
    private ArrayList<String> _unBindTypeList = new ArrayList<>();

    private void initLinearLayoutMap()
    {
        _linearLayoutMap.put(Hamnatodynamometer.class.getSimpleName(), ll_hamnatodynamometer);
        _linearLayoutMap.put(IAQT.class.getSimpleName(), ll_environment_detecting_instrument);
        _linearLayoutMap.put(Mattress.class.getSimpleName(), ll_mattress);
        _linearLayoutMap.put(NursingBed.class.getSimpleName(), ll_nursing_bed);
        _linearLayoutMap.put(BLEScale.class.getSimpleName(), ll_ble_scale);
        _linearLayoutMap.put(InfraThermo.class.getSimpleName(), ll_infra_thermo);
    }

    /**
     * Returns null for any type without a container entry.
     */
    private LinearLayout getLinearLayoutFromMap(String type)
    {
        return _linearLayoutMap.get(type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.main_cp_health_data_frag, container, false);
        // Collect args.
        Bundle extras = getArguments();
        // The arguments must carry a parcelable under "cp"; the request below reads its cid.
        _cp = extras.getParcelable("cp");
        // Init.
        // The order matters. initView injects the @FindView fields that initLinearLayoutMap
        // stores, initWidget wraps the default lists filled just before it, and sortLayout
        // needs the map.
        initView(view);
        // Placeholder rows must exist before initWidget builds adapters over these same lists.
        initDefaultDataList();
        initLinearLayoutMap();
        initWidget();// 初始化页面
        sortLayout();
        showView();
        event();

        // Get dev lasted data.
        new DeviceManager.GetDevLatestDataThread(hashCode(), _cp.getCid()).start();

        // 获取智能床垫的连接状态。
        if (!EcsStringUtils.isNullorWhiteSpace(ConcernPersonHealthDataActivity.getMattressId()))
        {
            // The status task runs only when the activity holds a non-blank mattress id; its
            // result overwrites the mattress badge.
            new GetMattressConnStatusTask().execute(ConcernPersonHealthDataActivity
                    .getMattressId());
        }

        // Cleared after the first showView, so later showView calls after a refresh don't replace
        // the online/offline text from the status task with "bound".
        _isFirstLoadData = false;
        return view;
    }


    private void initDefaultDataList()
    {
        // Hamnatodynamometer.
        _hnmDataList.add(new DevLatestData(getResources().getString(
                R.string.systolic_pressure), "- -", "- -"));
        _hnmDataList.add(new DevLatestData(getResources().getString(
                R.string.diastolic_pressure), "- -", "- -"));
        _hnmDataList.add(new DevLatestData(getResources().getString(
                R.string.pulse), "- -", "- -"));

        // IAQT.
        _ediDataList.add(new DevLatestData(getString(R.string.temperature), "- -", ""));
        _ediDataList.add(new DevLatestData(getString(R.string.humidity), "- -", ""));
        _ediDataList.add(new DevLatestData(getString(R.string.pm), "- -", ""));

        // Slp det.
        slpDataList.add(new DevLatestData(getString(R.string.sleep_quality), "", "- -"));
        slpDataList.add(new DevLatestData(getString(R.string.sleep_duration), "", "- -"));
        slpDataList.add(new DevLatestData(getString(R.string.deep_sleep_time), "", "- -"));
        slpDataList.add(new DevLatestData(getString(R.string.light_sleep_time), "", "- -"));
        slpDataList.add(new DevLatestData(getString(R.string.off_bed_times), "", "- -"));
        slpDataList.add(new DevLatestData(getString(R.string.turn_over_count), "", "- -"));
        slpDataList.add(new DevLatestData(getString(R.string.body_move_count), "", "- -"));
        slpDataList.add(new DevLatestData(getString(R.string.maximum_heart_rate), "", "- -"));
        slpDataList.add(new DevLatestData(getString(R.string.minimum_heart_rate), "", "- -"));

        // Nursing bed.
        _nursingDataList.add(new DevLatestData(getString(R.string.stats), "", "- -"));

        // BLE Scale.
        _BLEScaleDataList.add(new DevLatestData(getString(R.string.weight_ble), "- -", "- -"));
        _BLEScaleDataList.add(new DevLatestData(getString(R.string.power_of_scale), "", "- -"));

        // Infra Thermo.
        _InfraThermoDataList.add(new DevLatestData(getString(R.string.temperature_measurement_mode)
                , "- -", ""));
        _InfraThermoDataList.add(new DevLatestData(getString(R.string.degree), "- -", ""));
    }

    private void initWidget()
    {
        // On the first call, each adapter is built over its placeholder list. On later calls,
        // which come from parseData when _dataList is empty, existing adapters are reset to the
        // placeholder lists, so an empty fetch clears the readings shown.
        if (_hamnatodynamometerAdapter == null)
        {
            _hamnatodynamometerAdapter = new ConcernPersonHealthDataAdapter(
                    getActivity(), _hnmDataList, Hamnatodynamometer.class.getSimpleName());
        }
        else
        {
            // Applies to the placeholders the same average-pressure rule that parseData applies to
            // fetched rows.
            removeAvgPressure(_hnmDataList);
            _hamnatodynamometerAdapter.setDataList(_hnmDataList);
        }
        lv_hamnatodynamometer_data.setAdapter(_hamnatodynamometerAdapter);

        if (_environmentDetectingInstrumentAdapter == null)
        {
            _environmentDetectingInstrumentAdapter = new ConcernPersonHealthDataAdapter(getActivity(),
                    _ediDataList, IAQT.class.getSimpleName());
        }
        else
        {
            _environmentDetectingInstrumentAdapter.setDataList(_ediDataList);
        }
        lv_environment_detecting_instrument_data.setAdapter(_environmentDetectingInstrumentAdapter);

        if (_slpDevAdapter == null)
        {
            _slpDevAdapter = new ConcernPersonHealthDataAdapter(getActivity(), slpDataList,
                    Mattress.class.getSimpleName());
        }
        else
        {
            _slpDevAdapter.setDataList(slpDataList);
        }
        lv_mattress_data.setAdapter(_slpDevAdapter);

        if (_nursingBedAdapter == null)
        {
            _nursingBedAdapter = new ConcernPersonHealthDataAdapter(getActivity(), _nursingDataList,
                    NursingBed.class.getSimpleName());
        }
        else
        {
            _nursingBedAdapter.setDataList(_nursingDataList);
        }
        lv_nursing_bed_data.setAdapter(_nursingBedAdapter);

        if (_BLEScaleAdapter == null)
        {
            _BLEScaleAdapter = new ConcernPersonHealthDataAdapter(getActivity(),
                    _BLEScaleDataList, BLEScale.class.getSimpleName());
        }
        else
        {
            _BLEScaleAdapter.setDataList(_BLEScaleDataList);
        }
        lv_ble_scale_data.setAdapter(_BLEScaleAdapter);

        if (_InfraThermoAdapter == null)
        {
            _InfraThermoAdapter = new ConcernPersonHealthDataAdapter(getActivity(),
                    _InfraThermoDataList, InfraThermo.class.getSimpleName());
        }
        else
        {
            _InfraThermoAdapter.setDataList(_InfraThermoDataList);
        }
        lv_infra_thermo_data.setAdapter(_InfraThermoAdapter);
    }

    // 不显示平均血压这一项
    private void removeAvgPressure(ArrayList<DevLatestData> dataList)
    {
        // Removes, in place, every row whose funcId equals the average-pressure label. The
        // iterator's own remove is used because removing through the list during a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<DevLatestData> iterator = dataList.iterator();
        while (iterator.hasNext()){
            if (iterator.next().funcId.equals(getResources().getString(R.string.average_pressure))){
                iterator.remove();
            }
        }
    }

    /**
     * 给布局排序，根据传过来的集合
     */
    private void sortLayout()
    {
        // Builds the section order from the activity's bound-device list. Types returned by
        // Device.getCpNoDataDevList are dropped. Example: bound [NursingBed, Mattress, IAQT]
        // becomes [Mattress, NursingBed, IAQT]. The unbound Hamnatodynamometer and BLEScale are
        // then appended, giving [Mattress, NursingBed, IAQT, Hamnatodynamometer, BLEScale].
        ArrayList<DevIdTypeMap> devIdTypeMapList = ConcernPersonHealthDataActivity
                .getDevInfoList();
        // Both lists are cleared so that each call rebuilds the order from scratch.
        _unBindTypeList.clear();

        _typeList.clear();
        if (devIdTypeMapList != null)
        {
            for (DevIdTypeMap ddm : devIdTypeMapList)
            {
                // 获取设备的类型
                String type = ddm.getDevType();
                _typeList.add(type);
            }
        }
        // 将不需要显示数据的设备进行移除。
        _typeList.removeAll(Device.getCpNoDataDevList());
        // 若存在床垫，则将床垫显示在首行。
        if (_typeList.remove(Mattress.class.getSimpleName()))
        {
            // remove returns true only when the type was present, so the mattress is moved to
            // index 0 only if it is bound.
            _typeList.add(0, Mattress.class.getSimpleName());
        }

        // 将集合中不包含的设备类型添加进不绑定的集合.
        if (!_typeList.contains(Hamnatodynamometer.class.getSimpleName()))
        {
            _unBindTypeList.add(Hamnatodynamometer.class.getSimpleName());
        }
        if (!_typeList.contains(IAQT.class.getSimpleName()))
        {
            _unBindTypeList.add(IAQT.class.getSimpleName());
        }
        if (!_typeList.contains(Mattress.class.getSimpleName()))
        {
            _unBindTypeList.add(Mattress.class.getSimpleName());
        }
        if (!_typeList.contains(NursingBed.class.getSimpleName()))
        {
            _unBindTypeList.add(NursingBed.class.getSimpleName());
        }
        if (!_typeList.contains(BLEScale.class.getSimpleName()))
        {
            _unBindTypeList.add(BLEScale.class.getSimpleName());
        }
        // 若存在床垫，则将床垫显示在首行。
        if (_unBindTypeList.remove(Mattress.class.getSimpleName()))
        {
            _unBindTypeList.add(0, Mattress.class.getSimpleName());
        }

        // Moves InfraThermo to the front of the unbound part if it is listed there.
        if (_unBindTypeList.remove(InfraThermo.class.getSimpleName()))
        {
            _unBindTypeList.add(0, InfraThermo.class.getSimpleName());
        }

        // Appending after the bound types puts every unbound section below every bound one.
        for (int i = 0; i < _unBindTypeList.size(); i++)
        {
            _typeList.add(_unBindTypeList.get(i));
        }

        adjustLayout(_typeList);
    }

    private void showView()
    {
        // A null device list counts as nothing bound, so every badge below reads unbound.
        ArrayList<DevIdTypeMap> devInfoList = ConcernPersonHealthDataActivity.getDevInfoList();
        ArrayList<String> devTypeArr = new ArrayList<String>();
        if (devInfoList != null)
        {
            for (DevIdTypeMap devIdTypeMap : devInfoList)
            {
                devTypeArr.add(devIdTypeMap.getDevType());
            }
        }

        // The blood-pressure badge is skipped while it reads near. In the unbound branch its
        // height is also reset to MATCH_PARENT, because the near state shrinks it to WRAP_CONTENT.
        if (!getResources().getString(R.string.near).equals(
                tv_hamnatodynamometer_is_attached.getText().toString()))
        {
            if (devTypeArr.contains(Device.Hamnatodynamometer.class.getSimpleName()))
            {
                tv_hamnatodynamometer_is_attached.setText(R.string.bound);
                tv_hamnatodynamometer_is_attached.setTextColor(getResources().getColor(
                        R.color.green_qinkeshi));
            }
            else
            {
                setIsAttachedTvLayoutParams(tv_hamnatodynamometer_is_attached,
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

                tv_hamnatodynamometer_is_attached.setText(R.string.unbound);
                tv_hamnatodynamometer_is_attached.setTextColor(getResources().getColor(
                        R.color.gray_hint_qinkeshi));
            }
        }

        if (devTypeArr.contains(Device.IAQT.class.getSimpleName()))
        {
            tv_iaqt_is_attached.setText(R.string.bound);
            tv_iaqt_is_attached.setTextColor(getResources().getColor(R.color.green_qinkeshi));
        }
        else
        {
            tv_iaqt_is_attached.setText(R.string.unbound);
            tv_iaqt_is_attached.setTextColor(getResources().getColor(R.color.gray_hint_qinkeshi));
        }

        // A SlpDetectGW also counts as a bound mattress, because both types feed the sleep
        // section.
        if (devTypeArr.contains(Device.Mattress.class.getSimpleName())
                || devTypeArr.contains(Device.SlpDetectGW.class.getSimpleName()))
        {
            // "bound" is set only on first load, so the online/offline/unknown text written by
            // GetMattressConnStatusTask is not overwritten on refreshes.
            if (_isFirstLoadData)
            {
                tv_mattress_is_attached.setText(R.string.bound);
                tv_mattress_is_attached.setTextColor(getResources().getColor(
                        R.color.green_qinkeshi));
            }
        }
        else
        {
            tv_mattress_is_attached.setText(R.string.unbound);
            tv_mattress_is_attached.setTextColor(getResources().getColor(R.color.gray_hint_qinkeshi));
        }

        if (devTypeArr.contains(Device.NursingBed.class.getSimpleName()))
        {
            tv_nursing_bed_is_attached.setText(R.string.bound);
            tv_nursing_bed_is_attached.setTextColor(getResources().getColor(
                    R.color.green_qinkeshi));
        }
        else
        {
            tv_nursing_bed_is_attached.setText(R.string.unbound);
            tv_nursing_bed_is_attached.setTextColor(getResources().getColor(R.color.gray_hint_qinkeshi));
        }

        // Same near-preserving rule as for the blood-pressure badge.
        if (!getResources().getString(R.string.near).equals(tv_ble_scale_is_attached.getText().toString())){
            if (devTypeArr.contains(Device.BLEScale.class.getSimpleName()))
            {
                tv_ble_scale_is_attached.setText(R.string.bound);
                tv_ble_scale_is_attached.setTextColor(getResources().getColor(
                        R.color.green_qinkeshi));
            }
            else
            {
                setIsAttachedTvLayoutParams(tv_ble_scale_is_attached,
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

                tv_ble_scale_is_attached.setText(R.string.unbound);
                tv_ble_scale_is_attached.setTextColor(getResources().getColor(R.color.gray_hint_qinkeshi));
            }
        }

        // Same near-preserving rule for the thermometer badge.
        if (!getResources().getString(R.string.near).equals(tv_infra_thermo_is_attached.getText().toString())){
            if (devTypeArr.contains(Device.InfraThermo.class.getSimpleName()))
            {
                tv_infra_thermo_is_attached.setText(R.string.bound);
                tv_infra_thermo_is_attached.setTextColor(getResources().getColor(
                        R.color.green_qinkeshi));
            }
            else
            {
                setIsAttachedTvLayoutParams(tv_infra_thermo_is_attached,
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

                tv_infra_thermo_is_attached.setText(R.string.unbound);
                tv_infra_thermo_is_attached.setTextColor(getResources().getColor(R.color.gray_hint_qinkeshi));
            }
        }

        devTypeArr.clear();
    }

    /**
     * 调整布局。
     * @param typeList
     */
    private void adjustLayout(ArrayList<String> typeList)
    {
        // Walks from the end, giving each section at index i > 0 a BELOW rule on the section at i
        // - 1, while the first section keeps the params from the layout XML. Example [Mattress,
        // IAQT, BLEScale]: BLEScale goes below IAQT, and IAQT goes below Mattress. New params
        // replace the old ones, so earlier rules do not carry over.
        RelativeLayout.LayoutParams params;
        for (int i = typeList.size() - 1; i >= 0; i--)
        {
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);

            if (i == 0)
            {
                // i == 0 is the last iteration anyway; breaking here keeps the first section
                // unanchored.
                break;
            }
            params.addRule(RelativeLayout.BELOW, getLinearLayoutFromMap(typeList.get(i-1)).getId());
            getLinearLayoutFromMap(typeList.get(i)).setLayoutParams(params);
        }
    }

    private void setIsAttachedTvLayoutParams(View view, int width, int height)
    {
        // Changes the existing params and reassigns them so the view requests a new layout; the
        // view must already have params, as inflated views do.
        LayoutParams isAttachedLp = view.getLayoutParams();

        isAttachedLp.width = width;
        isAttachedLp.height = height;

        view.setLayoutParams(isAttachedLp);
    }

    private void event()
    {
        // The fragment itself handles the taps and routes them by adapter tag in onItemClick.
        lv_hamnatodynamometer_data.setOnItemClickListener(this);
        lv_environment_detecting_instrument_data.setOnItemClickListener(this);
        lv_mattress_data.setOnItemClickListener(this);
        lv_hamnatodynamometer_data.setOnItemClickListener(this);
        lv_ble_scale_data.setOnItemClickListener(this);
        lv_infra_thermo_data.setOnItemClickListener(this);
        // A pull repeats both requests. The latest-data request again carries this fragment's
        // hashCode, so its answer reaches DevDataListEvent handling here.
        cp_data_refresh_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // 获取设备最新数据
                new DeviceManager.GetDevLatestDataThread(MainCpHealthDataFrag.this.hashCode(),
                        _cp.getCid()).start();

                // 获取智能床垫的连接状态
                if (!EcsStringUtils.isNullorWhiteSpace(ConcernPersonHealthDataActivity.getMattressId()))
                {
                    new GetMattressConnStatusTask().execute(ConcernPersonHealthDataActivity.getMattressId());
                }
            }

            @Override
            public void onComplete()
            {
            }
        });


    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        // Setting the flag lets the next showView mark a bound mattress as bound again, and
        // suppresses the no-device toast.
        super.onPause();
        _isFirstLoadData = true;
    }

    @Override
    public void onClick(View v)
    {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The adapter's device-type tag picks the event. dhd is null when _dataList holds no entry
        // of that type, and the posted event then carries null. Oximeter, SmartBracelet and
        // NursingBed taps post nothing. IAQT posts the parsed rows in _pmValueList rather than
        // dhd.
        ConcernPersonHealthDataAdapter hpa = (ConcernPersonHealthDataAdapter)parent
                .getAdapter();
        String type = hpa.getDevType();
        DisplayHealthData dhd = getOneTypeDevData(type);
        // 发送对应设备类型的数据事件
        if (type.equals(Hamnatodynamometer.class.getSimpleName()))
        {
            EventBus.getDefault().post(new CpOptionsEvent.CpHamnatodynamometerDataEvent(dhd));
        }
        else if (type.equals(BloodGlucoseMeter.class.getSimpleName()))
        {
            EventBus.getDefault().post(new CpOptionsEvent.CpBloodGlucoseMeterDataEvent(dhd));
        }
        else if (type.equals(Oximeter.class.getSimpleName()))
        {
            // 血氧仪不发送事件
        }
        else if (type.equals(IAQT.class.getSimpleName()))
        {
            if(_pmValueList != null)
            {
                EnvironmentDetectingEvent environmentDetectingEvent = new EnvironmentDetectingEvent();
                environmentDetectingEvent.set_ediDataList(_pmValueList);
                EventBus.getDefault().post(environmentDetectingEvent);
            }
            else
            {
                T.showShort(getActivity().getApplicationContext(), R.string.err_aqi);
            }
        }
        else if (type.equals(Mattress.class.getSimpleName()))
        {
            EventBus.getDefault().post(new CpOptionsEvent.CpMattressDataEvent(dhd));
        }
        else if (type.equals("SmartBracelet") || type.equals(NursingBed.class.getSimpleName()))
        {
            // 手环与护理床不发送事件
        }
        else if (type.equals(BLEScale.class.getSimpleName()))
        {
            EventBus.getDefault().post(new CpOptionsEvent.CpBLEScaleDataEvent(dhd));
        }
        else if (type.equals(InfraThermo.class.getSimpleName()))
        {
            EventBus.getDefault().post(new CpOptionsEvent.CpInfraThermoDataEvent(dhd));
        }
    }

    private DisplayHealthData getOneTypeDevData(String type)
    {
        // Linear search that returns the first entry of the given type, or null if the list is
        // empty or has no such entry.
        if (_dataList == null || _dataList.size() == 0)
        {
            return null;
        }
        else
        {
            for (DisplayHealthData data : _dataList)
            {
                if (data.getDevType().equals(type))
                {
                    return data;
                }
            }

            return null;
        }
    }

    private void notifyDataSetChanged()
    {
        // Parses first so each adapter already holds its new list, then notifies all six. This
        // runs only from the RefreshAdapterEvent handler.
        parseData();
        _hamnatodynamometerAdapter.notifyDataSetChanged();
        _environmentDetectingInstrumentAdapter.notifyDataSetChanged();
        _slpDevAdapter.notifyDataSetChanged();
        _nursingBedAdapter.notifyDataSetChanged();
        _BLEScaleAdapter.notifyDataSetChanged();
        _InfraThermoAdapter.notifyDataSetChanged();
    }

    private void parseData()
    {
        // With no data, every section goes back to its placeholders and every badge is recomputed
        // from the bound list.
        if (_dataList == null || _dataList.size() == 0)
        {
            initWidget();
            showView();
        }
        else
        {
            try
            {
                // Each entry's value is a JSON array of DevLatestData. Gson returns null for null
                // or empty input, which selects the placeholder branch for that type. Types not
                // matched below are ignored. Any exception stops processing the remaining entries
                // and skips showView.
                ArrayList<DevLatestData> pDataList = null;
                for (DisplayHealthData dhd : _dataList)
                {
                    String type = dhd.getDevType();
                    boolean isNearBleData = dhd.getIsNearBleData();
                    String value = dhd.getValue();
                    pDataList = _gson.fromJson(value,
                            new TypeToken<ArrayList<DevLatestData>>()
                            {
                            }.getType());
                    if (Hamnatodynamometer.class.getSimpleName().equals(type))
                    {
                        if (pDataList == null)
                        {
                            removeAvgPressure(_hnmDataList);
                            _hamnatodynamometerAdapter.setDataList(_hnmDataList);
                        }
                        else
                        {
                            removeAvgPressure(pDataList);
                            _hamnatodynamometerAdapter.setDataList(pDataList);
                            // Near data shrinks the badge to wrap its text and gives it the
                            // rounded background; otherwise the badge reads bound with no
                            // background. Both states are green.
                            if (isNearBleData)
                            {
                                setIsAttachedTvLayoutParams(tv_hamnatodynamometer_is_attached,
                                        LayoutParams.WRAP_CONTENT,
                                        LayoutParams.WRAP_CONTENT);

                                tv_hamnatodynamometer_is_attached.setText(R.string.near);
                                tv_hamnatodynamometer_is_attached.setBackgroundResource(
                                        R.drawable.bg_shape_is_near_ble_data);
                            }
                            else
                            {
                                setIsAttachedTvLayoutParams(tv_hamnatodynamometer_is_attached,
                                        LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
                                tv_hamnatodynamometer_is_attached.setText(R.string.bound);
                                tv_hamnatodynamometer_is_attached.setBackgroundResource(0);
                            }
                            tv_hamnatodynamometer_is_attached.setTextColor(getResources().getColor(R.color.green_qinkeshi));
                        }
                    }
                    else if (IAQT.class.getSimpleName().equals(type))
                    {
                        if (pDataList == null)
                        {
                            _environmentDetectingInstrumentAdapter.setDataList(_ediDataList);
                        }
                        else
                        {
                            // Kept for onItemClick, which posts these rows for the IAQT section.
                            _pmValueList = pDataList;
                            _environmentDetectingInstrumentAdapter.setDataList(pDataList);
                        }
                    }
                    else if (BLEScale.class.getSimpleName().equals(type))
                    {
                        handleBleScaleData(pDataList, isNearBleData);
                    }
                    else if (Mattress.class.getSimpleName().equals(type))
                    {
                        // Mattress and SlpDetectGW share the sleep section; if both arrive, the
                        // later entry's rows and title win.
                        handleSlpData(pDataList);
                        tv_mattress.setText(R.string.setting_dev_sleep_monitor);
                    }
                    else if (SlpDetectGW.class.getSimpleName().equals(type))
                    {
                        handleSlpData(pDataList);
                        tv_mattress.setText(R.string.setting_dev_voip_gateway);
                    }
                    else if(InfraThermo.class.getSimpleName().equals(type))
                    {
                        handleInfroThermoData(pDataList, isNearBleData);
                    }
                }
                // Runs after the loop so that badges for types absent from the data are still set,
                // and near badges set above stay.
                showView();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void handleBleScaleData(ArrayList<DevLatestData> pDataList, boolean isNearBleData)
    {
        // Same pattern as the blood-pressure branch: null JSON restores the placeholders,
        // otherwise the rows are shown and the badge shows near or bound.
        if (pDataList == null)
        {
            _BLEScaleAdapter.setDataList(_BLEScaleDataList);
        }
        else
        {
            _BLEScaleAdapter.setDataList(pDataList);
            if (isNearBleData)
            {
                setIsAttachedTvLayoutParams(tv_ble_scale_is_attached,
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);

                tv_ble_scale_is_attached.setText(R.string.near);
                tv_ble_scale_is_attached.setBackgroundResource(
                        R.drawable.bg_shape_is_near_ble_data);
            }
            else
            {
                setIsAttachedTvLayoutParams(tv_ble_scale_is_attached,
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                tv_ble_scale_is_attached.setText(R.string.bound);
                tv_ble_scale_is_attached.setBackgroundResource(0);
            }
            tv_ble_scale_is_attached.setTextColor(getResources().getColor(R.color.green_qinkeshi));
        }
    }

    private void handleInfroThermoData(ArrayList<DevLatestData> pDataList, boolean isNearBleData)
    {
        if (pDataList == null)
        {
            _InfraThermoAdapter.setDataList(_InfraThermoDataList);
        }
        else
        {
            ArrayList<DevLatestData> infraThermoList = new ArrayList<>();
            // Only the first row's evaluation is read, as a JSON object that Jackson maps to
            // InfraThermoData. An empty list throws here, and parseData's catch absorbs it.
            InfraThermoData infraThermoData = JacksonUtil.json2Obj(pDataList.get(0)
                    .getEvaluation(), InfraThermoData.class);
            // Two rows are built, measure mode and current temperature. The temperature row joins
            // the value and its unit, so 36.5 with unit ℃ shows as 36.5℃.
            DevLatestData dataTemp = new DevLatestData();
            dataTemp.setFuncId("测量模式");
            dataTemp.setValue(infraThermoData.getMeasureMode());
            infraThermoList.add(dataTemp);

            dataTemp = new DevLatestData();
            dataTemp.setFuncId("当前体温");
            dataTemp.setValue(infraThermoData.getTemperature() + infraThermoData.getUnit());
            infraThermoList.add(dataTemp);

            _InfraThermoAdapter.setDataList(infraThermoList);
            if (isNearBleData)
            {
                setIsAttachedTvLayoutParams(tv_infra_thermo_is_attached,
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                tv_infra_thermo_is_attached.setText(R.string.near);
                tv_infra_thermo_is_attached.setBackgroundResource(
                        R.drawable.bg_shape_is_near_ble_data);
            }
            else
            {
                setIsAttachedTvLayoutParams(tv_infra_thermo_is_attached,
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                tv_infra_thermo_is_attached.setText(R.string.bound);
                tv_infra_thermo_is_attached.setBackgroundResource(0);
            }
            tv_infra_thermo_is_attached.setTextColor(getResources().getColor(
                    R.color.green_qinkeshi));
        }
    }

    private void handleSlpData(ArrayList<DevLatestData> pDataList){
        // 智能床垫。
        if (pDataList == null)
        {
            _slpDevAdapter.setDataList(slpDataList);
        }
        else
        {
            // The last row's evaluation holds a sleep summary as JSON. If it parses, the rows are
            // replaced by nine formatted rows in the same order as the placeholders. If not, the
            // fetched rows are shown unchanged.
            SleepBriefReport sleepBrifeReport = GsonUtil.json2Obj(
                    pDataList.get(pDataList.size() - 1).getEvaluation(),
                    SleepBriefReport.class);
            if (sleepBrifeReport != null)
            {
                pDataList.clear();
                pDataList.add(new DevLatestData(getString(R.string.sleep_quality), "",
                        smbEvaluationConvert(sleepBrifeReport.getEvalution())));
                // Total sleep is deep plus light sleep time, and smbSleepTimeConvert shows a sum
                // of zero as "- -".
                pDataList.add(new DevLatestData(
                        getString(R.string.sleep_duration), "",
                        smbSleepTimeConvert(sleepBrifeReport.getDeepSleepTime()
                                + sleepBrifeReport.getLightSleepTime())));
                pDataList.add(new DevLatestData(
                        getString(R.string.deep_sleep_time), "",
                        smbSleepTimeConvert(sleepBrifeReport.getDeepSleepTime())));
                pDataList.add(new DevLatestData(
                        getString(R.string.light_sleep_time), "",
                        smbSleepTimeConvert(sleepBrifeReport.getLightSleepTime())));
                pDataList.add(new DevLatestData(getString(R.string.off_bed_times), "",
                        smbFrequencyDataConvert(sleepBrifeReport.getOffBedFrequency())));
                pDataList.add(new DevLatestData(getString(R.string.turn_over_count), "",
                        smbFrequencyDataConvert(sleepBrifeReport.getTurnOverFrequency())));
                // The body-move row adds body moves and turn-overs, so 12 body moves and 5
                // turn-overs display as 17.
                pDataList.add(new DevLatestData(getString(R.string.body_move_count), "",
                        smbFrequencyDataConvert(sleepBrifeReport.getBodyMoveFrequency()
                                + sleepBrifeReport.getTurnOverFrequency())));
                pDataList.add(new DevLatestData(getString(R.string.maximum_heart_rate), "",
                        smbFrequencyDataConvert(sleepBrifeReport.getMaxHeartRate())));
                pDataList.add(new DevLatestData(getString(R.string.minimum_heart_rate), "",
                        smbFrequencyDataConvert(sleepBrifeReport.getMinHeartRate())));
            }
            _slpDevAdapter.setDataList(pDataList);
        }
    }

    public String smbEvaluationConvert(String evaluation)
    {
        // Maps the four rating words from the sleep summary to localized strings; anything else,
        // null included, becomes "- -".
        if ("优".equals(evaluation))
        {
            return getString(R.string.smb_evaluation_excellent);
        }
        else if ("良好".equals(evaluation))
        {
            return getString(R.string.good);
        }
        else if ("一般".equals(evaluation))
        {
            return getString(R.string.average);
        }
        else if ("差".equals(evaluation))
        {
            return getString(R.string.bad);
        }
        else
        {
            return "- -";
        }
    }

    private String smbFrequencyDataConvert(int data)
    {
        // Zero counts as no data and shows "- -"; any other value, negatives included, is shown as
        // is.
        if (data == 0)
        {
            return "- -";
        }
        return String.valueOf(data);
    }

    private String smbDateConvert(long data)
    {
        // Zero shows "- -"; otherwise the long is formatted as epoch milliseconds in HH:mm, the
        // way DateFormat.format treats a Number.
        if (data == 0)
        {
            return "- -";
        }
        return _dateFormat.format(data);
    }

    private String smbSleepTimeConvert(long data)
    {
        // Zero or negative durations show "- -".
        if (data <= 0)
        {
            return "- -";
        }

        return DateUtils.obtainTimeString(data);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with unregister in onStop, so the handlers below run only while started; an
        // answer posted while stopped is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(DeviceOptionsEvent.ConnectToServerFailedEvent conntosvrFailed)
    {
        // 连接服务器失败
        T.showShort(getActivity().getApplicationContext(),
                R.string.conn_server_failed_please_check_net);
    }

    public void onEventMainThread(DevDataEvent.EmptyDataEvent emptyData)
    {
        // Only answers to this fragment's own requests, matched by hashCode, show the empty-data
        // toast.
        if (emptyData.getActHashCode() == hashCode())
        {
            T.showShort(getActivity().getApplicationContext(), R.string.err_data);
        }
    }

    public void onEventMainThread(AttachDeviceEvent.NoDevAttchedEvent noDevAttchedEvent)
    {
        // Suppressed while _isFirstLoadData is true.
        if (!_isFirstLoadData)
        {
            T.showShort(getActivity().getApplicationContext(), R.string.no_bound_device);
        }
    }

    // 刷新界面中的设备数据
    public void onEventMainThread(DevDataEvent.DevDataListEvent devDataListEvent)
    {
        // Ignores answers to other fragments' requests. The entries are copied into _dataList and
        // the event's list is cleared. A null list leaves _dataList empty, so parseData restores
        // the placeholders. Parsing is deferred to the RefreshAdapterEvent delivery rather than
        // called directly.
        if (devDataListEvent.getHashCode() == hashCode())
        {
            // 获取返回的所有设备最新数据
            ArrayList<DisplayHealthData> dataList = devDataListEvent.getDataList();
            _dataList.clear();
            if (dataList != null)
            {
                for (DisplayHealthData data : dataList)
                {
                    _dataList.add(data);
                }
                dataList.clear();
            }
            EventBus.getDefault().post(new RefreshAdapterEvent());
        }
    }

    /**
     * 刷新适配器并且处理数据的逻辑
     */
    public void onEventMainThread(RefreshAdapterEvent refreshAdapterEvent)
    {
        // Any RefreshAdapterEvent on the bus, whoever posted it, re-parses the current _dataList
        // and refreshes all six adapters.
        notifyDataSetChanged();
    }

    // 获取床垫状态异步任务
    class GetMattressConnStatusTask extends AsyncTask<String, Void, String>
    {
        /**
         * Queries the mattress connection status off the main thread, using the session id and
         * mattress id. It returns "unknown_device", the server's non-empty success value, or null,
         * and onPostExecute turns that into badge text.
         */
        @Override
        protected String doInBackground(String... params)
        {
            BgsRetCode bgsDevConnectStatusInfo = null;
            try
            {
                // "unknown_device"未知设备, "success"成功, "fail"失败
                String retJson = ECSService.getSmbDevConnectStatus(LoginActivity.getSessionId(),
                        params[0]);
                // A reply that cannot be parsed gives null, and the task returns null.
                bgsDevConnectStatusInfo = BgsRetCode.toBgsRetCode(retJson);

                if (bgsDevConnectStatusInfo == null)
                {
                    return null;
                }
                else
                {
                    // On "fail", only the unknown_device value passes through; other failures
                    // return null.
                    if ("fail".equals(bgsDevConnectStatusInfo.getRetCode()))
                    {
                        if ("unknown_device".equals(bgsDevConnectStatusInfo.getRetValue()))
                        {
                            return bgsDevConnectStatusInfo.getRetValue();
                        }
                        else
                        {
                            return null;
                        }
                    }
                    else if ("success".equals(bgsDevConnectStatusInfo.getRetCode()))
                    {
                        if (TextUtils.isEmpty(bgsDevConnectStatusInfo.getRetValue()))
                        {
                            return null;
                        }
                        else
                        {
                            return bgsDevConnectStatusInfo.getRetValue();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Reached after an exception, or when the return code is neither "fail" nor "success".
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // A null or blank result leaves the badge untouched, and results other than the three
            // handled are ignored. The text is always set, but the color only while the fragment
            // is attached, since getResources needs an attached fragment.
            if (!EcsStringUtils.isNullorWhiteSpace(result))
            {
                if ("unknown_device".equals(result))
                {
                    tv_mattress_is_attached.setText(R.string.unknown_device);
                    if (isAdded())
                    {
                        tv_mattress_is_attached.setTextColor(getResources().getColor(R.color.red_qinkeshi));
                    }
                }
                else if ("0".equals(result))
                {
                    // "0" means offline and "1" online.
                    tv_mattress_is_attached.setText(R.string.offline_state);
                    if (isAdded())
                    {
                        tv_mattress_is_attached.setTextColor(getResources().getColor(R.color.gray_hint_qinkeshi));
                    }
                }
                else if ("1".equals(result))
                {
                    tv_mattress_is_attached.setText(R.string.online_state);
                    if (isAdded())
                    {
                        tv_mattress_is_attached.setTextColor(getResources().getColor(R.color.green_qinkeshi));
                    }
                }
            }
        }
    }
}
