/*
 * Shows alarm type labels as plain text rows, reusing inflated rows through a holder kept in each
 * view's tag.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yf.qinkeshi.R;

import java.util.List;

/**
 * 选择报警种类适配器
 * 
 */
public class SelectAlarmTypeAdapter extends BaseAdapter
{
	private Context _context;
	private List<String> _alarmTypeList;

	public SelectAlarmTypeAdapter(Context context, List<String> alarmTypeList)
	{
		_context = context;
		_alarmTypeList = alarmTypeList;
	}

	@Override
	public int getCount()
	{
		// A null list reports zero rows, so the list does not ask getItem or getView for any
		// position.
		if (_alarmTypeList != null)
		{
			return _alarmTypeList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position)
	{
		return _alarmTypeList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(_context).inflate(R.layout.list_select_alarm_type_item, null);
			holder = new ViewHolder();
			holder.tv_item_alarm_type = (TextView) convertView.findViewById(R.id.tv_item_alarm_type);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Each bind overwrites the text, so a recycled row never shows the label of its previous
		// position.
		String alarmType = _alarmTypeList.get(position);
		holder.tv_item_alarm_type.setText(alarmType);

		return convertView;
	}

	/**
	 * A non-static inner class, so each holder keeps a reference to its adapter; it only caches
	 * the row's TextView.
	 */
	class ViewHolder
	{
		TextView tv_item_alarm_type;
	}

}
