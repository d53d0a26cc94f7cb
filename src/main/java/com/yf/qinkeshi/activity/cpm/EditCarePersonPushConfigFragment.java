/*
 * Lets the user view and edit the push-notification settings of one concern person, who is passed
 * in the fragment arguments under the key "cp". In onActivityCreated the fragment first wires
 * every switch, button, checkbox and slider, then starts getCpSetting, which fetches the settings
 * in the background. On the UI thread that task stores the result in msgSetting and calls
 * initValue, which fills the widgets and builds one prefilled dialog per alarm. From then on every
 * listener writes user edits straight into the shared msgSetting, and each one shows a toast and
 * stops while msgSetting is still null. save() runs UpdateCpPushSetting, which stamps the ids,
 * serializes msgSetting with Gson, uploads it with the session id and closes the host activity on
 * a non-null reply.
 */
package com.yf.qinkeshi.activity.cpm;

import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseFragment;
import com.yf.qinkeshi.activity.cpm.dialog.AlarmRepeatHourSettingDialog;
import com.yf.qinkeshi.activity.cpm.dialog.AlarmRepeatSettingDialog;
import com.yf.qinkeshi.activity.cpm.dialog.HeartRateSettingDialog;
import com.yf.qinkeshi.activity.cpm.dialog.NotGoBedTimeSettingDialog;
import com.yf.qinkeshi.activity.cpm.dialog.UnTurnOverSetttingDialog;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.DevIdTypeMap;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.MsgSetting;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.DrawableUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.view.DoubleSlideSeekBar;
import com.yf.qinkeshi.view.ThreeStateSwitchButton;
import com.yf.qinkeshi.view.markseekbar.MarkSeekBar;

import java.util.ArrayList;

/**
 * 编辑关注人推送设置
 */
public class EditCarePersonPushConfigFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Host activity, captured when the view is created.
	 */
	private Context _context;

	/**
	 * Settings-load task started in onActivityCreated. onPause cancels it while it is running, and
	 * getCpSetting.onPostExecute checks isCancelled, so a late result is not pushed into the
	 * views. The save task is created separately in save() and is not stored here.
	 */
	AsyncTask<Void, Void, RetTemplate> task;


	/**
	 * Checkbox that puts the unback time range bar into reversed mode; its changes reach
	 * onCheckedChanged, and initValue sets it from the bar's own isReversal after loading.
	 */
	@FindView(R.id.unback_remind_time_range_reversal)
	private CheckBox unback_remind_time_range_reversal;

	@FindView(R.id.inactivity_remind_time_range_reversal)
	private CheckBox inactivity_remind_time_range_reversal;

	/**
	 * Tapping this opens unTurnOverSetttingDialog; the confirmed hour count goes to
	 * getUnTurnOver().setCritical and into un_turn_over_time_btn_info.
	 */
	@FindView(R.id.un_turn_over_setting)
	private TextView un_turn_over_setting;
	/**
	 * Like every dialog field here, this stays null until initValue builds it from loaded or
	 * default settings. onClick only reaches it after its msgSetting null check, and msgSetting is
	 * only assigned just before initValue runs.
	 */
	private UnTurnOverSetttingDialog unTurnOverSetttingDialog;
	@FindView(R.id.un_turn_over_time_btn_info)
	private TextView un_turn_over_time_btn_info;

	@FindView(R.id.not_go_bed_setting)
	private TextView not_go_bed_setting;
	/**
	 * Dialog for the go-to-bed time; its confirm writes hmTime.generateTime() into
	 * getBedTime().setCritical.
	 */
	private NotGoBedTimeSettingDialog notGoBedTimeSettingDialog;
	@FindView(R.id.not_go_bed_setting_info)
	private TextView not_go_bed_setting_info;

	@FindView(R.id.not_get_up_setting)
	private TextView not_get_up_setting;
	/**
	 * Uses the same NotGoBedTimeSettingDialog type as the bed-time dialog, but its confirm writes
	 * to getWakeTime() instead of getBedTime().
	 */
	private NotGoBedTimeSettingDialog notGetUpTimeSettingDialog;
	@FindView(R.id.not_get_up_setting_info)
	private TextView not_get_up_setting_info;

	@FindView(R.id.heart_limit_value_setting)
	private TextView heart_limit_value_setting;
	/**
	 * Edits the upper and lower heart-rate limits, stored as critical and minCritical of
	 * getHeartRateAlert(), the same entry that holds the heart-rate repeat settings.
	 */
	private HeartRateSettingDialog heartRateSettingDialog;
	@FindView(R.id.heart_limit_value_setting_info)
	private TextView heart_limit_value_setting_info;

	/**
	 * Content of the three collapsible sections; onClick toggles each one when its header layout
	 * (call_msg, remind_msg, health_msg) is tapped.
	 */
	@FindView(R.id.ll_call_msg_layout)
	private LinearLayout call_msg_content;
	@FindView(R.id.ll_remind_msg_layout)
	private LinearLayout remind_msg_content;
	@FindView(R.id.ll_health_msg_layout)
	private LinearLayout health_msg_content;
	/**
	 * Section headers; initWidget registers this fragment as their click listener.
	 */
	@FindView(R.id.ll_call_msg)
	private LinearLayout call_msg;
	@FindView(R.id.ll_remind_msg)
	private LinearLayout remind_msg;
	@FindView(R.id.ll_health_msg)
	private LinearLayout health_msg;


	/**
	 * Three-state switches: initValue copies getState() of one MsgSetting entry into each, and the
	 * listener set in switchBtnInit writes the new state back into that same entry.
	 */
	@FindView(R.id.switchBtn_on_line)
	private ThreeStateSwitchButton online_threeStateSwitchButton;

	@FindView(R.id.switchBtn_go_to_bed)
	private ThreeStateSwitchButton gotobed_threeStateSwitchButton;

	@FindView(R.id.switchBtn_off_bed)
	private ThreeStateSwitchButton offbed_threeStateSwitchButton;

	@FindView(R.id.switchBtn_body_move)
	private ThreeStateSwitchButton bodymove_threeStateSwitchButton;

	@FindView(R.id.switchBtn_turn_over)
	private ThreeStateSwitchButton turnover_threeStateSwitchButton;

	@FindView(R.id.switchBtn_not_go_bed)
	private ThreeStateSwitchButton notgobed_threeStateSwitchButton;

	@FindView(R.id.switchBtn_not_get_up)
	private ThreeStateSwitchButton notgoup_threeStateSwitchButton;

	@FindView(R.id.switchBtn_fall_on_bed)
	private ThreeStateSwitchButton fallonbed_threeStateSwitchButton;

	@FindView(R.id.switchBtn_un_turn_over)
	private ThreeStateSwitchButton unturnover_threeStateSwitchButton;

	/**
	 * Besides writing the state, this switch's listener shows or hides heart_remind_repeat_btn
	 * through repeatBtnStateChange.
	 */
	@FindView(R.id.switchBtn_heart_rate_alert)
	private ThreeStateSwitchButton heart_threeStateSwitchButton;
	@FindView(R.id.heart_remind_repeat_btn)
	private TextView heart_remind_repeat_btn;
	/**
	 * Repeat dialogs report a count and an interval in minutes; on confirm the count becomes
	 * repetitions and the interval times 60 becomes duration of the matching MsgSetting entry.
	 */
	private AlarmRepeatSettingDialog heart_alarmRepeatSettingDialog;

	@FindView(R.id.switchBtn_off_line)
	private ThreeStateSwitchButton offline_threeStateSwitchButton;
	@FindView(R.id.off_line_remind_repeat_btn)
	private TextView off_line_remind_repeat_btn;
	private AlarmRepeatSettingDialog off_line_alarmRepeatSettingDialog;

	/**
	 * Enabled in switchBtnInit only when isBind finds a bound device whose type equals the simple
	 * class name of Device.Caller; the smoke, gas, magnetometer, retention, activity and water
	 * switches follow the same rule.
	 */
	@FindView(R.id.switchBtn_caller)
	private ThreeStateSwitchButton caller_threeStateSwitchButton;
	@FindView(R.id.caller_remind_repeat_btn)
	private TextView caller_remind_repeat_btn;
	private AlarmRepeatSettingDialog caller_alarmRepeatSettingDialog;


	@FindView(R.id.switchBtn_smoke)
	private ThreeStateSwitchButton smoke_threeStateSwitchButton;
	@FindView(R.id.smoke_remind_repeat_btn)
	private TextView smoke_remind_repeat_btn;
	private AlarmRepeatSettingDialog smoke_alarmRepeatSettingDialog;

	@FindView(R.id.switchBtn_gas_detection)
	private ThreeStateSwitchButton gas_detection_threeStateSwitchButton;
	@FindView(R.id.gas_detection_remind_repeat_btn)
	private TextView gas_detection_remind_repeat_btn;
	private AlarmRepeatSettingDialog gas_detection_alarmRepeatSettingDialog;

	@FindView(R.id.switchBtn_magnetometer)
	private ThreeStateSwitchButton magnetometer_threeStateSwitchButton;
	@FindView(R.id.magnetometer_remind_repeat_btn)
	private TextView magnetometer_remind_repeat_btn;
	private AlarmRepeatSettingDialog magnetometer_alarmRepeatSettingDialog;

	@FindView(R.id.switchBtn_retention_detection)
	private ThreeStateSwitchButton retention_detection_threeStateSwitchButton;
	@FindView(R.id.retention_detection_remind_repeat_btn)
	private TextView retention_detection_remind_repeat_btn;
	private AlarmRepeatSettingDialog retention_detection_alarmRepeatSettingDialog;

	@FindView(R.id.switchBtn_activity_detection)
	private ThreeStateSwitchButton activity_detection_threeStateSwitchButton;
	@FindView(R.id.activity_detection_remind_repeat_btn)
	private TextView activity_detection_remind_repeat_btn;
	private AlarmRepeatSettingDialog activity_detection_alarmRepeatSettingDialog;

	@FindView(R.id.switchBtn_water_leakage_detection)
	private ThreeStateSwitchButton water_leakage_detection_threeStateSwitchButton;
	@FindView(R.id.water_remind_repeat_btn)
	private TextView water_remind_repeat_btn;
	private AlarmRepeatSettingDialog water_alarmRepeatSettingDialog;

	@FindView(R.id.switchBtn_un_back_alarm)
	private ThreeStateSwitchButton unback_threeStateSwitchButton;
	@FindView(R.id.unback_remind_repeat_btn)
	private TextView unback_remind_repeat_btn;
	private AlarmRepeatSettingDialog unback_alarmRepeatSettingDialog;

	/**
	 * Two-thumb time range for the unback alarm; its onRange listener writes alarm start and end
	 * quantum into getOffBedUnback() and refreshes unback_remind_time_range_info.
	 */
	@FindView(R.id.unback_remind_time_range)
	private DoubleSlideSeekBar unbackRemindTimeSeekBar;
	@FindView(R.id.unback_remind_time_range_info)
	private TextView unback_remind_time_range_info;

	/**
	 * Label for the unback timeout, written in onStopTrackingTouch from unback_oldProgress with
	 * the minute suffix.
	 */
	@FindView(R.id.tv_unback_remind_time)
	private TextView unackRemindTime;
	/**
	 * Timeout bar for the unback alarm. Its absolute value is raw progress plus
	 * getProgressOffset(), and a drag is limited to steps of at most 10 from the last accepted
	 * value; see the listener in initWidget.
	 */
	@FindView(R.id.unback_remind_timeout_bar)
	private MarkSeekBar unbackRemindTimeoutSeekBar;

	@FindView(R.id.tv_inactivity_remind_time)
	private TextView inactivityRemindTime;
	/**
	 * Inactivity timeout bar, with the same offset and 10-step drag rule as the unback bar; its
	 * value is labelled in hours.
	 */
	@FindView(R.id.inactivity_remind_timeout_bar)
	private MarkSeekBar inactivityRemindTimeoutSeekBar;

	/**
	 * Two-thumb time range for the inactivity alarm, written into getInactivity() start and end
	 * quantum by its onRange listener.
	 */
	@FindView(R.id.inactivity_remind_time_range)
	private DoubleSlideSeekBar inactivityRemindTimeSeekBar;
	@FindView(R.id.inactivity_remind_time_range_info)
	private TextView inactivity_remind_time_range_info;


	@FindView(R.id.switchBtn_call_offline)
	private ThreeStateSwitchButton call_offline_threeStateSwitchButton;
	@FindView(R.id.call_off_line_remind_repeat_btn)
	private TextView call_off_line_remind_repeat_btn;
	private AlarmRepeatSettingDialog call_off_line_alarmRepeatSettingDialog;


	@FindView(R.id.switchBtn_inactivity)
	private ThreeStateSwitchButton inactivity_threeStateSwitchButton;
	@FindView(R.id.inactivity_remind_repeat_btn)
	private TextView inactivity_remind_repeat_btn;
	/**
	 * Hour-based repeat dialog: its interval is stored as interval times 3600 and labelled through
	 * reportHourText instead of reportText.
	 */
	private AlarmRepeatHourSettingDialog inactivity_alarmRepeatSettingDialog;

	/**
	 * State-only switch: it has no repeat button and no isBind check, and it writes
	 * getHamnatodynamometer().setState.
	 */
	@FindView(R.id.switchBtn_hamnatodynamometer)
	private ThreeStateSwitchButton hamnatodynamometer_threeStateSwitchButton;

	@FindView(R.id.switchBtn_bleScale)
	private ThreeStateSwitchButton bleScale_threeStateSwitchButton;

	@FindView(R.id.switchBtn_infraThermo)
	private ThreeStateSwitchButton infraThermo_threeStateSwitchButton;

	/**
	 * Shared settings object edited by all listeners and sent whole by save(). It stays null until
	 * getCpSetting gets a success reply, and on every failure path it stays null, so edits are
	 * refused with a toast.
	 */
	MsgSetting msgSetting;
	/**
	 * Concern person from the fragment arguments; its cid drives the load, its devId drives isBind
	 * and its cid and uid are copied into msgSetting before upload.
	 */
	private ConcernPerson concernPerson;

	//未离床推送间隔 -  手指落点
	private int unback_startTouchProgress = 0;
	//未离床推送间隔 - 主动点中约束的进度
	private int unback_oldProgress = 0;

	//Inactivity 手指落点
	private int inactivity_startTouchProgress = 0;
	//Inactivity 主动点中约束的进度
	private int inactivity_oldProgress = 0;


	/**
	 * Only inflates the layout; all wiring of listeners and values waits for onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_context = getActivity();
		// attachToRoot is false because the fragment framework itself adds the returned view to
		// container.
		View contentView = inflater.inflate(R.layout.activity_edit_care_person_push_config, container, false);
		return contentView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a RUNNING task is cancelled; cancel(true) may interrupt the background call, and
		// the isCancelled check in getCpSetting.onPostExecute keeps any result away from the
		// views.
		if (task != null) {
			if (task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true);
			}
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This must come before initWidget, because switchBtnInit calls isBind, which reads
		// concernPerson.getDevId().
		concernPerson = (ConcernPerson) getArguments().get("cp");
		// Listeners are attached before the load starts; until it finishes each one finds
		// msgSetting null and shows the failure toast instead of editing.
		initWidget();
		// The task is kept in the field so that onPause can cancel it.
		task = new getCpSetting();
		task.execute();

		// The reminder section starts expanded; the call and health sections keep whatever
		// visibility the layout gives them until their header is tapped.
		remind_msg_content.setVisibility(View.VISIBLE);

	}


	/**
	 * Passes each reversal checkbox's new value to its range bar. Which thumb counts as the start
	 * is then decided in that bar's onRange listener from its reversed flag.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		switch (compoundButton.getId()) {
			case R.id.unback_remind_time_range_reversal:
				unbackRemindTimeSeekBar.setReversal(b);
				break;
			case R.id.inactivity_remind_time_range_reversal:
				inactivityRemindTimeSeekBar.setReversal(b);
				break;
			default:
				break;
		}
	}

	/**
	 * Dispatches by view id: section headers toggle their content, and every other handled id
	 * opens a dialog prefilled in initValue. Each dialog branch first returns with a toast if
	 * msgSetting is null, which also guarantees that the dialog field has been built. Ids not
	 * listed fall to default and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_remind_msg:
				// Only GONE counts as collapsed, so content that is VISIBLE or INVISIBLE is set to
				// GONE.
				if (remind_msg_content.getVisibility() == View.GONE) {
					remind_msg_content.setVisibility(View.VISIBLE);
				} else {
					remind_msg_content.setVisibility(View.GONE);
				}
				break;
			case R.id.ll_call_msg:
				if (call_msg_content.getVisibility() == View.GONE) {
					call_msg_content.setVisibility(View.VISIBLE);
				} else {
					call_msg_content.setVisibility(View.GONE);
				}
				break;
			case R.id.ll_health_msg:
				if (health_msg_content.getVisibility() == View.GONE) {
					health_msg_content.setVisibility(View.VISIBLE);
				} else {
					health_msg_content.setVisibility(View.GONE);
				}
				break;
			//未离床  报警设置
			case R.id.unback_remind_repeat_btn:
				// With no loaded settings the dialog field is still null and there is no object to
				// write into, so nothing is opened.
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				// Listeners are set again on every click, just before show(), so the dialog always
				// reports into handlers that write the current msgSetting.
				unback_alarmRepeatSettingDialog.setOnCancelListener(new AlarmRepeatSettingDialog.OnCancelClickListener() {

					@Override
					public void onClick() {
						unback_alarmRepeatSettingDialog.dismiss();
					}
				});
				unback_alarmRepeatSettingDialog.setOnComfirmListener(new AlarmRepeatSettingDialog.onComfirmClickListener() {
					@Override
					public void onClick(int count, int interval) {
						// Label first, then model: for example count 3 and interval 5 shows
						// 重复3次/间隔5分钟 and stores repetitions 3 and duration 5 × 60 = 300.
						unback_remind_repeat_btn.setText(reportText(count, interval));
						msgSetting.getOffBedUnback().setRepetitions(count);
						msgSetting.getOffBedUnback().setDuration(interval * 60);
						unback_alarmRepeatSettingDialog.dismiss();
					}
				});
				unback_alarmRepeatSettingDialog.show();
				break;
			//心率 报警设置
			case R.id.heart_remind_repeat_btn:
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				heart_alarmRepeatSettingDialog.setOnCancelListener(new AlarmRepeatSettingDialog.OnCancelClickListener() {

					@Override
					public void onClick() {
						heart_alarmRepeatSettingDialog.dismiss();
					}
				});
				heart_alarmRepeatSettingDialog.setOnComfirmListener(new AlarmRepeatSettingDialog.onComfirmClickListener() {
					@Override
					public void onClick(int count, int interval) {
						// Same conversion as the other repeat dialogs, written into
						// getHeartRateAlert(), which also carries the heart-rate limits set by
						// heartRateSettingDialog.
						heart_remind_repeat_btn.setText(reportText(count, interval));
						msgSetting.getHeartRateAlert().setRepetitions(count);
						msgSetting.getHeartRateAlert().setDuration(interval * 60);
						heart_alarmRepeatSettingDialog.dismiss();
					}
				});
				heart_alarmRepeatSettingDialog.show();
				break;
			//无心跳 报警设置
			case R.id.off_line_remind_repeat_btn:
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				off_line_alarmRepeatSettingDialog.setOnCancelListener(new AlarmRepeatSettingDialog.OnCancelClickListener() {

					@Override
					public void onClick() {
						off_line_alarmRepeatSettingDialog.dismiss();
					}
				});
				off_line_alarmRepeatSettingDialog.setOnComfirmListener(new AlarmRepeatSettingDialog.onComfirmClickListener() {
					@Override
					public void onClick(int count, int interval) {
						// Repeat settings for the getOffLine() entry, whose state is driven by
						// offline_threeStateSwitchButton.
						off_line_remind_repeat_btn.setText(reportText(count, interval));
						msgSetting.getOffLine().setRepetitions(count);
						msgSetting.getOffLine().setDuration(interval * 60);
						off_line_alarmRepeatSettingDialog.dismiss();
					}
				});
				off_line_alarmRepeatSettingDialog.show();
				break;

			//心率 设置
			case R.id.heart_limit_value_setting:
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				heartRateSettingDialog.setOnCancelListener(new HeartRateSettingDialog.OnCancelClickListener() {

					@Override
					public void onClick() {
						heartRateSettingDialog.dismiss();
					}
				});
				heartRateSettingDialog.setOnComfirmListener(new HeartRateSettingDialog.onComfirmClickListener() {
					@Override
					public void onClick(int max, int min) {
						// max goes to critical and min to minCritical; initValue builds the label
						// the same way from the stored values.
						heart_limit_value_setting_info.setText("心率报警最大值: " + max + ",最小值: " + min);
						msgSetting.getHeartRateAlert().setCritical(max);
						msgSetting.getHeartRateAlert().setMinCritical(min);
						heartRateSettingDialog.dismiss();
					}
				});
				heartRateSettingDialog.show();
				break;
			//未翻身 设置
			case R.id.un_turn_over_setting:
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				unTurnOverSetttingDialog.setOnCancelListener(new UnTurnOverSetttingDialog.OnCancelClickListener() {

					@Override
					public void onClick() {
						unTurnOverSetttingDialog.dismiss();
					}
				});
				unTurnOverSetttingDialog.setOnComfirmListener(new UnTurnOverSetttingDialog.onComfirmClickListener() {
					@Override
					public void onClick(int hours) {
						// Hours are stored as given in critical, with no unit conversion, unlike
						// the repeat durations.
						un_turn_over_time_btn_info.setText("未翻身提醒时长: " + hours + "小时");
						msgSetting.getUnTurnOver().setCritical(hours);
						unTurnOverSetttingDialog.dismiss();
					}
				});
				unTurnOverSetttingDialog.show();
				break;
			//未上床 设置
			case R.id.not_go_bed_setting:
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				notGoBedTimeSettingDialog.setOnCancelListener(new NotGoBedTimeSettingDialog.OnCancelClickListener() {

					@Override
					public void onClick() {
						notGoBedTimeSettingDialog.dismiss();
					}
				});
				notGoBedTimeSettingDialog.setOnComfirmListener(new NotGoBedTimeSettingDialog.onComfirmClickListener() {
					@Override
					public void onClick(NotGoBedTimeSettingDialog.HMTime hmTime) {
						// Label and model come from the same HMTime: generateTimeStr() for display
						// and generateTime() for the stored critical value.
						not_go_bed_setting_info.setText("未上床提醒时间: " + hmTime.generateTimeStr());
						msgSetting.getBedTime().setCritical(hmTime.generateTime());
						notGoBedTimeSettingDialog.dismiss();
					}
				});
				notGoBedTimeSettingDialog.show();
				break;
			//未起床 设置
			case R.id.not_get_up_setting:
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				notGetUpTimeSettingDialog.setOnCancelListener(new NotGoBedTimeSettingDialog.OnCancelClickListener() {

					@Override
					public void onClick() {
						notGetUpTimeSettingDialog.dismiss();
					}
				});
				notGetUpTimeSettingDialog.setOnComfirmListener(new NotGoBedTimeSettingDialog.onComfirmClickListener() {
					@Override
					public void onClick(NotGoBedTimeSettingDialog.HMTime hmTime) {
						// Same as the bed-time branch, but written into getWakeTime(), the entry
						// read when notGetUpTimeSettingDialog was built.
						not_get_up_setting_info.setText("未起床提醒时间: " + hmTime.generateTimeStr());
						msgSetting.getWakeTime().setCritical(hmTime.generateTime());
						notGetUpTimeSettingDialog.dismiss();
					}
				});
				notGetUpTimeSettingDialog.show();
				break;
			//呼叫器 报警设置
			case R.id.caller_remind_repeat_btn:
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				caller_alarmRepeatSettingDialog.setOnCancelListener(new AlarmRepeatSettingDialog.OnCancelClickListener() {

					@Override
					public void onClick() {
						caller_alarmRepeatSettingDialog.dismiss();
					}
				});
				caller_alarmRepeatSettingDialog.setOnComfirmListener(new AlarmRepeatSettingDialog.onComfirmClickListener() {
					@Override
					public void onClick(int count, int interval) {
						// Repeat settings for the caller alarm; the button itself is only shown
						// while its switch is in state 2.
						caller_remind_repeat_btn.setText(reportText(count, interval));
						msgSetting.getCaller().setRepetitions(count);
						msgSetting.getCaller().setDuration(interval * 60);
						caller_alarmRepeatSettingDialog.dismiss();
					}
				});
				caller_alarmRepeatSettingDialog.show();
				break;
			//烟感 报警设置
			case R.id.smoke_remind_repeat_btn:
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				smoke_alarmRepeatSettingDialog.setOnCancelListener(new AlarmRepeatSettingDialog.OnCancelClickListener() {

					@Override
					public void onClick() {
						smoke_alarmRepeatSettingDialog.dismiss();
					}
				});
				smoke_alarmRepeatSettingDialog.setOnComfirmListener(new AlarmRepeatSettingDialog.onComfirmClickListener() {
					@Override
					public void onClick(int count, int interval) {
						// Smoke alarm repeat settings, with interval times 60 stored as duration.
						smoke_remind_repeat_btn.setText(reportText(count, interval));
						msgSetting.getSmoke().setRepetitions(count);
						msgSetting.getSmoke().setDuration(interval * 60);
						smoke_alarmRepeatSettingDialog.dismiss();
					}
				});
				smoke_alarmRepeatSettingDialog.show();
				break;
			//气感 报警设置
			case R.id.gas_detection_remind_repeat_btn:
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				gas_detection_alarmRepeatSettingDialog.setOnCancelListener(new AlarmRepeatSettingDialog.OnCancelClickListener() {

					@Override
					public void onClick() {
						gas_detection_alarmRepeatSettingDialog.dismiss();
					}
				});
				gas_detection_alarmRepeatSettingDialog.setOnComfirmListener(new AlarmRepeatSettingDialog.onComfirmClickListener() {
					@Override
					public void onClick(int count, int interval) {
						// Gas alarm repeat settings, stored through getGasDetection().
						gas_detection_remind_repeat_btn.setText(reportText(count, interval));
						msgSetting.getGasDetection().setRepetitions(count);
						msgSetting.getGasDetection().setDuration(interval * 60);
						gas_detection_alarmRepeatSettingDialog.dismiss();
					}
				});
				gas_detection_alarmRepeatSettingDialog.show();
				break;
			//磁感 报警设置
			case R.id.magnetometer_remind_repeat_btn:
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				magnetometer_alarmRepeatSettingDialog.setOnCancelListener(new AlarmRepeatSettingDialog.OnCancelClickListener() {

					@Override
					public void onClick() {
						magnetometer_alarmRepeatSettingDialog.dismiss();
					}
				});
				magnetometer_alarmRepeatSettingDialog.setOnComfirmListener(new AlarmRepeatSettingDialog.onComfirmClickListener() {
					@Override
					public void onClick(int count, int interval) {
						// Magnetometer alarm repeat settings, stored through getMagnetometer().
						magnetometer_remind_repeat_btn.setText(reportText(count, interval));
						msgSetting.getMagnetometer().setRepetitions(count);
						msgSetting.getMagnetometer().setDuration(interval * 60);
						magnetometer_alarmRepeatSettingDialog.dismiss();
					}
				});
				magnetometer_alarmRepeatSettingDialog.show();
				break;
			//滞留报警 报警设置
			case R.id.retention_detection_remind_repeat_btn:
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				retention_detection_alarmRepeatSettingDialog.setOnCancelListener(new AlarmRepeatSettingDialog.OnCancelClickListener() {

					@Override
					public void onClick() {
						retention_detection_alarmRepeatSettingDialog.dismiss();
					}
				});
				retention_detection_alarmRepeatSettingDialog.setOnComfirmListener(new AlarmRepeatSettingDialog.onComfirmClickListener() {
					@Override
					public void onClick(int count, int interval) {
						// Retention alarm repeat settings, stored through getRetentionDetection().
						retention_detection_remind_repeat_btn.setText(reportText(count, interval));
						msgSetting.getRetentionDetection().setRepetitions(count);
						msgSetting.getRetentionDetection().setDuration(interval * 60);
						retention_detection_alarmRepeatSettingDialog.dismiss();
					}
				});
				retention_detection_alarmRepeatSettingDialog.show();
				break;
			//活动检测 报警设置
			case R.id.activity_detection_remind_repeat_btn:
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				activity_detection_alarmRepeatSettingDialog.setOnCancelListener(new AlarmRepeatSettingDialog.OnCancelClickListener() {

					@Override
					public void onClick() {
						activity_detection_alarmRepeatSettingDialog.dismiss();
					}
				});
				activity_detection_alarmRepeatSettingDialog.setOnComfirmListener(new AlarmRepeatSettingDialog.onComfirmClickListener() {
					@Override
					public void onClick(int count, int interval) {
						// Activity alarm repeat settings, stored through getActivityDetection().
						activity_detection_remind_repeat_btn.setText(reportText(count, interval));
						msgSetting.getActivityDetection().setRepetitions(count);
						msgSetting.getActivityDetection().setDuration(interval * 60);
						activity_detection_alarmRepeatSettingDialog.dismiss();
					}
				});
				activity_detection_alarmRepeatSettingDialog.show();
				break;
			//水浸 报警设置
			case R.id.water_remind_repeat_btn:
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				water_alarmRepeatSettingDialog.setOnCancelListener(new AlarmRepeatSettingDialog.OnCancelClickListener() {

					@Override
					public void onClick() {
						water_alarmRepeatSettingDialog.dismiss();
					}
				});
				water_alarmRepeatSettingDialog.setOnComfirmListener(new AlarmRepeatSettingDialog.onComfirmClickListener() {
					@Override
					public void onClick(int count, int interval) {
						// Water alarm repeat settings, stored through getWaterLeakageDetection().
						water_remind_repeat_btn.setText(reportText(count, interval));
						msgSetting.getWaterLeakageDetection().setRepetitions(count);
						msgSetting.getWaterLeakageDetection().setDuration(interval * 60);
						water_alarmRepeatSettingDialog.dismiss();
					}
				});
				water_alarmRepeatSettingDialog.show();
				break;
			//呼叫离线 报警设置
			case R.id.call_off_line_remind_repeat_btn:
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				call_off_line_alarmRepeatSettingDialog.setOnCancelListener(new AlarmRepeatSettingDialog.OnCancelClickListener() {

					@Override
					public void onClick() {
						call_off_line_alarmRepeatSettingDialog.dismiss();
					}
				});
				call_off_line_alarmRepeatSettingDialog.setOnComfirmListener(new AlarmRepeatSettingDialog.onComfirmClickListener() {
					@Override
					public void onClick(int count, int interval) {
						// Call-offline repeat settings, stored through getCallOffLine().
						call_off_line_remind_repeat_btn.setText(reportText(count, interval));
						msgSetting.getCallOffLine().setRepetitions(count);
						msgSetting.getCallOffLine().setDuration(interval * 60);
						call_off_line_alarmRepeatSettingDialog.dismiss();
					}
				});
				call_off_line_alarmRepeatSettingDialog.show();
				break;
			//Inactivity 报警设置
			case R.id.inactivity_remind_repeat_btn:
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				inactivity_alarmRepeatSettingDialog.setOnCancelListener(new AlarmRepeatHourSettingDialog.OnCancelClickListener() {

					@Override
					public void onClick() {
						inactivity_alarmRepeatSettingDialog.dismiss();
					}
				});
				inactivity_alarmRepeatSettingDialog.setOnComfirmListener(new AlarmRepeatHourSettingDialog.onComfirmClickListener() {
					@Override
					public void onClick(int count, int interval) {
						// Hour dialog: for example count 2 and interval 3 shows 重复2次/间隔3小时 and
						// stores repetitions 2 and duration 3 × 3600 = 10800.
						inactivity_remind_repeat_btn.setText(reportHourText(count, interval));
						msgSetting.getInactivity().setRepetitions(count);
						msgSetting.getInactivity().setDuration(interval * 3600);
						inactivity_alarmRepeatSettingDialog.dismiss();
					}
				});
				inactivity_alarmRepeatSettingDialog.show();
				break;
			default:
				break;
		}
	}


	/**
	 * Attaches listeners and styling only and reads no settings, so it can run before the load
	 * finishes. It must run after concernPerson is set, because switchBtnInit calls isBind, and
	 * before initValue, so that the reversal checkbox listener already exists when initValue calls
	 * setChecked.
	 */
	public void initWidget() {
		// Section headers route to onClick, which toggles the matching content layout.
		remind_msg.setOnClickListener(this);
		call_msg.setOnClickListener(this);
		health_msg.setOnClickListener(this);

		//未离床 报警设置按钮
		unback_remind_repeat_btn.setOnClickListener(this);
		// setFlags replaces all paint flags with UNDERLINE_TEXT_FLAG, which clears antialiasing,
		// so the next line turns antialiasing back on; every repeat button below repeats this pair
		// for the same reason.
		unback_remind_repeat_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		unback_remind_repeat_btn.getPaint().setAntiAlias(true);

		//心率 报警设置按钮
		heart_remind_repeat_btn.setOnClickListener(this);
		heart_remind_repeat_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		heart_remind_repeat_btn.getPaint().setAntiAlias(true);

		//无心跳 报警设置按钮
		off_line_remind_repeat_btn.setOnClickListener(this);
		off_line_remind_repeat_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		off_line_remind_repeat_btn.getPaint().setAntiAlias(true);

		//心率 设置按钮
		heart_limit_value_setting.setOnClickListener(this);
		//未翻身 设置按钮
		un_turn_over_setting.setOnClickListener(this);
		//未上床 设置按钮
		not_go_bed_setting.setOnClickListener(this);
		//未起床 设置按钮
		not_get_up_setting.setOnClickListener(this);
		//呼叫器 报警设置按钮
		caller_remind_repeat_btn.setOnClickListener(this);
		caller_remind_repeat_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		caller_remind_repeat_btn.getPaint().setAntiAlias(true);

		//烟感 报警设置按钮
		smoke_remind_repeat_btn.setOnClickListener(this);
		smoke_remind_repeat_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		smoke_remind_repeat_btn.getPaint().setAntiAlias(true);

		//气感 报警设置按钮
		gas_detection_remind_repeat_btn.setOnClickListener(this);
		gas_detection_remind_repeat_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		gas_detection_remind_repeat_btn.getPaint().setAntiAlias(true);

		//磁感 报警设置按钮
		magnetometer_remind_repeat_btn.setOnClickListener(this);
		magnetometer_remind_repeat_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		magnetometer_remind_repeat_btn.getPaint().setAntiAlias(true);

		//滞留 报警设置按钮
		retention_detection_remind_repeat_btn.setOnClickListener(this);
		retention_detection_remind_repeat_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		retention_detection_remind_repeat_btn.getPaint().setAntiAlias(true);

		//活动检测 报警设置按钮
		activity_detection_remind_repeat_btn.setOnClickListener(this);
		activity_detection_remind_repeat_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		activity_detection_remind_repeat_btn.getPaint().setAntiAlias(true);

		//水浸 报警设置按钮
		water_remind_repeat_btn.setOnClickListener(this);
		water_remind_repeat_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		water_remind_repeat_btn.getPaint().setAntiAlias(true);


		//呼叫离线 报警设置按钮
		call_off_line_remind_repeat_btn.setOnClickListener(this);
		call_off_line_remind_repeat_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		call_off_line_remind_repeat_btn.getPaint().setAntiAlias(true);


		// Inactivity 报警设置按钮
		inactivity_remind_repeat_btn.setOnClickListener(this);
		inactivity_remind_repeat_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		inactivity_remind_repeat_btn.getPaint().setAntiAlias(true);

		//未离床 提醒时间
		unback_remind_time_range_reversal.setOnCheckedChangeListener(this);
		//Inactivity 提醒时间
		inactivity_remind_time_range_reversal.setOnCheckedChangeListener(this);

		// Attaches the switch listeners and enables the device-bound switches through isBind.
		switchBtnInit();

		//未离床 提醒时间
		unbackRemindTimeSeekBar.setOnRangeListener(new DoubleSlideSeekBar.onRangeListener() {
			@Override
			public void onRange(float s, float e, boolean reversed) {
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				// Each thumb position is cast to int, turned into a time string by getTime(...,
				// false) and parsed with Integer.valueOf, so that string must be numeric.
				int start = Integer.valueOf(DoubleSlideSeekBar.getTime((int) s, false));
				int end = Integer.valueOf(DoubleSlideSeekBar.getTime((int) e, false));
				// In reversed mode the second thumb's value is stored as the alarm start and the
				// first as the end; for example positions giving 8 and 20 store start 20 and end
				// 8, while unreversed they store start 8 and end 20.
				if (reversed) {
					msgSetting.getOffBedUnback().setAlarmStartTimeQuantum(end);
					msgSetting.getOffBedUnback().setAlarmEndTimeQuantum(start);
				} else {
					msgSetting.getOffBedUnback().setAlarmStartTimeQuantum(start);
					msgSetting.getOffBedUnback().setAlarmEndTimeQuantum(end);
				}
				// The label is taken from the bar itself after the model is updated, so it reads
				// the same range that was just stored.
				unback_remind_time_range_info.setText(unbackRemindTimeSeekBar.getRangeText());
			}
		});

		//Inactivity提醒时间
		inactivityRemindTimeSeekBar.setOnRangeListener(new DoubleSlideSeekBar.onRangeListener() {
			@Override
			public void onRange(float s, float e, boolean reversed) {
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				// Same conversion as the unback range, written into getInactivity().
				int start = Integer.valueOf(DoubleSlideSeekBar.getTime((int) s, false));
				int end = Integer.valueOf(DoubleSlideSeekBar.getTime((int) e, false));
				// Reversed mode swaps the stored start and end here too, like the unback range.
				if (reversed) {
					msgSetting.getInactivity().setAlarmStartTimeQuantum(end);
					msgSetting.getInactivity().setAlarmEndTimeQuantum(start);
				} else {
					msgSetting.getInactivity().setAlarmStartTimeQuantum(start);
					msgSetting.getInactivity().setAlarmEndTimeQuantum(end);
				}
				inactivity_remind_time_range_info.setText(inactivityRemindTimeSeekBar.getRangeText());
			}
		});

		//未离床 提醒时长
		unbackRemindTimeoutSeekBar.setTextSize(DrawableUtils.dpToPx(15, getResources()));
		// Text colour and size for the bar's mark labels; the next lines set padding, image offset
		// and mark spacing for drawing.
		unbackRemindTimeoutSeekBar.setTextColor(getResources().getColor(R.color.green_qinkeshi));
		unbackRemindTimeoutSeekBar.setMyPadding(10, 10, 10, 0);
		unbackRemindTimeoutSeekBar.setImageOffset(0, 0);
		unbackRemindTimeoutSeekBar.setMarksOffsetLeftRight(5);
		// Marks drawn at 30, 60 and 90 on the bar's absolute scale, the same scale that critical
		// is stored in.
		unbackRemindTimeoutSeekBar.addMark(30);
		unbackRemindTimeoutSeekBar.addMark(60);
		unbackRemindTimeoutSeekBar.addMark(90);
		unbackRemindTimeoutSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Absolute value = raw progress + offset. A value within 10 of unback_oldProgress
				// is accepted and becomes the new reference; anything farther snaps the bar back.
				// For example with reference 30, moving to 38 is kept and the reference becomes
				// 38, while a jump straight to 45 resets the bar to 30.
				int current_progress = progress + ((MarkSeekBar) seekBar).getProgressOffset();
				if (current_progress <= unback_oldProgress + 10 &&
						current_progress >= unback_oldProgress - 10) {
					seekBar.setProgress(progress);
					unback_oldProgress = current_progress;
				} else {
					// The reference is turned back into raw units; if this fires the listener
					// again, the value equals unback_oldProgress and is accepted, so the bar
					// settles.
					seekBar.setProgress(unback_oldProgress - ((MarkSeekBar) seekBar).getProgressOffset());
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// The raw starting position is recorded and the reference is seeded from it, so
				// the ±10 window is measured from where the drag began.
				unback_startTouchProgress = seekBar.getProgress();
				unback_oldProgress = unback_startTouchProgress + ((MarkSeekBar) seekBar).getProgressOffset();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The label is updated from the last accepted value even when settings are
				// missing; only the write into the model is guarded.
				unackRemindTime.setText(getString(R.string.un_back_alarm_time) + unback_oldProgress + getString(R.string.minute));
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				// critical holds the accepted absolute value, the same number the label shows in
				// minutes and that initValue later feeds back into the bar.
				msgSetting.getOffBedUnback().setCritical(unback_oldProgress);
			}
		});

		//Inactivity 提醒时长
		inactivityRemindTimeoutSeekBar.setTextSize(DrawableUtils.dpToPx(15, getResources()));
		inactivityRemindTimeoutSeekBar.setTextColor(getResources().getColor(R.color.green_qinkeshi));
		inactivityRemindTimeoutSeekBar.setMyPadding(10, 10, 10, 0);
		inactivityRemindTimeoutSeekBar.setImageOffset(0, 0);
		inactivityRemindTimeoutSeekBar.setMarksOffsetLeftRight(5);
		inactivityRemindTimeoutSeekBar.addMark(30);
		inactivityRemindTimeoutSeekBar.addMark(60);
		inactivityRemindTimeoutSeekBar.addMark(90);
		inactivityRemindTimeoutSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Same ±10 window as the unback bar, against inactivity_oldProgress: reference 60
				// keeps a move to 70 but resets a move to 71.
				int current_progress = progress + ((MarkSeekBar) seekBar).getProgressOffset();
				if (current_progress <= inactivity_oldProgress + 10 &&
						current_progress >= inactivity_oldProgress - 10) {
					seekBar.setProgress(progress);
					inactivity_oldProgress = current_progress;
				} else {
					// Snap back to the reference in raw units; a re-fired callback then lands
					// inside the window and is accepted.
					seekBar.setProgress(inactivity_oldProgress - ((MarkSeekBar) seekBar).getProgressOffset());
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				inactivity_startTouchProgress = seekBar.getProgress();
				// The reference is seeded from the starting position plus the offset, so the
				// window is measured from where the drag began.
				inactivity_oldProgress = inactivity_startTouchProgress + ((MarkSeekBar) seekBar).getProgressOffset();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Label uses the hour string; the stored critical below is the same accepted
				// absolute value.
				inactivityRemindTime.setText(getString(R.string.inactivity_time) + inactivity_oldProgress + getString(R.string.hour2));
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				msgSetting.getInactivity().setCritical(inactivity_oldProgress);
			}
		});
	}

	/**
	 * Pushes one MsgSetting into every widget and builds each dialog prefilled from it. It is
	 * called with the loaded settings, or with a fresh MsgSetting after a failure; in that case
	 * the widgets show that object's defaults while the field msgSetting stays null, so edits are
	 * still refused. The parameter shadows the field, so every read here uses the argument.
	 */
	private void initValue(MsgSetting msgSetting) {
		online_threeStateSwitchButton.setState(msgSetting.getOnLine().getState());
		gotobed_threeStateSwitchButton.setState(msgSetting.getGoToBed().getState());
		offbed_threeStateSwitchButton.setState(msgSetting.getOffBed().getState());
		bodymove_threeStateSwitchButton.setState(msgSetting.getBodyMove().getState());
		turnover_threeStateSwitchButton.setState(msgSetting.getTurnOver().getState());
		notgobed_threeStateSwitchButton.setState(msgSetting.getBedTime().getState());
		// The dialog is built from the stored critical, and the label reads the dialog's HMTime
		// back, so the label matches what the dialog will show.
		notGoBedTimeSettingDialog = new NotGoBedTimeSettingDialog(getActivity(), msgSetting.getBedTime().getCritical());
		not_go_bed_setting_info.setText("未上床提醒时间: " + notGoBedTimeSettingDialog.getHmTime().generateTimeStr());
		notgoup_threeStateSwitchButton.setState(msgSetting.getWakeTime().getState());
		notGetUpTimeSettingDialog = new NotGoBedTimeSettingDialog(getActivity(), msgSetting.getWakeTime().getCritical());
		not_get_up_setting_info.setText("未起床提醒时间: " + notGetUpTimeSettingDialog.getHmTime().generateTimeStr());
		fallonbed_threeStateSwitchButton.setState(msgSetting.getFallOfBed().getState());
		unturnover_threeStateSwitchButton.setState(msgSetting.getUnTurnOver().getState());
		unTurnOverSetttingDialog = new UnTurnOverSetttingDialog(getActivity(), msgSetting.getUnTurnOver().getCritical());
		// The label uses the raw critical in hours, the same value that confirm stores.
		un_turn_over_time_btn_info.setText("未翻身提醒时长:" + msgSetting.getUnTurnOver().getCritical() + "小时");

		heart_threeStateSwitchButton.setState(msgSetting.getHeartRateAlert().getState());
		heart_alarmRepeatSettingDialog =
				new AlarmRepeatSettingDialog(getActivity(), msgSetting.getHeartRateAlert().getRepetitions(), msgSetting.getHeartRateAlert().getDuration());
		// The label is built from the dialog's getCount and getInterval rather than the raw
		// duration, so it shows the same values the dialog opens with.
		heart_remind_repeat_btn.setText(reportText(heart_alarmRepeatSettingDialog.getCount(), heart_alarmRepeatSettingDialog.getInterval()));
		// Limits are passed in the order critical then minCritical, matching the max and min that
		// confirm writes back.
		heartRateSettingDialog = new HeartRateSettingDialog(getActivity(), msgSetting.getHeartRateAlert().getCritical(),
				msgSetting.getHeartRateAlert().getMinCritical());
		heart_limit_value_setting_info.setText("心率报警最大值: " + msgSetting.getHeartRateAlert().getCritical() +
				",最小值: " + msgSetting.getHeartRateAlert().getMinCritical());

		offline_threeStateSwitchButton.setState(msgSetting.getOffLine().getState());
		off_line_alarmRepeatSettingDialog =
				new AlarmRepeatSettingDialog(getActivity(), msgSetting.getOffLine().getRepetitions(), msgSetting.getOffLine().getDuration());
		off_line_remind_repeat_btn.setText(reportText(off_line_alarmRepeatSettingDialog.getCount(), off_line_alarmRepeatSettingDialog.getInterval()));

		unback_threeStateSwitchButton.setState(msgSetting.getOffBedUnback().getState());
		unback_alarmRepeatSettingDialog =
				new AlarmRepeatSettingDialog(getActivity(), msgSetting.getOffBedUnback().getRepetitions(), msgSetting.getOffBedUnback().getDuration());
		unback_remind_repeat_btn.setText(reportText(unback_alarmRepeatSettingDialog.getCount(), unback_alarmRepeatSettingDialog.getInterval()));
		// Stored quantum values are parsed into bar positions; setValue then settles the bar's
		// reversal, which is read back for the checkbox.
		int startQuantum = DoubleSlideSeekBar.parse(msgSetting.getOffBedUnback().getAlarmStartTimeQuantum());
		int endQuantum = DoubleSlideSeekBar.parse(msgSetting.getOffBedUnback().getAlarmEndTimeQuantum());
		unbackRemindTimeSeekBar.setValue(startQuantum, endQuantum);
		// initWidget already attached the checkbox listener, so a change here calls setReversal
		// with the bar's own value.
		unback_remind_time_range_reversal.setChecked(unbackRemindTimeSeekBar.isReversal());
		unback_remind_time_range_info.setText(unbackRemindTimeSeekBar.getRangeText());

		// Seeding the reference keeps the ±10 drag window aligned with the stored critical; the
		// bar gets the value minus the offset, the reverse of the sum in onProgressChanged.
		unback_oldProgress = msgSetting.getOffBedUnback().getCritical();
		unbackRemindTimeoutSeekBar.setProgress(unback_oldProgress - unbackRemindTimeoutSeekBar.getProgressOffset());


		caller_threeStateSwitchButton.setState(msgSetting.getCaller().getState());
		caller_alarmRepeatSettingDialog =
				new AlarmRepeatSettingDialog(getActivity(), msgSetting.getCaller().getRepetitions(), msgSetting.getCaller().getDuration());
		caller_remind_repeat_btn.setText(reportText(caller_alarmRepeatSettingDialog.getCount(), caller_alarmRepeatSettingDialog.getInterval()));

		smoke_threeStateSwitchButton.setState(msgSetting.getSmoke().getState());
		smoke_alarmRepeatSettingDialog =
				new AlarmRepeatSettingDialog(getActivity(), msgSetting.getSmoke().getRepetitions(), msgSetting.getSmoke().getDuration());
		smoke_remind_repeat_btn.setText(reportText(smoke_alarmRepeatSettingDialog.getCount(), smoke_alarmRepeatSettingDialog.getInterval()));

		gas_detection_threeStateSwitchButton.setState(msgSetting.getGasDetection().getState());
		gas_detection_alarmRepeatSettingDialog = new AlarmRepeatSettingDialog(getActivity(), msgSetting.getGasDetection().getRepetitions(), msgSetting.getGasDetection().getDuration());
		gas_detection_remind_repeat_btn.setText(reportText(gas_detection_alarmRepeatSettingDialog.getCount(), gas_detection_alarmRepeatSettingDialog.getInterval()));

		magnetometer_threeStateSwitchButton.setState(msgSetting.getMagnetometer().getState());
		magnetometer_alarmRepeatSettingDialog =
				new AlarmRepeatSettingDialog(getActivity(), msgSetting.getMagnetometer().getRepetitions(), msgSetting.getMagnetometer().getDuration());
		magnetometer_remind_repeat_btn.setText(reportText(magnetometer_alarmRepeatSettingDialog.getCount(), magnetometer_alarmRepeatSettingDialog.getInterval()));

		retention_detection_threeStateSwitchButton.setState(msgSetting.getRetentionDetection().getState());
		retention_detection_alarmRepeatSettingDialog =
				new AlarmRepeatSettingDialog(getActivity(), msgSetting.getRetentionDetection().getRepetitions(), msgSetting.getRetentionDetection().getDuration());
		retention_detection_remind_repeat_btn.setText(reportText(retention_detection_alarmRepeatSettingDialog.getCount(), retention_detection_alarmRepeatSettingDialog.getInterval()));

		activity_detection_threeStateSwitchButton.setState(msgSetting.getActivityDetection().getState());
		activity_detection_alarmRepeatSettingDialog =
				new AlarmRepeatSettingDialog(getActivity(), msgSetting.getActivityDetection().getRepetitions(), msgSetting.getActivityDetection().getDuration());
		activity_detection_remind_repeat_btn.setText(reportText(activity_detection_alarmRepeatSettingDialog.getCount(), activity_detection_alarmRepeatSettingDialog.getInterval()));

		water_leakage_detection_threeStateSwitchButton.setState(msgSetting.getWaterLeakageDetection().getState());
		water_alarmRepeatSettingDialog =
				new AlarmRepeatSettingDialog(getActivity(), msgSetting.getWaterLeakageDetection().getRepetitions(), msgSetting.getWaterLeakageDetection().getDuration());
		water_remind_repeat_btn.setText(reportText(water_alarmRepeatSettingDialog.getCount(), water_alarmRepeatSettingDialog.getInterval()));


		//呼叫离线
		call_offline_threeStateSwitchButton.setState(msgSetting.getCallOffLine().getState());
		call_off_line_alarmRepeatSettingDialog =
				new AlarmRepeatSettingDialog(getActivity(), msgSetting.getCallOffLine().getRepetitions(), msgSetting.getCallOffLine().getDuration());
		call_off_line_remind_repeat_btn.setText(reportText(call_off_line_alarmRepeatSettingDialog.getCount(), call_off_line_alarmRepeatSettingDialog.getInterval()));

		//Inactivity
		inactivity_threeStateSwitchButton.setState(msgSetting.getInactivity().getState());
		inactivity_alarmRepeatSettingDialog =
				new AlarmRepeatHourSettingDialog(getActivity(), msgSetting.getInactivity().getRepetitions(), msgSetting.getInactivity().getDuration());
		// Inactivity uses reportHourText, matching the ×3600 storage in its confirm handler.
		inactivity_remind_repeat_btn.setText(reportHourText(inactivity_alarmRepeatSettingDialog.getCount(), inactivity_alarmRepeatSettingDialog.getInterval()));

		// Same seeding as the unback bar, so that drags start from the stored inactivity critical.
		inactivity_oldProgress = msgSetting.getInactivity().getCritical();
		inactivityRemindTimeoutSeekBar.setProgress(inactivity_oldProgress - inactivityRemindTimeoutSeekBar.getProgressOffset());

		int inStartQuantum = DoubleSlideSeekBar.parse(msgSetting.getInactivity().getAlarmStartTimeQuantum());
		int inEndQuantum = DoubleSlideSeekBar.parse(msgSetting.getInactivity().getAlarmEndTimeQuantum());
		// The inactivity range is restored the same way as the unback range, followed by its
		// checkbox and label.
		inactivityRemindTimeSeekBar.setValue(inStartQuantum, inEndQuantum);
		inactivity_remind_time_range_reversal.setChecked(inactivityRemindTimeSeekBar.isReversal());
		inactivity_remind_time_range_info.setText(inactivityRemindTimeSeekBar.getRangeText());
		// The last three switches only mirror state and have no dialogs.
		hamnatodynamometer_threeStateSwitchButton.setState(msgSetting.getHamnatodynamometer().getState());
		bleScale_threeStateSwitchButton.setState(msgSetting.getBleScale().getState());
		infraThermo_threeStateSwitchButton.setState(msgSetting.getInfraThermo().getState());
	}


	/**
	 * Gives every switch a listener that writes its new state into one MsgSetting entry. For
	 * alarms with a repeat button, repeatBtnStateChange runs before the null check, so the button
	 * follows the switch even when no settings are loaded. The seven device switches are enabled
	 * or disabled once here from isBind; the rest keep their layout enabled state.
	 */
	private void switchBtnInit() {
		online_threeStateSwitchButton.setStateChangeListener(new ThreeStateSwitchButton.onStateChangeListener() {
			@Override
			public void onClick(int state) {
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				// The state is written as reported by the switch; initValue sets these switches
				// from getState() without going through this path.
				msgSetting.getOnLine().setState(state);
			}
		});

		gotobed_threeStateSwitchButton.setStateChangeListener(new ThreeStateSwitchButton.onStateChangeListener() {
			@Override
			public void onClick(int state) {
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				msgSetting.getGoToBed().setState(state);
			}
		});

		offbed_threeStateSwitchButton.setStateChangeListener(new ThreeStateSwitchButton.onStateChangeListener() {
			@Override
			public void onClick(int state) {
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				msgSetting.getOffBed().setState(state);
			}
		});

		bodymove_threeStateSwitchButton.setStateChangeListener(new ThreeStateSwitchButton.onStateChangeListener() {
			@Override
			public void onClick(int state) {
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				msgSetting.getBodyMove().setState(state);
			}
		});

		turnover_threeStateSwitchButton.setStateChangeListener(new ThreeStateSwitchButton.onStateChangeListener() {
			@Override
			public void onClick(int state) {
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				msgSetting.getTurnOver().setState(state);
			}
		});

		notgobed_threeStateSwitchButton.setStateChangeListener(new ThreeStateSwitchButton.onStateChangeListener() {
			@Override
			public void onClick(int state) {
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				msgSetting.getBedTime().setState(state);
			}
		});

		notgoup_threeStateSwitchButton.setStateChangeListener(new ThreeStateSwitchButton.onStateChangeListener() {
			@Override
			public void onClick(int state) {
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				msgSetting.getWakeTime().setState(state);
			}
		});
		fallonbed_threeStateSwitchButton.setStateChangeListener(new ThreeStateSwitchButton.onStateChangeListener() {
			@Override
			public void onClick(int state) {
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				msgSetting.getFallOfBed().setState(state);
			}
		});
		unturnover_threeStateSwitchButton.setStateChangeListener(new ThreeStateSwitchButton.onStateChangeListener() {
			@Override
			public void onClick(int state) {
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				msgSetting.getUnTurnOver().setState(state);
			}
		});

		//心率
		heart_threeStateSwitchButton.setStateChangeListener(new ThreeStateSwitchButton.onStateChangeListener() {
			@Override
			public void onClick(int state) {
				// Button visibility updates first and does not depend on msgSetting; only the
				// model write is guarded.
				repeatBtnStateChange(state, heart_remind_repeat_btn);
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				msgSetting.getHeartRateAlert().setState(state);
			}
		});
		//心跳状态推送设置
		offline_threeStateSwitchButton.setStateChangeListener(new ThreeStateSwitchButton.onStateChangeListener() {
			@Override
			public void onClick(int state) {
				// Shows or hides off_line_remind_repeat_btn together with the state change.
				repeatBtnStateChange(state, off_line_remind_repeat_btn);
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				msgSetting.getOffLine().setState(state);
			}
		});

		//未离床
		unback_threeStateSwitchButton.setStateChangeListener(new ThreeStateSwitchButton.onStateChangeListener() {
			@Override
			public void onClick(int state) {
				// Unback switch: hides or shows its repeat button, then stores the state in
				// getOffBedUnback().
				repeatBtnStateChange(state, unback_remind_repeat_btn);
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				msgSetting.getOffBedUnback().setState(state);
			}
		});

		//呼叫器设置
		caller_threeStateSwitchButton.setEnable(isBind(Device.Caller.class.getSimpleName()));
		// The listener is attached whether or not isBind enabled the switch on the line above.
		caller_threeStateSwitchButton.setStateChangeListener(new ThreeStateSwitchButton.onStateChangeListener() {
			@Override
			public void onClick(int state) {
				repeatBtnStateChange(state, caller_remind_repeat_btn);
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				msgSetting.getCaller().setState(state);
			}
		});

		//烟感设置
		smoke_threeStateSwitchButton.setEnable(isBind(Device.Smoke.class.getSimpleName()));
		// Same pattern as the caller switch, gated by a bound Smoke device.
		smoke_threeStateSwitchButton.setStateChangeListener(new ThreeStateSwitchButton.onStateChangeListener() {
			@Override
			public void onClick(int state) {
				repeatBtnStateChange(state, smoke_remind_repeat_btn);
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				msgSetting.getSmoke().setState(state);
			}
		});

		//气感设置
		gas_detection_threeStateSwitchButton.setEnable(isBind(Device.GasDetection.class.getSimpleName()));
		gas_detection_threeStateSwitchButton.setStateChangeListener(new ThreeStateSwitchButton.onStateChangeListener() {
			@Override
			public void onClick(int state) {
				repeatBtnStateChange(state, gas_detection_remind_repeat_btn);
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				msgSetting.getGasDetection().setState(state);
			}
		});

		//磁感设置
		magnetometer_threeStateSwitchButton.setEnable(isBind(Device.Magnetometer.class.getSimpleName()));
		magnetometer_threeStateSwitchButton.setStateChangeListener(new ThreeStateSwitchButton.onStateChangeListener() {
			@Override
			public void onClick(int state) {
				repeatBtnStateChange(state, magnetometer_remind_repeat_btn);
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				msgSetting.getMagnetometer().setState(state);
			}
		});

		//滞留设置
		retention_detection_threeStateSwitchButton.setEnable(isBind(Device.RetentionDetection.class.getSimpleName()));
		retention_detection_threeStateSwitchButton.setStateChangeListener(new ThreeStateSwitchButton.onStateChangeListener() {
			@Override
			public void onClick(int state) {
				repeatBtnStateChange(state, retention_detection_remind_repeat_btn);
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				msgSetting.getRetentionDetection().setState(state);
			}
		});

		//活动检测设置
		activity_detection_threeStateSwitchButton.setEnable(isBind(Device.ActivityDetection.class.getSimpleName()));
		activity_detection_threeStateSwitchButton.setStateChangeListener(new ThreeStateSwitchButton.onStateChangeListener() {
			@Override
			public void onClick(int state) {
				repeatBtnStateChange(state, activity_detection_remind_repeat_btn);
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				msgSetting.getActivityDetection().setState(state);
			}
		});

		//水浸设置
		water_leakage_detection_threeStateSwitchButton.setEnable(isBind(Device.WaterLeakageDetection.class.getSimpleName()));
		water_leakage_detection_threeStateSwitchButton.setStateChangeListener(new ThreeStateSwitchButton.onStateChangeListener() {
			@Override
			public void onClick(int state) {
				repeatBtnStateChange(state, water_remind_repeat_btn);
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				msgSetting.getWaterLeakageDetection().setState(state);
			}
		});

		//呼叫离线 设置
		call_offline_threeStateSwitchButton.setStateChangeListener(new ThreeStateSwitchButton.onStateChangeListener() {
			@Override
			public void onClick(int state) {
				// Call-offline has a repeat button but no isBind check, so it keeps its layout
				// enabled state.
				repeatBtnStateChange(state, call_off_line_remind_repeat_btn);
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				msgSetting.getCallOffLine().setState(state);
			}
		});

		//Inactivity
		inactivity_threeStateSwitchButton.setStateChangeListener(new ThreeStateSwitchButton.onStateChangeListener() {
			@Override
			public void onClick(int state) {
				// Inactivity switch also drives its hour-based repeat button.
				repeatBtnStateChange(state, inactivity_remind_repeat_btn);
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				msgSetting.getInactivity().setState(state);
			}
		});

		// State-only switches from here on: no repeat button and no device check.
		hamnatodynamometer_threeStateSwitchButton.setStateChangeListener(new ThreeStateSwitchButton.onStateChangeListener() {
			@Override
			public void onClick(int state) {
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				msgSetting.getHamnatodynamometer().setState(state);
			}
		});
		bleScale_threeStateSwitchButton.setStateChangeListener(new ThreeStateSwitchButton.onStateChangeListener() {
			@Override
			public void onClick(int state) {
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				msgSetting.getBleScale().setState(state);
			}
		});
		infraThermo_threeStateSwitchButton.setStateChangeListener(new ThreeStateSwitchButton.onStateChangeListener() {
			@Override
			public void onClick(int state) {
				if (msgSetting == null) {
					T.showShort(getActivity().getApplicationContext(),
							getResources().getString(R.string.get_fail_push_setting));
					return;
				}
				msgSetting.getInfraThermo().setState(state);
			}
		});
	}

	/**
	 * Returns true at the first entry of the concern person's device list whose devType equals
	 * devType exactly, and false when devId is null or nothing matches. Callers pass a Device
	 * nested class name such as Device.Smoke.class.getSimpleName(), which is "Smoke".
	 */
	private boolean isBind(String devType) {
		if (concernPerson.getDevId() == null) {
			return false;
		}
		// devId holds a JSON array of DevIdTypeMap and is parsed again on every call;
		// switchBtnInit calls this seven times.
		ArrayList<DevIdTypeMap> list = ObjPools.getGson().fromJson(concernPerson.getDevId(),
				new TypeToken<ArrayList<DevIdTypeMap>>() {
				}.getType());
		for (DevIdTypeMap devIdTypeMap : list) {
			// Comparison is case-sensitive String.equals on each entry's devType.
			if (devIdTypeMap.getDevType().equals(devType)) {
				return true;
			}
		}
		return false;
	}

	// 只有状态 2 时显示重复提醒按钮
	private void repeatBtnStateChange(int state, TextView textView) {
		// Any state other than 2 greys out, disables and hides the button; state 2 restores black
		// text, enables it and shows it.
		if (state != 2) {
			textView.setTextColor(getResources().getColor(R.color.gary));
			textView.setEnabled(false);
			textView.setVisibility(View.GONE);
		} else {
			textView.setTextColor(getResources().getColor(R.color.black));
			textView.setEnabled(true);
			textView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Minute label, for example (3, 5) gives 重复3次/间隔5分钟; the interval is shown as given, before
	 * the ×60 applied on storage.
	 */
	private String reportText(int count, int interval) {
		return "重复" + count + "次/间隔" + interval + "分钟";
	}

	/**
	 * Hour label for the inactivity dialog, for example (2, 3) gives 重复2次/间隔3小时.
	 */
	private String reportHourText(int count, int interval) {
		return "重复" + count + "次/间隔" + interval + "小时";
	}

	/**
	 * Uploads whatever msgSetting currently holds; the task is not kept in task, so onPause does
	 * not cancel it.
	 */
	@Override
	public void save() {
		new UpdateCpPushSetting().execute();
	}


	/**
	 * Background upload of msgSetting; the ids are set here rather than when loading, so the
	 * payload always carries the current concern person's cid and uid.
	 */
	class UpdateCpPushSetting extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... voids) {
			// With nothing to send it returns null, which onPostExecute reports with the failure
			// toast.
			if (concernPerson == null || msgSetting == null) {
				return null;
			}
			// The ids are stamped just before serializing, so the payload names the concern person
			// being edited.
			msgSetting.setCid(concernPerson.getCid());
			msgSetting.setUserId(concernPerson.getUid());

			// msgSetting is serialized whole, including every entry that the user did not touch.
			String msgSettingStr = ObjPools.getGson().toJson(msgSetting);
			String sessionId = LoginActivity.getSessionId();
			return ECSService2.updateCpPushSetting(sessionId, msgSettingStr);
		}

		@Override
		protected void onPostExecute(String s) {
			// The fragment may be detached by the time the upload returns, and getResources needs
			// it attached.
			if (getActivity() == null) {
				return;
			}
			// A null reply is the only case treated as failure; it reuses the settings-failure
			// string.
			if (s == null) {
				T.showShort(getActivity().getApplicationContext(),
						getResources().getString(R.string.get_fail_push_setting));
				return;
			}
			// Any non-null reply shows the success message and closes the host activity.
			T.showShort(getActivity().getApplicationContext(),
					getResources().getString(R.string.modify_success));
			getActivity().finish();
		}
	}

	/**
	 * Background load of the settings for concernPerson's cid; the result is handed to initValue
	 * on the UI thread.
	 */
	class getCpSetting extends AsyncTask<Void, Void, RetTemplate> {
		@Override
		protected RetTemplate doInBackground(Void... voids) {
			// Without a concern person no request is made, and onPostExecute takes the failure
			// path.
			if (concernPerson == null)
				return null;

			String sessionId = LoginActivity.getSessionId();
			String json = ECSService2.queryCpSetting(sessionId, concernPerson.getCid());
			// The type token carries RetTemplate<MsgSetting>, so Gson builds retValue as a
			// MsgSetting; a null json gives a null result, which is handled as failure.
			return (RetTemplate) ObjPools.getGson().fromJson(json, new com.google.common.reflect.TypeToken<RetTemplate<MsgSetting>>() {
			}.getType());
		}

		@Override
		protected void onPostExecute(RetTemplate response) {
			// A cancelled load must not touch the views or msgSetting.
			if (isCancelled()) {
				return;
			}
			// Failure: the widgets get defaults from a fresh MsgSetting while the field stays
			// null, so all editing stays blocked.
			if (response == null) {
				initValue(new MsgSetting());
				T.showShort(getActivity().getApplicationContext(), getResources().getString(R.string.get_fail_push_setting));
				return;
			}

			// Only retCode "success" counts. The field is assigned before initValue, so any
			// listener that initValue triggers writes into the loaded object instead of being
			// refused.
			if ("success".equals(response.getRetCode())) {
				msgSetting = (MsgSetting) response.getRetValue();
				initValue(msgSetting);
			} else {
				// Any other retCode is handled like a missing response: default widgets and the
				// failure toast.
				initValue(new MsgSetting());
				T.showShort(getActivity().getApplicationContext(), getResources().getString(R.string.get_fail_push_setting));
			}

		}
	}

}
