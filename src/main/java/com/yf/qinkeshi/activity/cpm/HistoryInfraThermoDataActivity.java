/*
 * Shows one concern person's history of infrared forehead-thermometer readings as a day-grouped
 * timeline list. onCreate reads the device id and ConcernPerson from the intent and starts
 * DeviceManager.GetDevDataListThread in the background. Pull-to-refresh starts the same thread
 * again. When the DevDataListEvent handler receives the result, it copies the rows into _dataList
 * and posts a RefreshAdapterEvent, whose handler calls notifyDataSetChanged. The adapter binds
 * each row: it shows a date header only where the day changes, and it decodes the nested JSON
 * value into a temperature and a high, normal or low evaluation.
 */
package com.yf.qinkeshi.activity.cpm;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.common.DeviceManager;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.HealthData;
import com.yf.qinkeshi.event.DevDataEvent;
import com.yf.qinkeshi.event.RefreshAdapterEvent;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.util.DrawableUtils;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.PullRefreshLayout.PullRefreshLayout;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 描述: 红外额温枪测量数据列表
 */

public class HistoryInfraThermoDataActivity extends BaseActivity implements View.OnClickListener{

    /**
     * This field is never assigned in this class, so the FindView annotation must fill it before
     * initWidget calls setAdapter on it.
     */
    @FindView(R.id.lv_history_data)
    private ListView lv_history_data;
    @FindView(R.id.refresh_layout)
    private PullRefreshLayout refresh_layout;

    /**
     * Created in initWidget, so it stays null if onCreate finishes early because no ConcernPerson
     * was passed.
     */
    private DataDisplayAdapter _adapter;
    /**
     * _infraThermoId is null when the "device_id" extra is absent, and it is passed on as-is to
     * the fetch thread.
     */
    private String _infraThermoId, _cpId;
    private Context _context;

    /**
     * Both event handlers and the adapter read this one list, and only the DevDataListEvent
     * handler replaces its contents. Date headers come from comparing each row with the row before
     * it, so the list order decides how readings are grouped.
     */
    private ArrayList<HealthData.DisplayHealthData> _dataList = new ArrayList<>();

