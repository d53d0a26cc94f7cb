/*
 * Hosts one real-time sleep view and three sleep report views (day, week and month), switching
 * among them by radio button through MainFragmentController and showing the device state or the
 * report name as the screen title. For each report period it keeps a static start and end time in
 * milliseconds, which the report fragments can read through the static getters. The previous and
 * next arrows and the calendar popup move the period of the active tab. The arrows then post a
 * CalendarChangeEvent on EventBus and call getData() on that tab's fragment, and the calendar's OK
 * button calls getData() only. The real-time fragment reports device state back through
 * DevStateChangeListener, and that updates the title.
 */
package com.yf.qinkeshi.activity.sleep;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.MainFragmentController;
import com.yf.qinkeshi.activity.setting.AlarmTypeSelectActivity;
import com.yf.qinkeshi.event.SmbEvent;
import com.yf.qinkeshi.util.AppUtils;
import com.yf.qinkeshi.util.CalendarUtils;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.qinkeshi.view.calendar.Model;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 睡眠报告、实时主界面
 */
public class SleepReportActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener, CalendarUtils.CalenarListener {

    // 日报表开始时间
    private static long _dayStartTime;
    // 日报表结束时间
    private static long _dayEndTime;
    // 周报表开始时间
    private static long _weekStartTime;
    // 周报表结束时间
    private static long _weekEndTime;
    // 月报表开始时间
    private static long _monthStartTime;
    // 月报表结束时间
    private static long _monthEndTime;

    // fragment 在列表中的下标
    public static final int CUR_FRAGMENT_REAL_TIME = 0;
    /**
     * These values are positions in the fragment list built in onCreate, so the order of the add
     * calls there must match them.
     */
    public static final int CUR_FRAGMENT_DAY_REPORT = 1;
    public static final int CUR_FRAGMENT_WEEK_REPORT = 2;
    public static final int CUR_FRAGMENT_MONTH_REPORT = 3;
    /**
     * Set once when the activity is constructed and never refreshed, so every "later than now"
     * check compares against that moment, not the current clock.
     */
    private Calendar _curCalendar = Calendar.getInstance();
    /**
     * Stays -1 until a radio button is checked, so the arrow handlers, the popup positioning,
     * changeView and managementCalendar match no case before then.
     */
    private int curFragmentFlag = -1;

    /**
     * That is 86,400,000 ms, and the int type is enough: even the product of 7 used for a week is
     * 604,800,000, below the int limit of 2,147,483,647.
     */
    private static final int ONE_DAY_TIME_IN_MILLS = 1000 * 60 * 60 * 24;
    /**
     * Built by initSimpleDateFormat, which onCreate calls before initTime, so it is ready before
     * any range text is formatted.
     */
    private SimpleDateFormat _dateFormat;

    private TitleBuilderUtil _titleBuilderUtil;
    //手环类型
    private String _smbDevType;
    @FindView(R.id.iv_last_day)
    private ImageView iv_last_day;
    @FindView(R.id.iv_next_day)
    private ImageView iv_next_day;
    @FindView(R.id.tv_record_time)
    private TextView tv_record_time;
    @FindView(R.id.rg_report)
    RadioGroup rg_report;
    @FindView(R.id.tv_deep_sleep)
    private TextView tv_deep_sleep;
    @FindView(R.id.tv_light_sleep)
    private TextView tv_light_sleep;
    private PopupWindow maskPopupWindow;

    // 底部容器
    @FindView(R.id.ll_report_bottom)
    LinearLayout ll_report_bottom;
    ImageView im_mask;
    // 日历
    @FindView(R.id.calendar)
    LinearLayout ll_calendar;
    // caledar
    private CalendarUtils _calendarUtils;

    // 设备信息
    private String _slpDeviceId;
    /**
     * Title text for the real-time tab; onCheckedChanged restores it when that tab is chosen
     * again.
     */
    private String _devState;

    //控制显示不同的fragment
    private MainFragmentController _mainFragmentController;

