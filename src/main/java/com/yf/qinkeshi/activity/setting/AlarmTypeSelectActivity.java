/*
 * Lists the alarm setting screens for one device and opens the chosen one, forwarding the device
 * type and id this screen was launched with. initData reads the intent extras and builds the three
 * labels. initWidget then sets the title bar from the device type and fills the list. Clicks are
 * routed by comparing the tapped label with the same string resources, so the match does not
 * depend on row order. The title bar's left icon closes this screen, and its right icon posts an
 * app-wide event asking to go back home.
 */
package com.yf.qinkeshi.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.adapter.SelectAlarmTypeAdapter;
import com.yf.qinkeshi.common.DeviceManager;
import com.yf.qinkeshi.event.FinishEvent;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.TitleBuilderUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * @description: 报警选择
 * @FileName: AlarmTypeSelectActivity.java
 */
public class AlarmTypeSelectActivity extends BaseActivity implements View.OnClickListener {

	@FindView(R.id.lv_alarm_type)
	private ListView lv_alarm_type;

	private Context _context;
	private SelectAlarmTypeAdapter _adapter;
	private ArrayList<String> _alarmTypeList;
	/**
	 * Read from the device_type and device_id extras. Either is null if the caller omitted it, and
	 * both are passed on unchanged.
	 */
	private String _devType;
	private String _devId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_type_select_activity);
		initData();
		initWidget();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initData() {
		Intent intent = getIntent();
		_devType = intent.getStringExtra("device_type");
		_devId = intent.getStringExtra("device_id");

		// The order here sets the row order, but click handling compares labels, not positions.
		_alarmTypeList = new ArrayList<String>();
		_alarmTypeList.add(getResources().getString(R.string.setting_notification));//报警通知
		_alarmTypeList.add(getResources().getString(R.string.setting_alarm));//报警时间
		_alarmTypeList.add(getResources().getString(R.string.call_alarm_setting));//报警设置
	}

	/**
	 * 
	 * @description 初始化控件
	 * 
	 */
	private void initWidget() {
		// The application context is used for the adapter and the launch intents rather than this
		// activity.
		_context = getApplicationContext();
		// title
		new TitleBuilderUtil(this).setLeftImageView(R.drawable.b_left).setLeftOnclickListener(this).
			setMidTitle(DeviceManager.getCNDevType(_devType)+" "+getResources().getString(R.string.alarm_set)).
			setTitleRes(R.color.actionbar_res_color).setRightImageView(R.drawable.img_home).setRightOnclickListener(this);

		_adapter = new SelectAlarmTypeAdapter(_context, _alarmTypeList);
		lv_alarm_type.setAdapter(_adapter);
		lv_alarm_type.setOnItemClickListener(itemClickLitener);
		// The header row pushes every item down by one position. The click handler copes with this
		// by asking the list's own adapter, which accounts for the header.
		lv_alarm_type.addHeaderView(new ViewStub(this));
	}

	/**
	 * listview的item选择监听
	 */
	private AdapterView.OnItemClickListener itemClickLitener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the header, for which getItem yields no label, so no branch matches
			// and nothing opens.
			String alarm_type_str = (String) parent.getAdapter().getItem(position);
			if (getString(R.string.setting_notification).equals(alarm_type_str)) {
				// 报警消息通知
				Intent intent = new Intent(_context, MattressNotificationSettingActivity.class);
				intent.putExtra("device_type", _devType);
				intent.putExtra("device_id", _devId);
				startActivity(intent);
			} else if(getString(R.string.setting_alarm).equals(alarm_type_str)) {
				// 本地报警设置
				Intent intent = new Intent(_context, MattressAlarmSettingActivity.class);
				intent.putExtra("device_type", _devType);
				intent.putExtra("device_id", _devId);
				startActivity(intent);
			}else if(getString(R.string.call_alarm_setting).equals(alarm_type_str)) {
				// 呼叫报警设置
				Intent intent = new Intent(_context, CallGatewaySettingActivity.class);
				intent.putExtra("device_id", _devId);
				startActivity(intent);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.iv_right:// 回到主页
			// Home navigation is broadcast through EventBus instead of finishing directly, so each
			// FinishEvent subscriber decides for itself whether to close.
			EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_GO_BACK_HOME));
			break;
		default:
			break;
		}
	}

}
