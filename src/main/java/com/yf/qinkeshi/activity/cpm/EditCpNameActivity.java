/*
 * Edits a concern person's name in a text field prefilled from the "cpName" extra and capped by
 * TextViewInputFilter(40). A non-blank result is posted as ReturnCpNameEvent before the screen
 * closes; blank input keeps the screen open with a toast.
 */
package com.yf.qinkeshi.activity.cpm;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.event.CpOptionsEvent;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TextViewInputFilter;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.CustomEdittext;

import de.greenrobot.event.EventBus;

public class EditCpNameActivity extends BaseActivity implements
		View.OnClickListener {
	
	@FindView(R.id.et_cp_name)
	private CustomEdittext et_cp_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_cp_name);
		initWidget();
	}
	
	private void initWidget() {
		new TitleBuilderUtil(this, R.id.edit_cp_name_title_bar)
			.setLeftImageView(R.drawable.b_left)
			.setMidTitle(getResources().getString(R.string.modify_name))
			.setLeftOnclickListener(this)
			.setRightText(getResources().getString(R.string.OK))
			.setRightOnclickListener(this);
		
		String cpName = getIntent().getStringExtra("cpName");	//传过来的名字
			
		et_cp_name.setText(cpName);
		// setFilters replaces any filters the field already had with this single one.
		et_cp_name.setFilters(new InputFilter[]{new TextViewInputFilter(40)});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.tv_right:
			String nickname = et_cp_name.getText().toString();
			// Blank or whitespace-only input shows a toast and skips finish, so the user can
			// correct it.
			if(EcsStringUtils.isNullorWhiteSpace(nickname)){
				T.showShort(getApplicationContext(), R.string.err_no_input);
			}else{
				EventBus.getDefault().post(new CpOptionsEvent.ReturnCpNameEvent(nickname));
				finish();
			}
			break;
		}
	}
}