    private String cpId;

    /**
     * Implemented by the anonymous devStateChangeListener at the end of the class, which only the
     * real-time fragment receives.
     */
    public interface DevStateChangeListener {
        public void devOnline();

        public void devOffLine();

        public void devUnBind();
    }

    /**
     * Kept so showSystemDialog can tell whether one is already showing and avoid stacking another
     * on top.
     */
    private CustomDialog noboundDevCustomDialog;

    /**
     * Static getters let the report fragments read the current range without a reference to this
     * activity; the values outlive the instance because the fields are static.
     */
    public static long getWeekStartTime() {
        return _weekStartTime;
    }

    public static long getWeekEndTime() {
        return _weekEndTime;
    }

    public static long getMonthStartTime() {
        return _monthStartTime;
    }

    public static long getMonthEndTime() {
        return _monthEndTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_report);

        // Both title icons send their clicks to onClick, where the iv_left id finishes the screen
        // and the iv_right id opens the alarm settings.
        _titleBuilderUtil = new TitleBuilderUtil(this)
                .setCustomTextView(getResources().getString(R.string.sleep_report))
                .setLeftImageView(R.drawable.b_left)
                .setLeftOnclickListener(this)
                .setRightImageView(R.drawable.ic_setting_select)
                .setRightOnclickListener(this);

        // The title starts as off-line until the real-time fragment calls the listener with
        // another state.
        _devState = getResources().getString(R.string.dev_off_line);
        initSimpleDateFormat();

        // The launching Intent must carry extras with device_id, cpId and device_type; the same
        // Bundle is then handed to all four fragments as their arguments.
        Bundle bd = getIntent().getExtras();

        _slpDeviceId = bd.getString("device_id");
        cpId = bd.getString("cpId");
        
        _smbDevType = bd.getString("device_type");


        List<Fragment> lstFragments = new ArrayList<Fragment>();

        // 日报表
        SmbDayReportFragment smbDayReportFragment = new SmbDayReportFragment();
        smbDayReportFragment.setArguments(bd);

        // 周报表
        SmbWeekReportFragment smbWeekReportFragment = new SmbWeekReportFragment();
        smbWeekReportFragment.setArguments(bd);

        // 月报表
        SmbMonthReportFragment smbMonthReportFragment = new SmbMonthReportFragment();
        smbMonthReportFragment.setArguments(bd);
// 实时数据界面
        SmbRealTimeDataFragment smbRealTimeDataFragment = new SmbRealTimeDataFragment();
        smbRealTimeDataFragment.setArguments(bd);
        // Only the real-time fragment gets the state listener, so device state can change the
        // title only through it.
        smbRealTimeDataFragment.setDevStateChangeListener(devStateChangeListener);

        // Inserting by index into the ArrayList requires the positions to be filled from 0 upward;
        // adding index 1 before index 0 would throw IndexOutOfBoundsException.
        lstFragments.add(CUR_FRAGMENT_REAL_TIME, smbRealTimeDataFragment);
        lstFragments.add(CUR_FRAGMENT_DAY_REPORT, smbDayReportFragment);
        lstFragments.add(CUR_FRAGMENT_WEEK_REPORT, smbWeekReportFragment);
        lstFragments.add(CUR_FRAGMENT_MONTH_REPORT, smbMonthReportFragment);

        _mainFragmentController = MainFragmentController.getInstance(getSupportFragmentManager(),
                R.id.fl_report, lstFragments);
        rg_report.setOnCheckedChangeListener(this);
        // The real-time view is shown directly without a radio check event, so curFragmentFlag is
        // still -1 here.
        _mainFragmentController.showFragment(CUR_FRAGMENT_REAL_TIME);

        _calendarUtils = new CalendarUtils(this);
        _calendarUtils.setCalendarListener(this);

