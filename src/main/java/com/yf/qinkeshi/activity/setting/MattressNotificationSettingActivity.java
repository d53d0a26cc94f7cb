/*
 * Shows and edits a smart-mattress device's notification settings: six on/off switches, a daily
 * notification window picked on four hour/minute wheels, and bed and wake reminder times chosen in
 * a pop-up wheel dialog. Whenever the screen resumes or the network state changes,
 * getDevAlarmSetting loads the setting on an RxJava IO thread. It reads from the server when
 * online, caching the result in the local database, and from that database when offline;
 * refreshView then copies it into the widgets on the main thread. Each user change is sent by an
 * UpdateDevAlarmSettingThread as an alarm key plus a string value, and on success that thread also
 * updates the cached row. The thread posts a result event that the main-thread handler uses to
 * show a toast, update a label or undo a switch flip. onClick ignores input while the loading
 * dialog is up, and that handler dismisses the dialog.
 */
package com.yf.qinkeshi.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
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
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.GsonUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.qinkeshi.view.NormalDialog;
import com.yf.qinkeshi.view.UISwitchButton;
import com.yf.qinkeshi.view.wheelview.OnWheelChangedListener;
import com.yf.qinkeshi.view.wheelview.OnWheelScrollListener;
import com.yf.qinkeshi.view.wheelview.WheelView;

import de.greenrobot.event.EventBus;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * 类名：MattressNotificationSettingActivity
 * 描述：智能床设置提醒界面，包括上床时间，起床时间，翻身开关等等 <br>
 */

