/*
 * Hosts an EzCameraFragment in the common layout's container and passes on only the ez_serial
 * extra as its argument.
 */
package com.yf.qinkeshi.activity.dm;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;

/**
 * 承载EzCameraFragment的界面
 */
public class EzCameraActivity extends BaseActivity {
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		EzCameraFragment fg = new EzCameraFragment();
		Bundle b = new Bundle();
		b.putString("ez_serial", getIntent().getStringExtra("ez_serial"));
		fg.setArguments(b);
		ft.replace(R.id.fl, fg);
		// Allows the commit even after state has been saved.
		ft.commitAllowingStateLoss();
	}
}
