/*
 * Holds the four text views shown in one alarm match list row.
 */
package com.yf.qinkeshi.adapter.viewHolder;

import android.widget.TextView;

public class  AlarmMatchViewHolder {
    public TextView tv_alarm_id;
    public  TextView tv_alarm_gw_name;
    public TextView tv_caller_type;
    public  TextView tv_clear;
}
