/*
 * Lists a scale's latest data with the same logic as NearMeasureScaleDataAdapter, differing only
 * in the row layout it inflates. Each row shows the entry name and its value, raw for BMI, BMR and
 * bone mass, with a percent sign otherwise, plus a bar set from the value's integer part.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.iaparam.ECSParam.DevLatestData;
import com.yf.qinkeshi.util.EcsStringUtils;

import java.util.ArrayList;

public class NearScaleDataAdapter extends BaseAdapter {

    private Context _context;
    private ArrayList<DevLatestData> _dataList;

    /**
     * Holds the row's name, value and bar views, found once when the row is inflated.
     */
    public static class ViewHolder {
        public TextView data_name;
        public TextView data_value;
        public ProgressBar data_progress;
    }

    public NearScaleDataAdapter(Context context, ArrayList<DevLatestData> dataList) {
        _context = context;
        _dataList = dataList;
    }

    @Override
    public int getCount() {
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
        if (convertView != null)
            holder = (ViewHolder) convertView.getTag();
        else {
            convertView = LayoutInflater.from(_context).inflate(R.layout.item_near_scale_data, null);
            holder = new ViewHolder();
            holder.data_name = (TextView) convertView.findViewById(R.id.data_name);
            holder.data_value = (TextView) convertView.findViewById(R.id.data_value);
            holder.data_progress = (ProgressBar) convertView.findViewById(R.id.data_progress);
            convertView.setTag(holder);
        }
        holder.data_name.setText(_dataList.get(position).funcId);
        // The entry name is compared with localized strings from the application object, so funcId
        // must be non-null and match those resources exactly for the raw display.
        if (_dataList.get(position).funcId.equals(MyApp.app.getString(R.string.bmi)) ||
                _dataList.get(position).funcId.equals(MyApp.app.getString(R.string.bmr)) ||
                _dataList.get(position).funcId.equals(MyApp.app.getString(R.string.bone_mass))) {
            holder.data_value.setText(_dataList.get(position).value);
        } else {
            // Blank values are shown as they are, so the percent sign is only appended to real
            // numbers.
            if (EcsStringUtils.isNullorWhiteSpace(_dataList.get(position).value)) {
                holder.data_value.setText(_dataList.get(position).value);
            } else {
                //其余数据以百分比显示
                holder.data_value.setText(_dataList.get(position).value + "%");
            }
        }
        String value = _dataList.get(position).value;
        // Cleared before parsing, because a recycled row would otherwise keep the bar of the
        // position it showed before.
        holder.data_progress.setProgress(0);
        if (!EcsStringUtils.isNullorWhiteSpace(value)) {
            //分割字符串
            String[] valueStrings = value.split("\\."); //注意：split的参数是正则表达式，"."需要加转义字符。
            // A value like "..." leaves split with no elements at all, since trailing empty
            // strings are dropped; the guard avoids indexing into that empty array.
            if (valueStrings.length > 0) {
                int progressValue;
                try {
                    // Only the part before the first dot counts: "45.2" gives 45. A non-numeric
                    // start such as "x1" or an empty first part as in ".9" throws, and the bar
                    // stays at 0.
                    progressValue = Integer.valueOf(valueStrings[0]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    progressValue = 0;
                }
                // ProgressBar clamps out-of-range progress to its own minimum and maximum.
                holder.data_progress.setProgress(progressValue);
            }
        }

        return convertView;
    }
}
