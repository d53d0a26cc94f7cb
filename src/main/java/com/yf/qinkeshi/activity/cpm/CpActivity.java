package com.yf.qinkeshi.activity.cpm;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;

public class CpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_common);
		FragmentManager manager=getSupportFragmentManager();
		FragmentTransaction ft=manager.beginTransaction();
		CarePersonFragment carePersonFragment=new CarePersonFragment();
		// Replace rather than add, so a fragment already in the container is swapped out instead
		// of stacking a second copy.
		ft.replace(R.id.fl, carePersonFragment);
		ft.commitAllowingStateLoss();
	}

}
