/*
 * Hosts a single CarePersonFragment in the common layout and lets that fragment handle key presses
 * before the activity does.
 */
package com.yf.qinkeshi.activity.cpm;

import android.os.Bundle;
import android.view.KeyEvent;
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
		// replace fills the container with one fragment; commitAllowingStateLoss keeps the commit
		// from throwing if state was already saved.
		ft.replace(R.id.fl, carePersonFragment);
		ft.commitAllowingStateLoss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the fragment first, which leaves the current group or, at the top, the screen.
		CarePersonFragment fragment = (CarePersonFragment) getSupportFragmentManager().findFragmentById(R.id.fl);
		return (fragment != null && fragment.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
	}

}
