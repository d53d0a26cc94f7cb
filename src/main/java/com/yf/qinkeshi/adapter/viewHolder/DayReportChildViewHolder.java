/*
 * Holds the views of one day-report child row. These are layouts for the sleep event, detail,
 * duration, posture, pie chart, heart rate and other sections, and text views for quality,
 * durations, heart rates and the counts. A ChildListView holds the duration entries. The fields
 * are public so the adapter can fill them in directly.
 */
package com.yf.qinkeshi.adapter.viewHolder;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.qinkeshi.view.ChildListView;

public class DayReportChildViewHolder {
    public LinearLayout ll_sleep_event;
    public LinearLayout ll_report_detail;
    public TextView tv_sleep_quality;//睡眠质量
    public LinearLayout ll_sleep_duration;
    public TextView tv_sleep_duration;
    public TextView tv_deep_sleep_time;
    public TextView tv_light_sleep_time;
    public LinearLayout ll_slp_pos;
    public LinearLayout ll_slp_pos_chart;
    public LinearLayout ll_sleep_pie_chart;
    public LinearLayout ll_sleep_other;
    public LinearLayout ll_sleep_other_event;
    public LinearLayout ll_sleep_hr;
    public TextView tv_maximum_heart_rate;//最高心率
    public TextView tv_minimum_heart_rate;//最低心率
    public LinearLayout ll_slp_pos_hr;
    public TextView tv_turn_over_count;//翻身次数
    public TextView tv_off_bed_times;//离床次数
    public TextView tv_body_move_count;//体动次数
    /**
     * These two fields are separate from tv_maximum_heart_rate and tv_minimum_heart_rate above, so
     * each pair must be set on its own.
     */
    public TextView tv_max_heart_rate;
    public TextView tv_min_heart_rate;
    public ChildListView listV_sleep_duration;

    public LinearLayout ll_sleep_other_hr;
}