public class MattressNotificationSettingActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Holds the pending load subscription so onPause can cancel it; clear() keeps the composite
     * reusable, which lets onResume add a new load each time.
     */
    private CompositeSubscription _compositeSubscription;

    /**
     * Loading dialog shown before every update request; while it is showing, onClick drops all
     * clicks, so only one update at a time is started from the main screen.
     */
    private NormalDialog _dialog;

    /**
     * String values sent to the server for a switch alarm key: "1" turns the reminder on and "0"
     * turns it off; the failure handler compares against them to undo a switch.
     */
    private static final String ALARM_ON = "1";

    private static final String ALARM_OFF = "0";

    /**
     * Underlined link that opens the wheel dialog for the wake reminder time.
     */
    private TextView tv_set_get_up_note_time;

    /**
     * Shows the notification window as "HH:mm~HH:mm", or the 24-hours string when start and end
     * are equal.
     */
    private TextView time_text;

    private TextView tv_set_go_bed_note_time;

    private TextView tv_note_go_bed_time;

    /**
     * Holds the wake time as "HH:mm"; showSelectNoteTimeDialog parses this text back into the
     * dialog's start values.
     */
    private TextView tv_note_get_up_time;

    private Context _context;

    /**
     * Device type and id from the launching intent; both are sent with every load and update
     * request, and the id keys the cached row in the database.
     */
    private String _devType;

    private String _devId;

    /**
     * The four begin/end wheels pick the window start and end; each has its own adapter, kept in a
     * field so the wheel listeners can move its highlighted index.
     */
    private WheelView begin_hour;

    private TimeSelectWheelViewAdapter _beginHourAdapter;

    private WheelView begin_minute;

    private TimeSelectWheelViewAdapter _beginMinuteAdapter;

    private WheelView end_hour;

    private TimeSelectWheelViewAdapter _endHourAdapter;

    private WheelView end_minute;

    private TimeSelectWheelViewAdapter _endMinuteAdapter;

    /**
     * Adapters for the pop-up dialog's wheels; they are created anew each time
     * showSelectNoteTimeDialog runs, and the scroll listener reads them.
     */
    private TimeSelectWheelViewAdapter _selectHourAdapter;

    private TimeSelectWheelViewAdapter _selectMinuteAdapter;

    /**
     * Wheels of the currently open bed/wake time dialog; the dialog's dismiss listener sets them
     * back to null.
     */
    private WheelView wheelview_hour;

    private WheelView wheelview_minute;

    /**
     * Item lists for the wheels, filled by initData so that each item's index equals its value,
     * e.g. index 7 is hour 7; the code therefore uses getCurrentItem() directly as the hour or
     * minute.
     */
    private ArrayList<Integer> _beginHourList = new ArrayList<Integer>();

    private ArrayList<Integer> _beginMinuteList = new ArrayList<Integer>();

    private ArrayList<Integer> _endHourList = new ArrayList<Integer>();

    private ArrayList<Integer> _endMinuteList = new ArrayList<Integer>();

    private TextView tv_apply;

    private LinearLayout ll_on_line;

    private UISwitchButton chkbtn_on_line;

    private LinearLayout ll_go_to_bed;

    private UISwitchButton chkbtn_go_to_bed;

    private LinearLayout ll_off_bed;

    private UISwitchButton chkbtn_off_bed;

    private LinearLayout ll_turn_over;

    private UISwitchButton chkbtn_turn_over;

    private LinearLayout ll_not_go_bed;

    private UISwitchButton chkbtn_not_go_bed;

    private LinearLayout ll_not_get_up;

    private UISwitchButton chkbtn_not_get_up;

    /**
     * Maps each switch alarm key to its switch, so a failure result can find the switch to roll
     * back; the time keys have no entry and map to null.
     */
    private HashMap<String, UISwitchButton> _chkbtnMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initChkbtnMap runs after initWidget because it stores the switch views that initWidget
        // looks up; run earlier, the map would hold only nulls.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mattress_notification_setting);
        _context = this;
        _devType = getIntent().getStringExtra("device_type");
        _devId = getIntent().getStringExtra("device_id");
        _compositeSubscription = new CompositeSubscription();
        initData();
        initWidget();
        initChkbtnMap();
    }

    /**
     * Fills hours 0 to 23 and minutes 0 to 59; it must run before initWidget, which builds the
     * wheel adapters from these lists.
     */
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
        // Title bar's left and right image clicks go to onClick as iv_left and iv_right, which
        // close this screen or post a go-home finish event.
        _dialog = new NormalDialog(_context);

        new TitleBuilderUtil(this, R.id.mattress_alarm_setting_title_bar).setLeftImageView(R.drawable.b_left)
                .setMidTitle(DeviceManager.getCNDevType(_devType)+" " + getResources().getString(R.string.setting_notification))
                .setLeftOnclickListener(this)
                .setRightImageView(R.drawable.img_home).setRightOnclickListener(this);
        // Each whole row takes the click instead of its switch, and onClick flips the switch
        // itself after sending the new value.
        ll_on_line = (LinearLayout) findViewById(R.id.ll_on_line);
        ll_on_line.setOnClickListener(this);
        chkbtn_on_line = (UISwitchButton) findViewById(R.id.chkbtn_on_line);

        ll_go_to_bed = (LinearLayout) findViewById(R.id.ll_go_to_bed);
        ll_go_to_bed.setOnClickListener(this);
        chkbtn_go_to_bed = (UISwitchButton) findViewById(R.id.chkbtn_go_to_bed);

        ll_off_bed = (LinearLayout) findViewById(R.id.ll_off_bed);
        ll_off_bed.setOnClickListener(this);
        chkbtn_off_bed = (UISwitchButton) findViewById(R.id.chkbtn_off_bed);

        ll_turn_over = (LinearLayout) findViewById(R.id.ll_turn_over);
        ll_turn_over.setOnClickListener(this);
        chkbtn_turn_over = (UISwitchButton) findViewById(R.id.chkbtn_turn_over);

        ll_not_go_bed = (LinearLayout) findViewById(R.id.ll_not_go_bed);
        ll_not_go_bed.setOnClickListener(this);
        chkbtn_not_go_bed = (UISwitchButton) findViewById(R.id.chkbtn_not_go_bed);

        ll_not_get_up = (LinearLayout) findViewById(R.id.ll_not_get_up);
        ll_not_get_up.setOnClickListener(this);
        chkbtn_not_get_up = (UISwitchButton) findViewById(R.id.chkbtn_not_get_up);

        tv_set_go_bed_note_time = (TextView) findViewById(R.id.tv_set_go_bed_note_time);
        tv_set_go_bed_note_time.setOnClickListener(this);
        tv_set_get_up_note_time = (TextView) findViewById(R.id.tv_set_get_up_note_time);
        tv_set_get_up_note_time.setOnClickListener(this);

        time_text = (TextView) findViewById(R.id.time_text);
        tv_note_go_bed_time = (TextView) findViewById(R.id.tv_note_go_bed_time);
        tv_note_get_up_time = (TextView) findViewById(R.id.tv_note_get_up_time);

        begin_hour = (WheelView) findViewById(R.id.begin_hour);
        begin_minute = (WheelView) findViewById(R.id.begin_minute);
        end_hour = (WheelView) findViewById(R.id.end_hour);
        end_minute = (WheelView) findViewById(R.id.end_minute);

        // The apply button has both listeners: onTouch only scales it for press feedback and
        // returns false, so the click still reaches onClick.
        tv_apply = (TextView) findViewById(R.id.tv_apply);
        tv_apply.setOnTouchListener(this);
        tv_apply.setOnClickListener(this);

        tv_set_go_bed_note_time.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_set_get_up_note_time.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // All four window wheels start at the current hour and minute and stay there until a
        // loaded setting moves them in refreshView; cyclic wheels let 23 roll over to 0.
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        _beginHourAdapter = new TimeSelectWheelViewAdapter(_context, _beginHourList, currentHour);
        begin_hour.setViewAdapter(_beginHourAdapter);
        begin_hour.setCurrentItem(currentHour);
        begin_hour.setCyclic(true);
        begin_hour.addChangingListener(_onWheelChangedListener);
        begin_hour.addScrollingListener(_onWheelScrollListener);
        int currentMinute = calendar.get(Calendar.MINUTE);
        _beginMinuteAdapter = new TimeSelectWheelViewAdapter(_context, _beginMinuteList, currentMinute);
        begin_minute.setViewAdapter(_beginMinuteAdapter);
        begin_minute.setCurrentItem(currentMinute);
        begin_minute.setCyclic(true);
        begin_minute.addChangingListener(_onWheelChangedListener);
        begin_minute.addScrollingListener(_onWheelScrollListener);

        _endHourAdapter = new TimeSelectWheelViewAdapter(_context, _endHourList, currentHour);
        end_hour.setViewAdapter(_endHourAdapter);
        end_hour.setCurrentItem(currentHour);
        end_hour.setCyclic(true);
        end_hour.addChangingListener(_onWheelChangedListener);
        end_hour.addScrollingListener(_onWheelScrollListener);
        _endMinuteAdapter = new TimeSelectWheelViewAdapter(_context, _endMinuteList, currentMinute);
        end_minute.setViewAdapter(_endMinuteAdapter);
        end_minute.setCurrentItem(currentMinute);
        end_minute.setCyclic(true);
        end_minute.addChangingListener(_onWheelChangedListener);
        end_minute.addScrollingListener(_onWheelScrollListener);
    }

    /**
     * Sets each view the adapter returns to 24 sp if its text equals the given item text and to 14
     * sp otherwise, e.g. "07" among "06","07","08" becomes the one large item.
     */
    public void setTextviewSize(String curriteItemText, TimeSelectWheelViewAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            currentText = textvew.getText().toString();
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(24);
            }
            else {
                textvew.setTextSize(14);
            }
        }
    }

    /**
     * Runs on every item change of any wheel and moves that wheel adapter's current index to the
     * new item, dispatching by view id.
     */
    private OnWheelChangedListener _onWheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            switch (wheel.getId()) {
                case R.id.wheelview_hour:
                    ((TimeSelectWheelViewAdapter) wheel.getViewAdapter()).setCurrentIndex(wheel.getCurrentItem());
                    break;
                case R.id.wheelview_minute:
                    ((TimeSelectWheelViewAdapter) wheel.getViewAdapter()).setCurrentIndex(wheel.getCurrentItem());
                    break;
                case R.id.begin_hour:
                    // After the index moves, the same adapter is given to the wheel again so the
                    // wheel is set up with the updated adapter state.
                    _beginHourAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_beginHourAdapter);
                    break;
                case R.id.begin_minute:
                    _beginMinuteAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_beginMinuteAdapter);
                    break;
                case R.id.end_hour:
                    _endHourAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_endHourAdapter);
                    break;
                case R.id.end_minute:
                    _endMinuteAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_endMinuteAdapter);
                    break;
            }
        }
    };

    /**
     * When a scroll ends, the final item is pushed into the adapter the same way as in the change
     * listener; the scroll start is not used.
     */
    private OnWheelScrollListener _onWheelScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            switch (wheel.getId()) {
                case R.id.wheelview_hour:
                    // The select adapters exist here because these two wheels only exist, and only
                    // send events, after showSelectNoteTimeDialog has created both.
                    _selectHourAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_selectHourAdapter);
                    break;
                case R.id.wheelview_minute:
                    _selectMinuteAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_selectMinuteAdapter);
                    break;
                case R.id.begin_hour:
                    _beginHourAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_beginHourAdapter);
                    break;
                case R.id.begin_minute:
                    _beginMinuteAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_beginMinuteAdapter);
                    break;
                case R.id.end_hour:
                    _endHourAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_endHourAdapter);
                    break;
                case R.id.end_minute:
                    _endMinuteAdapter.setCurrentIndex(wheel.getCurrentItem());
                    wheel.setViewAdapter(_endMinuteAdapter);
                    break;
            }
        }
    };

    /**
     * Keys must match the alarm keys onClick sends, since the result event returns that key and
     * the failure branch looks it up here.
     */
    private void initChkbtnMap() {
        _chkbtnMap.put("onLine", chkbtn_on_line);
        _chkbtnMap.put("goToBed", chkbtn_go_to_bed);
        _chkbtnMap.put("offBed", chkbtn_off_bed);
        _chkbtnMap.put("turnOver", chkbtn_turn_over);
        _chkbtnMap.put("bedTimeSwitch", chkbtn_not_go_bed);
        _chkbtnMap.put("wakeTimeSwitch", chkbtn_not_get_up);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the screen reflects the server or cache after returning from
        // elsewhere.
        getDevAlarmSetting();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a load still in flight, so its result is not applied to the views while paused.
        _compositeSubscription.clear();
    }

    /**
     * Loads the setting off the main thread and hands it to refreshView; a null result leaves the
     * widgets as they are.
     */
    private void getDevAlarmSetting() {

        // just("") only starts the chain; the empty string is ignored by map.
        Subscription getDevAlarmSettingSubscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, AlarmSetting.MattressAlarmSetting>() {
                    @Override
                    public AlarmSetting.MattressAlarmSetting call(String s) {
                        try {
                            // 断网时读取本地数据
                            int ret = getNetState(MyApp.app);
                            // A network state of 0 means offline here, so the cached row for this
                            // device id is used.
                            if (ret == 0) {
                                return getLocalMattressAlarmSetting();
                            }
                            else {
                                // 联网从服务器获取
                                String rets = ECSService2.getDevAlarmSetting(
                                        LoginActivity.getSessionId(), _devType, _devId);

                                // The response is parsed as a RetTemplate wrapping a mattress
                                // setting; a null parse falls back to the cache.
                                RetTemplate<AlarmSetting.MattressAlarmSetting> _retTemplate = ObjPools.getGson()
                                        .fromJson(rets, new TypeToken<RetTemplate<AlarmSetting.MattressAlarmSetting>>() {}.getType());

                                if (_retTemplate == null) {
                                    // 若联网失败，尝试获取本地数据
                                    return getLocalMattressAlarmSetting();
                                }
                                else {
                                    String result = _retTemplate.getRetCode();
                                    // A "fail" code returns null, and any code other than "fail"
                                    // or "success" also falls through to the null at the end, so
                                    // the screen is left unchanged.
                                    if ("fail".equals(result))
                                        return null;
                                    else if ("success".equals(result)) {
                                        AlarmSetting.MattressAlarmSetting mattressAlarmSetting = _retTemplate.getRetValue();
                                        if (mattressAlarmSetting != null) {
                                            // The server value gets this device id before saving,
                                            // so getLocalMattressAlarmSetting can later find it by
                                            // devId when offline.
                                            mattressAlarmSetting.setDevId(_devId);
                                            DBManagerUtil.getDBInstance().saveOrUpdate(mattressAlarmSetting);
                                        }
                                        return mattressAlarmSetting;
                                    }
                                }

                            }
                        }
                        catch (Exception e) {
                            // Any exception in the load, such as a JSON or database error, is
                            // swallowed and the chain emits null.
                            e.printStackTrace();
                        }

                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AlarmSetting.MattressAlarmSetting>() {
                    @Override
                    public void call(AlarmSetting.MattressAlarmSetting mattressAlarmSetting) {
                        refreshView(mattressAlarmSetting);
                    }
                });
        _compositeSubscription.add(getDevAlarmSettingSubscription);
    }

    /**
     * Returns the first cached row whose devId equals this device id, or null if none exists or
     * the query throws DbException.
     */
    private AlarmSetting.MattressAlarmSetting getLocalMattressAlarmSetting() {
        try {
            return DBManagerUtil.getDBInstance()
                    .selector(AlarmSetting.MattressAlarmSetting.class).where("devId", "=", _devId).findFirst();

        }
        catch (DbException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Copies one setting into all switches, wheels and labels; a null setting changes nothing.
     */
    private void refreshView(AlarmSetting.MattressAlarmSetting mattressAlarmSetting) {
        if (mattressAlarmSetting == null) {
            return;
        }

        // Window bytes default to 0, so a missing array or one not exactly four long shows 00:00
        // on all wheels and the 24-hours text.
        byte beginHour = 0;
        byte beginMinute = 0;
        byte endHour = 0;
        byte endMinute = 0;
        if (mattressAlarmSetting.getNotificationTimeQuantum() != null && mattressAlarmSetting.getNotificationTimeQuantum().length == 4) {
            beginHour = mattressAlarmSetting.getNotificationTimeQuantum()[0];
            beginMinute = mattressAlarmSetting.getNotificationTimeQuantum()[1];
            endHour = mattressAlarmSetting.getNotificationTimeQuantum()[2];
            endMinute = mattressAlarmSetting.getNotificationTimeQuantum()[3];
        }

        chkbtn_on_line.setChecked(mattressAlarmSetting.isOnLine());
        chkbtn_go_to_bed.setChecked(mattressAlarmSetting.isGoToBed());

        chkbtn_off_bed.setChecked(mattressAlarmSetting.isOffBed());
        chkbtn_turn_over.setChecked(mattressAlarmSetting.isTurnOver());
        chkbtn_not_go_bed.setChecked(mattressAlarmSetting.isBedTimeSwitch());
        chkbtn_not_get_up.setChecked(mattressAlarmSetting.isWakeTimeSwitch());

        // Byte values are used as wheel indexes, which works because each list index equals its
        // value.
        begin_hour.setCurrentItem(beginHour);
        begin_minute.setCurrentItem(beginMinute);
        end_hour.setCurrentItem(endHour);
        end_minute.setCurrentItem(endMinute);
        // Equal start and end mean an all-day window, e.g. [0,0,0,0] shows the 24-hours string,
        // while [22,0,7,30] shows "22:00~07:30".
        if (beginHour == endHour && beginMinute == endMinute) {
            time_text.setText(R.string.hours_24);
        }
        else {
            time_text.setText(
                    getFormatTime(beginHour) + ":" + getFormatTime(beginMinute) + "~" + getFormatTime(endHour) + ":" + getFormatTime(endMinute));
        }

        // Bed and wake labels change only for arrays of exactly two values, e.g. [21,5] gives
        // "21:05"; otherwise the old text stays.
        if (mattressAlarmSetting.getBedTime() != null && mattressAlarmSetting.getBedTime().length == 2) {
            tv_note_go_bed_time.setText(getFormatTime(mattressAlarmSetting.getBedTime()[0]) + ":" + getFormatTime(mattressAlarmSetting.getBedTime()[1]));
        }

        if (mattressAlarmSetting.getWakeTime() != null && mattressAlarmSetting.getWakeTime().length == 2) {
            tv_note_get_up_time.setText(getFormatTime(mattressAlarmSetting.getWakeTime()[0]) + ":" + getFormatTime(mattressAlarmSetting.getWakeTime()[1]));
        }
    }

    @Override
    public void onClick(View v) {
        // Blocks every click while an update is pending, since the loading dialog is only
        // dismissed by the result handler.
        if (_dialog.dialog != null && _dialog.isShowing())
            return;
        String tag;
        String alarm_value;
        UISwitchButton chkbtn;
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_GO_BACK_HOME));
                break;
            case R.id.tv_apply:
                // 选择时间段通知
                _dialog.showLoadingDialog2();
                // The window value is four unpadded numbers joined by colons, e.g. 22:00 to 07:30
                // gives "22:0:7:30"; the result handler and the cache update split it on ":"
                // again.
                alarm_value = begin_hour.getCurrentItem() + ":" + begin_minute.getCurrentItem() + ":" + end_hour.getCurrentItem() + ":" + end_minute.getCurrentItem();
                new UpdateDevAlarmSettingThread(this, "notificationTimeQuantum", alarm_value).start();
                break;
            case R.id.tv_set_go_bed_note_time:
                // 上床提醒时间
                showSelectNoteTimeDialog("bedTime", tv_note_go_bed_time.getText().toString());
                break;
            case R.id.tv_set_get_up_note_time:
                // 起床通知时间
                showSelectNoteTimeDialog("wakeTime", tv_note_get_up_time.getText().toString());
                break;
            case R.id.ll_on_line:
                // 检测到上线提醒
                _dialog.showLoadingDialog2();
                tag = "onLine";
                // 上线提醒，设置为打开时alarmValue=1
                alarm_value = chkbtn_on_line.isChecked() ? ALARM_OFF : ALARM_ON;
                chkbtn = chkbtn_on_line;
                new UpdateDevAlarmSettingThread(this, tag, alarm_value).start();
                // The flip happens on the main thread right after start(), so it never waits for
                // the request.
                chkbtn.setChecked(!chkbtn.isChecked());
                break;
            case R.id.ll_go_to_bed:
                // 检测到上床提醒
                _dialog.showLoadingDialog2();
                tag = "goToBed";
                // 上床提醒，设置为打开时alarmValue=1
                alarm_value = chkbtn_go_to_bed.isChecked() ? ALARM_OFF : ALARM_ON;
                chkbtn = chkbtn_go_to_bed;
                new UpdateDevAlarmSettingThread(this, tag, alarm_value).start();
                chkbtn.setChecked(!chkbtn.isChecked());
                break;

            case R.id.ll_off_bed:
                // 检测到离床提醒
                _dialog.showLoadingDialog2();
                tag = "offBed";
                // 离床提醒，设置为打开时alarmValue=1
                alarm_value = chkbtn_off_bed.isChecked() ? ALARM_OFF : ALARM_ON;
                chkbtn = chkbtn_off_bed;
                new UpdateDevAlarmSettingThread(this, tag, alarm_value).start();
                chkbtn.setChecked(!chkbtn.isChecked());
                break;

            case R.id.ll_turn_over:
                // 检测到翻身提醒
                _dialog.showLoadingDialog2();
                tag = "turnOver";
                // 翻身提醒，设置为打开时alarmValue=1
                alarm_value = chkbtn_turn_over.isChecked() ? ALARM_OFF : ALARM_ON;
                chkbtn = chkbtn_turn_over;
                new UpdateDevAlarmSettingThread(this, tag, alarm_value).start();
                chkbtn.setChecked(!chkbtn.isChecked());
                break;
            case R.id.ll_not_go_bed:
                // 未上床提醒
                _dialog.showLoadingDialog2();
                tag = "bedTimeSwitch";
                // 未上床提醒，设置为打开时alarmValue=1
                alarm_value = chkbtn_not_go_bed.isChecked() ? ALARM_OFF : ALARM_ON;
                chkbtn = chkbtn_not_go_bed;
                new UpdateDevAlarmSettingThread(this, tag, alarm_value).start();
                chkbtn.setChecked(!chkbtn.isChecked());
                break;
            case R.id.ll_not_get_up:
                // 未起床提醒
                _dialog.showLoadingDialog2();
                tag = "wakeTimeSwitch";
                // Same pattern as the other switches: a checked switch sends "0" and is flipped at
                // once.
                alarm_value = chkbtn_not_get_up.isChecked() ? ALARM_OFF : ALARM_ON;
                chkbtn = chkbtn_not_get_up;
                new UpdateDevAlarmSettingThread(this, tag, alarm_value).start();
                chkbtn.setChecked(!chkbtn.isChecked());
                break;
        }
    }

    /**
     * Opens a two-wheel dialog for a bed or wake reminder time and, on OK, sends it under
     * eventType as a list string.
     */
    private void showSelectNoteTimeDialog(final String eventType, String time) {
        byte hour;
        byte minute;
        // The current time is the fallback start if the label is blank or cannot be parsed.
        Calendar calendar = Calendar.getInstance();
        hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        minute = (byte) calendar.get(Calendar.MINUTE);
        if (!EcsStringUtils.isNullorWhiteSpace(time)) {
            try {
                // Expects "HH:mm", e.g. "07:05" gives hour 7 and minute 5; text without a colon or
                // with non-numbers throws, and the catch keeps the current time.
                String[] timeelements = time.split(":");
                hour = Byte.parseByte(timeelements[0]);
                minute = Byte.parseByte(timeelements[1]);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        View view = LayoutInflater.from(MattressNotificationSettingActivity.this).inflate(R.layout.select_time_dialog, null);
        wheelview_hour = (WheelView) view.findViewById(R.id.wheelview_hour);
        wheelview_minute = (WheelView) view.findViewById(R.id.wheelview_minute);
        // The dialog wheels reuse the begin hour and minute lists, which hold the same 0 to 23 and
        // 0 to 59 values.
        _selectHourAdapter = new TimeSelectWheelViewAdapter(_context, _beginHourList, hour);
        wheelview_hour.setViewAdapter(_selectHourAdapter);
        wheelview_hour.setCurrentItem(hour);
        wheelview_hour.setCyclic(true);
        wheelview_hour.addChangingListener(_onWheelChangedListener);
        wheelview_hour.addScrollingListener(_onWheelScrollListener);

        _selectMinuteAdapter = new TimeSelectWheelViewAdapter(_context, _beginMinuteList, minute);
        wheelview_minute.setViewAdapter(_selectMinuteAdapter);
        wheelview_minute.setCurrentItem(minute);
        wheelview_minute.setCyclic(true);
        wheelview_minute.addChangingListener(_onWheelChangedListener);
        wheelview_minute.addScrollingListener(_onWheelScrollListener);
        final CustomDialog _addCpDialog = new CustomDialog.Builder(_context).setTitle(getResources().getString(R.string.set_notification_time_quantum)).getDialog();
        _addCpDialog.setCancelable(true);
        _addCpDialog.addView(view);
        _addCpDialog.setPositiveButton(getResources().getString(R.string.OK), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _dialog.showLoadingDialog2();
                // Arrays.toString gives a JSON-style list such as "[7, 5]", the form
                // GsonUtil.json2List parses in the result handler and the cache update.
                String alarm_value = Arrays.toString(new int[] { wheelview_hour.getCurrentItem(), wheelview_minute.getCurrentItem() });
                new UpdateDevAlarmSettingThread(MattressNotificationSettingActivity.this, eventType, alarm_value).start();
                // The wheel values are read before dismiss(), because the dismiss listener sets
                // both wheel fields to null.
                _addCpDialog.dismiss();
            }
        });
        _addCpDialog.setNegativeButton(getResources().getString(R.string.Cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _addCpDialog.dismiss();
            }
        });

        _addCpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                wheelview_hour = null;
                wheelview_minute = null;
            }
        });
        _addCpDialog.show();
    }

    /**
     * Pads 0 to 9 with a leading zero, e.g. 7 becomes "07" and 30 stays "30"; byte arguments widen
     * to this overload.
     */
    private String getFormatTime(int time) {
        if (time >= 0 && time <= 9) {
            return "0" + time;
        }
        else {
            return "" + time;
        }
    }

    /**
     * Pads a one-character string, e.g. "7" becomes "07"; longer text, including "30", is returned
     * as is.
     */
    private String getFormatTime(String time) {
        if (time.length() == 1) {
            return "0" + time;
        }
        else {
            return time;
        }
    }

    /**
     * Applies a setting delivered by an event on the main thread; the cast requires the event to
     * carry a mattress setting.
     */
    public void onEventMainThread(DevAlarmSettingEvent event) {
        refreshView((AlarmSetting.MattressAlarmSetting) event.getAlarmSetting());
    }

    /**
     * Handles the outcome posted by UpdateDevAlarmSettingThread; the loading dialog is dismissed
     * first so clicks are accepted again.
     */
    public void onEventMainThread(DevAlarmSettingEvent.DevAlarmSettingResultEvent event) {
        if (_dialog.dialog != null && _dialog.isShowing()) {
            _dialog.dismiss();
        }

        String alarm_key = event.getAlarmKey();
        UISwitchButton chkbtn = _chkbtnMap.get(alarm_key);

        // On success the switches need no change because onClick already flipped them; only the
        // time labels are rebuilt from the sent value.
        if ("success".equals(event.getResult())) {
            T.showShort(getApplicationContext(), getResources().getString(R.string.set_success));
            if ("notificationTimeQuantum".equals(alarm_key)) {
                // The sent value is "h:m:h:m", e.g. "22:0:7:30" gives "22:00~07:30", and "0:0:0:0"
                // gives the 24-hours string.
                String[] time = event.getAlarmValue().split(":");
                if (time[0].equals(time[2]) && time[1].equals(time[3])) {
                    time_text.setText(R.string.hours_24);
                }
                else {
                    time_text.setText(getFormatTime(time[0]) + ":" + getFormatTime(time[1]) + "~" + getFormatTime(time[2]) + ":" + getFormatTime(time[3]));
                }
            }
            else if ("bedTime".equals(alarm_key)) {
                // Bed time comes back as "[21, 0]"; a value that does not parse to exactly two
                // bytes leaves the label unchanged.
                ArrayList<Byte> bedtime = GsonUtil.json2List(event.getAlarmValue(), Byte.class);
                if (bedtime == null || bedtime.size() != 2)
                    return;
                tv_note_go_bed_time.setText(getFormatTime(bedtime.get(0)) + ":" + getFormatTime(bedtime.get(1)));
            }
            else if ("wakeTime".equals(alarm_key)) {
                ArrayList<Byte> waketime = GsonUtil.json2List(event.getAlarmValue(), Byte.class);
                if (waketime == null || waketime.size() != 2)
                    return;
                tv_note_get_up_time.setText(getFormatTime(waketime.get(0)) + ":" + getFormatTime(waketime.get(1)));
            }

        }
        else if ("fail".equals(event.getResult())) {
            T.showShort(getApplicationContext(), getResources().getString(R.string.set_fail));
            // Rolls back the optimistic flip: a sent "0" means the switch was turned off, so it is
            // checked again, and a sent "1" unchecks it; time keys map to no switch, so nothing
            // changes.
            if (chkbtn != null && (event.getAlarmValue().equals(ALARM_OFF))) {
                chkbtn.setChecked(true);
            }
            else if (chkbtn != null && (event.getAlarmValue().equals(ALARM_ON))) {
                chkbtn.setChecked(false);
            }
        }
    }

    @Override
    public void onEventMainThread(NetStateChangeEvent event) {
        // After the base handling, the setting is reloaded, which also picks the source again,
        // either server or cache.
        super.onEventMainThread(event);
        getDevAlarmSetting();
    }

    /**
     * Sends one key/value change to the server on its own thread and reports the outcome through
     * EventBus.
     */
    class UpdateDevAlarmSettingThread extends Thread {

        /**
         * The activity whose device type and id go into the request and the cache lookup.
         */
        private MattressNotificationSettingActivity act;

        private String alarmKey;

        private String alarmValue;

        public UpdateDevAlarmSettingThread(MattressNotificationSettingActivity activity, String tag, String alarm_value) {
            act = new SoftReference<MattressNotificationSettingActivity>(activity).get();
            this.alarmKey = tag;
            this.alarmValue = alarm_value;
        }

        @Override
        public void run() {
            super.run();

            // The request runs on this background thread with the key and value exactly as built
            // in onClick or the time dialog.
            String rets = ECSService2.updateDevAlarmSetting(LoginActivity.getSessionId(),
                    act._devType, act._devId, alarmKey, alarmValue);

            try {
                // An unparsable response (null) is reported as "fail" with the original key and
                // value, so the handler can undo the switch.
                BgsRetCode retTemplate = BgsRetCode.toBgsRetCode(rets);
                if (retTemplate == null) {
                    EventBus.getDefault().post(new DevAlarmSettingEvent.DevAlarmSettingResultEvent(alarmKey, alarmValue, "fail"));
                }
                else {
                    String result = retTemplate.getRetCode();
                    if ("success".equals(result)) {
                        // The cached row is updated before the success event is posted; if this
                        // throws, the catch below posts "fail" for the change.
                        updateLocalMattressAlarmSetting();
                        EventBus.getDefault().post(new DevAlarmSettingEvent.DevAlarmSettingResultEvent(alarmKey, alarmValue, "success"));
                    }
                    else {
                        EventBus.getDefault().post(new DevAlarmSettingEvent.DevAlarmSettingResultEvent(alarmKey, alarmValue, "fail"));
                    }
                }
            }
            catch (Exception e) {
                EventBus.getDefault().post(new DevAlarmSettingEvent.DevAlarmSettingResultEvent(alarmKey, alarmValue, "fail"));
                e.printStackTrace();
            }
        }

        /**
         * Mirrors an accepted change into the cached row for this device, so an offline load shows
         * it; without a cached row nothing is written.
         */
        private void updateLocalMattressAlarmSetting() throws Exception {
            AlarmSetting.MattressAlarmSetting mattressAlarmSetting = DBManagerUtil.getDBInstance()
                    .selector(AlarmSetting.MattressAlarmSetting.class)
                    .where("devId", "=", act._devId)
                    .findFirst();

            if (mattressAlarmSetting == null)
                return;
            // Boolean keys become true only for "1", so any other value stores false.
            switch (alarmKey) {
                case "onLine":
                    mattressAlarmSetting.setOnLine(alarmValue.equals("1"));
                    break;
                case "offLine":
                    mattressAlarmSetting.setOffLine(alarmValue.equals("1"));
                    break;
                case "goToBed":
                    mattressAlarmSetting.setGoToBed(alarmValue.equals("1"));
                    break;
                case "offBed":
                    mattressAlarmSetting.setOffBed(alarmValue.equals("1"));
                    break;
                case "turnOver":
                    mattressAlarmSetting.setTurnOver(alarmValue.equals("1"));
                    break;
                case "bedTimeSwitch":
                    mattressAlarmSetting.setBedTimeSwitch(alarmValue.equals("1"));
                    break;
                case "wakeTimeSwitch":
                    mattressAlarmSetting.setWakeTimeSwitch(alarmValue.equals("1"));
                    break;
                case "offBedUnback":
                    mattressAlarmSetting.setOffBedUnback(alarmValue.equals("1"));
                    break;
                case "offBedAlarmTime":
                    // alarmValue is int
                    mattressAlarmSetting.setOffBedAlarmTime(Integer.valueOf(alarmValue));
                    break;
                case "notificationTimeQuantum":
                    // "0:0:23:59"
                    String[] notificationTimeQuanta = alarmValue.split(":");
                    byte[] notificationTimeQuantum = new byte[4];
                    notificationTimeQuantum[0] = Byte.valueOf(notificationTimeQuanta[0]);
                    notificationTimeQuantum[1] = Byte.valueOf(notificationTimeQuanta[1]);
                    notificationTimeQuantum[2] = Byte.valueOf(notificationTimeQuanta[2]);
                    notificationTimeQuantum[3] = Byte.valueOf(notificationTimeQuanta[3]);
                    mattressAlarmSetting.setNotificationTimeQuantum(notificationTimeQuantum);
                    break;
                case "heartRateAlert":
                    mattressAlarmSetting.setHeartRateAlert(alarmValue.equals("1"));
                    break;
                case "bedTime":
                    // "[21, 0]"
                    ArrayList<Byte> bedTimes = GsonUtil.json2List(alarmValue, Byte.class);
                    if (bedTimes == null || bedTimes.size() != 2)
                        return;
                    byte[] bedTime = new byte[2];
                    bedTime[0] = bedTimes.get(0);
                    bedTime[1] = bedTimes.get(1);
                    mattressAlarmSetting.setBedTime(bedTime);
                    break;
                case "wakeTime":
                    // "[6, 0]"
                    ArrayList<Byte> wakeTimes = GsonUtil.json2List(alarmValue, Byte.class);
                    if (wakeTimes == null || wakeTimes.size() != 2)
                        return;
                    byte[] wakeTime = new byte[2];
                    wakeTime[0] = wakeTimes.get(0);
                    wakeTime[1] = wakeTimes.get(1);
                    mattressAlarmSetting.setWakeTime(wakeTime);
                    break;
            }
            // Saves the changed row for every key, including keys that match no case, in which
            // case it is written back as loaded.
            DBManagerUtil.getDBInstance().saveOrUpdate(mattressAlarmSetting);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Scales the apply button to 95% while pressed and back to full size on release.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tv_apply.setScaleX(0.95f);
                tv_apply.setScaleY(0.95f);
                break;
            case MotionEvent.ACTION_UP:
                tv_apply.setScaleX(1.0f);
                tv_apply.setScaleY(1.0f);
                break;
        }

        // Returning false leaves the event unconsumed, so onClick still runs for the apply button.
        return false;
    }
}
