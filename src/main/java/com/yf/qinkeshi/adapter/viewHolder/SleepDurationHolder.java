/*
 * Holds five text views and a divider layout for one sleep duration row.
 */
package com.yf.qinkeshi.adapter.viewHolder;

import android.widget.LinearLayout;
import android.widget.TextView;

public class SleepDurationHolder {
    public TextView tv_in_bed;
    public TextView tv_fall_sleep;
    public TextView tv_wake_sleep;
    public TextView tv_off_bed;
    public LinearLayout ll_divider;
    public TextView tv_duration_position;
}
