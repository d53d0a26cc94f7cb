/*
 * Lets the user pick a height in centimetres from 30 to 250 on a cyclic wheel and posts the choice
 * as ReturnCpHeightEvent. Wheel item index i stands for height i + 30, an offset applied when
 * setting the start item and again when reading the selection.
 */
package com.yf.qinkeshi.activity.cpm;

import android.os.Bundle;
import android.view.View;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.event.CpOptionsEvent;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.wheelview.NumericWheelAdapter;
import com.yf.qinkeshi.view.wheelview.OnWheelScrollListener;
import com.yf.qinkeshi.view.wheelview.WheelView;

import de.greenrobot.event.EventBus;

public class EditCpHeightActivity extends BaseActivity implements View.OnClickListener{
	@FindView(R.id.pickerview_age)
	private WheelView pickerview_age;
	
	private int _cpHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_cp_height);
		
		_cpHeight = getIntent().getIntExtra("cpHeight", 0);
		initWidget();
	}
	
	private void initWidget() {
		new TitleBuilderUtil(this,R.id.edit_cp_age_title_bar)
	 	.setLeftImageView(R.drawable.b_left)
		.setMidTitle(getResources().getString(R.string.choose_height))
		.setLeftOnclickListener(this)
		.setRightText(getResources().getString(R.string.OK))
		.setRightOnclickListener(this);
		// Values run from 30 to 250, so item 0 shows 30.
		NumericWheelAdapter agePickerAdapter = new NumericWheelAdapter(this, 30, 250, "%02d");
		agePickerAdapter.setLabel("cm");
		pickerview_age.setViewAdapter(agePickerAdapter);
		pickerview_age.setCyclic(true);
		pickerview_age.setDrawTopBottomLine(true);
		pickerview_age.addScrollingListener(scrollListener);
		pickerview_age.setVisibleItems(7);
		// A height of 0 means none was passed and lands on item 0 (30 cm); otherwise e.g. 170
		// selects index 140.
		if(_cpHeight==0){
			pickerview_age.setCurrentItem(_cpHeight);
		}else{
			pickerview_age.setCurrentItem(_cpHeight-30);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		
		case R.id.tv_right:
			//查看当前选中身高
			int isHeight = pickerview_age.getCurrentItem()+30;
			// Out-of-range values show a toast and return before finish, so the screen stays open.
			if(isHeight > 250||isHeight < 30){//业务剔除不合理身高
				T.showShort(getApplicationContext(), R.string.choose_out_of_bounds_height);
				return;
			}else{
				EventBus.getDefault().post(new CpOptionsEvent.ReturnCpHeightEvent(isHeight));
			}
			finish();
			break;
		}
	}

	/**
	 * Both callbacks are empty, so scrolling alone changes nothing until OK is pressed.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}
		@Override
		public void onScrollingFinished(WheelView wheel) {
		}
	};
}
