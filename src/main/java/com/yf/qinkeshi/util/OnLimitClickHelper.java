/*
 * Passes a click to an OnLimitClickListener only when more than LIMIT_TIME ms have passed since
 * the last click passed on.
 */
package com.yf.qinkeshi.util;

import android.view.View;

import java.util.Calendar;

public class OnLimitClickHelper implements View.OnClickListener {
	public static final int LIMIT_TIME = 500;
	private long lastClickTime = 0;
	private OnLimitClickListener onLimitClickListener = null;

	public OnLimitClickHelper(OnLimitClickListener onLimitClickListener) {
		this.onLimitClickListener = onLimitClickListener;
	}

	@Override
	public void onClick(View v) {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		// Only accepted clicks update lastClickTime. After one at 1000 ms, a click at 1300 is
		// dropped (300 ≤ 500) and one at 1600 passes.
		if (currentTime - lastClickTime > LIMIT_TIME) {
			lastClickTime = currentTime;
			if (onLimitClickListener != null) {
				onLimitClickListener.onClick(v);
			}
		}
	}
}
