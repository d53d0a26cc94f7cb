/*
 * Shows one day's sleep summary for a mattress device on a pull-to-refresh screen. Each load
 * starts a worker thread that sends the session id, device id and the selected day's start and end
 * times to the service, parses the reply and posts a SleepBriefReportEvent through EventBus. The
 * fragment gets that event on the main thread, closes the loading dialog, and either fills the
 * views or resets them to placeholders. Loads start when the view is created, on pull-to-refresh
 * and on a calendar change event. Toasts appear only while the fragment is resumed.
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
 * Replies arrive only while this instance is registered with EventBus, which runs from
 * onCreateView to onDestroyView.
 */
public class SleepBriefReportFrag extends BaseFragment {

    /**
     * Created in initWidget; both getSleepBriefReport and the event handler dereference it, so it
     * must exist before the first request.
     */
    private NormalDialog _dialog;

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

    @FindView(R.id.bar1)
    private RoundProgressBar bar1;

    @FindView(R.id.refresh_layout)
    private PullRefreshLayout refresh_layout;

    /**
     * The worker for the latest request; each new request interrupts and replaces the previous
     * one.
     */
    private ObtainSleepBriefReport _obtainSleepBriefReport;

    /**
     * Read from the activity's "device_id" extra and read again by the worker thread; if it is
     * empty, the worker posts a report-less event at once.
     */
    private String _mattressId;
    /**
     * Formats epoch-millisecond values passed as Numbers, using the default time zone; in the
     * shown code it is used only inside the main-thread handler.
     */
    private SimpleDateFormat _dateFormat1 = new SimpleDateFormat("HH:mm", Locale.CHINA);

