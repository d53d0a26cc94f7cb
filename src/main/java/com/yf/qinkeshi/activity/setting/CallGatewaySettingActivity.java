/*
 * Lets the user view and change a call-gateway device's alarm settings: an on/off switch, a
 * minimum alarm interval picked on a marked seek bar, and a daily begin/end time chosen on four
 * cyclic hour and minute wheels. onCreate builds the widgets around the current clock time.
 * ObtainCallAlarmConfigTask then loads the saved config for the device id passed in the intent and
 * overwrites the switch, bar and wheels. A tap on the switch row, a seek bar release or the apply
 * button each send the current state through setCallAlarmConfigTask, reading the shared fields
 * receiveState and _minAlarmInterval. Results are reported by short toasts.
 */
package com.yf.qinkeshi.activity.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.adapter.TimeSelectWheelViewAdapter;
import com.yf.qinkeshi.common.DeviceManager;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.callSystem.CallAlarmConfig;
import com.yf.qinkeshi.event.FinishEvent;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.DrawableUtils;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.UISwitchButton;
import com.yf.qinkeshi.view.markseekbar.MarkSeekBar;
import com.yf.qinkeshi.view.wheelview.OnWheelChangedListener;
import com.yf.qinkeshi.view.wheelview.OnWheelScrollListener;
import com.yf.qinkeshi.view.wheelview.WheelView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;

import org.codehaus.jackson.type.TypeReference;

/**
 * 呼叫对讲设备的报警设置的activity
 */
public class CallGatewaySettingActivity extends BaseActivity {

    @FindView(R.id.ll_call_alarm_switch)
    private LinearLayout ll_call_alarm_switch;
    @FindView(R.id.begin_hour)
    private WheelView begin_hour;
    @FindView(R.id.begin_minute)
    private WheelView begin_minute;
    @FindView(R.id.end_hour)
    private WheelView end_hour;
    @FindView(R.id.end_minute)
    private WheelView end_minute;
    @FindView(R.id.btn_apply)
    private Button btn_apply;
    @FindView(R.id.time_text)
    private TextView time_text;
    /**
     * 适配器定义
     */
    private TimeSelectWheelViewAdapter _beginHourAdapter;
    private TimeSelectWheelViewAdapter _beginMinuteAdapter;
    private TimeSelectWheelViewAdapter _endHourAdapter;
    private TimeSelectWheelViewAdapter _endMinuteAdapter;

    /**
     * 动态定义
     */
    private ArrayList<Integer> _beginHourList = new ArrayList<Integer>();
    private ArrayList<Integer> _beginMinuteList = new ArrayList<Integer>();
    private ArrayList<Integer> _endHourList = new ArrayList<Integer>();
    private ArrayList<Integer> _endMinuteList = new ArrayList<Integer>();


    /**
     * Alarm switch state sent with every save; it is set from the loaded config and flipped by
     * taps on the switch row.
     */
    private boolean receiveState = false;

    /**
     * Device id read from the launching intent's "device_id" extra; it is the second parameter of
     * both tasks.
     */
    private String _devId;
    /**
     * Assigned when the config loads, and in onStopTrackingTouch as progress plus the bar's offset.
     */
    private int _minAlarmInterval;
    /**
     * Raw bar progress recorded when a drag starts, before the bar's offset is added.
     */
    private int _startTouchProgress;
    /**
     * Last accepted progress, offset included; a reading moves it only if within 10 of it, e.g.
     * from 30 a reading of 38 is kept but 45 is ignored.
     */
    private int _oldProgress;

    @FindView(R.id.chkbtn_call_alarm_switch)
    private UISwitchButton chkbtn_call_alarm_switch;

    //--------------------- 滚动条部分-----------------------------
    @FindView(R.id.sb_time)
    private MarkSeekBar sb_time;                    //自定义的刻度尺

