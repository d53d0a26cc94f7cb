/*
 * Shows one day of a device's per-minute monitor records as a chart, together with that day's min
 * and max heart rate. onCreateView binds views, draws an empty chart for the day, reads the device
 * ID argument and starts a worker thread. The dialog and handler must be created before that
 * start, because updateSmbData and the worker use them. The worker fetches the sleep brief report
 * and then the compressed minute records, and hands itself to DetailHandler. DetailHandler applies
 * the results on the main thread only if that worker is still the latest request. A
 * calendar-change event restarts the fetch using SleepReportActivity's current day bounds.
 */
package com.yf.qinkeshi.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.sleep.SleepReportActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.ECSService;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.event.SmbEvent;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.util.AppUtils;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.GsonUtil;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.view.NormalDialog;
import com.yf.smblib.domain.SMBPerMinuteRecord;
import com.yf.smblib.domain.chartModel.TimeMask;
import com.yf.smblib.listener.SmbClickListener;
import com.yf.smblib.smbChart.SmbDayChart;
import com.yf.smblib.utils.ByteUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class CardioDetailFragment extends BaseFragment {
    /**
     * Message codes the worker thread sends to DetailHandler: results ready, or no device to
     * query.
     */
    private static final int OBTAIN_SUSS = 1;
    private static final int NO_DEV = 2;
    /**
     * 1 * 60 * 1000 = 60000 ms, passed as the chart interval in every changeView call.
     */
    private static final long INTERVAL_TIME_FIVE_MINUTE = 1 * 60 * 1000;

    @FindView(R.id.ll_heart)
    LinearLayout ll_heart;
    @FindView(R.id.tv_max_heart_rate)
    TextView tv_max_heart_rate;
    @FindView(R.id.tv_min_heart_rate)
    TextView tv_min_heart_rate;
    @FindView(R.id.ll_event)
    private LinearLayout ll_event;

    private NormalDialog _normalDialog;
    private DetailHandler _datailHandler;

    /**
     * Latest worker thread, replaced on each update; DetailHandler compares incoming results
     * against it.
     */
    private ReqHistroySmbDataThread _reqHistroySmbDataThread;

    private SmbDayChart smbDayChart;
    private String _devId;


    /**
     * Copied from the latest finished request; 0 when no report was available.
     */
    private int maxHeartRate;
    private int minHeartRate;
    private ECSParam.SleepBriefReport sleepBriefReport;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cardio_detail_fragment, container, false);
        // Binding here, rather than waiting for onViewCreated, is needed because initChart hands
        // the bound layouts to the chart.
        initView(view);

        initChart();

        // Registered for CalendarChangeEvent and unregistered in onDestroy.
        EventBus.getDefault().register(this);

        _devId = getArguments().getString("device_id");
        // With no device ID the worker still runs and immediately reports NO_DEV, leaving an empty
        // chart.
        if (TextUtils.isEmpty(_devId)) {
            T.showShort(getActivity().getApplicationContext(), R.string.no_device_bound);
        }

        _datailHandler = new DetailHandler(this);
        _normalDialog = new NormalDialog(getActivity());

        tv_min_heart_rate.setPadding(0, 0, 0, 0);
        tv_max_heart_rate.setPadding(0, 0, 0, 0);
        // Must come after the handler and dialog exist, since the loading step and the worker both
        // use them.
        updateSmbData();

        showMask();
        return view;
    }

    public void showMask() {
        // Once the overlay has been shown, the flag is set to true so later openings skip it.
        if (!SharedPreUtil.getInstance(getContext()).getBoolean("smbHistoryDataChart")) {
            AppUtils.showMask(getActivity(), R.drawable.smb_history_data_chart_mask);
            SharedPreUtil.getInstance(getActivity()).putBoolean("smbHistoryDataChart", true);
        }
    }

    public void initChart() {
        int turnOverColor = getContext().getResources().getColor(R.color.turn_over);
        int inbedColor = getContext().getResources().getColor(R.color.in_bed);
        int nobodyColor = getContext().getResources().getColor(R.color.no_body);
        int minHeartRateColor = getContext().getResources().getColor(R.color.minHeartRate);
        int maxHeartRateColor = getContext().getResources().getColor(R.color.maxHeartRate);
        smbDayChart = new SmbDayChart(getContext());

        // The chart draws events into ll_event and heart-rate markers into ll_heart; a tap reports
        // a time and a state type, and each of types 0 to 3 toasts its own state string while
        // other types show nothing.
        smbDayChart.setEventViewGroup(ll_event)
                .setHeartRateViewGroup(ll_heart)
                .setBodyMoveColor(turnOverColor)
                .setInbedColor(inbedColor)
                .setNobodyColor(nobodyColor)
                .setHeartRateExtremeCircleColor(minHeartRateColor, maxHeartRateColor)
                .setSmbClickListener(new SmbClickListener() {
                    @Override
                    public void onClick(long time, int type) {
                        if (type == 0) {
                            com.yf.smblib.utils.T
                                    .showShort(getContext().getApplicationContext(), getString
                                            (R.string.smb_state_no_boby));
                        } else if (type == 1) {
                            com.yf.smblib.utils.T
                                    .showShort(getContext().getApplicationContext(), getString
                                            (R.string.smb_state_in_bed));
                        } else if (type == 2) {
                            com.yf.smblib.utils.T
                                    .showShort(getContext().getApplicationContext(), getString
                                            (R.string.smb_state_body_move));
                        } else if (type == 3) {
                            com.yf.smblib.utils.T
                                    .showShort(getContext().getApplicationContext(), getString
                                            (R.string.smb_state_dev_off_line));
                        }
                    }
                });

        // Draws an empty chart spanning the current day until data arrives.
        smbDayChart.changeView(null, SleepReportActivity.getDayStartTime(), SleepReportActivity
                .getDayEndTime(), INTERVAL_TIME_FIVE_MINUTE);
    }

    private void dissmiss() {
        // Checks each link so dismissing does nothing when the dialog was never built or is
        // already hidden.
        if (_normalDialog != null && _normalDialog.dialog != null && _normalDialog.isShowing()) {
            _normalDialog.dismiss();
        }
    }

    public void updateSmbData() {
        // The loading dialog is shown only from the main thread and only if not already visible;
        // calls from other threads skip it.
        if (((Looper.myLooper() == Looper.getMainLooper()))
                && _normalDialog.dialog != null && !_normalDialog.dialog.isShowing()) {
            _normalDialog.showLoadingDialog2();
        }
        // interrupt only signals the old thread, and a blocked network call may still finish and
        // post, which is why results are matched against the current thread.
        if (_reqHistroySmbDataThread != null && _reqHistroySmbDataThread.isAlive()) {
            _reqHistroySmbDataThread.interrupt();
        }
        _reqHistroySmbDataThread = null;
        // A fresh thread per request, so its fields hold only that request's results.
        _reqHistroySmbDataThread = new ReqHistroySmbDataThread(this);
        _reqHistroySmbDataThread.start();
    }

    public void onEventMainThread(SmbEvent.CalendarChangeEvent calendarChangeEvent) {
        updateSmbData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Created on the main thread in onCreateView, so it processes worker messages there and all
     * view updates happen on the UI thread.
     */
    public static class DetailHandler extends Handler {
        public CardioDetailFragment _cardioDetailFragment;

        public DetailHandler(CardioDetailFragment smbDetailFragment) {
            SoftReference<CardioDetailFragment> softReference = new SoftReference<CardioDetailFragment>(smbDetailFragment);
            _cardioDetailFragment = softReference.get();
        }


        @Override
        public void handleMessage(Message msg) {
            // Nothing to update once the fragment reference is gone or the fragment is detached.
            if (_cardioDetailFragment == null || !_cardioDetailFragment.isAdded()) {
                return;
            }
            switch (msg.what) {
                case OBTAIN_SUSS:
                    ReqHistroySmbDataThread req = (ReqHistroySmbDataThread) msg.obj;
                    // Results of a superseded request are dropped.
                    if (req != _cardioDetailFragment._reqHistroySmbDataThread) {
                        break;
                    }
                    _cardioDetailFragment.maxHeartRate = req.maxHeartRate;
                    _cardioDetailFragment.minHeartRate = req.minHeartRate;
                    _cardioDetailFragment.sleepBriefReport = req.sleepBriefReport;
                    _cardioDetailFragment.dissmiss();
                    List<SMBPerMinuteRecord> smbList = req.smbList;
                    // Heart-rate extremes are marked on the chart only when there is a nonzero max
                    // rate and both bed and wake times are present.
                    if (_cardioDetailFragment.maxHeartRate != 0 && _cardioDetailFragment.sleepBriefReport != null
                            && _cardioDetailFragment.sleepBriefReport.getBedTime() != 0 && _cardioDetailFragment.sleepBriefReport.getWakeUpTime() != 0) {
                        _cardioDetailFragment.smbDayChart.setHeartRateExtreme(_cardioDetailFragment.minHeartRate, _cardioDetailFragment.maxHeartRate);
                    }

                    // The labels are always updated and show 0 when no report came back; e.g. a
                    // min of 52 renders as the min string, the colon string and 52.
                    _cardioDetailFragment.tv_min_heart_rate.setText(String.valueOf(_cardioDetailFragment
                            .getString(R.string.min) + _cardioDetailFragment.getString(R.string.colon) +
                            _cardioDetailFragment.minHeartRate));
                    _cardioDetailFragment.tv_max_heart_rate.setText(String.valueOf(_cardioDetailFragment
                            .getString(R.string.max) + _cardioDetailFragment.getString(R.string.colon) +
                            _cardioDetailFragment.maxHeartRate));
                    // A null mask list, meaning no usable report, is passed to the chart as is; a
                    // null smbList redraws an empty day, as NO_DEV does.
                    List<TimeMask> timeMaskList = generateTimeMask(_cardioDetailFragment.sleepBriefReport);
                    _cardioDetailFragment.smbDayChart.setTimeMaskList(timeMaskList)
                            .changeView(smbList, SleepReportActivity
                            .getDayStartTime(), SleepReportActivity.getDayEndTime(), INTERVAL_TIME_FIVE_MINUTE);
                    break;
                case NO_DEV:
                    _cardioDetailFragment.dissmiss();
                    _cardioDetailFragment.smbDayChart.changeView(null, SleepReportActivity
                            .getDayStartTime(), SleepReportActivity.getDayEndTime(), INTERVAL_TIME_FIVE_MINUTE);
                    break;
            }
        }

        /**
         * Returns two masks in the same color, covering day start to bed time and wake time to day
         * end, so only the span between bed and wake stays unshaded; returns null when the report
         * or either time is missing.
         */
        public List<TimeMask> generateTimeMask(ECSParam.SleepBriefReport sleepBriefReport) {
            if (sleepBriefReport == null || sleepBriefReport.getBedTime() == 0 || sleepBriefReport.getWakeUpTime() == 0) {
                return null;
            }
            List<TimeMask> timeMasks = new ArrayList<>();

            TimeMask front = new TimeMask();
            front.setColor(Color.parseColor("#0F000000"));
            front.setMaskStartTime(SleepReportActivity
                    .getDayStartTime());
            front.setMaskEndTime(sleepBriefReport.getBedTime());

            TimeMask behind = new TimeMask();
            behind.setColor(front.getColor());
            behind.setMaskStartTime(sleepBriefReport.getWakeUpTime());
            behind.setMaskEndTime(SleepReportActivity.getDayEndTime());

            timeMasks.add(front);
            timeMasks.add(behind);
            return timeMasks;
        }
    }

    public static class ReqHistroySmbDataThread extends Thread {
        private CardioDetailFragment _cardioDetailFragment;
        private int maxHeartRate;
        private int minHeartRate;
        private ECSParam.SleepBriefReport sleepBriefReport;
        private List<SMBPerMinuteRecord> smbList;

        public ReqHistroySmbDataThread(CardioDetailFragment cardioDetailFragment) {
            SoftReference<CardioDetailFragment> softReference = new SoftReference<CardioDetailFragment>(cardioDetailFragment);
            _cardioDetailFragment = softReference.get();
        }

        @Override
        public void run() {
            // A missing fragment or device ID ends the request with NO_DEV; with no fragment there
            // is no handler to notify.
            if (_cardioDetailFragment == null || TextUtils.isEmpty(_cardioDetailFragment._devId)) {
                if (_cardioDetailFragment != null)
                    _cardioDetailFragment._datailHandler.sendEmptyMessage(NO_DEV);
                return;
            }
            Message message = Message.obtain();
            String startTimeStamp = String.valueOf(SleepReportActivity
                    .getDayStartTime());
            String endTimeStamp = String.valueOf(SleepReportActivity.getDayEndTime());
            // The report is fetched first, then the minute records; both are stored in plain
            // fields that the handler reads after the message arrives.
            getSleepBriefReport(_cardioDetailFragment._devId);//先获取心率 再获取smb
            smbList = getSmbData(_cardioDetailFragment._devId, startTimeStamp, endTimeStamp);
            message.what = OBTAIN_SUSS;
            // The thread itself travels as the message object so the handler can read its fields
            // and compare its identity.
            message.obj = this;
            _cardioDetailFragment._datailHandler.sendMessage(message);
        }

        public void getSleepBriefReport(String devId) {
            // Starts from null and zero so each early return leaves no report and zero rates.
            this.sleepBriefReport = null;
            maxHeartRate = 0;
            minHeartRate = 0;
            String reportStr = null;
            ECSParam.SleepBriefReport sleepBriefReport = null;

            reportStr = ECSService2.getSleepBriefReport(LoginActivity.getSessionId(), devId, String.valueOf(SleepReportActivity
                    .getDayStartTime()), String
                    .valueOf(SleepReportActivity.getDayEndTime()));

            // A null parse, a fail code, an empty value or an unparsable report all return early;
            // a code other than success or fail also leaves the defaults.
            BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(reportStr);
            if (bgsRetCode == null){
                return;
            }
            String retCode = bgsRetCode.getRetCode();
            if ("fail".equals(retCode)) {
                return ;
            } else if ("success".equals(retCode)) {
                String value = bgsRetCode.getRetValue();
                if (EcsStringUtils.isNullorWhiteSpace(value)) {
                    return;
                }
                sleepBriefReport = GsonUtil.json2Obj(value, ECSParam.SleepBriefReport.class);
                if (sleepBriefReport == null) {
                    return;
                }
                maxHeartRate = sleepBriefReport.getMaxHeartRate();
                minHeartRate = sleepBriefReport.getMinHeartRate();
                this.sleepBriefReport = sleepBriefReport;
            }
        }

        public List<SMBPerMinuteRecord> getSmbData(String devId, String startTimeStamp, String
                endTimeStamp) {
            byte[] bytes = null;
            byte[] result = null;

            // The response body is gzip-compressed JSON; null or empty bytes mean no data.
            bytes = ECSService.getNewSmbPerMinuteRecord(LoginActivity.getSessionId(), devId,
                    startTimeStamp, endTimeStamp, null);
            if (bytes == null || bytes.length == 0) {
                return null;
            }

            //获得返回结果 转成对象 获得smb集合
            result = ByteUtils.unGZip(bytes, bytes.length);
            // Decoded with the platform default charset, which on Android is UTF-8.
            String str = new String(result);
            BgsRetCode gsRetCode = BgsRetCode.toBgsRetCode(str);
            if (gsRetCode == null){
                return null;
            }
            String retCode = gsRetCode.getRetCode();
            // Only an explicit fail code stops here; any other code has its value parsed as the
            // record list.
            if ("fail".equals(retCode)) {
                return null;
            }

            List<SMBPerMinuteRecord> smbList = null;
            // A parse error is printed and yields null, which the handler draws as an empty chart.
            try {
                smbList = JacksonUtil.json2List(gsRetCode.getRetValue(), SMBPerMinuteRecord.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return smbList;
        }
    }
}