        tv_record_time.setOnClickListener(this);
        iv_last_day.setOnClickListener(this);
        iv_next_day.setOnClickListener(this);
        
        
        // Called after the date format and the calendar helper exist, because managementCalendar
        // may format into tv_record_time.
        initTime();
        ll_calendar.setVisibility(View.GONE);
    }

    /**
     * 根据系统语言类型初始化时间显示格式
     */
    public void initSimpleDateFormat() {
        // Chinese and Taiwan locales get a date-only "yyyy.MM.dd" pattern; any other locale gets
        // an English month name with the time of day.
        Locale locale = AppUtils.languageType(getApplicationContext());
        if (locale.equals(Locale.CHINA) || locale.equals(Locale.TAIWAN))
            _dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        else
            _dateFormat = new SimpleDateFormat("MMM d, yyyy h:m:s aa", Locale.ENGLISH);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.btn_smb_real_time:

                _mainFragmentController.showFragment(CUR_FRAGMENT_REAL_TIME);
                // Shows the last device state reported by the listener instead of a fixed report
                // title.
                _titleBuilderUtil.setCustomTextView(_devState);

                ll_calendar.setVisibility(View.GONE);
                curFragmentFlag = CUR_FRAGMENT_REAL_TIME;
                break;

            case R.id.btn_day_report:

                _mainFragmentController.showFragment(CUR_FRAGMENT_DAY_REPORT);
                _titleBuilderUtil.setCustomTextView(getResources().getString(R.string.day_report));

                ll_calendar.setVisibility(View.VISIBLE);
                // The flag must be set before managementCalendar, which switches on
                // curFragmentFlag; the reverse order would compute the range of the previous tab.
                curFragmentFlag = CUR_FRAGMENT_DAY_REPORT;
                // Re-anchors on the stored start so a tab shows the same period it had when it was
                // last left.
                managementCalendar(new Date(_dayStartTime));
                // Tells the calendar popup which granularity to select with.
                _calendarUtils.setModel(Model.DAY);
                break;
            case R.id.rb_week_report:
                _mainFragmentController.showFragment(CUR_FRAGMENT_WEEK_REPORT);
                _titleBuilderUtil.setCustomTextView(getResources().getString(R.string.week_report));

                ll_calendar.setVisibility(View.VISIBLE);
                curFragmentFlag = CUR_FRAGMENT_WEEK_REPORT;
                // On the first visit _weekStartTime still equals the default day start set by
                // initTime, so the week shown is the one containing that day.
                managementCalendar(new Date(_weekStartTime));
                _calendarUtils.setModel(Model.WEEK);

                break;
            case R.id.rb_month_report:

                _mainFragmentController.showFragment(CUR_FRAGMENT_MONTH_REPORT);
                _titleBuilderUtil.setCustomTextView(getResources().getString(R.string.month_report));

                ll_calendar.setVisibility(View.VISIBLE);
                curFragmentFlag = CUR_FRAGMENT_MONTH_REPORT;
                // Same as the week case: on the first visit the month is the one containing the
                // default day start.
                managementCalendar(new Date(_monthStartTime));
                _calendarUtils.setModel(Model.MONTH);
                break;
        }
    }

    public static long getDayStartTime() {
        return _dayStartTime;
    }

    public static long getDayEndTime() {
        return _dayEndTime;
    }

    private void initTime() {
        // Takes the default search range from AppUtils; only elements 0 and 1 are read, as day
        // start and day end.
        long[] timeIntervals = AppUtils.obtainSmbDataSearchTime();
        _dayStartTime = timeIntervals[0];
        _dayEndTime = timeIntervals[1];
        // The week and month starts are seeded with the day start only as anchors; their end times
        // are computed when managementCalendar runs for those tabs.
        _weekStartTime = _dayStartTime;
        _monthStartTime = _dayStartTime;
        // From onCreate the flag is -1, so this stores nothing more; from onClickOk it recomputes
        // the active tab's range around the default day.
        managementCalendar(new Date(_dayStartTime));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right:
                // Without a device id only the prompt dialog appears; otherwise the alarm settings
                // screen gets the device type and id as extras.
                if (EcsStringUtils.isNullorWhiteSpace(_slpDeviceId)) {

                            showSystemDialog();
                } else {
                    Intent it = new Intent(SleepReportActivity.this, AlarmTypeSelectActivity.class);
                    it.putExtra("device_type", _smbDevType);
                    it.putExtra("device_id", _slpDeviceId);
                    this.startActivity(it);
                }
                break;

            case R.id.iv_left:
                finish();
                break;

            case R.id.iv_last_day:
                switch (curFragmentFlag) {
                    case CUR_FRAGMENT_DAY_REPORT:

                        // Steps back one day: the old start becomes the new end. For a start at
                        // noon on day 10, the range becomes noon on day 9 to noon on day 10,
                        // clamped to the fixed "now".
                        _dayEndTime = _dayStartTime;
                        _dayStartTime -= ONE_DAY_TIME_IN_MILLS;
                        // 结束时间大于当前系统时间
                        if (_dayEndTime > _curCalendar.getTimeInMillis())
                            _dayEndTime = _curCalendar.getTimeInMillis();

                        tv_record_time.setText(_dateFormat.format(_dayStartTime) + "—"
                                + _dateFormat.format(_dayEndTime));

                        // The fields are updated before the event and the getData() call, so
                        // anything reading the static getters sees the new range. There is no
                        // lower bound on going back.
                        EventBus.getDefault().post(new SmbEvent.CalendarChangeEvent(_dayStartTime, _dayEndTime));

                        SmbDayReportFragment smbDayReportFragment = (SmbDayReportFragment) _mainFragmentController
                                .getFragment(curFragmentFlag);

                        smbDayReportFragment.getData();
                        break;

                    case CUR_FRAGMENT_WEEK_REPORT:
                        // The new end is the day before the old start, and the start moves back
                        // seven days. For a week from Sunday the 12th to Saturday the 18th, it
                        // becomes Sunday the 5th to Saturday the 11th, all at noon.
                        _weekEndTime = _weekStartTime - ONE_DAY_TIME_IN_MILLS;
                        _weekStartTime -= ONE_DAY_TIME_IN_MILLS * 7;

                        tv_record_time.setText(_dateFormat.format(_weekStartTime) + "—"
                                + _dateFormat.format(_weekEndTime));

                        EventBus.getDefault().post(new SmbEvent.CalendarChangeEvent(_weekStartTime, _weekEndTime));

                        SmbWeekReportFragment smbWeekReportFragment = (SmbWeekReportFragment) _mainFragmentController
                                .getFragment(curFragmentFlag);

                        smbWeekReportFragment.getData();
                        break;
                    case CUR_FRAGMENT_MONTH_REPORT:
                        // The new end is the day before the old start, which is the last day of
                        // the previous month. Calendar.add then moves the start back one calendar
                        // month, so months of 28 to 31 days are handled. For example, a start on
                        // the 1st of a month becomes the 1st of the month before.
                        _monthEndTime = _monthStartTime - ONE_DAY_TIME_IN_MILLS;

                        Calendar c2 = Calendar.getInstance();
                        c2.setTimeInMillis(_monthStartTime);
                        c2.add(Calendar.MONTH, -1);
                        _monthStartTime = c2.getTimeInMillis();

                        tv_record_time.setText(_dateFormat.format(_monthStartTime) + "—"
                                + _dateFormat.format(_monthEndTime));

                        EventBus.getDefault().post(new SmbEvent.CalendarChangeEvent(_monthStartTime, _monthEndTime));

                        SmbMonthReportFragment smbMonthReportFragment = (SmbMonthReportFragment) _mainFragmentController
                                .getFragment(curFragmentFlag);
                        smbMonthReportFragment.getData();
                        break;
                }
                break;
            case R.id.iv_next_day: {

                switch (curFragmentFlag) {
                    case CUR_FRAGMENT_DAY_REPORT:

                        // Refuses to step if the next day's start would pass the fixed "now": with
                        // a start at noon today, tomorrow's noon is later, so only a toast appears
                        // and onClick returns.
                        if (_dayStartTime + ONE_DAY_TIME_IN_MILLS > _curCalendar.getTimeInMillis()) {
                            T.showShort(getApplicationContext(), R.string.no_report);
                            return;
                        }

                        // Both ends move by one day, and the end is clamped again so it never
                        // passes "now".
                        _dayStartTime += ONE_DAY_TIME_IN_MILLS;
                        _dayEndTime += ONE_DAY_TIME_IN_MILLS;
                        if (_dayEndTime > _curCalendar.getTimeInMillis())
                            _dayEndTime = _curCalendar.getTimeInMillis();

                        tv_record_time.setText(_dateFormat.format(_dayStartTime) + "—"
                                + _dateFormat.format(_dayEndTime));
                        
                        EventBus.getDefault().post(new SmbEvent.CalendarChangeEvent(_dayStartTime, _dayEndTime));

                        SmbDayReportFragment smbDayReportFragment = (SmbDayReportFragment) _mainFragmentController.getFragment(curFragmentFlag);

                        smbDayReportFragment.getData();
                        break;

                    case CUR_FRAGMENT_WEEK_REPORT:

                        // Blocked when the day after the current week end is later than "now", so
                        // a week reaching into the future cannot be entered.
                        if (_weekEndTime + ONE_DAY_TIME_IN_MILLS > _curCalendar.getTimeInMillis()) {
                            T.showShort(getApplicationContext(), R.string.no_report);
                            return;
                        }

                        // Since week ranges run Sunday noon to Saturday noon, a shift of exactly
                        // seven days keeps that alignment.
                        _weekStartTime += ONE_DAY_TIME_IN_MILLS * 7;
                        _weekEndTime += ONE_DAY_TIME_IN_MILLS * 7;

                        tv_record_time.setText(_dateFormat.format(_weekStartTime) + "—"
                                + _dateFormat.format(_weekEndTime));
                        
                        EventBus.getDefault().post(new SmbEvent.CalendarChangeEvent(_weekStartTime, _weekEndTime));

                        SmbWeekReportFragment smbWeekReportFragment = (SmbWeekReportFragment) _mainFragmentController.getFragment(curFragmentFlag);
                        
                        smbWeekReportFragment.getData();
                        break;

                    case CUR_FRAGMENT_MONTH_REPORT:
                        // Blocked when the day after the current month end, the 1st of the next
                        // month, is later than "now".
                        if (_monthEndTime + ONE_DAY_TIME_IN_MILLS > _curCalendar.getTimeInMillis()) {
                            T.showShort(getApplicationContext(), R.string.no_report);
                            return;
                        }

                        // The new start is the day after the old end. The end is that start plus
                        // one calendar month minus one day. For example, an old end on the last
                        // day of a month gives a start on the 1st of the next month and an end on
                        // that month's last day.
                        _monthStartTime = _monthEndTime + ONE_DAY_TIME_IN_MILLS;
                        Calendar c2 = Calendar.getInstance();
                        c2.setTimeInMillis(_monthStartTime);
                        c2.add(Calendar.MONTH, +1);

                        _monthEndTime = c2.getTimeInMillis() - ONE_DAY_TIME_IN_MILLS;

                        tv_record_time.setText(_dateFormat.format(_monthStartTime) + "—"
                                + _dateFormat.format(_monthEndTime));
                        EventBus.getDefault().post(new SmbEvent.CalendarChangeEvent(_monthStartTime, _monthEndTime));

                        SmbMonthReportFragment smbMonthReportFragment = (SmbMonthReportFragment) _mainFragmentController.getFragment(curFragmentFlag);

                        smbMonthReportFragment.getData();
                        break;
                }
            }
            break;

            case R.id.tv_record_time: {
                // Toggles the calendar popup. When it opens, the calendar is moved to the active
                // tab's start; on the real-time tab no case matches and the calendar keeps its
                // previous date.
                if (_calendarUtils.isShow())
                    _calendarUtils.dissPopuWindow();
                else {
                    _calendarUtils.showPopuWindow(ll_report_bottom);

                    switch (curFragmentFlag) {
                        case CUR_FRAGMENT_DAY_REPORT:
                            _calendarUtils.setCurCalendar(new Date(_dayStartTime));
                            break;
                        case CUR_FRAGMENT_MONTH_REPORT:
                            _calendarUtils.setCurCalendar(new Date(_monthStartTime));
                            break;
                        case CUR_FRAGMENT_WEEK_REPORT:
                            _calendarUtils.setCurCalendar(new Date(_weekStartTime));
                            break;
                    }
                }
            }
            break;
        }
    }


    public void showSystemDialog() {

        // A dialog that is showing is left alone; a dismissed one is replaced by a newly built
        // dialog.
        if (noboundDevCustomDialog != null && noboundDevCustomDialog.isShowing())
            return;

        noboundDevCustomDialog = new CustomDialog.Builder(SleepReportActivity.this)
                .getDialog();

        noboundDevCustomDialog.setTitle(getResources().getString(R.string.prompt_info));
        noboundDevCustomDialog.setMessage(getString(R.string.cp_no_bound_dev));
        noboundDevCustomDialog.setPositiveButton(getResources().getString(R.string.OK),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noboundDevCustomDialog.dismiss();
                    }
                });

        noboundDevCustomDialog.show();
    }


    /**
     * 所选日期晚于当前日期时禁用按钮，否则启用
     *
     * @param cunCa 当前日期
     * @param date  所选日期
     */
    public void setButtonEnable(Calendar cunCa, Calendar date) {
        // Only year, month and day fields are compared, in that order, so the time of day is
        // ignored. For the same year and month, day 15 against a current day 14 disables the
        // button, and any later year disables it whatever the month.
        int curYear = cunCa.get(Calendar.YEAR);
        int curMonth = cunCa.get(Calendar.MONTH);
        int curDay = cunCa.get(Calendar.DAY_OF_MONTH);

        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH);
        int day = date.get(Calendar.DAY_OF_MONTH);

        if (year > curYear || (curYear == year && month > curMonth) ||
                (curYear == year && curMonth == month && day > curDay)) {
            _calendarUtils.setButtonEnable(false);
        } else {
            _calendarUtils.setButtonEnable(true);
        }
    }

    @Override
    public void onClickDate(Date date) {
        // Choosing a date only recomputes the active tab's range and updates the button state; no
        // data is loaded until onClickOk.
        Calendar date2 = Calendar.getInstance();
        date2.setTime(date);
        managementCalendar(date);
        setButtonEnable(_curCalendar, date2);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void scroll(Date date) {
        // Scrolling the calendar is handled the same way as clicking a date.
        Calendar date2 = Calendar.getInstance();
        date2.setTime(date);
        managementCalendar(date);
        setButtonEnable(_curCalendar, date2);
    }

    @Override
    public void onClickOk(Date date) {

        // This local calendar is set to the day start whatever the tab is, as the comment below
        // says.
        Calendar curCalendar = Calendar.getInstance();
        curCalendar.setTimeInMillis(_dayStartTime);
        
        // Only the day start is compared, whatever the mode. If it is later than now,
        // all ranges are reset to the default window instead of loading data.
        if(curCalendar.getTimeInMillis()-_curCalendar.getTimeInMillis()>0){
            initTime();
            T.showShort(getApplicationContext(), R.string.no_report);
            return;
        }
        // Unlike the arrow handlers, this path posts no CalendarChangeEvent; it only asks the
        // visible report fragment to reload.
        changeView();
    }

    private void changeView() {
        // Each cast relies on the list order set in onCreate; if an index pointed to a different
        // fragment type, a ClassCastException would be thrown. The real-time tab and -1 match no
        // case.
        switch (curFragmentFlag) {
            case CUR_FRAGMENT_DAY_REPORT:
                SmbDayReportFragment smbDayReportFragment = (SmbDayReportFragment) _mainFragmentController
                        .getFragment(curFragmentFlag);

                smbDayReportFragment.getData();
                break;

            case CUR_FRAGMENT_WEEK_REPORT:
                SmbWeekReportFragment smbWeekReportFragment = (SmbWeekReportFragment) _mainFragmentController
                        .getFragment(curFragmentFlag);
                smbWeekReportFragment.getData();
                break;
            case CUR_FRAGMENT_MONTH_REPORT:
                SmbMonthReportFragment smbMonthReportFragment = (SmbMonthReportFragment) _mainFragmentController
                        .getFragment(curFragmentFlag);
                smbMonthReportFragment.getData();
                break;
        }
    }

    private void managementCalendar(Date date) {

        // Works on a clone so the fixed "now" in _curCalendar is not changed, while its time zone
        // and week settings are kept. The instant is then replaced by the given date.
        Calendar calendar = (Calendar) _curCalendar.clone();
        calendar.setTime(date);
        // Every range bound is set to noon of its day; minutes and seconds are kept from the given
        // date.
        calendar.set(Calendar.HOUR_OF_DAY, 12);

        switch (curFragmentFlag) {
            case CUR_FRAGMENT_DAY_REPORT:

                _dayStartTime = calendar.getTimeInMillis();
                // The day range is 24 hours from noon, with the end clamped to the fixed "now".
                _dayEndTime = _dayStartTime + ONE_DAY_TIME_IN_MILLS;

                if (_dayEndTime > _curCalendar.getTimeInMillis())
                    _dayEndTime = _curCalendar.getTimeInMillis();

                tv_record_time.setText(_dateFormat.format(_dayStartTime) + "—"
                        + _dateFormat.format(_dayEndTime));

                break;
            case CUR_FRAGMENT_WEEK_REPORT:
                // With Sunday as the first day, DAY_OF_WEEK 1 (Sunday) through 7 (Saturday) fall
                // in one week. For a Wednesday the 8th, the range becomes Sunday the 5th noon to
                // Saturday the 11th noon.
                calendar.setFirstDayOfWeek(Calendar.SUNDAY);
                calendar.set(Calendar.DAY_OF_WEEK, 7);
                _weekEndTime = calendar.getTimeInMillis();
                calendar.set(Calendar.DAY_OF_WEEK, 1);
                _weekStartTime = calendar.getTimeInMillis();
                tv_record_time.setText(_dateFormat.format(_weekStartTime) + "—"
                        + _dateFormat.format(_weekEndTime));
                break;
            case CUR_FRAGMENT_MONTH_REPORT:

                // getActualMaximum gives this month's length (28 to 31). For a date in a 30-day
                // month, the end is day 30 and the start is day 1, both at noon.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                _monthEndTime = calendar.getTimeInMillis();
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                _monthStartTime = calendar.getTimeInMillis();
                tv_record_time.setText(_dateFormat.format(_monthStartTime) + "—"
                        + _dateFormat.format(_monthEndTime));
                break;
        }
    }

    /**
     * Each callback stores the state text in _devState and shows it as the title, so
     * onCheckedChanged can restore it when the real-time tab is chosen again.
     */
    DevStateChangeListener devStateChangeListener = new DevStateChangeListener() {

        @Override
        public void devOnline() {

            _devState = getString(R.string.dev_online);
            _titleBuilderUtil.setCustomTextView(getString(R.string.dev_online));
        }

        @Override
        public void devOffLine() {

            _devState = getString(R.string.dev_off_line);
            _titleBuilderUtil.setCustomTextView(getString(R.string.dev_off_line));
        }

        @Override
        public void devUnBind() {

            _devState = getString(R.string.dev_unbind);
            _titleBuilderUtil.setCustomTextView(getString(R.string.dev_unbind));
        }
    };
}
