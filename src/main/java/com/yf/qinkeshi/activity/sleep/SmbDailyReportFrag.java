/*
 * Shows one day's sleep summary for the device whose id arrives in the hosting activity's intent.
 * A request starts on creation, on pull-to-refresh and on each calendar-change event.
 * getSleepBriefReport shows a loading dialog and starts an ObtainSleepBriefReport thread, which
 * calls the server for the day range given by SleepReportActivity and posts a
 * SleepBriefReportEvent through EventBus. onEventMainThread receives that event on the main
 * thread, closes the dialog, and either fills the text views and progress bar or resets them to
 * placeholders. The fragment must be registered with EventBus before the first request and stays
 * registered until its view is destroyed.
 */
package com.yf.qinkeshi.activity.sleep;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseFragment;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.event.DevDataEvent;
import com.yf.qinkeshi.event.SmbEvent;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.GsonUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.view.NormalDialog;
import com.yf.qinkeshi.view.PullRefreshLayout.PullRefreshLayout;
import com.yf.qinkeshi.view.RoundProgressBar;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 查询单日数据的概要报告
 */
public class SmbDailyReportFrag extends BaseFragment {

    @FindView(R.id.bar1)
    private RoundProgressBar bar1;
    @FindView(R.id.refresh_layout)
    private PullRefreshLayout refresh_layout;

    @FindView(R.id.tv_time_to_sleep)
    private TextView tv_time_to_sleep;
    @FindView(R.id.tv_time_to_get_up)
    private TextView tv_time_to_get_up;
    @FindView(R.id.tv_deep_sleep)
    private TextView tv_deep_sleep;
    @FindView(R.id.tv_light_sleep)
    private TextView tv_light_sleep;
    @FindView(R.id.tv_sleep_evalution)
    private TextView tv_sleep_evalution;
    @FindView(R.id.tv_maximum_heart_rate)
    private TextView tv_maximum_heart_rate;
    @FindView(R.id.tv_minimum_heart_rate)
    private TextView tv_minimum_heart_rate;
    @FindView(R.id.tv_wakefulness_time)
    private TextView tv_wakefulness_time;
    @FindView(R.id.tv_bedtime)
    private TextView tv_bedtime;
    @FindView(R.id.tv_count_of_get_up)
    private TextView tv_count_of_get_up;
    @FindView(R.id.tv_count_of_turn_over)
    private TextView tv_count_of_turn_over;
    @FindView(R.id.tv_count_of_body_move)
    private TextView tv_count_of_body_move;

    private String _mattressId;

