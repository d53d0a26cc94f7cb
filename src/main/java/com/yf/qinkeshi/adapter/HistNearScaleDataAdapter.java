/*
 * Lists name/value pairs from DevLatestData entries, one row per entry, recycling rows through a
 * tagged ViewHolder. The name is the entry's funcId. The value gets a percent sign unless the
 * funcId equals the localized BMI, BMR or bone-mass string, or the value is blank.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.util.EcsStringUtils;

import java.util.ArrayList;

//用于显示用户从接近体脂秤所获的数据的adapter
public class HistNearScaleDataAdapter extends BaseAdapter {

	private ArrayList<ECSParam.DevLatestData> _dataList;
	private Context _context;

	public HistNearScaleDataAdapter(Context context,
			ArrayList<ECSParam.DevLatestData> data) {
		this._context = context;
		this._dataList = data;
	}

	// 得到数据个数
	@Override
	public int getCount() {
		// The data list must be non-null; there is no null check.
		return _dataList.size();
	}

	@Override
	public Object getItem(int position) {

		return _dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(_context).inflate(R.layout.item_near_scale_hist_data, null);
			holder = new ViewHolder();

			holder.data_name = (TextView) convertView
					.findViewById(R.id.data_name);
			holder.data_value = (TextView) convertView
					.findViewById(R.id.data_value);
			convertView.setTag(holder);

		}

		// funcId is shown as-is and must be non-null, since equals is called on it below.
		holder.data_name.setText(_dataList.get(position).funcId);

		// funcId is compared with the app-wide string resources, so it only matches when it holds
		// the same localized label text. These three values are shown without a unit.
		if (_dataList.get(position).funcId.equals(MyApp.app.getString(R.string.bmi))
				|| _dataList.get(position).funcId.equals(MyApp.app.getString(R.string.bmr))
				|| _dataList.get(position).funcId.equals(MyApp.app.getString(R.string.bone_mass))) {
			holder.data_value.setText(_dataList.get(position).value);
		} else {
			// Blank values are shown unchanged so "%" is never appended to nothing: "23.5" shows
			// as "23.5%", while "" shows as given.
			if (EcsStringUtils.isNullorWhiteSpace(_dataList.get(position).value)) {
				holder.data_value.setText(_dataList.get(position).value);
			} else {
				holder.data_value.setText(_dataList.get(position).value + "%");
			}
		}
		return convertView;
	}

	/**
	 * A static holder with public fields, so rows keep their cached TextViews without a reference
	 * to the adapter.
	 */
	public static class ViewHolder {
		public TextView data_name;
		public TextView data_value;
	}

}
