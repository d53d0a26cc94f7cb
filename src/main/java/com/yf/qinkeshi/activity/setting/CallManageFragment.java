/*
 * Shows a two-row list of call-system actions, each with a text label and an icon, and opens the
 * matching screen when a row is tapped. onCreateView inflates the layout; onViewCreated then fills
 * the parallel label and icon lists before attaching the adapter, which reads both lists at the
 * same position. Row order decides both the icon shown and the screen opened.
 */
package com.yf.qinkeshi.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseFragment;
import com.yf.qinkeshi.activity.callSystem.callMsg.CallRecordsActivity;
import com.yf.qinkeshi.activity.callSystem.setting.CallSystemConfigActivity;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.view.CheckSwitchButton;

import java.util.ArrayList;

/**
 * 定义与呼叫管理相关的一些信息显示的页面
 */
public class CallManageFragment extends BaseFragment {

    @FindView(R.id.lstv_call)
    private ListView lstv_call;

    /**
     * Parallel lists: entry i of each describes row i, so both must be filled in the same order
     * and to the same length; getCount uses only the label list.
     */
    private ArrayList<String> _callActionList;
    private ArrayList<Integer> _callIconList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_manage_fragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // init must come before initWidget because the adapter reads these lists to build its
        // rows.
        init();
        initWidget();

    }

    private void init() {
        _callActionList = new ArrayList<>();
        _callActionList.add(getResources().getString(R.string.call_setting));
        _callActionList.add(getResources().getString(R.string.call_record));
        _callIconList = new ArrayList<>();
        _callIconList.add(R.drawable.setting_alarm);
        _callIconList.add(R.drawable.icon_feedback);
    }

    private void initWidget() {
        CallManageFragment.CallDevAdapter adapter = new CallManageFragment.CallDevAdapter();
        lstv_call.setAdapter(adapter);
        lstv_call.setOnItemClickListener(itemListener);

    }

    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Positions follow the order used in init: 0 opens CallSystemConfigActivity and 1
            // opens CallRecordsActivity; any other position does nothing.
            switch (position) {
                case 0:
                    Intent intent = new Intent(getActivity().getApplicationContext(), CallSystemConfigActivity.class);
                    startActivity(intent);
                    break;
                case 1:
                    Intent recoder = new Intent(getActivity().getApplicationContext(), CallRecordsActivity.class);
                    startActivity(recoder);
                    break;
            }
        }
    };

    /**
     * Holds a row's child views, stored on the row with setTag, so a recycled row skips
     * findViewById.
     */
    class AlarmDevHolder {
        ImageView imgVi_alarm_item_icon;
        TextView tv_alarm_item_name;
        CheckSwitchButton chkbtn_alarm_item;
    }

    private class CallDevAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return _callActionList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the list entry.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CallManageFragment.AlarmDevHolder mHolder;
            // A recycled row already carries its holder as its tag; a new row is inflated with no
            // parent and gets its holder attached here.
            if (convertView != null) {
                mHolder = (CallManageFragment.AlarmDevHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_setting_item, null);
                mHolder = new CallManageFragment.AlarmDevHolder();
                mHolder.imgVi_alarm_item_icon = (ImageView) convertView.findViewById(R.id.imgVi_alarm_item_icon);
                mHolder.tv_alarm_item_name = (TextView) convertView.findViewById(R.id.tv_alarm_item_name);
                mHolder.chkbtn_alarm_item = (CheckSwitchButton) convertView.findViewById(R.id.chkbtn_alarm_item);
                convertView.setTag(mHolder);
            }

            // Label and icon both come from index position, which keeps them paired as long as the
            // two lists stay aligned.
            mHolder.tv_alarm_item_name.setText(_callActionList.get(position));
            mHolder.imgVi_alarm_item_icon.setBackgroundResource(_callIconList.get(position));
            return convertView;

        }
    }

}
