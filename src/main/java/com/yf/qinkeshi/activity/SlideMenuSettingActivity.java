/*
 * Settings screen with two switches and a title bar whose left icon closes it. Both switches share
 * one listener.
 */
package com.yf.qinkeshi.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.CheckSwitchButton;

public class SlideMenuSettingActivity extends BaseActivity 
                         implements View.OnClickListener{
	
	@FindView(R.id.chkbtn_setting_cardiodata)
	private CheckSwitchButton chkbtn_setting_cardiodata;
	@FindView(R.id.chkbtn_setting_sendfile)
	private CheckSwitchButton chkbtn_setting_sendfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingmenuactivity);
		initWidget();
		chkButtonListener();

	}

	private void initWidget() {
		new TitleBuilderUtil(this)
				.setMidTitle(
						getResources().getString(R.string.setting_download))
				.setLeftImageView(R.drawable.b_left)
				.setLeftOnclickListener(this)
				.setTitleColor(Color.BLACK)
				.setTitleRes(R.color.actionbar_res_color);
	}
	
	
	/**
	 * Every change falls into default and returns at once, so toggling either switch has no effect
	 * here.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			default:
				return;
			}
		}
	};
	
	
	private void chkButtonListener(){
		chkbtn_setting_cardiodata.setOnCheckedChangeListener(checkedChangeListener);
		chkbtn_setting_sendfile.setOnCheckedChangeListener(checkedChangeListener);
		
	}
	
	/**
	 * The screen finishes whenever it stops, so leaving it, even to the background, closes it
	 * rather than keeping it on the back stack.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		SlideMenuSettingActivity.this.finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left title icon was given this listener in initWidget.
		case R.id.iv_left:

			this.finish();
			break;
		}
	}
}
