/*
 * Lists a device's latest readings, one row per ECSParam.DevLatestData entry, with a data name, a
 * value and an evaluation badge. getView writes the three strings into a recycled row. It hides
 * the value and badge when they are blank, then picks the badge's text colour and background from
 * the exact evaluation text. setDataList swaps in a new list, and devType is kept only so callers
 * can read it back through getDevType.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.util.DrawableUtils;
import com.yf.qinkeshi.util.EcsStringUtils;

import java.util.ArrayList;

public class ConcernPersonHealthDataAdapter extends BaseAdapter {

    private Context context;
    /**
     * Must be non-null whenever the list view queries the adapter, because getCount and getView
     * call it directly.
     */
    private ArrayList<ECSParam.DevLatestData> dataList;
    private String devType;

    public ConcernPersonHealthDataAdapter(Context context, ArrayList<ECSParam.DevLatestData> dataList,String devType) {
        this.context = context;
        this.dataList = dataList;
        this.devType = devType;
    }

    /**
     * Only replaces the reference; the rows change once notifyDataSetChanged is called on this
     * adapter.
     */
    public void setDataList(ArrayList<ECSParam.DevLatestData> dataList){
        this.dataList = dataList;
    }

    public String getDevType(){
        return this.devType;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view without a ViewHolder tag is treated like no view, and a fresh row is
        // inflated.
        ViewHolder viewHolder = convertView != null ? (ViewHolder) convertView.getTag() : null;
        if (viewHolder == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cp_health_data_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_data_type_name = (TextView) convertView.findViewById(R.id.tv_data_type_name);
            viewHolder.tv_data_value = (TextView) convertView.findViewById(R.id.tv_data_value);
            viewHolder.tv_data_evaluation = (TextView) convertView.findViewById(R.id.tv_data_evaluation);
            convertView.setTag(viewHolder);
        }
        // The row title is the function id string exactly as the data holds it.
        String funcName = dataList.get(position).getFuncId();
        String value = dataList.get(position).getValue();
        String evaluation = dataList.get(position).getEvaluation();
        viewHolder.tv_data_type_name.setText(funcName);
        viewHolder.tv_data_value.setText(value);
        viewHolder.tv_data_evaluation.setText(evaluation);
        // The text is set first and the field is then hidden when blank, so an empty value takes
        // no space in the row.
        if (EcsStringUtils.isNullorWhiteSpace(value)) {
            viewHolder.tv_data_value.setVisibility(View.GONE);
        } else {
            viewHolder.tv_data_value.setVisibility(View.VISIBLE);
        }
        // Only a non-blank evaluation reaches the equals checks below.
        if (EcsStringUtils.isNullorWhiteSpace(evaluation)) {
            viewHolder.tv_data_evaluation.setVisibility(View.GONE);
        } else {
            // "偏高" and "超重" get white text on red; every branch sets visibility, text colour and
            // background together, so a recycled row never keeps the previous row's badge style.
            if (evaluation.equals("偏高") || evaluation.equals("超重")) {
                viewHolder.tv_data_evaluation.setVisibility(View.VISIBLE);
                viewHolder.tv_data_evaluation.setTextColor(context.getResources().getColor(R.color.white));
                int color = context.getResources().getColor(R.color.red_qinkeshi);
                viewHolder.tv_data_evaluation.setBackground(DrawableUtils.setShapeBg(context.getResources(), 2.5f, 0, color, color));
            } else if (evaluation.equals("偏低") || evaluation.equals("低电量")) {
                viewHolder.tv_data_evaluation.setVisibility(View.VISIBLE);
                viewHolder.tv_data_evaluation.setTextColor(context.getResources().getColor(R.color.white));
                int color = context.getResources().getColor(R.color.yellow_qinkeshi);
                viewHolder.tv_data_evaluation.setBackground(DrawableUtils.setShapeBg(context.getResources(), 2.5f, 0, color, color));
            } else if (evaluation.equals("正常")) {
                viewHolder.tv_data_evaluation.setVisibility(View.VISIBLE);
                viewHolder.tv_data_evaluation.setTextColor(context.getResources().getColor(R.color.white));
                int color = context.getResources().getColor(R.color.green_qinkeshi);
                viewHolder.tv_data_evaluation.setBackground(DrawableUtils.setShapeBg(context.getResources(), 2.5f, 0, color, color));

            } else {
                // Any other evaluation text shows in gray on a white background.
                viewHolder.tv_data_evaluation.setVisibility(View.VISIBLE);
                viewHolder.tv_data_evaluation.setTextColor(context.getResources().getColor(R.color.gray_title_qinkeshi));
                int color = context.getResources().getColor(R.color.white);
                viewHolder.tv_data_evaluation.setBackground(DrawableUtils.setShapeBg(context.getResources(), 2.5f, 0, color, color));
            }
        }
        return convertView;
    }

    /**
     * Caches the three TextViews of an inflated row so recycled rows skip the lookups.
     */
    public class ViewHolder {
        TextView tv_data_type_name;
        TextView tv_data_value;
        TextView tv_data_evaluation;
    }
}