    private Gson _gson = ObjPools.getGson();
    /**
     * Both formatters are used only from onCreate and getView, which run on the main thread.
     */
    private SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private SimpleDateFormat _timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    /**
     * Set once in onCreate and never updated, so the "today" badge compares against the day the
     * screen was opened.
     */
    private String _today;//今日

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infra_thermo_data);

        _infraThermoId = getIntent().getStringExtra("device_id");
        ConcernPerson cp = getIntent().getParcelableExtra("cp");
        // Returning here skips initWidget, so no adapter or refresh listener is ever set up.
        if (cp == null){
            finish();
            return;
        }
        this._cpId = cp.getCid();
        this._context = this;
        // Holds a "yyyy-MM-dd" string, which getView compares with each row's formatted date to
        // decide whether to show the today badge.
        _today = _dateFormat.format(System.currentTimeMillis());
        initWidget();

        // With a blank cid the screen still shows its title bar and an empty list, but nothing is
        // fetched.
        if(EcsStringUtils.isNullorWhiteSpace(_cpId)){
            return;
        }
        // Runs asynchronously. Its result comes back only through the DevDataListEvent handler
        // below.
        new DeviceManager.GetDevDataListThread(_cpId, _infraThermoId, Device.INFRA_THERMO).start();
    }

    public void initWidget(){

        new TitleBuilderUtil(this, R.id.infra_thermo_data_bar).setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.history_measure))
                .setLeftOnclickListener(this)
                .setRightOnclickListener(this);

        _adapter = new DataDisplayAdapter();
        lv_history_data.setAdapter(_adapter);

        refresh_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This applies the same blank-cid guard as onCreate, so pulling to refresh does
                // nothing without a cid.
                if(EcsStringUtils.isNullorWhiteSpace(_cpId)){
                    return;
                }
                new DeviceManager.GetDevDataListThread(_cpId, _infraThermoId, Device.INFRA_THERMO).start();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back image is handled. Clicks from any other view fall through with no effect.
        switch (v.getId()){
            case R.id.iv_left:  //返回
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Receives the event posted by the DevDataListEvent handler and redraws the list on the main
     * thread.
     */
    public void onEventMainThread(RefreshAdapterEvent event){
        _adapter.notifyDataSetChanged();
    }

    /**
     * A null list from the event still clears _dataList, so the screen ends up empty rather than
     * showing stale rows.
     */
    public void onEventMainThread(DevDataEvent.DevDataListEvent event){
        ArrayList<HealthData.DisplayHealthData> temp = event.getDataList();
        _dataList.clear();
        if (temp != null){
            _dataList.addAll(temp);
            // Clears the list held by the event once its rows have been copied into _dataList.
            temp.clear();
        }
        // Refreshes by posting an event rather than calling the adapter directly. The
        // RefreshAdapterEvent handler then runs notifyDataSetChanged on the main thread.
        EventBus.getDefault().post(new RefreshAdapterEvent());
    }

    private class DataDisplayAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return _dataList == null ? 0 : _dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return _dataList == null ? null : _dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return _dataList == null ? 0 : i;
        }

        /**
         * Rows are recycled, so every branch below has to reset each view it changes. Otherwise a
         * recycled row keeps the header, margins or evaluation of the reading it showed before.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView != null){
                holder = (ViewHolder) convertView.getTag();
            }else {
                // The row is inflated with no parent, so the root's layout params come from the
                // ListView when it attaches the row, not from the item layout.
                convertView = LayoutInflater.from(_context).inflate(R.layout.item_infra_thermo_data, null);

                holder = new ViewHolder();
                holder.ll_data = (LinearLayout)convertView.findViewById(R.id.ll_data);
                holder.data_title = (RelativeLayout)convertView.findViewById(R.id.data_title);
                holder.data_date = (TextView)convertView.findViewById(R.id.data_date);
                holder.is_today = (TextView)convertView.findViewById(R.id.is_today);

                holder.tv_temperature = (TextView) convertView.findViewById(R.id.tv_temperature);
                holder.iv_evaluation = (ImageView) convertView.findViewById(R.id.iv_evaluation);
                holder.tv_evaluation = (TextView) convertView.findViewById(R.id.tv_evaluation);

                holder.time_in_day = (TextView)convertView.findViewById(R.id.time_in_day);
                holder.top_time_axis = (TextView)convertView.findViewById(R.id.top_time_axis);
                holder.bottom_time_axis = (TextView)convertView.findViewById(R.id.bottom_time_axis);

                convertView.setTag(holder);
            }

            HealthData.DisplayHealthData healthData = _dataList.get(position);
            long time = healthData.getRecordTime();
            String dateTime = _dateFormat.format(time);
            String time_in_day = _timeFormat.format(time);
            holder.data_date.setText(dateTime);
            holder.time_in_day.setText(time_in_day);
            if(dateTime.equals(_today)){
                holder.is_today.setVisibility(View.VISIBLE);
            }else{
                holder.is_today.setVisibility(View.GONE);
            }

            // Any failure while adjusting the layout is only logged. The rest of the row is still
            // bound.
            try{
                // These rules are added again on every bind, so the bottom axis line stays below
                // the date title and stretches to the bottom of the date container.
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)holder.bottom_time_axis.getLayoutParams();
                param.addRule(RelativeLayout.BELOW, R.id.ll_date_title);
                param.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.ll_date_container);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.ll_data.getLayoutParams();

                // The first row always opens a group, with a header, a top axis line and a 10dp
                // top margin. If it is also the only row, it gets a 10dp bottom margin too.
                if (position == 0){ //第一条数据
                    holder.data_title.setVisibility(View.VISIBLE);
                    holder.top_time_axis.setVisibility(View.VISIBLE);
                    params.setMargins(0, DrawableUtils.dpToPx(10, getResources()), 0,
                            position == _dataList.size()-1 ? DrawableUtils.dpToPx(10, getResources()) : 0);
                } else if (position > 0){

                    // Dates are compared as formatted day strings. Two readings at 08:00 and 21:30
                    // on the same calendar day therefore share one header.
                    long lastTime = _dataList.get(position-1).getRecordTime();
                    String lastDateTime = _dateFormat.format(lastTime);

                    if (dateTime.equals(lastDateTime)) { //同一天的数据
                        // A reading on the same day as the previous row hides the header and top
                        // axis, so it continues the group above it.
                        holder.data_title.setVisibility(View.GONE);
                        holder.top_time_axis.setVisibility(View.GONE);
                        if (position == _dataList.size()-1){ //最后一条数据
                            params.setMargins(0, 0, 0, DrawableUtils.dpToPx(10, getResources()));
                        }else{
                            params.setMargins(0, 0, 0, 0);
                        }
                    } else {    //不同天的数据
                        // A new day shows the header again and adds a 10dp gap above it.
                        holder.data_title.setVisibility(View.VISIBLE);
                        holder.top_time_axis.setVisibility(View.VISIBLE);
                        if (position == _dataList.size()-1){ //最后一条数据
                            params.setMargins(0, DrawableUtils.dpToPx(10, getResources()), 0,
                                    DrawableUtils.dpToPx(10, getResources()));
                        }else{
                            params.setMargins(0, DrawableUtils.dpToPx(10, getResources()), 0, 0);
                        }
                    }
                }
                // Margins are changed on the existing params object and set back so the view lays
                // itself out again.
                holder.ll_data.setLayoutParams(params);
                holder.bottom_time_axis.setLayoutParams(param);

            }catch (Exception e){
                e.printStackTrace();
            }

            // The record value is a JSON array, and the evaluation field of its first element
            // holds a second JSON object with the thermometer reading.
            ArrayList<ECSParam.DevLatestData> DevLatestDataList = getDevData(healthData.getValue());
            // A missing or empty array shows a dash placeholder and clears the evaluation icon and
            // text.
            if (DevLatestDataList == null || DevLatestDataList.size() == 0) {
                holder.tv_temperature.setText("——");
                holder.iv_evaluation.setBackground(null);
                holder.tv_evaluation.setText("");
                return convertView;
            }

            // Only the first element is read, and the temporary list is cleared once that element
            // has been taken.
            String obj = DevLatestDataList.get(0).getEvaluation();
            DevLatestDataList.clear();

            HealthData.InfraThermoData data = JacksonUtil.json2Obj(obj, HealthData.InfraThermoData.class);
            // An evaluation string that fails to parse gets the same placeholder as an empty
            // array.
            if (data == null) {
                holder.tv_temperature.setText("——");
                holder.iv_evaluation.setBackground(null);
                holder.tv_evaluation.setText("");
                return convertView;
            }

            // A temperature of 36.5 with unit °C is shown as "36.5°C".
            String temperature = data.getTemperature() + data.getUnit();
            holder.tv_temperature.setText(temperature);

            // A code of -1 selects the low branch and 1 the high branch. Any other value is
            // treated as normal, and each case sets its own icon, label and color.
            int code = DeviceManager.getTemperatureEvaluation(data.getTemperature());
            if (code != -1) {
                if (code == 1) {//高温
                    holder.iv_evaluation.setBackground(getResources().getDrawable(R.drawable.icon_evaluation_high_hamnatodynamometer));
                    holder.tv_evaluation.setText(getString(R.string.infra_thermo_temperature_high));
                    holder.tv_evaluation.setTextColor(getResources().getColor(R.color.red_qinkeshi));
                    holder.tv_temperature.setTextColor(getResources().getColor(R.color.red_qinkeshi));
                } else {    // 正常
                    holder.iv_evaluation.setBackground(getResources().getDrawable(R.drawable.icon_evaluation_normal_hamnatodynamometer));
                    holder.tv_evaluation.setText(getString(R.string.infra_thermo_temperature_normal));
                    holder.tv_evaluation.setTextColor(getResources().getColor(R.color.green_qinkeshi));
                    holder.tv_temperature.setTextColor(getResources().getColor(R.color.green_qinkeshi));
                }
            } else {//低温
                holder.iv_evaluation.setBackground(getResources().getDrawable(R.drawable.icon_evaluation_low));
                holder.tv_evaluation.setText(getString(R.string.infra_thermo_temperature_low));
                holder.tv_evaluation.setTextColor(getResources().getColor(R.color.device_blue_p));
                holder.tv_temperature.setTextColor(getResources().getColor(R.color.device_blue_p));
            }

            return convertView;
        }

        /**
         * Returns null if Gson throws, since the exception is only printed, and also when obj
         * itself is null. The caller then shows the placeholder.
         */
        private ArrayList<ECSParam.DevLatestData> getDevData(String obj){
            ArrayList<ECSParam.DevLatestData> temp = null;
            try {
                Type type = new TypeToken<ArrayList<ECSParam.DevLatestData>>(){}.getType();
                temp = _gson.fromJson(obj, type);
            }catch (Exception e){
                e.printStackTrace();
            }
            return temp;
        }
    }

    /**
     * Stored as the row view's tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder{
        LinearLayout ll_data;
        TextView bottom_time_axis;
        TextView top_time_axis;
        TextView time_in_day;
        RelativeLayout data_title;
        TextView is_today;
        TextView data_date;

        TextView tv_temperature;
        ImageView iv_evaluation;
        TextView tv_evaluation;
    }
}
