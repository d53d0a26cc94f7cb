/*
 * Expandable list in which every group name has exactly one child, and that child's container is
 * filled with a chart picked by the group's position and drawn by SmbHistoryChart. Headers are
 * inflated anew on each call, show an open or close icon from the expanded flag, and the first
 * header is squeezed to zero height. The child of group 0 also shows an "open all" or "close all"
 * toggle chosen by comparing the size of the map from getGroupExpandableMap with groupNum; this
 * class only reads that map, so its entries come through the getter. The toggle bound last is kept
 * for getTv_operate_all_group.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.adapter.viewHolder.StatisticsReportChildViewHolder;
import com.yf.qinkeshi.adapter.viewHolder.StatisticsReportGroupViewHolder;
import com.yf.smblib.smbChart.SmbHistoryChart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StatisticsReportExpandableListAdapter extends BaseExpandableListAdapter {
	
	//报告组数量
	private static final int groupNum = 5;
	
	private List<String> group = null;
	private Context context = null;
	private SmbHistoryChart sleepHistoryChart = null;
	private View.OnClickListener clickListener = null;
	private TextView tv_operate_all_group = null;
	/**
	 * Keyed by group position; only its size is read here, so it works as a count of expanded
	 * groups.
	 */
	private HashMap<Integer,Boolean> groupExpandableMap = null;
	
	public StatisticsReportExpandableListAdapter(List<String> list,Context context,
			SmbHistoryChart sleepHistoryChart,View.OnClickListener clickListener) {
		// A null list becomes an empty one so getGroupCount returns 0 instead of failing.
		if( list == null ){
			this.group = new ArrayList<String>();
		} else {
			this.group = list;
		}
		this.context = context;
		this.sleepHistoryChart = sleepHistoryChart;
		this.clickListener = clickListener;
		groupExpandableMap = new HashMap<Integer, Boolean>();
	}
	
	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		//每一组有一个孩子
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child object is only a label such as "2 - 0" built from the two positions.
		return groupPosition+" - "+childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		View v = LayoutInflater.from(context).inflate(R.layout.report_expandable_list_group_item, null);
		StatisticsReportGroupViewHolder holder = new StatisticsReportGroupViewHolder();
		holder.ll_report_group = (LinearLayout) v.findViewById(R.id.ll_report_group);
		holder.tv_group_name = (TextView) v.findViewById(R.id.tv_group_name);
		holder.imgV_group_stats = (ImageView) v.findViewById(R.id.imgV_group_stats);
		holder.tv_suggestion = (TextView) v.findViewById(R.id.tv_suggestion);
		
		v.setTag(holder);
		
		// setFlags replaces every paint flag with the underline flag, which clears anti-aliasing,
		// so it is turned back on right after.
		holder.tv_suggestion.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		holder.tv_suggestion.getPaint().setAntiAlias(true);
		
		holder.tv_group_name.setText(group.get(groupPosition));
		if( isExpanded ){
			holder.imgV_group_stats.setBackgroundResource(R.drawable.close_item);
		} else {
			holder.imgV_group_stats.setBackgroundResource(R.drawable.open_item);
		}
		
		// The first group's header gets height 0, leaving only its child visible; the params
		// object is changed and set again so the view applies it.
		if( groupPosition == 0 ){
			LinearLayout.LayoutParams groupParams = (LinearLayout.LayoutParams) holder.ll_report_group.getLayoutParams();
			groupParams.height = 0;
			holder.ll_report_group.setLayoutParams(groupParams);
		}
		
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
		
		StatisticsReportChildViewHolder childViewHolder = null;
		if( convertView == null ){
			childViewHolder = new StatisticsReportChildViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.report_expandable_list_child_item, null);
			childViewHolder.ll_report_detail = (LinearLayout ) convertView.findViewById(R.id.ll_report_detail);
			childViewHolder.tv_operate_all_group = (TextView) convertView.findViewById(R.id.tv_operate_all_group);
			
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (StatisticsReportChildViewHolder) convertView.getTag();
		}
		
		//判断是需要 展开所有监测结果 还是 关闭所有监测结果
		if( groupExpandableMap.size() < groupNum ){
			//展开所有监测结果
			Drawable rightDrawable = context.getResources().getDrawable(R.drawable.open_all_item);
			// Fewer than groupNum (5) entries offer opening all, exactly 5 offer closing all, and
			// a larger map matches neither branch and leaves the label as it was. setBounds is
			// needed because setCompoundDrawables draws with the drawable's own bounds, set here
			// to its minimum size.
			rightDrawable.setBounds(0,0,rightDrawable.getMinimumWidth(),rightDrawable.getMinimumHeight());
			childViewHolder.tv_operate_all_group.setText(context.getResources().getString(R.string.open_all_item));
			childViewHolder.tv_operate_all_group.setCompoundDrawables(null,null,rightDrawable,null);
			
		} else if( groupExpandableMap.size() == groupNum ){
			//关闭所有监测结果
			Drawable rightDrawable = context.getResources().getDrawable(R.drawable.close_all_item);
			rightDrawable.setBounds(0,0,rightDrawable.getMinimumWidth(),rightDrawable.getMinimumHeight());
			childViewHolder.tv_operate_all_group.setText(context.getResources().getString(R.string.close_all_item));
			childViewHolder.tv_operate_all_group.setCompoundDrawables(null,null,rightDrawable,null);
		}
		
		// Hidden for every child and shown again only for group 0, so a view recycled from group 0
		// does not carry the toggle into other groups.
		childViewHolder.tv_operate_all_group.setVisibility(View.GONE);
		tv_operate_all_group = childViewHolder.tv_operate_all_group;
		
		//--加载图表
		switch (groupPosition) {
		case 0:
			
			sleepHistoryChart.loadSleepConditionPieChart(childViewHolder.ll_report_detail);
			childViewHolder.tv_operate_all_group.setVisibility(View.VISIBLE);
			break;
			
		case 1:
			
			sleepHistoryChart.loadSleepConditionLineChart(childViewHolder.ll_report_detail);
			break;

		case 2:
			
			sleepHistoryChart.loadSleepTimeClassifyColumnChart(childViewHolder.ll_report_detail);
			break;
			
		case 3:
			
			sleepHistoryChart.loadSleepTimeStatColumnChart(childViewHolder.ll_report_detail);
			break;

		case 4:
			
			sleepHistoryChart.loadHeartRateColumnChart(childViewHolder.ll_report_detail);
			break;
			
		case 5:
			
			sleepHistoryChart.loadTurnOverLineChart(childViewHolder.ll_report_detail);
			break;

		default:
			break;
		}
		

		// Every toggle gets the same listener, which receives only the clicked view.
		childViewHolder.tv_operate_all_group.setOnClickListener(clickListener);
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public TextView getTv_operate_all_group() {
		return tv_operate_all_group;
	}
	
	public HashMap<Integer,Boolean> getGroupExpandableMap(){
		return groupExpandableMap;
	}

}
