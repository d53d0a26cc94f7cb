/*
 * Callback that OnLimitClickHelper calls for the clicks it lets through.
 */
package com.yf.qinkeshi.util;

import android.view.View;

public interface OnLimitClickListener {
	public void onClick(View v);
}
