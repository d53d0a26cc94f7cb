/*
 * Holds the caller name, call time and call result views of one call record row.
 */
package com.yf.qinkeshi.adapter.viewHolder;

import android.widget.TextView;

import com.yf.qinkeshi.view.CustomTextView;

public class CallRecordsViewHolder {
    public CustomTextView tv_caller_name;
    public TextView tv_call_time;
    public TextView tv_call_result;
}
