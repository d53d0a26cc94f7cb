/*
 * Lists alarm devices, one row per WLAlarmDev showing its device name and uid. Rows are inflated
 * once and recycled through a holder stored in each view's tag.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.adapter.viewHolder.NursingTargetViewholder;
import com.yf.qinkeshi.domain.callSystemIntranet.WLAlarmDev;

import java.util.ArrayList;

/**
 * 关注对象适配器
 *
 */
public class NursingTargetAdapter extends BaseAdapter {


    private Context context;
    private ArrayList<WLAlarmDev> alarmDevList;

    public NursingTargetAdapter(Context context, ArrayList<WLAlarmDev> alarmDevList) {
        this.context = context;
        this.alarmDevList = alarmDevList;
    }

    @Override
    public int getCount() {
        // A null list is replaced with an empty one here, so the count is 0 and later getView
        // calls see a non-null list.
        if (alarmDevList == null) alarmDevList = new ArrayList<>();
        return alarmDevList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the device, so code that needs the WLAlarmDev must
        // index alarmDevList directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NursingTargetViewholder alarmDevViewHolder = null;
        // A recycled row reuses its cached holder; both texts are set on every bind below, so no
        // earlier device's values remain.
        if (convertView != null) {
            alarmDevViewHolder = (NursingTargetViewholder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_nursing_target, null);
            alarmDevViewHolder = new NursingTargetViewholder();

            alarmDevViewHolder.tv_alarm_id = (TextView) convertView.findViewById(R.id.tv_alarm_id);
            alarmDevViewHolder.tv_alarm_name = (TextView) convertView.findViewById(R.id.tv_alarm_name);

            convertView.setTag(alarmDevViewHolder);

        }

        alarmDevViewHolder.tv_alarm_name.setText(alarmDevList.get(position).getDevName());
        alarmDevViewHolder.tv_alarm_id.setText(alarmDevList.get(position).getUid());

        return convertView;
    }


}
