/*
 * Hosts one settings screen chosen by the integer extra "setting_ctrl". Codes 1 to 7 each put a
 * different fragment into the fl_setting container and set the matching title; any other value,
 * including a missing extra that reads as 0, leaves the container empty. The title bar's left
 * button closes the screen and its right button posts a go-home FinishEvent on the default
 * EventBus. Only the account screen (code 1) creates the head-portrait upload presenter. Whenever
 * it exists, the activity forwards activity results, saved-state save and restore, and destruction
 * to it.
 */
package com.yf.qinkeshi.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.common.UploadHeadPortrait.UploadHeadPortraitPresenter;
import com.yf.qinkeshi.domain.UserDetail;
import com.yf.qinkeshi.event.FinishEvent;
import com.yf.qinkeshi.util.TitleBuilderUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

public class SettingCtrlActivity extends BaseActivity implements Serializable {

	private FragmentManager _manager = null;
	private TitleBuilderUtil _titleBuilderUtil = null;

	/**
	 * Non-null only after showAccountSetting ran; every lifecycle hook below checks for null
	 * before delegating, so the other screens skip it.
	 */
	public UploadHeadPortraitPresenter _uploadHeadPortraitPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingctrl);
		Intent intent = getIntent();
		_manager = getSupportFragmentManager();

		_titleBuilderUtil = new TitleBuilderUtil(this);
		_titleBuilderUtil.setLeftImageView(
				R.drawable.b_left).setTitleColor(0xff000000).setTitleRes(
				R.color.actionbar_res_color).setLeftOnclickListener(clickListen)
				.setRightImageView(R.drawable.img_home).setRightOnclickListener(
						clickListen);

		// Dispatch runs on each onCreate, so a recreated activity builds and inserts a fresh
		// fragment for the same code.
		int ctrlCode = intent.getIntExtra("setting_ctrl", 0);
		if (ctrlCode == 1) {
			showAccountSetting();
		} else if (ctrlCode == 2) {
			showUpgrateFirmware();
		} else if (ctrlCode == 3) {
			showAlarmSetting();
		} else if (ctrlCode == 4) {
			showSyncData();
		} else if (ctrlCode == 5) {
			showHelpFrag();
		} else if (ctrlCode == 6) {
			showWeixinRemindSettingFrag();
		} else if (ctrlCode == 7) {
			showCallSetting();
		}
	}

	/**
	 * ActionBar按钮事件监听
	 */
	private View.OnClickListener clickListen = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_left:
				finish();
				break;
			case R.id.iv_right:
				// Does not call finish here; the outcome depends on whatever subscribes to
				// FinishEvent.
				EventBus.getDefault().post(
						new FinishEvent(FinishEvent.FINISH_GO_BACK_HOME));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Release runs only when the account screen created the presenter.
		if (_uploadHeadPortraitPresenter != null) {
			_uploadHeadPortraitPresenter.release();
		}
	}

	private void showAccountSetting() {
		_titleBuilderUtil.setMidTitle(getResources().getString(
				R.string.setting_account));
		FragmentTransaction ft = _manager.beginTransaction();
		AccountSettingFragment accountSettingFragment = new AccountSettingFragment();
		UserDetail bundle = (UserDetail) getIntent().getSerializableExtra(
				"userDetail");

		// The new fragment is passed as both the second and third argument, and the presenter is
		// assigned before the commit.
		_uploadHeadPortraitPresenter = new UploadHeadPortraitPresenter(this,
				accountSettingFragment, accountSettingFragment);

		// The userDetail extra is copied into the fragment's arguments only when present;
		// otherwise the fragment gets no arguments bundle at all.
		if (bundle != null) {
			Bundle b = new Bundle();
			b.putSerializable("userDetail", bundle);
			accountSettingFragment.setArguments(b);
		}

		ft.replace(R.id.fl_setting, accountSettingFragment);
		// commitAllowingStateLoss lets the replace go through even after state has been saved, at
		// the cost that the change may be lost if the activity is recreated; every show method
		// commits this way.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Android calls this after onCreate, so on recreation the presenter rebuilt by
		// showAccountSetting already exists and can read back what saveFile stored.
		if (_uploadHeadPortraitPresenter != null
				&& savedInstanceState != null) {
			_uploadHeadPortraitPresenter.getFile(savedInstanceState);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with getFile in onRestoreInstanceState, which reads from the bundle written here.
		if (_uploadHeadPortraitPresenter != null && outState != null) {
			_uploadHeadPortraitPresenter.saveFile(outState);
		}
	}

	private void showUpgrateFirmware() {
		_titleBuilderUtil.setMidTitle(getResources().getString(
				R.string.setting_firmware_upgrate));
		FragmentTransaction ft = _manager.beginTransaction();
		UpgrateFirmwareFragment UFF = new UpgrateFirmwareFragment();
		Bundle b = new Bundle();
		// A missing extra gives null, which is still stored under the key, so this fragment always
		// receives an arguments bundle.
		String upgrade_type = getIntent().getStringExtra("upgrade_type");
		b.putString("upgrade_type", upgrade_type);
		UFF.setArguments(b);
		ft.replace(R.id.fl_setting, UFF);
		ft.commitAllowingStateLoss();
	}

	private void showAlarmSetting() {
		_titleBuilderUtil.setMidTitle(getResources().getString(
				R.string.setting_alarm));
		FragmentTransaction ft = _manager.beginTransaction();
		AlarmSettingFragment alarmSettingFragment = new AlarmSettingFragment();
		ft.replace(R.id.fl_setting, alarmSettingFragment);
		ft.commitAllowingStateLoss();
	}

	private void showCallSetting() {
		_titleBuilderUtil.setMidTitle(getResources().getString(
				R.string.setting_call));
		FragmentTransaction ft = _manager.beginTransaction();
		CallManageFragment callManageFragment = new CallManageFragment();
		ft.replace(R.id.fl_setting, callManageFragment);
		ft.commitAllowingStateLoss();
	}

	private void showSyncData() {
		_titleBuilderUtil.setMidTitle(getResources().getString(
				R.string.setting_sync_data));
		FragmentTransaction ft = _manager.beginTransaction();
		SyncDataFragment syncDataFragment = new SyncDataFragment();
		ft.replace(R.id.fl_setting, syncDataFragment);
		ft.commitAllowingStateLoss();
	}

	private void showHelpFrag() {
		_titleBuilderUtil.setMidTitle(getResources().getString(R.string.help));
		FragmentTransaction ft = _manager.beginTransaction();
		AppHelpFragment appHelpFragment = new AppHelpFragment();
		ft.replace(R.id.fl_setting, appHelpFragment);
		ft.commitAllowingStateLoss();
	}

	private void showWeixinRemindSettingFrag() {
		_titleBuilderUtil.setMidTitle(getResources().getString(
				R.string.weixin_remind_setting));
		FragmentTransaction ft = _manager.beginTransaction();
		WeixinRemindSettingFragment wxRemindStFrag = new WeixinRemindSettingFragment();
		ft.replace(R.id.fl_setting, wxRemindStFrag);
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results only reach the presenter for the account screen; for other codes they stop after
		// super.
		if (_uploadHeadPortraitPresenter != null) {
			_uploadHeadPortraitPresenter.onActivityResult(requestCode,
					resultCode, data);
		}
	}

}