    /**
     * initWidget runs before the load task is started because the task's onPostExecute writes into
     * the switch, bar and wheels set up there; the task gets the session id and device id as
     * params[0] and params[1].
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_alarm_setting);
        initWidget();
        Intent intent = this.getIntent();
        _devId = intent.getStringExtra("device_id");
        new ObtainCallAlarmConfigTask().execute(LoginActivity.getSessionId(), _devId);

    }

    /**
     * Builds the title bar, the seek bar and the four wheels. The wheels start at the current hour
     * and minute and keep them when the loaded config carries no usable begin and end times.
     */
    private void initWidget() {
        //标题栏部分
        TitleBuilderUtil builder = new TitleBuilderUtil(this, R.id.title_bar);
        builder.setLeftImageView(R.drawable.b_left)
                .setMidTitle(DeviceManager.getCNDevType(Device.CALL_GATEWAY) + " " + getResources().getString(R.string.alarm_set))
                .setLeftOnclickListener(clickListener)
                .setRightImageView(R.drawable.img_home)
                .setRightOnclickListener(clickListener);

        //滚动条
        sb_time.setTextSize(DrawableUtils.dpToPx(12.0F, getResources()));
        sb_time.setMyPadding(55, 0, 55, 0);
        sb_time.setOnSeekBarChangeListener(seekBarChangeListener);
        //获取时间
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // The lists must be filled before initWheelAdapter hands them to the adapters.
        initData();
        initWheelAdapter(hour, minute);
        initWheelView(begin_hour, _beginHourAdapter, hour);
        initWheelView(begin_minute, _beginMinuteAdapter, minute);
        initWheelView(end_hour, _endHourAdapter, hour);
        initWheelView(end_minute, _endMinuteAdapter, minute);

        ll_call_alarm_switch.setOnClickListener(clickListener);
        btn_apply.setOnClickListener(clickListener);
    }


    /**
     * Fills each hour list with 0 to 23 and each minute list with 0 to 59, so a wheel's item index
     * equals the hour or minute it shows; the apply button and the config loader both rely on
     * this.
     */
    private void initData() {
        int sSize = 24;
        int msize = 60;
        for (int i = 0; i < sSize; i++) {
            _beginHourList.add(i);
            _endHourList.add(i);
        }
        for (int j = 0; j < msize; j++) {
            _beginMinuteList.add(j);
            _endMinuteList.add(j);
        }
    }

    private void initWheelAdapter(int hour, int minute) {
        _beginHourAdapter = new TimeSelectWheelViewAdapter(this, _beginHourList, hour);
        _beginMinuteAdapter = new TimeSelectWheelViewAdapter(this, _beginMinuteList, minute);
        _endHourAdapter = new TimeSelectWheelViewAdapter(this, _endHourList, hour);
        _endMinuteAdapter = new TimeSelectWheelViewAdapter(this, _endMinuteList, minute);
    }

