/*
 * Shows one device's live readings and its data-plan usage, driven by the fragment arguments
 * device_id, cpName and cpId. initAll runs from onCreateView: it attaches a chart child fragment,
 * and, when the network is up and an id exists, resolves the device MAC in the background, adds a
 * per-minute state child fragment and, for ids starting with A1, queries traffic usage. The
 * traffic parsers set _canRequestDataCode, which onClick reads to decide what the obtain_cardio
 * button does. A one-minute Rx interval polls getRTData for oximeter and temperature values, while
 * convert parses each state record and may consult a radar-wave device for the breath rate.
 * Network events from EventBus stop or restart requests, and onDestroyView and onDestroy release
 * the subscriptions and the bus registration.
 */
package com.yf.qinkeshi.activity.sleep;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.inuker.bluetooth.library.utils.StringUtils;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseFragment;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.config.SysConfig;
import com.yf.qinkeshi.domain.DevTrafficInfo;
import com.yf.qinkeshi.domain.DeviceInfo;
import com.yf.qinkeshi.domain.ManufactDevMap;
import com.yf.qinkeshi.domain.MillimeterRadarWave;
import com.yf.qinkeshi.domain.Quectel;
import com.yf.qinkeshi.domain.RealTimeData;
import com.yf.qinkeshi.event.NetStateChangeEvent;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.InternetHelper;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.view.CustomTextView;
import com.yf.qinkeshi.view.NormalDialog;
import com.yf.smblib.commom.cardio.RequestCallBack;
import com.yf.smblib.domain.SMBPerMinuteRecord;
import com.yf.smblib.fragment.CardioChartFragment;
import com.yf.smblib.fragment.SmbRealTimeStateFragment;
import com.yf.smblib.listener.SmbRealTimeStateRequestListener;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.type.TypeReference;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SmbRealTimeDataFragment extends BaseFragment implements View.OnClickListener, RequestCallBack, SmbRealTimeStateRequestListener {
    /**
     * Values for _canRequestDataCode: 1 lets the button start or stop chart requests, 2 means the
     * traffic query must finish first, 3 blocks requests with a usage warning, and 4 marks usage
     * data as missing or unparsable; onClick treats 4, like the initial 0, the same as 1.
     */
    private static final int ALLOW_OBTAIN_DATA = 1;
    private static final int NEED_REQUEST_TRAFFIC_INFO = 2;
    private static final int TRAFFIC_EXCESS = 3;
    private static final int OBTAIN_NULL_DATA = 4;
    @FindView(R.id.tv_smb_id)
    TextView tv_smb_id;
    @FindView(R.id.tv_smb_bind_cp)
    CustomTextView tv_smb_bind_cp;
    @FindView(R.id.tv_heartRate)
    TextView tv_heartRate;
    @FindView(R.id.ll_title_real_time_data)
    LinearLayout ll_title_real_time_data;
    @FindView(R.id.tv_breathRate)
    TextView tv_breathRate;
    @FindView(R.id.ll_datausage)
    LinearLayout ll_datausage;
    @FindView(R.id.progress_datausage_normal)
    ProgressBar progress_datausage_normal;
    @FindView(R.id.progress_datausage_count)
    ProgressBar progress_datausage_count;
    @FindView(R.id.tv_datausage_normal)
    TextView tv_datausage_normal;
    @FindView(R.id.tv_used_datausage_count)
    TextView tv_used_datausage_count;
    @FindView(R.id.tv_temperature)
    TextView tv_temperature;
    @FindView(R.id.tv_humidity)
    TextView tv_humidity;
    /**
     * requestCount counts successful chart replies since the last stop; requestErrCount counts
     * consecutive noData or timeOut callbacks and is cleared by success.
     */
    private int requestCount;
    private int requestErrCount;
    CardioChartFragment _cardioChartFragment;
    private NormalDialog _normalDialog;
    private String cpId;
    /**
     * Written by the MAC lookup; a non-null value makes isInit true and lets convert re-enable the
     * button.
     */
    private byte[] macAddr;
    private Context _applicationContext;

    private SleepReportActivity.DevStateChangeListener _devStateChangeListener;
    @FindView(R.id.obtain_cardio)
    Button obtain_cardio;
    /**
     * Static, so every instance shares it and the most recent initAll call overwrites it.
     */
    private static String _mattressId;
    private SmbRealTimeStateFragment _smbRealTimeStateFragment;
    private CompositeSubscription compositeSubscription;
    private String _cpName;
    /**
     * Starts at 0, which no branch of onClick checks for, so before any traffic check the button
     * toggles chart requests.
     */
    private int _canRequestDataCode = 0;
    /**
     * Set to true when the traffic task's background work begins and back to false at the end of
     * onPostExecute once it passes the null check; onClick won't start another query while it is
     * true.
     */
    private boolean _isRequestDataNow = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initAll uses view fields such as obtain_cardio, so it runs only after initView has been
        // given the inflated layout.
        View inflate = inflater.inflate(R.layout.activity_smb_real_time_data, container, false);
        initView(inflate);
        // Registration lets onEventMainThread receive NetStateChangeEvent; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);

        initAll();
        return inflate;
    }

    /**
     * Holds the one-minute polling subscription from initToRealTimeData; it is kept outside
     * compositeSubscription and is released in onDestroyView.
     */
    Subscription subscribe;

    public void initAll() {
        _applicationContext = MyApp.app;
        _mattressId = getArguments().getString("device_id");

        _cpName = getArguments().getString("cpName");
        cpId = getArguments().getString("cpId");
        compositeSubscription = new CompositeSubscription();
        _normalDialog = new NormalDialog(getContext());
        // This fragment becomes the chart's RequestCallBack, so success, noData, timeOut and
        // stopRequest below are driven by the chart.
        _cardioChartFragment = CardioChartFragment.newInstance(-1);
        _cardioChartFragment.setRequestCallBack(this);
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fm_real_time_cradio, _cardioChartFragment);
        // commitAllowingStateLoss lets the transaction go through even if the host state has
        // already been saved.
        fragmentTransaction.commitAllowingStateLoss();

        // With network state 0 or no device id, no chart or state fragment is started and the
        // button is disabled; an empty id also reports devUnBind, but only if
        // setDevStateChangeListener was called before onCreateView.
        if (InternetHelper.getNetState(getContext()) == 0 || TextUtils.isEmpty(_mattressId)) {
            if (TextUtils.isEmpty(_mattressId) && _devStateChangeListener != null) {
                _devStateChangeListener.devUnBind();
            }
            obtainEnable(false);
        } else {
            initRealTimeWidget();

            // An A0 id hides the usage bar and allows requests at once; an A1 id shows it and
            // blocks the button with NEED_REQUEST_TRAFFIC_INFO until the traffic query finishes;
            // any other prefix leaves the code at 0.
            if (_mattressId.startsWith("A0")) {
                ll_datausage.setVisibility(View.INVISIBLE);
                _canRequestDataCode = ALLOW_OBTAIN_DATA;
            } else if (_mattressId.startsWith("A1")) {
                ll_datausage.setVisibility(View.VISIBLE);
                _canRequestDataCode = NEED_REQUEST_TRAFFIC_INFO;
                DateusageTestTask task = new DateusageTestTask();
                task.execute();
            }
        }

        // Polling starts in every case, including when offline or when the id is empty.
        initToRealTimeData();
    }

    /**
     * Called on first start and again from onEventMainThread when the network returns before a MAC
     * is known; the state fragment is created only once, but each call starts a new MAC lookup.
     */
    public void initRealTimeWidget(){
        obtainEnable(true);
        new InitCardioChartTask().execute(_mattressId);
        if (_smbRealTimeStateFragment == null) {
            initSmbStateFragment(getChildFragmentManager());
        }
        obtain_cardio.setOnClickListener(this);
        ll_title_real_time_data.setOnClickListener(this);
        // The leading space separates the name from the text before it in the custom view.
        tv_smb_bind_cp.setText(" " + _cpName);
        tv_smb_id.setText(_mattressId);
    }

    /**
     * The state fragment receives a function that fetches the latest per-minute record JSON for
     * _mattressId; this fragment, as its listener, turns that JSON into a record in convert.
     */
    public void initSmbStateFragment(FragmentManager childFragmentManager) {
        _smbRealTimeStateFragment = SmbRealTimeStateFragment.newInstance();
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        _smbRealTimeStateFragment.setFunc1(new Func1<Long, String>() {
            @Override
            public String call(Long aLong) {
                String latestSmbPerMinuteRecord = ECSService2.getLatestSmbPerMinuteRecord(LoginActivity.getSessionId(), _mattressId);
                return latestSmbPerMinuteRecord;
            }
        },_mattressId);
        fragmentTransaction.add(R.id.fm_smb_state, _smbRealTimeStateFragment);
        fragmentTransaction.commitAllowingStateLoss();
        _smbRealTimeStateFragment.setSmbRealTimeStateRequestListener(this);
        // Polling starts only after the transaction is committed and the listener is set, so the
        // first result has a receiver.
        _smbRealTimeStateFragment.startRequest();
    }

    /**
     * 分析新Quectel
     */
    private void analysisNewQuectel(DevTrafficInfo devTrafficInfo) {
        // The plan size is the text of getSetMeal before the first "M", so "500MB" gives 500; a
        // missing or non-numeric value marks the data as missing and stops. The normal limit is
        // 70% of the plan, so 500 gives 350.
        int totalResources = 0;
        int usedCount = 0;

        try {
            totalResources = Integer.parseInt(devTrafficInfo.getSetMeal().split("M")[0]);
        } catch (Exception e) {
            e.printStackTrace();
            _canRequestDataCode = OBTAIN_NULL_DATA;
            return;
        }

        int normalLimit = (int) (((double) totalResources) * 0.7);
        try {
            // Flow is truncated for the bar and rounded half-up to one decimal for the label, then
            // every bar value is multiplied by 1000: a flow of 123.46 gives a bar of 123000
            // against a limit of 350000 and a total of 500000, and a label of 123.5.
            float currentTraffic = devTrafficInfo.getFlow();
            usedCount = (int) currentTraffic;
            BigDecimal b = new BigDecimal(currentTraffic);
            float usedCountF = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            showTrafficProgressView(totalResources * 1000, totalResources, normalLimit * 1000, usedCount * 1000, usedCountF);
        } catch (Exception e) {
            e.printStackTrace();
            _canRequestDataCode = OBTAIN_NULL_DATA;
        }
    }


    /**
     * 分析流量信息
     *
     * @param info
     */
    @SuppressLint("SetTextI18n")
    private void analysisQuectel(Quectel.DatausageInfoResponse info) {
        // A null response or a missing traffic part marks the data as missing; a result code above
        // 0 also does, and shows the error message; a negative code leaves the current code
        // unchanged.
        if (info == null || info.getUnifiedTrafficResponse() == null) {
            _canRequestDataCode = OBTAIN_NULL_DATA;
            return;
        }
        int isSuccess = info.getResultCode();
        int totalResources = 0;
        int usedCount = 0;
        int normalLimit = 0;
        if (isSuccess > 0) {
            _canRequestDataCode = OBTAIN_NULL_DATA;
            T.showShort(getActivity(), info.getErrorMessage());
        } else if (isSuccess == 0) {
            totalResources = info.getResourcesCount();
            normalLimit = (int) (((double) totalResources) * 0.7);

            usedCount = info.getUsedresCount();
            // The counts are divided by 1024 for the MB labels using integer division, so a used
            // count of 3000 shows as 2.0MB.
            showTrafficProgressView(totalResources, totalResources / 1024, normalLimit, usedCount, usedCount / 1024);
        }
    }

    /**
     * The first bar is always filled to the plan total as a backdrop, and the second bar shows
     * usage against the same maximum; this method sets the final value of _canRequestDataCode.
     */
    private void showTrafficProgressView(int totalResCount, int totalResCountMB, int normalLimit,
                                         int usedCount, float usedCountMB) {

        progress_datausage_normal.setMax(totalResCount);
        progress_datausage_normal.setProgress(totalResCount);
        progress_datausage_count.setMax(totalResCount);

        tv_datausage_normal.setText(totalResCountMB + "MB");
        tv_used_datausage_count.setText(usedCountMB + "MB");

        int setProgressCount = 0;
        // A total of zero or less allows requests. Usage below normalLimit allows them, usage
        // above the total clamps the bar to the total and blocks, and anything from the limit up
        // to the total blocks. With a total of 500000 and a limit of 350000, 400000 blocks, and
        // 600000 blocks with the bar shown at 500000.
        if (totalResCount <= 0) {
            _canRequestDataCode = ALLOW_OBTAIN_DATA;
            setProgressCount = usedCount;
        } else if (usedCount < normalLimit) {
            setProgressCount = usedCount;
            _canRequestDataCode = ALLOW_OBTAIN_DATA;
            progress_datausage_count.setProgressDrawable(getResources().getDrawable(R.drawable.shape_progressbar_used_info));
        } else if (usedCount > totalResCount) {
            setProgressCount = totalResCount;
            _canRequestDataCode = TRAFFIC_EXCESS;
            // The label colour changes only in this branch; later calls don't reset it.
            tv_used_datausage_count.setTextColor(Color.parseColor("#fb7778"));
            progress_datausage_count.setProgressDrawable(getResources().getDrawable(R.drawable.shape_progressbar_used_warn));
        } else {
            setProgressCount = usedCount;
            _canRequestDataCode = TRAFFIC_EXCESS;
            progress_datausage_count.setProgressDrawable(getResources().getDrawable(R.drawable.shape_progressbar_used_warn));
        }

        progress_datausage_count.setProgress(setProgressCount);
    }

    @Override
    public void onClick(View v) {
        // The first five taps on the title only count; the sixth opens the parameter screen for
        // this device and resets the count.
        int i = v.getId();
        if (i == R.id.ll_title_real_time_data) {
            if (_clickCount < 5) {
                ++_clickCount;
            } else {
                _clickCount = 0;
                Intent intent = new Intent(getActivity(), SmbParamSettingActivity.class);
                intent.putExtra("dev_id", _mattressId);
                getActivity().startActivity(intent);
            }
        } else if (i == R.id.obtain_cardio) {
            // When the flag is NEED_REQUEST_TRAFFIC_INFO, a tap runs the traffic query instead of
            // starting the chart, and the next tap acts on whatever code that query set.
            if (_canRequestDataCode == TRAFFIC_EXCESS) {
                T.showShort(getActivity(), getResources().getString(R.string.datausage_warn));
            } else if (_canRequestDataCode == NEED_REQUEST_TRAFFIC_INFO) {
                if (!_isRequestDataNow) {
                    DateusageTestTask task = new DateusageTestTask();
                    task.execute();
                }
            } else {
                // Toggles chart requests; the loading dialog shown on start is closed by
                // dialogDismiss from success, noData or timeOut.
                if (_cardioChartFragment.isRequest()) {
                    obtain_cardio.setText(getString(R.string.obtain_cardio));
                    _cardioChartFragment.stopRequest();
                } else {
                    _normalDialog.showLoadingDialog2();
                    obtain_cardio.setText(getString(R.string.stop));
                    _cardioChartFragment.startRequest();
                }
            }
        }
    }

    public void setDevStateChangeListener(SleepReportActivity.DevStateChangeListener devStateChangeListener) {
        _devStateChangeListener = devStateChangeListener;
    }

    public void requestError() {
        //请求失败超过3次后停止请求
        if (requestErrCount > 3) {
            if (_cardioChartFragment.isRequest()) {
                _cardioChartFragment.stopRequest();
                obtain_cardio.setText(getString(R.string.obtain_cardio));
                requestErrCount = 0;
            }
        }
    }

    @Override
    public void noData() {
        // The failure is counted before the detached-activity check, so failures are still counted
        // after the fragment is detached.
        requestErrCount++;
        if (getActivity() == null) {
            return;
        }
        T.showShort(getActivity().getApplicationContext(), getString(R.string.in_request));
        requestError();
        dialogDismiss();
    }

    @Override
    public void timeOut() {
        requestErrCount++;
        if (getActivity() == null) {
            return;
        }
        T.showShort(getActivity().getApplicationContext(), getString(R.string.time_out));
        requestError();
        dialogDismiss();
    }

    @Override
    public void stopRequest() {
        // Resets the success count so the tenth-success rule in success starts again for the next
        // run.
        requestCount = 0;
        obtain_cardio.setText(getString(R.string.obtain_cardio));
    }

    @Override
    public void success(List<Integer> arrayList, int code) {
        // Any success breaks the run of failures that requestError watches.
        requestErrCount = 0;
        requestCount++;
        dialogDismiss();
        //请求成功的次数等于10次并且是手机网络 关闭仪器
        if (requestCount == 10 && isGPRS()) {
            _cardioChartFragment.stopRequest();
        }
    }


    public void dialogDismiss() {
        // The dialog field is checked first because isShowing is only asked once a dialog exists.
        if (_normalDialog.dialog != null) {
            if (_normalDialog.isShowing()) {
                _normalDialog.dismiss();
            }
        }
    }

    /**
     * Resolves the MAC off the main thread; onPostExecute stores it, reports the device offline
     * when it is null, and otherwise connects the chart to the primary server address on port
     * 52025.
     */
    private class InitCardioChartTask extends AsyncTask<String, Void, byte[]> {

        @Override
        protected byte[] doInBackground(String... params) {
            String s = params[0];
            byte[] mac = getMac(s);
            return mac;
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            super.onPostExecute(bytes);
            macAddr = bytes;
            if (bytes == null) {
                deviceOffLine();
                return;
            }
            _cardioChartFragment.init(bytes, SysConfig.CONNECT_SERVER_PRIMARY_IP, 52025);
        }
    }

    /**
     * Does the same lookup as InitCardioChartTask with RxJava, and adds the subscription to
     * compositeSubscription so onDestroy can cancel it; the button is enabled straight away,
     * before the lookup returns.
     */
    public void initCardioChart(String mattressId) {
        //检查设备是否有分配的硬件ID
        if (TextUtils.isEmpty(mattressId)) {
            return;
        }
        // 由设备ID->mac地址
        Subscription subscribe = Observable.just(mattressId).subscribeOn(Schedulers.io()).map(new Func1<String, byte[]>() {
            @Override
            public byte[] call(String mattressId) {
                return getMac(mattressId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<byte[]>() {
            @Override
            public void call(byte[] bytes) {
                macAddr = bytes;
                if (bytes == null) {
                    deviceOffLine();
                    return;
                }
                _cardioChartFragment.init(bytes, SysConfig.CONNECT_SERVER_PRIMARY_IP, 52025);
            }
        });
        obtainEnable(true);
        compositeSubscription.add(subscribe);
    }

    public void deviceOffLine() {
        // Needs _devStateChangeListener to have been set, since it is called without a null check.
        _devStateChangeListener.devOffLine();
        obtain_cardio.setEnabled(false);
        obtain_cardio.setBackgroundResource(R.drawable.obtain_cardio_press);
    }

    public byte[] getMac(String mattressId) {
        // Runs a service call, and the shown code calls it only from the background task or the io
        // scheduler. Any retCode other than "success", a response without both a MAC and a type,
        // or a parse exception all give null.
        String manufactDev = ECSService2.getManufactDev(LoginActivity.getSessionId(), mattressId);
        try {
            RetTemplate<ManufactDevMap> retTemplate = ObjPools.getGson().fromJson(manufactDev, new TypeToken<RetTemplate<ManufactDevMap>>() {
            }.getType());
            if (retTemplate == null) {
                return null;
            } else {
                String retCode = retTemplate.getRetCode();
                if ("fail".equals(retCode)) {
                    return null;
                } else if ("success".equals(retCode)) {
                    ManufactDevMap manufactDevMap = retTemplate.getRetValue();
                    if (manufactDevMap != null && manufactDevMap.getMacAddr() != null && manufactDevMap.getType() != null) {
                        byte[] macAddr = manufactDevMap.getMacAddr();
                        return macAddr;
                    } else {
                        return null;
                    }
                } else {
                    // 这里什么都不做
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The button's enabled state and background change together, so the disabled look always
     * matches.
     */
    public void obtainEnable(boolean isEnable) {
        if (isEnable) {
            obtain_cardio.setEnabled(true);
            obtain_cardio.setBackgroundResource(R.drawable.obtain_cardio_normal);
        } else {
            obtain_cardio.setEnabled(false);
            obtain_cardio.setBackgroundResource(R.drawable.obtain_cardio_press);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (compositeSubscription != null) {
            // clear unsubscribes everything added so far, including the MAC lookup from
            // initCardioChart.
            compositeSubscription.clear();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * When the network is back before a MAC is known and an id exists, the full widget setup runs;
     * otherwise the button is re-enabled and state polling restarts. Because isInit is also true
     * for an empty id, that case takes the re-enable branch. On loss, only an initialised screen
     * stops polling and disables the button.
     */
    public void onEventMainThread(NetStateChangeEvent event) {
        if (InternetHelper.getNetState(_applicationContext) != 0) {
            if (!isInit()) {
                if (!TextUtils.isEmpty(_mattressId)) {
                    initRealTimeWidget();
                }
            } else {
                obtainEnable(true);
                if (_smbRealTimeStateFragment != null) {
                    _smbRealTimeStateFragment.startRequest();
                }
            }
        } else {
            if (isInit()) {
                if (_smbRealTimeStateFragment != null) {
                    _smbRealTimeStateFragment.stopRequest();
                }
                obtainEnable(false);
            }
        }
    }

    public boolean isInit() {
        // True once a MAC is known, or when there is no device id to set up.
        if(macAddr != null || TextUtils.isEmpty(_mattressId)){
            return true;
        }else{
            return false;
        }
    }

    public boolean isGPRS() {
        // Matches ids starting with "A1", the same ids that show the usage bar, and needs at least
        // two characters.
        return _mattressId.charAt(0) == 'A' && _mattressId.charAt(1) == '1';
    }

    public void initToRealTimeData() {
                // The interval fires at once and then every minute; getRTData runs on io and the
                // views update on the main thread. Null or unsuccessful replies change nothing,
                // and a null value resets both labels.
                subscribe = Observable.interval(0, 1, TimeUnit.MINUTES).subscribeOn(Schedulers.io()).map(l -> getRTData()).observeOn(AndroidSchedulers.mainThread()).subscribe(retTemplate -> {
                    if(retTemplate == null || !retTemplate.success()){
                        return;
                    }
                    if(retTemplate.getRetValue() == null){
                        tv_temperature.setText("体温：");
                        tv_humidity.setText("血氧：");
                        return;
                    }
                    if(retTemplate.getRetValue().getOximeterMsg() != null){
                        // tv_humidity shows the blood-oxygen value, truncated to an int; pulse
                        // rate replaces the heart-rate text only when it is non-zero, so it
                        // competes with the value convert writes there.
                        tv_humidity.setText("血氧："+(int)retTemplate.getRetValue().getOximeterMsg().getSpo() + "%");
                        if(retTemplate.getRetValue().getOximeterMsg().getPulseRate() != 0) {
                            tv_heartRate.setText(_applicationContext.getString(R.string.heartRateText) + (int) retTemplate.getRetValue().getOximeterMsg().getPulseRate());
                        }
                    }else {
                        tv_humidity.setText("血氧：");
                    }
                    if(retTemplate.getRetValue().getTemperatureStickMsg() != null){
                        tv_temperature.setText("体温："+ retTemplate.getRetValue().getTemperatureStickMsg().getTemperature() + "℃");
                    }else{
                        tv_temperature.setText("体温：");
                    }
                });
    }

    public RetTemplate<RealTimeData> getRTData(){
        // Queried by cpId, not by the device id; an IOException from the Jackson parse gives null,
        // which the subscriber skips.
        String rtData = ECSService2.getRtData(LoginActivity.getSessionId(), cpId);
        RetTemplate<RealTimeData> realTimeDataRetTemplate = null;
        try {
            realTimeDataRetTemplate = JacksonUtil.getObjMapperInst().readValue(rtData, new TypeReference<RetTemplate<RealTimeData>>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return realTimeDataRetTemplate;
    }

    /************************************SmbRealTimeStateFragment回调——开始******************************************************/

    @Override
    public SMBPerMinuteRecord convert(String api) {
        // An empty response disables the button and gives no record.
        if (TextUtils.isEmpty(api)) {
            obtainEnable(false);
            return null;
        }
        RetTemplate<SMBPerMinuteRecord> retTemplate;
        try {
            // 初始化retTemplate为null
            retTemplate = null;
            //先将api请求到的结果转为RetTemplate
            RetTemplate temp = JacksonUtil.getObjMapperInst().readValue(api, new TypeReference<RetTemplate>() {
            });
            //判断返回码是否是fail，如果是，代表设备已离线
            if (temp != null) {
                // The reply is parsed once untyped to read retCode; "fail" marks the device
                // offline and leaves retTemplate null, and any other code parses it again as a
                // typed record.
                if (temp.getRetCode().equals("fail")) {
                    deviceOffLine();
                } else {
                    retTemplate = JacksonUtil.getObjMapperInst().readValue(api, new TypeReference<RetTemplate<SMBPerMinuteRecord>>() {
                    });
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (retTemplate == null) {
            return null;
        } else {
            SMBPerMinuteRecord retValue = retTemplate.getRetValue();
            // The device is reported online whenever the typed parse succeeds, even if it has no
            // record.
            _devStateChangeListener.devOnline();
            if (retValue == null) {
                return null;
            }
            tv_heartRate.setText(String.valueOf(_applicationContext.getString(R.string.heartRateText) + retValue.getHeartRateCount()));
            tv_breathRate.setText(String.valueOf(_applicationContext.getString(R.string.breathRateText) + retValue.getBreathRateCount()));
            // A zero breath rate triggers a background lookup. With a radar-wave id known, that
            // device's breath value is fetched, and a non-zero value is posted to the views, since
            // the worker thread can't touch them directly. With an empty id, the devices attached
            // to cpId are searched so that the next zero reading can use the id found.
            if(retValue.getBreathRateCount() == 0){
                if(StringUtils.isNotBlank(millimeterRadarWaveId)){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String byMillimeterRadarWaveId = ECSService2.getByMillimeterRadarWaveId(LoginActivity.getSessionId(), millimeterRadarWaveId);
                            RetTemplate<MillimeterRadarWave> millimeterRadarWaveRetTemplate = ObjPools.getGson().fromJson(byMillimeterRadarWaveId, new com.google.common.reflect.TypeToken<RetTemplate<MillimeterRadarWave>>(){}.getType());
                            if(millimeterRadarWaveRetTemplate != null && "success".equals(millimeterRadarWaveRetTemplate.getRetCode()) && millimeterRadarWaveRetTemplate.getRetValue() != null){
                                final Integer breath = millimeterRadarWaveRetTemplate.getRetValue().getBreath();
                                if(breath != null && breath != 0){
                                    tv_breathRate.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            tv_breathRate.setText(_applicationContext.getString(R.string.breathRateText) + breath);
                                        }
                                    });
                                    tv_smb_id.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            tv_smb_id.setText(millimeterRadarWaveId);
                                        }
                                    });
                                }
                            }
                        }
                    }).start();
                }else if(millimeterRadarWaveId.equals("")){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String cpAttachedDev = ECSService2.getCpAttachedDev(LoginActivity.getSessionId(), cpId);
                            RetTemplate<ArrayList<DeviceInfo>> retTemplate1 = ObjPools.getGson().fromJson(cpAttachedDev, new TypeToken<RetTemplate<ArrayList<DeviceInfo>>>() {
                            }.getType());
                            if(retTemplate1 != null){
                                ArrayList<DeviceInfo> retValue1;
                                if("success".equals(retTemplate1.getRetCode()) && retTemplate1.getRetValue()!=null){
                                    retValue1 = retTemplate1.getRetValue();
                                    for(DeviceInfo info : retValue1){
                                        if(info.getType().equals("MillimeterRadarWave")){
                                            // If several devices match, the last one in the list
                                            // wins.
                                            millimeterRadarWaveId = info.getDevId();
                                        }
                                    }
                                }
                                // Keeps the field non-null for the next zero-breath check.
                                if(millimeterRadarWaveId == null){
                                    millimeterRadarWaveId = "";
                                }
                            }
                        }
                    }).start();
                }
            }
            // The button is re-enabled here only once the MAC is known, so that chart requests
            // have a target.
            if(macAddr != null){
                obtainEnable(true);
            }
            return retValue;
        }
    }

    /************************************SmbRealTimeStateFragment回调——结束******************************************************/

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The polling callback writes to views, so it is stopped together with the view.
        if(subscribe !=null && !subscribe.isUnsubscribed()){
            subscribe.unsubscribe();
        }
    }

    /**
     * Empty means no radar-wave device has been found yet; it is written on worker threads and
     * read on the main thread.
     */
    private String millimeterRadarWaveId = "";

    /**
     * Queries the device's data-plan usage in the background and, on the main thread, sets
     * _canRequestDataCode through one of the two parsers.
     */
    class DateusageTestTask extends AsyncTask<Void, Void, RetTemplate> {

        @Override
        protected RetTemplate doInBackground(Void... params) {
            _isRequestDataNow = true;
            // The two literals differ, so the flag always ends up false and onPostExecute parses
            // DevTrafficInfo.
            if ("fc.member.datausage.query".equals("fc.function.card.info")) {
                _isUseOldQuectelMethod = true;
            } else {
                _isUseOldQuectelMethod = false;
            }

            String deviceDatausage = ECSService2.getDeviceDatausage(LoginActivity.getSessionId(), _mattressId, "fc.function.card.info");
            RetTemplate ret = RetTemplate.jacksonToRetTemplate(deviceDatausage);
            if (ret == null) {
                return null;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(RetTemplate retT) {
            // A null result, a "fail" code or a blank value all mark the data as missing. A
            // successful value goes to a parser, which sets the final code, and any other retCode
            // leaves the code as it was.
            if (retT == null) {
                _canRequestDataCode = OBTAIN_NULL_DATA;
                return;
            }
            String retCode = retT.getRetCode();
            String retValue = null;
            if (retT.getRetValue() != null) {
                retValue = retT.getRetValue().toString();
            } else {
                _canRequestDataCode = OBTAIN_NULL_DATA;
            }

            if ("fail".equals(retCode)) {
                if ("bad param".equals(retValue)) {

                } else if (RetTemplate.SSO_KICKOUT_STR.equals(retValue)) {

                }
                _canRequestDataCode = OBTAIN_NULL_DATA;
            } else if ("success".equals(retCode)) {
                if (EcsStringUtils.isNullorWhiteSpace(retValue)) {
                    _canRequestDataCode = OBTAIN_NULL_DATA;
                } else {
                    try {
                        if (_isUseOldQuectelMethod) {
                            Type type = new TypeToken<Quectel.DatausageInfoResponse>() {
                            }.getType();
                            Quectel.DatausageInfoResponse info = ObjPools.getGson().fromJson(retValue, type);
                            analysisQuectel(info);
                        } else {
                            DevTrafficInfo devTrafficInfo = JacksonUtil.json2Obj(retValue, DevTrafficInfo.class);
                            analysisNewQuectel(devTrafficInfo);
                        }
                    } catch (JsonSyntaxException e) {
                        // Only Gson signals JsonSyntaxException here, so this catch covers the
                        // DatausageInfoResponse path.
                        e.printStackTrace();
                    }
                }
            }
            _isRequestDataNow = false;
        }
    }

    /**
     * Chosen again at the start of each traffic query.
     */
    private boolean _isUseOldQuectelMethod = false;

    /**
     * Counts title taps toward opening the settings screen; it is reset when that screen opens.
     */
    private int _clickCount = 0;
}