    /**
     * True only between onResume and onPause, so background loads update the views without showing
     * toasts.
     */
    private boolean isResume = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sleep_brief_report_frag,
                container, false);
        _mattressId = getActivity().getIntent().getStringExtra("device_id");
        // A missing device id only shows a warning; loading still goes ahead and ends in a reset
        // screen.
        if (EcsStringUtils.isNullorWhiteSpace(_mattressId)) {
            T.showShort(getActivity().getApplicationContext(), R.string.no_device_bound);
        }
        // initWidget dereferences bar1 and refresh_layout, so it has to run after initView.
        initView(view);
        initWidget();
        // Registering before the request starts ensures the reply event, posted from another
        // thread, has a receiver.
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
                // Reloads the same day; getSleepBriefReport replaces any request still running.
                getSleepBriefReport();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void getSleepBriefReport() {
        // The dialog opens only on the main thread and only if it is not already showing, so
        // overlapping requests share one open dialog.
        if (Looper.myLooper() == Looper.getMainLooper() && _dialog.dialog != null && !_dialog.dialog.isShowing()) {
            _dialog.showLoadingDialog2();
        }
        // A replaced request is interrupted; run() then posts nothing for it once its reply
        // comes, so an older day's report cannot land over the newer one.
        if (_obtainSleepBriefReport != null && _obtainSleepBriefReport.isAlive()) {
            _obtainSleepBriefReport.interrupt();
            _obtainSleepBriefReport = null;
        }
        _obtainSleepBriefReport = new ObtainSleepBriefReport(this);
        _obtainSleepBriefReport.start();
    }


    /**
     * Static so it holds no hidden outer reference; the fragment is reached through the field set
     * in the constructor.
     */
    public static class ObtainSleepBriefReport extends Thread {
        SleepBriefReportFrag _sleepBriefReportFrag;

        public ObtainSleepBriefReport(SleepBriefReportFrag sleepBriefReportFrag) {
            SoftReference<SleepBriefReportFrag> sleepBriefReportFragSoftReference = new SoftReference<>(sleepBriefReportFrag);
            _sleepBriefReportFrag = sleepBriefReportFragSoftReference.get();
        }

        @Override
        public void run() {
            // Every failure path posts an event with no report (a replaced request posts nothing;
            // the one replacing it posts). The handler relies on that to dismiss the loading
            // dialog and reset the fields.
            if (_sleepBriefReportFrag == null || TextUtils.isEmpty(_sleepBriefReportFrag._mattressId)) {
                EventBus.getDefault().post(new DevDataEvent.SleepBriefReportEvent());
                return;
            }
            // A blocking call on the worker thread; the day bounds are read when the call is made,
            // so they reflect the latest calendar selection.
            String result = ECSService2.getSleepBriefReport(LoginActivity.getSessionId(), _sleepBriefReportFrag._mattressId
                    , String.valueOf(SleepReportActivity.getDayStartTime()), String.valueOf(SleepReportActivity.getDayEndTime()));
            // Checked after the blocking call returns, so a superseded request still waits for its
            // reply before it drops it.
            if (isInterrupted()) {
                return;
            }
            try {
                BgsRetCode bret = BgsRetCode.toBgsRetCode(result);
                String rst;
                // A null result means the reply could not be turned into a return code.
                if (bret == null) {
                    EventBus.getDefault().post(new DevDataEvent.SleepBriefReportEvent());
                    return;
                }
                rst = bret.getRetCode();
                // A return code other than "success", or none, is posted as a failure.
                if (!"success".equals(rst)) {
                    EventBus.getDefault().post(new DevDataEvent.SleepBriefReportEvent());
                } else {
                    String value = bret.getRetValue();
                    if (EcsStringUtils.isNullorWhiteSpace(value)) {
                        EventBus.getDefault().post(new DevDataEvent.SleepBriefReportEvent());
                        return;
                    }
                    // A null from the JSON conversion counts as a failure, the same as an empty
                    // value.
                    ECSParam.SleepBriefReport sleepBriefReport = GsonUtil.json2Obj(value, ECSParam.SleepBriefReport.class);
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
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);

    }

    /**
     * EventBus delivers this method on the main thread because of its onEventMainThread name, so
     * views can be updated directly.
     */
    public void onEventMainThread(DevDataEvent.SleepBriefReportEvent sleepBriefReportEvent) {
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
        // A report whose four main times are all zero counts as "no report" rather than an error,
        // and gets its own toast.
        if (sleepBriefReport.getBedTime() == 0 && sleepBriefReport.getDeepSleepTime() == 0 && sleepBriefReport.getLightSleepTime() == 0 && sleepBriefReport.getWakeUpTime() == 0) {
            if (isResume) {
                T.showShort(getActivity().getApplicationContext(), R.string.no_report);
            }
            reSetData();
            return;
        }
        if (sleepBriefReport.getBedTime() != 0) {
            tv_time_to_sleep.setText(_dateFormat1.format(sleepBriefReport.getBedTime()));
        } else {
            tv_time_to_sleep.setText("--");
        }

        if (sleepBriefReport.getWakeUpTime() != 0) {
            tv_time_to_get_up.setText(_dateFormat1.format(sleepBriefReport.getWakeUpTime()));
        } else {
            tv_time_to_get_up.setText("--");
        }
        long deepSleepTime = sleepBriefReport.getDeepSleepTime();
        tv_deep_sleep.setText(obtainTimeString(deepSleepTime));

        long lightSleepTime = sleepBriefReport.getLightSleepTime();
        tv_light_sleep.setText(obtainTimeString(lightSleepTime));

        // This view shows the fall-asleep time, but only when a bed time exists.
        if (sleepBriefReport.getBedTime() == 0) {
            tv_bedtime.setText("");
        } else {
            tv_bedtime.setText(_dateFormat1.format(sleepBriefReport.getFallAsleepTime()));
        }
        tv_sleep_evalution.setText(smbEvaluationConvert(sleepBriefReport.getEvalution()));

        if (sleepBriefReport.getAwakeTime() != 0) {
            tv_wakefulness_time.setText(_dateFormat1.format(sleepBriefReport.getAwakeTime()));
        } else {
            tv_wakefulness_time.setText("--");
        }

        long totalTime = deepSleepTime + lightSleepTime;
        // Example: 7,200,000 ms of deep sleep and 21,600,000 ms of light sleep give 720,000,000 /
        // 28,800,000 = 25. If both are zero, 0 / 0.0f is NaN, and the int cast turns it into 0.
        int bar1Progress = (int) (deepSleepTime * 100.0f / totalTime);
        bar1.setCurrentValues(bar1Progress);
        // The ring's title is the total sleep time in HH:mm, for example "08:00".
        bar1.setTitle(obtainTimeString(totalTime));

        tv_count_of_get_up.setText(String.valueOf(sleepBriefReport.getOffBedFrequency()));
        tv_count_of_turn_over.setText(String.valueOf(sleepBriefReport.getTurnOverFrequency()));
        tv_count_of_body_move.setText(String.valueOf(sleepBriefReport.getBodyMoveFrequency()));
        tv_maximum_heart_rate.setText(String.valueOf(sleepBriefReport.getMaxHeartRate()));
        tv_minimum_heart_rate.setText(String.valueOf(sleepBriefReport.getMinHeartRate()));
        if (isResume) {
            T.showShort(getActivity().getApplicationContext(), R.string.obtain_data_success);
        }
        // The last reported state overrides the wake-up text set above. States that do not match
        // any case keep that text.
        if (TextUtils.isEmpty(sleepBriefReport.getLastState())) {
            tv_time_to_get_up.setText("--");
        } else {
            switch (sleepBriefReport.getLastState()) {
                case "stillSleep":
                    tv_time_to_get_up.setText(getString(R.string.state_sleeping));
                    break;
                // A wake-up state with no wake-up time also blanks the counts and heart rates.
                case "weakUp":
                    if (sleepBriefReport.getWakeUpTime() != 0) {
                        tv_time_to_get_up.setText(_dateFormat1.format(sleepBriefReport.getWakeUpTime()));
                    } else {
                        tv_time_to_get_up.setText("--");
                        reSetNumberData();
                    }
                    break;
                case "offLine":
                    // When the device is offline, this shows the time of the last event followed
                    // by the offline label.
                    tv_time_to_get_up.setText(_dateFormat1.format(sleepBriefReport.getLastEventOccTime()) + getString(R.string.state_dev_off_line));
                    break;
                default:
                    break;
            }
        }
        // Heart rates and movement counts are shown only when a wake-up time exists; otherwise
        // they revert to placeholders.
        if (sleepBriefReport.getWakeUpTime() == 0) {
            reSetNumberData();
        }
    }

    /**
     * Clears only the heart rates and counts, leaving the times and the ring as they are.
     */
    public void reSetNumberData() {
        tv_maximum_heart_rate.setText("--");
        tv_minimum_heart_rate.setText("--");
        tv_count_of_get_up.setText("--");
        tv_count_of_turn_over.setText("--");
        tv_count_of_body_move.setText("--");
    }

    /**
     * Resets every field and the ring. The ring title becomes "--:--" here, whereas initWidget
     * uses "--".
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
     * Converts milliseconds to zero-padded hours and minutes and drops the seconds. Example:
     * 5,400,000 gives 1 hour and 30 minutes, so "01:30"; 360,000,000 gives "100:00".
     */
    public String obtainTimeString(long time) {
        StringBuilder hour = new StringBuilder(String.valueOf(time / (1000 * 60 * 60)));
        if (hour.length() == 1) {
            hour.insert(0, "0");
        }
        StringBuilder mimute = new StringBuilder(String.valueOf((time % (1000 * 60 * 60)) / (1000 * 60)));
        if (mimute.length() == 1) {
            mimute.insert(0, "0");
        }
        return hour.append(":").append(mimute.toString()).toString();
    }

    /**
     * A calendar change reloads the report, using the day bounds the worker reads from
     * SleepReportActivity.
     */
    public void onEventMainThread(SmbEvent.CalendarChangeEvent calendarChangeEvent) {
        getSleepBriefReport();
    }

    /**
     * 根据服务器返回的评价结果，返回当前语言的评价内容
     *
     * @param evalution 优|良好|一般|差
     */
    public String smbEvaluationConvert(String evalution) {
        // Exact string match only; null or any other text falls through to "--".
        if ("优".equals(evalution)) {
            return getString(R.string.smb_evaluation_excellent);
        } else if ("良好".equals(evalution)) {
            return getString(R.string.good);
        } else if ("一般".equals(evalution)) {
            return getString(R.string.average);
        } else if ("差".equals(evalution)) {
            return getString(R.string.bad);
        }
        return "--";
    }

}