    /**
     * Cyclic, so scrolling past 23 wraps to 0. Both listeners are shared by all four wheels and
     * tell them apart by view id.
     */
    private void initWheelView(WheelView wheelView, TimeSelectWheelViewAdapter adapter, int currentItem) {
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(currentItem);
        wheelView.setCyclic(true);
        wheelView.addChangingListener(_onWheelChangedListener);
        wheelView.addScrollingListener(_onWheelScrollListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.ll_call_alarm_switch: {
                    // The row flips the state rather than reading it from the switch: checked
                    // becomes false and unchecked becomes true. The switch is then set to match
                    // and the new state is saved with empty begin and end times.
                    if (chkbtn_call_alarm_switch.isChecked()) {
                        receiveState = false;
                    } else {
                        receiveState = true;
                    }
                    chkbtn_call_alarm_switch.setChecked(receiveState);
                    new CallGatewaySettingActivity.setCallAlarmConfigTask().execute(LoginActivity.getSessionId(),
                            _devId,
                            String.valueOf(receiveState),
                            String.valueOf(_minAlarmInterval),
                            "",
                            "");

                    break;
                }
                // Title bar back arrow closes this screen; the home icon instead posts a
                // FinishEvent with FINISH_GO_BACK_HOME on the default EventBus.
                case R.id.iv_left: {
                    finish();
                    break;
                }
                case R.id.iv_right: {
                    EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_GO_BACK_HOME));
                    break;
                }
                case R.id.btn_apply: {
                    // Item indexes are the hour and minute values themselves, because the lists
                    // start at 0.
                    int begin_hour_item = begin_hour.getCurrentItem();
                    int begin_minute_item = begin_minute.getCurrentItem();
                    int end_hour_item = end_hour.getCurrentItem();
                    int end_minute_item = end_minute.getCurrentItem();

                    // Builds HH:mm, e.g. items 7 and 5 give "07:05".
                    String beginTime = getFormatTime(String.valueOf(begin_hour_item)) + ":" + getFormatTime(String.valueOf(begin_minute_item));
                    String endTime = getFormatTime(String.valueOf(end_hour_item)) + ":" + getFormatTime(String.valueOf(end_minute_item));

                    // Equal begin and end times, e.g. 08:00 and 08:00, are shown as the 24-hour
                    // label rather than as a range.
                    if (begin_hour_item == end_hour_item && begin_minute_item == end_minute_item) {
                        time_text.setText(R.string.hours_24);
                    } else {
                        time_text.setText(beginTime + "~" + endTime);
                    }


                    new CallGatewaySettingActivity.setCallAlarmConfigTask().execute(LoginActivity.getSessionId(),
                            _devId,
                            String.valueOf(receiveState),
                            String.valueOf(_minAlarmInterval),
                            beginTime,
                            endTime
                    );
                    break;
                }
            }
        }
    };

    /**
     * Left-pads a one-character number with a zero; longer strings pass unchanged, so "9" becomes
     * "09" and "12" stays "12".
     */
    private String getFormatTime(String time) {
        String result;
        if (time.length() == 1) {
            result = "0" + time;
        } else {
            result = time;
        }
        return result;
    }

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Adds the bar's offset so the value is in the same units as _minAlarmInterval.
            progress += ((MarkSeekBar) seekBar).getProgressOffset();

            // 只在上次进度的 ±10 范围内更新记录的进度
            if (progress <= _oldProgress + 10 && progress >= _oldProgress - 10) {
                _oldProgress = progress;
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            _startTouchProgress = seekBar.getProgress();
            // Seeds _oldProgress with the offset-adjusted start value, giving the ±10 check in
            // onProgressChanged its first baseline.
            _oldProgress = _startTouchProgress + ((MarkSeekBar) seekBar).getProgressOffset();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The saved interval is read from the bar's final position plus offset, not from
            // _oldProgress; e.g. progress 20 with offset 5 saves 25. The value is shown in a toast
            // and then sent with empty begin and end times.
            _minAlarmInterval = seekBar.getProgress() + ((MarkSeekBar) seekBar).getProgressOffset();
            T.showShort(getApplicationContext(), String.valueOf(_minAlarmInterval));

            new CallGatewaySettingActivity.setCallAlarmConfigTask().execute(LoginActivity.getSessionId(),
                    _devId,
                    String.valueOf(receiveState),
                    String.valueOf(_minAlarmInterval),
                    "",
                    "");
        }
    };

    /**
     * 实现自定义滚轮值变化监听器
     */
    private OnWheelChangedListener _onWheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {

            // Sets the current index on the adapter that matches the wheel's view id, then sets
            // that adapter on the wheel again.
            switch (wheel.getId()) {
                case R.id.begin_hour: {
                    _beginHourAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_beginHourAdapter);
                    break;
                }
                case R.id.begin_minute: {
                    _beginMinuteAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_beginMinuteAdapter);
                    break;
                }
                case R.id.end_hour: {
                    _endHourAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_endHourAdapter);
                    break;
                }
                case R.id.end_minute: {
                    _endMinuteAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_endMinuteAdapter);
                    break;
                }
                default:
                    break;
            }

        }
    };

    /**
     * 实现 自定义停止滚动监听器
     */
    private OnWheelScrollListener _onWheelScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        // Repeats the update done in onChanged, using the item the wheel settled on once scrolling
        // stops.
        @Override
        public void onScrollingFinished(WheelView wheel) {

            switch (wheel.getId()) {
                case R.id.begin_hour: {
                    _beginHourAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_beginHourAdapter);
                    break;
                }
                case R.id.begin_minute: {
                    _beginMinuteAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_beginMinuteAdapter);
                    break;
                }
                case R.id.end_hour: {
                    _endHourAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_endHourAdapter);
                    break;
                }
                case R.id.end_minute: {
                    _endMinuteAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_endMinuteAdapter);
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Parameters in order are session id, device id, receive flag, minimum interval, begin time
     * and end time, all as strings. The reply is read twice: first as a plain RetTemplate to check
     * the code, then as a typed RetTemplate to extract the CallAlarmConfig. A null first parse, a
     * code other than "success" or an exception in the typed parse each give null.
     */
    private class setCallAlarmConfigTask extends AsyncTask<String, Void, CallAlarmConfig> {
        @Override
        protected CallAlarmConfig doInBackground(String... params) {
            String re = ECSService2.setCallAlarmConfig(params[0], params[1], params[2], params[3], params[4], params[5]);
            RetTemplate temp = RetTemplate.jacksonToRetTemplate(re);
            if (temp == null) return null;
            if ("success".equals(temp.getRetCode())) {
                RetTemplate<CallAlarmConfig> result = null;
                try {
                    result = (RetTemplate<CallAlarmConfig>) JacksonUtil.getObjMapperInst().readValue(re,
                            new TypeReference<RetTemplate<CallAlarmConfig>>() {
                            });
                } catch (Exception e) {
                    e.printStackTrace();

                }
                if (result == null) return null;
                return result.getRetValue();
            }
            return null;
        }

        @Override
        protected void onPostExecute(CallAlarmConfig callAlarmConfig) {
            super.onPostExecute(callAlarmConfig);
            if (callAlarmConfig != null) {
                T.showShort(getApplicationContext(), getResources().getString(R.string.success));
            } else {
                T.showShort(getApplicationContext(), getResources().getString(R.string.failed));
            }
        }
    }

    /**
     * Uses the same two-step parse as setCallAlarmConfigTask, with only the session id and device
     * id as parameters.
     */
    private class ObtainCallAlarmConfigTask extends AsyncTask<String, Void, CallAlarmConfig> {
        @Override
        protected CallAlarmConfig doInBackground(String... params) {
            String re = ECSService2.obtainCallAlarmConfig(params[0], params[1]);
            RetTemplate temp = RetTemplate.jacksonToRetTemplate(re);
            if (temp == null) return null;
            if ("success".equals(temp.getRetCode())) {
                RetTemplate<CallAlarmConfig> result = null;
                try {
                    result = (RetTemplate<CallAlarmConfig>) JacksonUtil.getObjMapperInst().readValue(re,
                            new TypeReference<RetTemplate<CallAlarmConfig>>() {
                            });
                } catch (Exception e) {
                    e.printStackTrace();

                }
                if (result == null) return null;
                return result.getRetValue();
            }
            return null;
        }

        @Override
        protected void onPostExecute(CallAlarmConfig callAlarmConfig) {
            super.onPostExecute(callAlarmConfig);
            // With no config, the switch is forced off, but receiveState and _minAlarmInterval
            // keep whatever values they already had.
            if (callAlarmConfig == null) {
                T.showShort(getApplicationContext(), getResources().getString(R.string.error_no_config));
                chkbtn_call_alarm_switch.setChecked(false);
            } else {
                receiveState = callAlarmConfig.getIsReceive();
                _minAlarmInterval = callAlarmConfig.getMinAlarmInterval();
                chkbtn_call_alarm_switch.setChecked(receiveState);
                // Progress is the interval minus the bar's offset, the inverse of
                // onStopTrackingTouch; e.g. an interval of 25 with offset 5 sets progress 20.
                sb_time.setProgress(callAlarmConfig.getMinAlarmInterval() - sb_time.getProgressOffset());
                // When this check on the two times does not pass, the wheels and label keep what
                // initWidget gave them.
                if (!EcsStringUtils.isNullorWhiteSpace(callAlarmConfig.getBeginAlarmTime(), callAlarmConfig.getEndAlarmTime())) {
                    // Each time is split on ':' and its parts parsed as wheel indexes, so this
                    // expects an H:mm or HH:mm form; e.g. "07:30" selects hour item 7 and minute
                    // item 30.
                    String[] beginTime_str = callAlarmConfig.getBeginAlarmTime().split(":");
                    String[] endTime_str = callAlarmConfig.getEndAlarmTime().split(":");
                    begin_hour.setCurrentItem(Integer.parseInt(beginTime_str[0]));
                    begin_minute.setCurrentItem(Integer.parseInt(beginTime_str[1]));

                    end_hour.setCurrentItem(Integer.parseInt(endTime_str[0]));
                    end_minute.setCurrentItem(Integer.parseInt(endTime_str[1]));

                    // Uses the same rule as the apply button: equal strings show the 24-hour
                    // label.
                    if (callAlarmConfig.getBeginAlarmTime().equals(callAlarmConfig.getEndAlarmTime())) {
                        time_text.setText(R.string.hours_24);
                    } else {
                        time_text.setText(callAlarmConfig.getBeginAlarmTime() + "~" + callAlarmConfig.getEndAlarmTime());
                    }

                }
            }
        }
    }

}
