/*
 * Shows and edits the alarm settings of one mattress device, named by the device_type and
 * device_id intent extras. On each resume the settings are fetched on an IO thread: from the
 * server when online, with the result cached in the local database, or from that cache otherwise.
 * refreshView then pushes them into three switches, four time wheels and an off-bed minutes seek
 * bar. Each user change starts an UpdateDevAlarmSettingThread, which sends one key/value pair,
 * updates the cached row on success and posts a result event. On the main thread the handler
 * closes the loading dialog, re-enables the seek bar, and either confirms the new time window text
 * or rolls the changed control back on failure.
 */
package com.yf.qinkeshi.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.adapter.TimeSelectWheelViewAdapter;
import com.yf.qinkeshi.common.DeviceManager;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.domain.AlarmSetting;
import com.yf.qinkeshi.event.DevAlarmSettingEvent;
import com.yf.qinkeshi.event.FinishEvent;
import com.yf.qinkeshi.event.NetStateChangeEvent;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.DrawableUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.GsonUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.NormalDialog;
import com.yf.qinkeshi.view.UISwitchButton;
import com.yf.qinkeshi.view.markseekbar.MarkSeekBar;
import com.yf.qinkeshi.view.wheelview.OnWheelChangedListener;
import com.yf.qinkeshi.view.wheelview.OnWheelScrollListener;
import com.yf.qinkeshi.view.wheelview.WheelView;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.xutils.ex.DbException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MattressAlarmSettingActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Values sent to the server for a switch alarm key; updateLocalMattressAlarmSetting maps
     * ALARM_ON to true and any other value to false, and the failure handler uses them to restore
     * the switch.
     */
    private static final String ALARM_ON = "1";
    private static final String ALARM_OFF = "0";
    // 离床不返床
    @FindView(R.id.chkbtn_off_bed_unback)
    private UISwitchButton chkbtn_off_bed_unback;
    // 心率异常
    @FindView(R.id.chkbtn_heart_rate_alert)
    private UISwitchButton chkbtn_heart_rate_alert;
    // 离线
    @FindView(R.id.chkbtn_off_line)
    private UISwitchButton chkbtn_off_line;

    /**
     * The clickable rows wrap the switches; taps land on these layouts, so setChecked calls in
     * refreshView never start an update.
     */
    @FindView(R.id.ll_off_bed_unback)
    private LinearLayout ll_off_bed_unback;
    @FindView(R.id.ll_heart_rate_alert)
    private LinearLayout ll_heart_rate_alert;
    @FindView(R.id.ll_off_line)
    private LinearLayout ll_off_line;
    // 不在床报警时间markseekbar
    @FindView(R.id.markseekbar_time)
    private MarkSeekBar markseekbar_time;
    @FindView(R.id.tv_unback_alarm_time)
    private TextView tv_unback_alarm_time;
    /**
     * Shows the alarm window as "HH:MM~HH:MM", or the 24-hours string when begin and end are
     * equal.
     */
    @FindView(R.id.time_text)
    private TextView time_text;

    @FindView(R.id.begin_hour)
    private WheelView begin_hour;

    @FindView(R.id.end_hour)
    private WheelView end_hour;

    @FindView(R.id.begin_minute)
    private WheelView begin_minute;

    @FindView(R.id.end_minute)
    private WheelView end_minute;


    private Context _context;
    private NormalDialog _dialog;

    /**
     * Each adapter holds the selected index of its wheel; the wheel listeners keep it in step with
     * the wheel's current item.
     */
    private TimeSelectWheelViewAdapter _beginHourAdapter;
    private TimeSelectWheelViewAdapter _endHourAdapter;
    private TimeSelectWheelViewAdapter _beginMinuteAdapter;
    private TimeSelectWheelViewAdapter _endMinuteAdapter;


    /**
     * Filled by initData with 0..23 and 0..59, so every wheel index equals the hour or minute it
     * shows.
     */
    private ArrayList<Integer> _beginHourList = new ArrayList<>();
    private ArrayList<Integer> _beginMinuteList = new ArrayList<>();
    private ArrayList<Integer> _endHourList = new ArrayList<>();
    private ArrayList<Integer> _endMinuteList = new ArrayList<>();


    // compositeSubscription
    private CompositeSubscription _compositeSubscription;

    private String _devType;
    private String _devId;
    /**
     * Last accepted seek bar value in absolute minutes (raw progress plus the bar's progress
     * offset); the jump limit is checked against it.
     */
    private int _oldProgress;
    /**
     * Raw progress when the current drag started; restored if the server rejects the new off-bed
     * alarm time.
     */
    private int _startTouchProgress;

    /**
     * Maps the server alarm key to its switch so a failed result can undo the optimistic toggle;
     * keys without a switch, such as "offBedAlarmTime", give null.
     */
    private HashMap<String, UISwitchButton> _chkbtnMap = new HashMap<>();

    @FindView(R.id.tv_apply)
    private TextView tv_apply;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mattress_alarm_setting);
        this._context = this;
        this._devType = getIntent().getStringExtra("device_type");
        this._devId = getIntent().getStringExtra("device_id");
        this._compositeSubscription = new CompositeSubscription();
        // initData must run before initWidget, because the wheel adapters are built from the lists
        // it fills; initChkbtnMap runs after, once the switch fields are bound.
        initData();
        initWidget();
        initChkbtnMap();
    }


    private void initData() {
        for (int i = 0; i < 24; i++) {
            _beginHourList.add(i);
            _endHourList.add(i);
        }

        for (int i = 0; i < 60; i++) {
            _beginMinuteList.add(i);
            _endMinuteList.add(i);
        }
    }

    private void initWidget() {
        this._dialog = new NormalDialog(this._context);
        TitleBuilderUtil titleBuilderUtil = new TitleBuilderUtil(this, R.id.mattress_alarm_setting_title_bar);
        titleBuilderUtil.setLeftImageView(R.drawable.b_left)
                .setMidTitle(DeviceManager.getCNDevType(this._devType) + " " + getResources().getString(R.string.alarm_set))
                .setLeftOnclickListener(this)
                .setRightImageView(R.drawable.img_home)
                .setRightOnclickListener(this);

        ll_off_line.setOnClickListener(this);
        ll_off_bed_unback.setOnClickListener(this);
        ll_heart_rate_alert.setOnClickListener(this);
        tv_apply.setOnTouchListener(this);
        tv_apply.setOnClickListener(this);


        // Both begin and end wheels start at the current hour and minute, so until refreshView
        // overrides them the window reads as begin equal to end.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        _beginHourAdapter = new TimeSelectWheelViewAdapter(_context, _beginHourList, hour);
        begin_hour.setViewAdapter(_beginHourAdapter);
        begin_hour.setCurrentItem(hour);
        // Cyclic wheels wrap around, so scrolling past 23 returns to 0 and past 59 returns to 0.
        begin_hour.setCyclic(true);
        begin_hour.addChangingListener(_onWheelChangedListener);
        begin_hour.addScrollingListener(_onWheelScrollListener);

        int min = calendar.get(Calendar.MINUTE);
        _beginMinuteAdapter = new TimeSelectWheelViewAdapter(_context, _beginMinuteList, min);
        begin_minute.setViewAdapter(_beginMinuteAdapter);
        begin_minute.setCurrentItem(min);
        begin_minute.setCyclic(true);
        begin_minute.addChangingListener(_onWheelChangedListener);
        begin_minute.addScrollingListener(_onWheelScrollListener);

        _endHourAdapter = new TimeSelectWheelViewAdapter(_context, _endHourList, hour);
        end_hour.setViewAdapter(_endHourAdapter);
        end_hour.setCurrentItem(hour);
        end_hour.setCyclic(true);
        end_hour.addChangingListener(_onWheelChangedListener);
        end_hour.addScrollingListener(_onWheelScrollListener);

        _endMinuteAdapter = new TimeSelectWheelViewAdapter(_context, _endMinuteList, min);
        end_minute.setViewAdapter(_endMinuteAdapter);
        end_minute.setCurrentItem(min);
        end_minute.setCyclic(true);
        end_minute.addChangingListener(_onWheelChangedListener);
        end_minute.addScrollingListener(_onWheelScrollListener);


        markseekbar_time.setTextSize(DrawableUtils.dpToPx(15, getResources()));
        markseekbar_time.setTextColor(getResources().getColor(R.color.green_qinkeshi));
        markseekbar_time.setMyPadding(10, 10, 10, 0);
        markseekbar_time.setImageOffset(0, 0);
        markseekbar_time.setMarksOffsetLeftRight(5);
        // Marks at 30, 60 and 90 label the minute scale shown on the bar.
        markseekbar_time.addMark(30);
        markseekbar_time.addMark(60);
        markseekbar_time.addMark(90);
        markseekbar_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 一次变化超过10则退回原进度
                MarkSeekBar seekbar = ((MarkSeekBar) seekBar);
                // The offset turns raw progress into absolute minutes. For example, if the last
                // accepted value is 30, a move to 45 exceeds 30 + 10 and the bar is reset to 30 -
                // offset, while a move to 38 is accepted and becomes the new _oldProgress.
                int offset = seekbar.getProgressOffset();
                int afrerProgress = progress + offset;

                if (afrerProgress > _oldProgress + 10 || afrerProgress < _oldProgress - 10) {
                    // Setting progress here calls this listener again with the already accepted
                    // value, which passes the check and leaves _oldProgress as it is.
                    seekBar.setProgress(_oldProgress - offset);
                } else {
                    seekBar.setProgress(progress);
                    _oldProgress = afrerProgress;
                }
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Saved both as the rollback point for a failed update and, with the offset added,
                // as the starting value for the 10-minute jump limit.
                _startTouchProgress = seekBar.getProgress();
                MarkSeekBar seekbar = ((MarkSeekBar) seekBar);
                int offset = seekbar.getProgressOffset();
                _oldProgress = _startTouchProgress + offset;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Despite its name this holds the absolute minutes (progress plus offset), which
                // is the value sent to the server and, on success, stored in the cache.
                int offset = seekBar.getProgress()
                        + ((MarkSeekBar) seekBar).getProgressOffset();
                tv_unback_alarm_time.setText(getString(R.string.un_back_alarm_time) + _oldProgress + getString(R.string.minute));
                // The bar stays disabled and the loading dialog stays up until the result event
                // arrives; the result handler re-enables the bar.
                markseekbar_time.setEnabled(false);
                _dialog.showLoadingDialog2();
                new UpdateDevAlarmSettingThread(MattressAlarmSettingActivity.this, "offBedAlarmTime", offset + "").start();
            }
        });
    }



    /**
     * Runs on every index change while a wheel turns; it writes the new index into the wheel's
     * adapter and sets the adapter again so the wheel picks up the updated index.
     */
    private OnWheelChangedListener _onWheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            switch (wheel.getId()) {
                case R.id.begin_hour:
                    _beginHourAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_beginHourAdapter);
                    break;
                case R.id.end_hour:
                    _endHourAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_endHourAdapter);
                    break;
                case R.id.begin_minute:
                    _beginMinuteAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_beginMinuteAdapter);
                    break;
                case R.id.end_minute:
                    _endMinuteAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_endMinuteAdapter);
                    break;

            }
        }
    };


    private OnWheelScrollListener _onWheelScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            switch (wheel.getId()) {
                case R.id.begin_hour:
                    _beginHourAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_beginHourAdapter);
                    break;
                case R.id.end_hour:
                    _endHourAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_endHourAdapter);
                    break;
                case R.id.begin_minute:
                    _beginMinuteAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_beginMinuteAdapter);
                    break;
                case R.id.end_minute:
                    _endMinuteAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_endMinuteAdapter);
                    break;
            }
        }
    };




    /**
     * Keys must match the alarm keys passed to UpdateDevAlarmSettingThread, because the result
     * handler looks the switch up by the key in the event.
     */
    private void initChkbtnMap() {
        _chkbtnMap.put("offLine", this.chkbtn_off_line);
        _chkbtnMap.put("offBedUnback", this.chkbtn_off_bed_unback);
        _chkbtnMap.put("heartRateAlert", this.chkbtn_heart_rate_alert);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume also picks up changes made while the screen was in the
        // background.
        getDevAlarmSetting();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // clear() unsubscribes the running fetch but keeps the composite usable, so the next
        // onResume can add a new subscription.
        _compositeSubscription.clear();
    }

    /**
     * Fetch order: when getNetState reports 0, or the response cannot be parsed, the cached row is
     * used. A "fail" code, any other code, a missing value or any exception yields null, which
     * refreshView ignores. A "success" value is tagged with the device id, saved to the database
     * and returned. The result is delivered on the main thread.
     */
    private void getDevAlarmSetting() {
        Subscription s = Observable.just("").subscribeOn(Schedulers.io())
                .map(new Func1<String, AlarmSetting.MattressAlarmSetting>() {
                    @Override
                    public AlarmSetting.MattressAlarmSetting call(String s) {
                        try {
                            int netState = getNetState(MyApp.app);
                            if (netState == 0) {
                                return getLocalMattressAlarmSetting();
                            }
                            String result = ECSService2.getDevAlarmSetting(LoginActivity.getSessionId(), _devType, _devId);
                            Type type = new TypeToken<RetTemplate<AlarmSetting.MattressAlarmSetting>>() {
                            }.getType();
                            RetTemplate<AlarmSetting.MattressAlarmSetting> ret = ObjPools.getGson().fromJson(result, type);
                            if (ret == null) {
                                return getLocalMattressAlarmSetting();
                            }
                            String retCode = ret.getRetCode();
                            if ("fail".equals(retCode)) {
                                return null;
                            }
                            if ("success".equals(retCode)) {
                                AlarmSetting.MattressAlarmSetting alarmSetting = ret.getRetValue();
                                if (alarmSetting == null) {
                                    return null;
                                }
                                // The server value does not carry the device id needed for the
                                // devId lookup in getLocalMattressAlarmSetting, so it is set
                                // before saving.
                                alarmSetting.setDevId(_devId);
                                DBManagerUtil.getDBInstance().saveOrUpdate(alarmSetting);
                                return alarmSetting;
                            }
                            return null;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AlarmSetting.MattressAlarmSetting>() {
                    @Override
                    public void call(AlarmSetting.MattressAlarmSetting mattressAlarmSetting) {
                        refreshView(mattressAlarmSetting);
                    }
                });
        _compositeSubscription.add(s);
    }

    private AlarmSetting.MattressAlarmSetting getLocalMattressAlarmSetting() {
        try {
            // Takes the first cached row for this device id; null when there is no cached row or
            // the query throws.
            AlarmSetting.MattressAlarmSetting alarmSetting = DBManagerUtil.getDBInstance().selector(AlarmSetting.MattressAlarmSetting.class).where("devId", "=", _devId).findFirst();
            return alarmSetting;
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }


    }

    /**
     * 刷新界面
     */
    private void refreshView(AlarmSetting.MattressAlarmSetting alarmSetting) {
        // A null setting leaves every control as it was, so a failed fetch keeps the widget
        // defaults or the last shown values.
        if (alarmSetting == null) {
            return;
        }
        // alarmTimeQuantum is read as four bytes: begin hour, begin minute, end hour, end minute.
        // Because the wheel lists start at 0, each byte is also the wheel index. A device with no
        // window stored yet leaves every wheel at 0.
        byte beginHour = 0, beginMin = 0, endHour = 0, endMin = 0;
        if (alarmSetting.getAlarmTimeQuantum() != null && alarmSetting.getAlarmTimeQuantum().length == 4) {
            beginHour = alarmSetting.getAlarmTimeQuantum()[0];
            beginMin = alarmSetting.getAlarmTimeQuantum()[1];
            endHour = alarmSetting.getAlarmTimeQuantum()[2];
            endMin = alarmSetting.getAlarmTimeQuantum()[3];
        }

        chkbtn_off_line.setChecked(alarmSetting.isOffLine());
        chkbtn_off_bed_unback.setChecked(alarmSetting.isOffBedUnback());
        chkbtn_heart_rate_alert.setChecked(alarmSetting.isHeartRateAlert());

        begin_hour.setCurrentItem(beginHour);
        begin_minute.setCurrentItem(beginMin);
        end_hour.setCurrentItem(endHour);
        end_minute.setCurrentItem(endMin);

        // Equal begin and end times mean the window covers the whole day; otherwise each part is
        // padded, for example 8, 5, 19, 30 becomes "08:05~19:30".
        if(beginHour==endHour&&beginMin==endMin){
            time_text.setText(R.string.hours_24);
        }else{
            time_text.setText(getFormatTime(beginHour)+":"+getFormatTime(beginMin)+"~"+getFormatTime(endHour)+":"+getFormatTime(endMin));
        }



        // Values below 1 go to the bar unchanged; others have the bar's progress offset
        // subtracted, so the bar's raw progress plus the offset gives back the stored minutes.
        if (alarmSetting.getOffBedAlarmTime() < 1) {
            _oldProgress = alarmSetting.getOffBedAlarmTime();
            markseekbar_time.setProgress(_oldProgress);
            tv_unback_alarm_time.setText(getString(R.string.un_back_alarm_time) + _oldProgress + getString(R.string.minute));
        } else {
            _oldProgress = alarmSetting.getOffBedAlarmTime();
            markseekbar_time.setProgress(_oldProgress - markseekbar_time.getProgressOffset());
            tv_unback_alarm_time.setText(getString(R.string.un_back_alarm_time) + _oldProgress + getString(R.string.minute));
        }
    }


    @Override
    public void onClick(View v) {
        // While the loading dialog is showing, every click is dropped, so only one update request
        // is in flight from this screen.
        if (_dialog.dialog != null && _dialog.isShowing()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_GO_BACK_HOME));
                break;
            case R.id.tv_apply://申请；
                this._dialog.showLoadingDialog2();
                int beginHour = begin_hour.getCurrentItem();
                int beginMin = begin_minute.getCurrentItem();
                int endHour = end_hour.getCurrentItem();
                int endMin = end_minute.getCurrentItem();
                // Parts are sent unpadded, for example "8:5:19:30"; the result handler pads them
                // for display, and updateLocalMattressAlarmSetting parses them back into four
                // bytes.
                String alarmTimeQuantum = beginHour + ":" + beginMin + ":" + endHour + ":" + endMin;
                new UpdateDevAlarmSettingThread(this, "alarmTimeQuantum", alarmTimeQuantum).start();
                break;
            case R.id.ll_off_line:
                this._dialog.showLoadingDialog2();
                // The value sent is the opposite of the current state, and the switch is flipped
                // at once; if the server fails, the result handler restores it from the value that
                // was sent.
                boolean off_line_is_open = this.chkbtn_off_line.isChecked();
                String off_line_alarm_value;
                if (off_line_is_open) {
                    off_line_alarm_value = ALARM_OFF;
                } else {
                    off_line_alarm_value = ALARM_ON;
                }

                new UpdateDevAlarmSettingThread(this, "offLine", off_line_alarm_value).start();
                this.chkbtn_off_line.setChecked(!off_line_is_open);
                break;
            case R.id.ll_off_bed_unback:
                this._dialog.showLoadingDialog2();
                boolean off_back_bed_is_open = this.chkbtn_off_bed_unback.isChecked();
                String off_back_bed_alarm_value;
                if (off_back_bed_is_open) {
                    off_back_bed_alarm_value = ALARM_OFF;
                } else {
                    off_back_bed_alarm_value = ALARM_ON;
                }
                new UpdateDevAlarmSettingThread(this, "offBedUnback", off_back_bed_alarm_value).start();
                this.chkbtn_off_bed_unback.setChecked(!off_back_bed_is_open);
                break;
            case R.id.ll_heart_rate_alert:
                this._dialog.showLoadingDialog2();
                boolean heart_rate_alert_is_open = this.chkbtn_heart_rate_alert.isChecked();
                String heart_rate_alert_value;
                if (heart_rate_alert_is_open) {
                    heart_rate_alert_value = ALARM_OFF;
                } else {
                    heart_rate_alert_value = ALARM_ON;
                }
                new UpdateDevAlarmSettingThread(this, "heartRateAlert", heart_rate_alert_value).start();
                this.chkbtn_heart_rate_alert.setChecked(!heart_rate_alert_is_open);
                break;
        }
    }

    /**
     * Pads 0 to 9 to two digits; other values, including negatives, are returned as plain numbers.
     */
    private String getFormatTime(int num) {
        if (num >= 0 && num <= 9) {
            return "0" + num;
        }
        return "" + num;
    }

    /**
     * String form used on the parts of the saved window; a one-character part such as "5" becomes
     * "05".
     */
    private String getFormatTime(String num) {
        if (num.length() == 1) {
            return "0" + num;
        }
        return num;
    }

    public void onEventMainThread(DevAlarmSettingEvent event) {
        // The setting in the event is cast to the mattress type before it is shown, so the event
        // must carry a MattressAlarmSetting.
        refreshView((AlarmSetting.MattressAlarmSetting) event.getAlarmSetting());
    }

    /**
     * Handles the result of every UpdateDevAlarmSettingThread. The dialog is closed and the seek
     * bar re-enabled on both outcomes, and then a success updates the window text while a failure
     * rolls back the control that changed.
     */
    public void onEventMainThread(DevAlarmSettingEvent.DevAlarmSettingResultEvent event) {
        if (_dialog.dialog != null && _dialog.isShowing()) {
            _dialog.dismiss();
        }

        if (!markseekbar_time.isEnabled()) {
            markseekbar_time.setEnabled(true);
        }

        String alarmKey = event.getAlarmKey();
        // Null for "alarmTimeQuantum" and "offBedAlarmTime", which have no switch; the failure
        // branch checks for this.
        UISwitchButton chkbtn = _chkbtnMap.get(alarmKey);
        if ("success".equals(event.getResult())) {
            T.showShort(getApplicationContext(), getResources().getString(R.string.set_success));
            // The time text is only refreshed after the server accepts the new window, so a failed
            // apply leaves the old text in place.
            if(alarmKey.equals("alarmTimeQuantum")){
                // 0:8:0:19
                String time = event.getAlarmValue();
                String[] times = time.split(":");
                String beginHour = times[0];
                String beginMin = times[1];
                String endHour = times[2];
                String endMin = times[3];
                if(beginHour.equals(endHour)&&beginMin.equals(endMin)){
                    time_text.setText(R.string.hours_24);
                }else{
                    time_text.setText(getFormatTime(beginHour)+":"+getFormatTime(beginMin)+"~"+getFormatTime(endHour)+":"+getFormatTime(endMin));
                }
            }


            return;
        }
        if ("fail".equals(event.getResult())) {
            T.showShort(getApplicationContext(), getResources().getString(R.string.set_fail));
            if (chkbtn != null) {
                // Sending ALARM_OFF means the switch was on before the tap, so failure turns it
                // back on; sending ALARM_ON means it was off.
                if (event.getAlarmValue().equals(ALARM_OFF)) {
                    chkbtn.setChecked(true);
                } else if (event.getAlarmValue().equals(ALARM_ON)) {
                    chkbtn.setChecked(false);
                }
            }
            if (alarmKey.equals("offBedAlarmTime")) {
                // Restores the bar and label to the value held when the drag started, using the
                // raw progress saved in onStartTrackingTouch plus the offset.
                this._oldProgress = this._startTouchProgress + markseekbar_time.getProgressOffset();
                markseekbar_time.setProgress(_startTouchProgress);
                tv_unback_alarm_time.setText(getString(R.string.un_back_alarm_time) + _oldProgress + getString(R.string.minute));

            }
        }

    }

    @Override
    public void onEventMainThread(NetStateChangeEvent event) {
        super.onEventMainThread(event);
        // A change in network state triggers a new fetch, so the screen moves between server and
        // cached data.
        getDevAlarmSetting();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Shrinks the apply button to 95% while pressed and restores it on release; returning
        // false lets the click listener still fire.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tv_apply.setScaleX((float) 0.95);
                tv_apply.setScaleY((float) 0.95);
                break;
            case MotionEvent.ACTION_UP:
                tv_apply.setScaleX(1);
                tv_apply.setScaleY(1);
                break;
        }
        return false;
    }


    /**
     * Sends one alarm key/value pair to the server off the main thread and posts exactly one
     * result event from inside its try: "fail" when the reply cannot be turned into a return code,
     * when the code is not "success", or when an exception is thrown; otherwise it updates the
     * cached row and posts "success".
     */
    class UpdateDevAlarmSettingThread extends Thread {
        private MattressAlarmSettingActivity act;
        private String alarmKey;
        private String alarmValue;

        public UpdateDevAlarmSettingThread(MattressAlarmSettingActivity act, String alarmKey, String alarmValue) {
            this.act = (MattressAlarmSettingActivity) new SoftReference(act).get();
            this.alarmKey = alarmKey;
            this.alarmValue = alarmValue;
        }

        @Override
        public void run() {
            super.run();
            // Device type and id are read from the activity passed in, so the request uses the
            // device this screen was opened for.
            String result = ECSService2.updateDevAlarmSetting(LoginActivity.getSessionId(), act._devType, act._devId, alarmKey, alarmValue);
            try {
                BgsRetCode ret = BgsRetCode.toBgsRetCode(result);
                if (ret == null) {
                    EventBus.getDefault().post(new DevAlarmSettingEvent.DevAlarmSettingResultEvent(alarmKey, alarmValue, "fail"));
                    return;
                }
                String retCode = ret.getRetCode();
                if ("success".equals(retCode)) {
                    // The cache is only touched after the server accepts the change; an exception
                    // thrown here reaches the catch below, which posts a fail result.
                    updateLocalMattressAlarmSetting();
                    EventBus.getDefault().post(new DevAlarmSettingEvent.DevAlarmSettingResultEvent(alarmKey, alarmValue, "success"));
                    return;
                }
                EventBus.getDefault().post(new DevAlarmSettingEvent.DevAlarmSettingResultEvent(alarmKey, alarmValue, "fail"));
            } catch (Exception e) {
                EventBus.getDefault().post(new DevAlarmSettingEvent.DevAlarmSettingResultEvent(alarmKey, alarmValue, "fail"));
                e.printStackTrace();
            }

        }

        /**
         * Applies a confirmed change to the cached row for this device. With no cached row nothing
         * is saved; unknown keys still save the row unchanged.
         */
        private void updateLocalMattressAlarmSetting() throws Exception {
            AlarmSetting.MattressAlarmSetting alarmSetting = DBManagerUtil.getDBInstance().selector(AlarmSetting.MattressAlarmSetting.class).where("devId", "=", act._devId).findFirst();
            if (alarmSetting == null) {
                return;
            }
            switch (alarmKey) {
                case "onLine":
                    alarmSetting.setOnLine(alarmValue.equals(ALARM_ON));
                    break;
                case "offLine":
                    alarmSetting.setOffLine(alarmValue.equals(ALARM_ON));
                    break;
                case "goToBed":
                    alarmSetting.setGoToBed(alarmValue.equals(ALARM_ON));
                    break;
                case "offBed":
                    alarmSetting.setOffBed(alarmValue.equals(ALARM_ON));
                    break;
                case "turnOver":
                    alarmSetting.setTurnOver(alarmValue.equals(ALARM_ON));
                    break;
                case "offBedUnback":
                    alarmSetting.setOffBedUnback(alarmValue.equals(ALARM_ON));
                    break;
                case "offBedAlarmTime":
                    // Integer.valueOf throws on a non-numeric value, and that exception propagates
                    // to run.
                    alarmSetting.setOffBedAlarmTime(Integer.valueOf(alarmValue));
                    break;
                case "alarmTimeQuantum":
                    String[] times = alarmValue.split(":");
                    // Wheel values of 0 to 23 and 0 to 59 fit in a byte, so Byte.valueOf accepts
                    // each part of a value such as "8:5:19:30".
                    alarmSetting.setAlarmTimeQuantum(new byte[]{Byte.valueOf(times[0]),Byte.valueOf(times[1]),Byte.valueOf(times[2]),Byte.valueOf(times[3])});
                    break;
                case "heartRateAlert":
                    alarmSetting.setHeartRateAlert(alarmValue.equals(ALARM_ON));
                    break;
                case "bedTime":
                    // The value must be a JSON list of exactly two bytes; anything else returns
                    // before saving, so the cached row keeps its old value.
                    ArrayList bedTimeList = GsonUtil.json2List(alarmValue, Byte.class);
                    if (bedTimeList == null || bedTimeList.size() != 2) {
                        return;
                    }
                    alarmSetting.setBedTime(new byte[]{(Byte) bedTimeList.get(0), (Byte) bedTimeList.get(1)});
                    break;
                case "wakeTime":
                    // Same two-element rule as bedTime: a list that is missing or of another size
                    // leaves the cache unchanged.
                    ArrayList wakeTimeList = GsonUtil.json2List(alarmValue, Byte.class);
                    if (wakeTimeList == null || wakeTimeList.size() != 2) {
                        return;
                    }
                    alarmSetting.setWakeTime(new byte[]{(Byte) wakeTimeList.get(0), (Byte) wakeTimeList.get(1)});
                    break;
            }
            DBManagerUtil.getDBInstance().saveOrUpdate(alarmSetting);
        }
    }
}