    private NormalDialog _dialog;
    /**
     * Formats epoch milliseconds as 24-hour clock text in the device's default time zone;
     * DateFormat.format accepts the long values here because they are boxed as a Number.
     */
    private SimpleDateFormat _dateFormat1 = new SimpleDateFormat("HH:mm", Locale.CHINA);
    /**
     * Holds the newest request thread, which is replaced rather than reused on every reload.
     */
    private ObtainSleepBriefReport _obtainSleepBriefReport;
    /**
     * True only between onResume and onPause, so toasts appear only while the fragment is in the
     * foreground; results that arrive while it is paused still update the views, just without a
     * toast.
     */
    private boolean isResume = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sleep_brief_report_frag, container, false);
        // An empty id only shows a toast; the request still runs, and its thread posts an empty
        // event, so the views fall back to placeholders.
        _mattressId = getActivity().getIntent().getStringExtra("device_id");
        if (EcsStringUtils.isNullorWhiteSpace(_mattressId)) {
            T.showShort(getActivity().getApplicationContext(), R.string.no_device_bound);
        }
        initView(view);
        initWidget();
        // Registration has to come before the first request, otherwise a fast reply could be
        // posted with no subscriber and the loading dialog would stay open.
        EventBus.getDefault().register(this);
        getSleepBriefReport();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
    }

    private void initWidget() {
        bar1.setTitle("--");
        _dialog = new NormalDialog(getActivity());
        bar1.setCurrentValues(0);
        refresh_layout.setRefreshStyle(3);
        refresh_layout.setDurations(1000, 0);
        refresh_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down reloads the same day; the completion callback below does nothing.
                getSleepBriefReport();
            }

            @Override
            public void onComplete() {
            }
        });

    }

    /**
     * 获取睡眠概要报告
     */
    private void getSleepBriefReport() {
        // The dialog is touched only on the main thread, where every caller in this class runs,
        // and a dialog already showing is left open rather than opened twice.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (_dialog.dialog != null && !_dialog.dialog.isShowing()) {
                _dialog.showLoadingDialog2();
            }
        }
        // A request still running is interrupted and replaced, so the field only ever refers to
        // the newest thread. run() then posts nothing for the older thread once its reply comes.
        if (_obtainSleepBriefReport != null && _obtainSleepBriefReport.isAlive()) {
            _obtainSleepBriefReport.interrupt();
            _obtainSleepBriefReport = null;
        }
        _obtainSleepBriefReport = new ObtainSleepBriefReport(this);
        _obtainSleepBriefReport.start();
    }

    /**
     * Worker that makes the blocking server call off the main thread and reports the outcome only
     * through EventBus, never touching views itself.
     */
    public static class ObtainSleepBriefReport extends Thread {

        SmbDailyReportFrag _sleepBriefReportFrag;

        public ObtainSleepBriefReport(SmbDailyReportFrag sleepBriefReportFrag) {
            SoftReference<SmbDailyReportFrag> sleepBriefReportFragSoftReference = new SoftReference<SmbDailyReportFrag>(sleepBriefReportFrag);
            _sleepBriefReportFrag = sleepBriefReportFragSoftReference.get();
        }

        @Override
        public void run() {
            // Every path out of run() posts exactly one SleepBriefReportEvent, with no report on
            // any failure, so the main-thread handler always runs and dismisses the loading
            // dialog. Only a replaced request posts nothing; the one replacing it posts.
            if (_sleepBriefReportFrag != null && !TextUtils.isEmpty(_sleepBriefReportFrag._mattressId)) {
                // The day's start and end times are read from SleepReportActivity when the thread
                // runs, so a calendar change followed by a new request picks up the new day.
                String jsonResult = ECSService2.getSleepBriefReport(
                        LoginActivity.getSessionId(),
                        _sleepBriefReportFrag._mattressId
                        , String.valueOf(SleepReportActivity.getDayStartTime())
                        , String.valueOf(SleepReportActivity.getDayEndTime()));
                // The interrupt flag is read here, once the blocking call has returned, which is
                // the point where a replaced request stops.
                if (isInterrupted()) {
                    return;
                }
                try {
                    // A reply that cannot be parsed into a return code, a non-success code, a
                    // blank value or an unparseable report all end in the same empty event, so the
                    // UI cannot tell these failures apart.
                    BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(jsonResult);
                    if (bgsRetCode == null) {
                        EventBus.getDefault().post(new DevDataEvent.SleepBriefReportEvent());
                        return;
                    }

                    String retCode = bgsRetCode.getRetCode();
                    if (!"success".equals(retCode)) {//失败
                        EventBus.getDefault().post(new DevDataEvent.SleepBriefReportEvent());
                    } else {//获取数据成功
                        String retValue = bgsRetCode.getRetValue();
                        if (EcsStringUtils.isNullorWhiteSpace(retValue)) {
                            EventBus.getDefault().post(new DevDataEvent.SleepBriefReportEvent());
                            return;
                        }
                        ECSParam.SleepBriefReport sleepBriefReport = GsonUtil.json2Obj(retValue, ECSParam.SleepBriefReport.class);
                        if (sleepBriefReport == null) {
                            EventBus.getDefault().post(new DevDataEvent.SleepBriefReportEvent());
                            return;
                        }
                        EventBus.getDefault().post(new DevDataEvent.SleepBriefReportEvent(sleepBriefReport));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new DevDataEvent.SleepBriefReportEvent());
                }
            } else {
                // With no fragment or no device id nothing is requested, but the empty event still
                // clears the dialog and views.
                EventBus.getDefault().post(new DevDataEvent.SleepBriefReportEvent());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so each recreated view registers once
        // again.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(DevDataEvent.SleepBriefReportEvent sleepBriefReportEvent) {
        // Dismissed first so that every outcome below, including the early returns, closes the
        // loading dialog.
        if (_dialog.dialog != null && _dialog.dialog.isShowing()) {
            _dialog.dismiss();
        }
        ECSParam.SleepBriefReport sleepBriefReport = sleepBriefReportEvent.getSleepBriefReport();
        if (sleepBriefReport == null) {
            reSetData();
            if (isResume) {
                T.showShort(getActivity().getApplicationContext(), R.string.err_obtain_data);
            }
            return;
        }

        // A report whose bed, deep, light and wake-up values are all zero counts as no recording
        // for the day and is shown as placeholders.
        if (sleepBriefReport.getBedTime() == 0
                && sleepBriefReport.getDeepSleepTime() == 0
                && sleepBriefReport.getLightSleepTime() == 0
                && sleepBriefReport.getWakeUpTime() == 0) {
            if (isResume) {
                T.showShort(getActivity().getApplicationContext(), R.string.no_report);
            }
            reSetData();
            return;
        }

        long bedTimeStamp = sleepBriefReport.getBedTime();
        long wakeUpTimeStamp = sleepBriefReport.getWakeUpTime();

        //上床时间
        if (bedTimeStamp != 0) {
            tv_time_to_sleep.setText(_dateFormat1.format(bedTimeStamp));
        } else {
            tv_time_to_sleep.setText("--");
        }
        //起床时间
        if (wakeUpTimeStamp != 0) {
            tv_time_to_get_up.setText(_dateFormat1.format(wakeUpTimeStamp));
        } else {
            tv_time_to_get_up.setText("--");
        }

        //深睡时长
        long deepSleepTime = sleepBriefReport.getDeepSleepTime();
        tv_deep_sleep.setText(obtainTimeString(deepSleepTime));
        //浅睡时长
        long lightSleepTime = sleepBriefReport.getLightSleepTime();
        tv_light_sleep.setText(obtainTimeString(lightSleepTime));
        //入睡时间
        if (sleepBriefReport.getBedTime() == 0) {
            tv_bedtime.setText("");
        } else {
            tv_bedtime.setText(_dateFormat1.format(sleepBriefReport.getFallAsleepTime()));
        }

        //睡眠评价
        String evalution = sleepBriefReport.getEvalution();
        if (evalution == null) {
            tv_sleep_evalution.setText("--");
        } else {
            // Unknown labels come back as "--", the same as a missing one.
            tv_sleep_evalution.setText(smbEvaluationConvert(evalution));
        }

        //清醒时间
        long awakeTime = sleepBriefReport.getAwakeTime();
        if (awakeTime != 0) {
            tv_wakefulness_time.setText(_dateFormat1.format(awakeTime));
        } else {
            tv_wakefulness_time.setText("--");
        }

        //深睡占总睡眠时长的百分比
        long totalTime = deepSleepTime + lightSleepTime;
        // Deep sleep as a share of deep plus light time, truncated toward zero. Example: 7,200,000
        // ms deep and 21,600,000 ms light give 28,800,000 in total, 25.0 percent, and a bar of 25
        // titled "08:00". If both are zero the float division yields NaN, which the int cast turns
        // into 0.
        float valuesF = deepSleepTime * 100f / totalTime;
        int values = (int) valuesF;
        bar1.setCurrentValues(values);
        bar1.setTitle(obtainTimeString(totalTime));

        // Only a finished night, meaning a non-zero wake-up time, shows the counts, heart rates
        // and a success toast; otherwise the get-up field reports the last device state and the
        // numeric fields are reset.
        if (wakeUpTimeStamp != 0) {
            tv_time_to_get_up.setText(_dateFormat1.format(wakeUpTimeStamp));

            //离床次数
            tv_count_of_get_up.setText(String.valueOf(sleepBriefReport.getOffBedFrequency()));
            //翻身次数
            tv_count_of_turn_over.setText(String.valueOf(sleepBriefReport.getTurnOverFrequency()));
            //体动次数
            tv_count_of_body_move.setText(String.valueOf(sleepBriefReport.getBodyMoveFrequency()));

            //最高心率
            tv_maximum_heart_rate.setText(String.valueOf(sleepBriefReport.getMaxHeartRate()));
            //最低心率
            tv_minimum_heart_rate.setText(String.valueOf(sleepBriefReport.getMinHeartRate()));
            if (isResume) {
                T.showShort(getActivity().getApplicationContext(), R.string.obtain_data_success);
            }
        } else {
            if (TextUtils.isEmpty(sleepBriefReport.getLastState())) {
                tv_time_to_get_up.setText("--");
            } else {
                String lastState = sleepBriefReport.getLastState();
                // Any state other than these three leaves the get-up field at the "--" already set
                // above for a zero wake-up time. For "offLine" the text is the clock time of the
                // last event followed by the offline label.
                switch (lastState) {
                    case "weakUp":
                        tv_time_to_get_up.setText("--");
                        break;
                    case "offLine":
                        String sleepTime = _dateFormat1.format(sleepBriefReport.getLastEventOccTime());
                        tv_time_to_get_up.setText(String.valueOf(sleepTime + getString(R.string.state_dev_off_line)));
                        break;
                    case "stillSleep":
                        tv_time_to_get_up.setText(getString(R.string.state_sleeping));
                        break;
                }
            }
            reSetNumberData();
        }
    }

    /**
     * Clears only the per-night counts and heart rates, keeping times and durations as they are.
     */
    public void reSetNumberData() {
        tv_maximum_heart_rate.setText("--");
        tv_minimum_heart_rate.setText("--");
        tv_count_of_get_up.setText("--");
        tv_count_of_turn_over.setText("--");
        tv_count_of_body_move.setText("--");
    }

    /**
     * Restores every field and the bar to placeholders; the bar title uses "--:--" here but "--"
     * on first setup.
     */
    public void reSetData() {
        tv_time_to_sleep.setText("--");
        tv_time_to_get_up.setText("--");
        tv_deep_sleep.setText("--");
        tv_light_sleep.setText("--");
        tv_sleep_evalution.setText("--");
        tv_maximum_heart_rate.setText("--");
        tv_minimum_heart_rate.setText("--");
        tv_wakefulness_time.setText("--");
        tv_bedtime.setText("--");
        tv_count_of_get_up.setText("--");
        tv_count_of_turn_over.setText("--");
        tv_count_of_body_move.setText("--");
        bar1.setCurrentValues(0);
        bar1.setTitle("--:--");
    }

    /**
     * Converts milliseconds to hours:minutes, padding each part to two digits and dropping
     * seconds. Example: 27,000,000 ms gives 7 hours and a remainder of 1,800,000 ms, that is 30
     * minutes, so "07:30". h is the same builder as the result, so the zero insert changes the
     * returned text; 100 hours or more gives three hour digits.
     */
    public String obtainTimeString(long time) {
        StringBuilder stringBuilder = new StringBuilder();

        StringBuilder h = stringBuilder.append(time / 3600000);
        if (h.length() == 1) {
            h.insert(0, "0");
        }

        StringBuilder m = new StringBuilder().append((time % 3600000) / 60000);
        if (m.length() == 1) {
            m.insert(0, "0");
        }
        return stringBuilder.append(":").append(m.toString()).toString();
    }

    /**
     * A calendar change starts a new request for the newly selected day, replacing any request
     * still running.
     */
    public void onEventMainThread(SmbEvent.CalendarChangeEvent calendarChangeEvent) {
        getSleepBriefReport();
    }

    /**
     * Maps the four fixed evaluation labels sent by the server to localized strings; any other
     * text becomes "--".
     */
    public String smbEvaluationConvert(String evaluation) {
        if ("优".equals(evaluation)) {
            return getString(R.string.smb_evaluation_excellent);
        } else if ("良好".equals(evaluation)) {
            return getString(R.string.good);
        } else if ("一般".equals(evaluation)) {
            return getString(R.string.average);
        } else if ("差".equals(evaluation)) {
            return getString(R.string.bad);
        }
        return "--";
    }
}
