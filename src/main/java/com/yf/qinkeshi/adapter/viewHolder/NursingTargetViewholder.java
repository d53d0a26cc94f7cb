/*
 * Holds the two text views of one nursing target row.
 */
package com.yf.qinkeshi.adapter.viewHolder;

import android.widget.TextView;

public class NursingTargetViewholder {
        public TextView tv_alarm_name;
        public  TextView tv_alarm_id;
}
