/*
 * Holds the layout, name text, suggestion text and status image of one day-report group header.
 */
package com.yf.qinkeshi.adapter.viewHolder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DayReportGroupViewHolder {
    public LinearLayout ll_report_group;
    public TextView tv_group_name;
    public TextView tv_suggestion;
    public ImageView imgV_group_stats;
}
