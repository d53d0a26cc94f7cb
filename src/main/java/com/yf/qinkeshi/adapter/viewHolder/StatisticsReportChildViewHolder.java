/*
 * Holds the detail layout and one text view of a statistics report child row.
 */
package com.yf.qinkeshi.adapter.viewHolder;

import android.widget.LinearLayout;
import android.widget.TextView;

public class StatisticsReportChildViewHolder {
    public LinearLayout ll_report_detail;
    public TextView tv_operate_all_group;
}
