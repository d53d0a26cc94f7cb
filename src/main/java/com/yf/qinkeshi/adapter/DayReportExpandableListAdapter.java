/*
 * Feeds an animated expandable list that shows one day's sleep report as sections, and each group
 * has exactly one child view. Group titles come from the supplied string list, while every child
 * is filled from the same SleepDayBriefReport and chart objects passed in at construction. The
 * group index picks the section: 0 loads the sleep-duration pie chart and an interval list, 1
 * fills the summary text fields through setWidgetValue, 2 and 3 hand containers to SmbDayChart for
 * heart-rate and event charts, and 4 does the same for the sleep-position chart. Any other index
 * hides the main sections, and group 0's header is squeezed to zero height.
 */
package com.yf.qinkeshi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.adapter.viewHolder.DayReportChildViewHolder;
import com.yf.qinkeshi.adapter.viewHolder.DayReportGroupViewHolder;
import com.yf.qinkeshi.util.DateUtils;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.view.AnimatedExpandableListView;
import com.yf.qinkeshi.view.ChildListView;
import com.yf.smblib.domain.SleepDayBriefReport;
import com.yf.smblib.domain.chartModel.SleepTimePieDuration;
import com.yf.smblib.smbChart.SmbDayChart;
import com.yf.smblib.smbChartHandler.SmbSleepDurationPieChartHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DayReportExpandableListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

	/**
	 * Group titles; its size is the group count. A null list passed to the constructor is replaced
	 * by an empty one, so getGroupCount returns 0 instead of throwing.
	 */
	private List<String> group=null;
	private Context context=null;
    /**
     * These chart handlers and models are held by reference and are given a container to draw into
     * each time a chart child is bound.
     */
    private SmbSleepDurationPieChartHandler smbSleepDurationPieChartHandler=null;
    private SleepTimePieDuration pieSleepDuration=null;
    /**
     * Source of every value shown in the children; it is read again on each bind rather than
     * copied into the views once.
     */
    private SleepDayBriefReport sleepDayBriefReport=null;
    private SimpleDateFormat format=null;
    private SmbDayChart smbDayChart=null;
    
    @SuppressLint("SimpleDateFormat")
	public DayReportExpandableListAdapter(Context context,List<String> group,SleepDayBriefReport sleepDayBriefReport,SmbSleepDurationPieChartHandler smbSleepDurationPieChartHandler,SleepTimePieDuration pieSleepDuration,SmbDayChart smbDayChart) {
		if(group==null){
			this.group=new ArrayList<String>();
		}else{
			this.group=group;
		}
		this.sleepDayBriefReport=sleepDayBriefReport;
		this.pieSleepDuration=pieSleepDuration;
		this.smbSleepDurationPieChartHandler=smbSleepDurationPieChartHandler;
		this.context=context;
		this.smbDayChart=smbDayChart;
		format=new SimpleDateFormat("HH:mm");
	}
	/**
	 * Only childPosition is used. With one child per group, this is 0 for every valid call.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Fixed at one because each section's whole content lives in a single child view, whose
	 * visible parts are switched by group index.
	 */
	@Override
	public int getRealChildrenCount(int groupPosition) {
		return 1;
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		// Returns the boxed index rather than the title; a caller needing the text reads the group
		// list.
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	/**
	 * Inflates a new header on every call and ignores convertView. Because of this, the
	 * zero-height change for group 0 cannot carry over into another group's recycled header.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View contentView=LayoutInflater.from(context).inflate(R.layout.report_expandable_list_group_item,null);
		DayReportGroupViewHolder holder=new DayReportGroupViewHolder();
	    holder.ll_report_group=(LinearLayout)contentView.findViewById(R.id.ll_report_group);
		holder.tv_group_name=(TextView)contentView.findViewById(R.id.tv_group_name);
		holder.imgV_group_stats=(ImageView)contentView.findViewById(R.id.imgV_group_stats);
		holder.tv_suggestion=(TextView)contentView.findViewById(R.id.tv_suggestion);
		contentView.setTag(holder);
		
		holder.tv_group_name.setText(group.get(groupPosition));
		holder.tv_suggestion.setVisibility(View.GONE);
		// The indicator flips with the expanded state: close_item while open, open_item while
		// collapsed.
		if(isExpanded){
			holder.imgV_group_stats.setBackgroundResource(R.drawable.close_item);
		}else{
			holder.imgV_group_stats.setBackgroundResource(R.drawable.open_item);
		}
		// Group 0's header gets zero height, hiding its title and indicator. The cast needs
		// ll_report_group to carry LinearLayout.LayoutParams, which means its parent is a
		// LinearLayout; anything else throws ClassCastException.
		if(groupPosition==0){
			 ViewGroup.LayoutParams lps = holder.ll_report_group.getLayoutParams();
			 ((LinearLayout.LayoutParams)lps).height=0;
			 holder.ll_report_group.setLayoutParams(lps);
		}
		return contentView;
	}
	/**
	 * Reuses convertView through its tagged holder when one is given; otherwise it inflates the
	 * child layout and caches all its widgets in a new holder. A recycled view may have shown
	 * another group, so each case sets the visibility of the sections it relies on before
	 * returning.
	 */
	@Override
	public View getRealChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		View contentView=null;
		DayReportChildViewHolder holder=null;
		if (convertView != null) {
			contentView = convertView;
			holder=(DayReportChildViewHolder) contentView.getTag();
		}else{
			contentView = LayoutInflater.from(context).inflate(R.layout.day_report_expandable_list_child_item, null);
			holder = new DayReportChildViewHolder();
		    holder.ll_report_detail=(LinearLayout)contentView.findViewById(R.id.ll_report_detail);
			holder.ll_sleep_pie_chart=(LinearLayout)contentView.findViewById(R.id.ll_sleep_pie_chart);
			holder.ll_sleep_duration=(LinearLayout)contentView.findViewById(R.id.ll_sleep_duration);
			holder.ll_sleep_other=(LinearLayout)contentView.findViewById(R.id.ll_sleep_other);
			holder.ll_sleep_hr=(LinearLayout)contentView.findViewById(R.id.ll_sleep_hr);
			holder.ll_sleep_event=(LinearLayout)contentView.findViewById(R.id.ll_sleep_event);
			holder.ll_sleep_other_hr=(LinearLayout)contentView.findViewById(R.id.ll_sleep_other_hr);
			holder.ll_sleep_other_event=(LinearLayout)contentView.findViewById(R.id.ll_sleep_other_event);
			holder.listV_sleep_duration = (ChildListView) contentView.findViewById(R.id.listV_sleep_duration);
			
			holder.tv_max_heart_rate=(TextView)contentView.findViewById(R.id.tv_max_heart_rate);
			holder.tv_min_heart_rate=(TextView)contentView.findViewById(R.id.tv_min_heart_rate);
			holder.tv_sleep_quality=(TextView)contentView.findViewById(R.id.tv_sleep_quality);
			holder.tv_sleep_duration=(TextView)contentView.findViewById(R.id.tv_sleep_duration);
			holder.tv_deep_sleep_time=(TextView)contentView.findViewById(R.id.tv_deep_sleep_time);
			holder.tv_light_sleep_time=(TextView)contentView.findViewById(R.id.tv_light_sleep_time);
			holder.tv_off_bed_times=(TextView)contentView.findViewById(R.id.tv_off_bed_times);
			holder.tv_body_move_count=(TextView)contentView.findViewById(R.id.tv_body_move_count);
			holder.tv_turn_over_count=(TextView)contentView.findViewById(R.id.tv_turn_over_count);
			holder.tv_maximum_heart_rate=(TextView)contentView.findViewById(R.id.tv_maximum_heart_rate);
			holder.tv_minimum_heart_rate=(TextView)contentView.findViewById(R.id.tv_minimum_heart_rate);
			
			holder.ll_slp_pos=(LinearLayout)contentView.findViewById(R.id.ll_slp_pos);
			holder.ll_slp_pos_chart=(LinearLayout)contentView.findViewById(R.id.ll_slp_pos_chart);
			holder.ll_slp_pos_hr=(LinearLayout)contentView.findViewById(R.id.ll_slp_pos_hr);
			
			contentView.setTag(holder);
		}
		switch (groupPosition) {
		case 0:
			smbSleepDurationPieChartHandler.loadView(pieSleepDuration, holder.ll_sleep_pie_chart);
		    SleepDurationsAdapter adapter=null;
		    // A null interval list becomes an empty one, so the list shows no rows and
		    // SleepDurationsAdapter never receives null.
		    if(sleepDayBriefReport.getSleepIntervalList()==null){
		    	adapter=new SleepDurationsAdapter(context, new ArrayList<>(),sleepDayBriefReport);
		    }else{
		    	adapter=new SleepDurationsAdapter(context, sleepDayBriefReport.getSleepIntervalList(),sleepDayBriefReport);
		    }
		    holder.listV_sleep_duration.setAdapter(adapter);
			holder.ll_report_detail.setVisibility(View.GONE);
			holder.ll_sleep_other.setVisibility(View.GONE);
			holder.ll_sleep_pie_chart.setVisibility(View.VISIBLE);
			holder.ll_sleep_duration.setVisibility(View.VISIBLE);
			break;
		case 1:
			// setWidgetValue looks up the text views again by id on contentView instead of using
			// the holder's cached references.
			setWidgetValue(contentView, sleepDayBriefReport);
			holder.ll_report_detail.setVisibility(View.VISIBLE);
			holder.ll_sleep_other.setVisibility(View.GONE);
			holder.ll_sleep_pie_chart.setVisibility(View.GONE);
			holder.ll_sleep_duration.setVisibility(View.GONE);
			break;
		case 2:
			// Negative heart rates are shown as 0 here, while the summary section shows "- -" for
			// the same values.
			if(sleepDayBriefReport.getMaxHeartRate()<0){
				holder.tv_max_heart_rate.setText(String.valueOf(0));
			}else{
				holder.tv_max_heart_rate.setText(String.valueOf(sleepDayBriefReport.getMaxHeartRate()));
			}
			if(sleepDayBriefReport.getMinHeartRate()<0){
				holder.tv_min_heart_rate.setText(String.valueOf(0));
			}else{
				holder.tv_min_heart_rate.setText(String.valueOf(sleepDayBriefReport.getMinHeartRate()));
			}
			holder.ll_sleep_other.setVisibility(View.VISIBLE);
			holder.ll_sleep_hr.setVisibility(View.VISIBLE);
			holder.ll_sleep_other_hr.setVisibility(View.VISIBLE);
			holder.ll_sleep_other_event.setVisibility(View.GONE);
			holder.ll_sleep_event.setVisibility(View.GONE);
			
			holder.ll_report_detail.setVisibility(View.GONE);
			holder.ll_sleep_pie_chart.setVisibility(View.GONE);
			holder.ll_sleep_duration.setVisibility(View.GONE);
			holder.ll_slp_pos_hr.setVisibility(View.GONE);
			holder.ll_slp_pos.setVisibility(View.GONE);
			holder.ll_slp_pos_chart.setVisibility(View.GONE);	
			// The heart-rate chart is drawn into its container only after the surrounding sections
			// are made visible.
			smbDayChart.loadHeartRateChartView(holder.ll_sleep_other_hr); 
			break;
		case 3:
			holder.ll_sleep_other_hr.setVisibility(View.GONE);
			holder.ll_sleep_other_event.setVisibility(View.VISIBLE);
			holder.ll_sleep_other.setVisibility(View.VISIBLE);
			holder.ll_sleep_hr.setVisibility(View.GONE);
			holder.ll_sleep_event.setVisibility(View.VISIBLE);
			
			holder.ll_report_detail.setVisibility(View.GONE);
			holder.ll_sleep_pie_chart.setVisibility(View.GONE);
			holder.ll_sleep_duration.setVisibility(View.GONE);
			
			smbDayChart.loadEventChartView(holder.ll_sleep_other_event);
			holder.ll_slp_pos_hr.setVisibility(View.GONE);
			holder.ll_slp_pos.setVisibility(View.GONE);
			holder.ll_slp_pos_chart.setVisibility(View.GONE);	
			break;
		case 4:
			holder.ll_slp_pos_hr.setVisibility(View.GONE);
			holder.ll_slp_pos.setVisibility(View.VISIBLE);
			holder.ll_slp_pos_chart.setVisibility(View.VISIBLE);	
			holder.ll_sleep_other_hr.setVisibility(View.GONE);
			holder.ll_sleep_other_event.setVisibility(View.GONE);
			holder.ll_sleep_other.setVisibility(View.VISIBLE);
			holder.ll_sleep_hr.setVisibility(View.GONE);
			holder.ll_sleep_event.setVisibility(View.GONE);
			
			holder.ll_report_detail.setVisibility(View.GONE);
			holder.ll_sleep_pie_chart.setVisibility(View.GONE);
			holder.ll_sleep_duration.setVisibility(View.GONE);
			
			smbDayChart.loadSlpPosChartView(holder.ll_slp_pos_chart); 
			break;
		// Any index past 4 hides the four main sections and loads no chart.
		default:
			holder.ll_report_detail.setVisibility(View.GONE);
			holder.ll_sleep_pie_chart.setVisibility(View.GONE);
			holder.ll_sleep_other.setVisibility(View.GONE);
			holder.ll_sleep_duration.setVisibility(View.GONE);
			break;
		}
		
		return contentView;
	}
	
	/**
	 * A negative report value marks missing data and is shown as "- -". Deep and light sleep are
	 * clamped to 0 before being summed, so the total duration is never negative. For example, deep
	 * 3600 with light -1 shows deep from 3600, light as "- -", and a total built from 3600.
	 */
	private void setWidgetValue(View view,SleepDayBriefReport sleepDayBriefReport){
		TextView tv_sleep_quality=(TextView)view.findViewById(R.id.tv_sleep_quality);
		TextView tv_sleep_duration=(TextView)view.findViewById(R.id.tv_sleep_duration);
		TextView tv_deep_sleep_time=(TextView)view.findViewById(R.id.tv_deep_sleep_time);
		TextView tv_light_sleep_time=(TextView)view.findViewById(R.id.tv_light_sleep_time);
		TextView tv_off_bed_times=(TextView)view.findViewById(R.id.tv_off_bed_times);
		TextView tv_body_move_count=(TextView)view.findViewById(R.id.tv_body_move_count);
		TextView tv_turn_over_count=(TextView)view.findViewById(R.id.tv_turn_over_count);
		TextView tv_maximum_heart_rate=(TextView)view.findViewById(R.id.tv_maximum_heart_rate);
		TextView tv_minimum_heart_rate=(TextView)view.findViewById(R.id.tv_minimum_heart_rate);
		
		// An empty or whitespace-only evaluation shows "- -". Any other value goes through
		// smbEvaluationConvert, which yields "--" for unrecognised text.
		String evalutaion=sleepDayBriefReport.getEvalution();
		if(EcsStringUtils.isNullorWhiteSpace(evalutaion)){
			tv_sleep_quality.setText("- -");
		}else{
			tv_sleep_quality.setText(smbEvaluationConvert(evalutaion));
		}
		long sleepDuration=0;
		long deepSleepTime=sleepDayBriefReport.getDeepSleepTime();
		if(deepSleepTime<0){
			deepSleepTime=0;
			tv_deep_sleep_time.setText("- -");
		}else{
			tv_deep_sleep_time.setText(DateUtils.obtainTimeString(deepSleepTime));
		}
		long lightSleepTime=sleepDayBriefReport.getLightSleepTime();
		if(lightSleepTime<0){
			lightSleepTime=0;
			tv_light_sleep_time.setText("- -");
		}else{
			tv_light_sleep_time.setText(DateUtils.obtainTimeString(lightSleepTime));
		}
		// The total is always shown, even when both parts are missing; in that case 0 is passed to
		// obtainTimeString.
		sleepDuration=deepSleepTime+lightSleepTime;
		tv_sleep_duration.setText(DateUtils.obtainTimeString(sleepDuration));
		// The off-bed count is neither clamped nor summed; a negative value only changes its own
		// text.
		long offBedTimes=sleepDayBriefReport.getOffBedFrequency();
		if(offBedTimes<0){
			tv_off_bed_times.setText("- -");
		}else{
			tv_off_bed_times.setText(String.valueOf(offBedTimes));
		}
		// turnOverTimes is clamped to 0 when negative because it is added into the body-move count
		// below.
		long turnOverTimes=sleepDayBriefReport.getTurnOverFrequency();
		if(turnOverTimes<0){
			turnOverTimes=0;
			tv_turn_over_count.setText("- -");
		}else{
			tv_turn_over_count.setText(String.valueOf(turnOverTimes));
		}
		long bodyMoveTimes=sleepDayBriefReport.getBodyMoveFrequency();
		if(bodyMoveTimes<0){
			tv_body_move_count.setText("- -");
		}else{
			// The body-move text is the sum of the turn-over and body-move counts. Turn-over 3
			// with body-move 5 shows 8; turn-over -1 with body-move 5 shows 5, while the turn-over
			// field shows "- -".
			tv_body_move_count.setText(String.valueOf(turnOverTimes+bodyMoveTimes));
		}
		long maxHeartRate=sleepDayBriefReport.getMaxHeartRate();
		if(maxHeartRate<0){
			tv_maximum_heart_rate.setText("- -");
		}else{
			tv_maximum_heart_rate.setText(String.valueOf(maxHeartRate));
		}
		long minHeartRate=sleepDayBriefReport.getMinHeartRate();
		if(minHeartRate<0){
			tv_minimum_heart_rate.setText("- -");
		}else{
			tv_minimum_heart_rate.setText(String.valueOf(minHeartRate));
		}
	}
	
	/**
	 * Maps exactly four fixed evaluation strings to localized resource text. The comparison is
	 * exact, so extra whitespace or any other value falls through to "--". A null argument also
	 * returns "--", because equals is called on the literals.
	 */
	public String smbEvaluationConvert(String evaluation){
		if("优".equals(evaluation)){
			return context.getString(R.string.smb_evaluation_excellent);
		}
		if("良好".equals(evaluation)){
			return context.getString(R.string.good);
		}
		if("一般".equals(evaluation)){
			return context.getString(R.string.average);
		}
		if("差".equals(evaluation)){
			return context.getString(R.string.bad);
		}
		return "--";
	}

	/**
	 * Ids are plain positions, which shift when groups change, so they are not reported as stable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Children only display report content; they never take selection.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
