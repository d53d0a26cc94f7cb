/*
 * Shows a pull-to-refresh history list of readings from one scale for the person passed in the
 * intent, one row per record with its date, time, weight and a grid of the other body
 * measurements. onCreate and each pull on the list start a DeviceManager.GetDevDataListThread for
 * the person and scale. Arriving DevDataListEvent lists replace _dataList, and the adapter redraws
 * when a RefreshAdapterEvent reaches this activity. Each row's JSON value is parsed again on every
 * bind, then filtered and relabelled before it goes into the grid.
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

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.adapter.HistNearScaleDataAdapter;
import com.yf.qinkeshi.common.DeviceManager;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.HealthData;
import com.yf.qinkeshi.event.DevDataEvent;
import com.yf.qinkeshi.event.RefreshAdapterEvent;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.GsonUtil;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.NoScrollGridView;
import com.yf.qinkeshi.view.PullRefreshLayout.PullRefreshLayout;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class HistoryBLEScaleDataActivity extends BaseActivity implements View.OnClickListener{
    private ArrayList<HealthData.DisplayHealthData> _dataList = new ArrayList<HealthData.DisplayHealthData>();
    /**
     * The "yyyy-MM-dd" day string is compared as text against _today and the previous row's day,
     * so both sides must come from this same format.
     */
    private SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private SimpleDateFormat _timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    /**
     * Set once in onCreate from the clock at that moment, and used to decide which rows get the
     * "today" marker.
     */
    private String _today;
    private Context _context;
    private HistoryBLEScaleDataActivity.DataDisplayAdapter _adapter;
    @FindView(R.id.lv_history_data)
    private ListView lv_history_data;
    @FindView(R.id.refresh_layout)
    private PullRefreshLayout refresh_layout;

    private String _bleScaleId;
    private String _cpId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_scale_data);
        // A missing "ble_scale_id" extra leaves this null, and it is passed to the fetch thread as
        // it is.
        _bleScaleId = getIntent().getStringExtra("ble_scale_id");
        ConcernPerson concernPerson = getIntent().getParcelableExtra("cp");
        // Without a concern person there is no id to query, so the activity closes, and the return
        // stops getCid() from being called on null.
        if (concernPerson == null){
            finish();
            return;
        }
        _cpId = concernPerson.getCid();
        _context = this;
        _today = _dateFormat.format(System.currentTimeMillis());
        initWidget();
        // A blank id still leaves the title bar and empty list set up, but no fetch starts, so the
        // list stays empty.
        if (EcsStringUtils.isNullorWhiteSpace(_cpId)) {
            return;
        }
        (new DeviceManager.GetDevDataListThread(_cpId,
                _bleScaleId, Device.BLEScale.class.getSimpleName())).start();
    }
    public void initWidget(){
        TitleBuilderUtil titleBuilderUtil = new TitleBuilderUtil(this,R.id.ble_scale_data_bar);
        titleBuilderUtil.setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.history_measure))
                .setLeftOnclickListener(this).setRightOnclickListener(this);
        _adapter = new DataDisplayAdapter();
        lv_history_data.setAdapter(_adapter);
        // Each pull starts a new fetch thread with the same arguments as onCreate, so overlapping
        // pulls can run several fetches at once.
        refresh_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (EcsStringUtils.isNullorWhiteSpace(_cpId)) {
                    return;
                }
                (new DeviceManager.GetDevDataListThread(_cpId,
                        _bleScaleId, Device.BLEScale.class.getSimpleName())).start();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the left title image is handled, so clicks on the right title button fall through
        // and do nothing.
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onEventMainThread(RefreshAdapterEvent event) {
        _adapter.notifyDataSetChanged();
    }

    /**
     * Copies the event's items into the adapter's own list before clearing the event's list, so
     * the rows survive the clear. Any other subscriber to the same event object will see it empty
     * afterwards. A null list still empties the display, because the clear on the next line runs
     * first.
     */
    public void onEventMainThread(DevDataEvent.DevDataListEvent event) {
        ArrayList<HealthData.DisplayHealthData> list = event.getDataList();
        _dataList.clear();
        if (list != null) {
            for (HealthData.DisplayHealthData d : list) {
                 _dataList.add(d);
            }
            list.clear();
        }
        // Redraws through the bus rather than calling notifyDataSetChanged directly, which is
        // handled by onEventMainThread(RefreshAdapterEvent) above.
        EventBus.getDefault().post(new RefreshAdapterEvent());
    }

    private class DataDisplayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return  _dataList == null ? 0 : _dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return _dataList == null ? null : _dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids are not stable across refreshes.
            return _dataList == null ? 0 : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // Recycled rows reuse the ViewHolder stored in their tag. New rows look up each view
            // once and store the holder so later binds skip findViewById.
            if(convertView !=null){
                view  = convertView;
                holder  = (ViewHolder) view.getTag();
            }else{
                view = LayoutInflater.from(_context).inflate(R.layout.item_ble_scale_data, null);
                holder = new ViewHolder();
                holder.data_title = (RelativeLayout)view.findViewById(R.id.data_title);
                holder.data_date = (TextView)view.findViewById(R.id.data_date);
                holder.is_today = (TextView)view.findViewById(R.id.is_today);
                holder.is_near_ble_data = (TextView)view.findViewById(R.id.is_near_ble_data);
                holder.iv_evaluation = (ImageView) view.findViewById(R.id.iv_evaluation);
                holder.tv_evaluation = (TextView) view.findViewById(R.id.tv_evaluation);
                holder.time_in_day = (TextView)view.findViewById(R.id.time_in_day);
                holder.weight = (TextView)view.findViewById(R.id.weight);
                holder.bottom_time_axis = (TextView)view.findViewById(R.id.bottom_time_axis);
                holder.ll_near_scale_data = (LinearLayout)view.findViewById(R.id.ll_near_scale_data);
                holder.grid_near_data = (NoScrollGridView)view.findViewById(R.id.grid_near_data);
                view.setTag(holder);
            }
            HealthData.DisplayHealthData dataTimeline = _dataList.get(position);
            long recordTime = dataTimeline.getRecordTime();
            String day = _dateFormat.format(recordTime);
            String time = _timeFormat.format(recordTime);

            holder.data_date.setText(day);
            holder.time_in_day.setText(time);
            if(day.equals(_today)){
                holder.is_today.setVisibility(View.VISIBLE);
            }else{
                holder.is_today.setVisibility(View.GONE);
            }
            if(dataTimeline.isNearBleData){
                holder.is_near_ble_data.setVisibility(View.VISIBLE);
                holder.ll_near_scale_data.setVisibility(View.VISIBLE);
            }else{
                holder.is_near_ble_data.setVisibility(View.GONE);
                holder.ll_near_scale_data.setVisibility(View.GONE);
            }
            // Parsed fresh on every bind, so the in-place edits below change only this local list
            // and never the stored JSON string.
            String json = dataTimeline.getValue();
            ArrayList<ECSParam.DevLatestData> datas = GsonUtil.json2List(json, ECSParam.DevLatestData.class);
            // Resets the weight text, evaluation text and icon before filling them, because a
            // recycled row would otherwise keep the previous record's values when this record has
            // no weight entry.
            holder.weight.setText("——");
            holder.tv_evaluation.setText("");
            holder.iv_evaluation.setBackground(null);
            if(datas==null){
                holder.grid_near_data.setAdapter(null);
            }else{
                // An explicit Iterator is used so that entries can be dropped with
                // iterator.remove() during the loop, which a for-each loop with list removal would
                // reject with ConcurrentModificationException.
                for (Iterator<ECSParam.DevLatestData> iterator = datas.iterator(); iterator.hasNext(); ) {
                    ECSParam.DevLatestData data = iterator.next();
                    String valueString = data.getValue();
                    String evaluate = data.getEvaluation();
                        switch (data.funcId){
                            //替换掉数据格式
                            case "人体电阻值":
                                iterator.remove();
                                break;
                            // The weight goes into its own field with a "kg" suffix and is then
                            // removed so that it does not appear again in the grid. Only two
                            // evaluation strings set an icon, and any other value leaves the
                            // background null from the reset above.
                            case "体重":
                                holder.weight.setText(valueString + "kg");
                                holder.tv_evaluation.setText(evaluate);
                                if(evaluate.equals("正常")){
                                    holder.iv_evaluation.setBackground(getResources().
                                            getDrawable(R.drawable.icon_evaluation_normal_hamnatodynamometer));
                                }
                                else if(evaluate.equals("超重")){
                                    holder.iv_evaluation.setBackground(getResources().
                                            getDrawable(R.drawable.icon_evaluation_high_hamnatodynamometer));
                                }
                                iterator.remove();
                                break;
                            case "水含量":
                                // The following cases keep their entry and only replace its label
                                // with a string resource. Any funcId not listed stays in the grid
                                // under its original name.
                                data.setFuncId(getString(R.string.water));
                                break;
                            case"体质指数":
                                data.setFuncId(getString(R.string.bmi));
                                break;
                            case "骨质含量":
                                data.setFuncId(getString(R.string.bone_mass));
                                break;
                            case "脂肪含量":
                                data.setFuncId(getString(R.string.fat_percentage));
                                break;
                            case "肌肉比例":
                                data.setFuncId(getString(R.string.muscle_percentage));
                                break;
                            case "内脏脂肪量":
                                data.setFuncId(getString(R.string.visceral_fat_percentage));
                                break;
                            case "新陈代谢率":
                                data.setFuncId(getString(R.string.bmr));
                                break;
                            // Like the first case, this entry is dropped from the grid and shown
                            // nowhere in the row.
                            case "体脂秤电量":
                                iterator.remove();
                                break;
                        }
                }
                // A new grid adapter is built on each bind over the filtered list, so the grid
                // always matches the row's current record.
                HistNearScaleDataAdapter dataAdapter = new HistNearScaleDataAdapter(_context,datas);
                holder.grid_near_data.setAdapter(dataAdapter);
            }
            // These rules are added to the existing params object on every bind and applied by
            // setLayoutParams below, which pins the time axis between the date title and the
            // bottom of the date container.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.bottom_time_axis.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.ll_date_title);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.ll_date_container);
            // The date header appears on the first row and wherever the day differs from the row
            // above. For example, rows on days A, A, B show the header, hide it, then show it.
            // Only the neighbouring row is compared, so same-day rows split by another day each
            // get their own header.
            if (position == 0) {
                holder.data_title.setVisibility(View.VISIBLE);
            } else if (position > 0) {
                long previousTime = _dataList.get(position-1).getRecordTime();
                String previousDay = _dateFormat.format(previousTime);
                if (day.equals(previousDay)){
                    holder.data_title.setVisibility(View.GONE);
                } else {
                    holder.data_title.setVisibility(View.VISIBLE);
                }
            }
            holder.bottom_time_axis.setLayoutParams(layoutParams);
            return view;
        }
    }
    /**
     * Holds one row's views once they have been looked up, kept in the row's tag so recycled rows
     * can be bound without searching the layout again.
     */
    class ViewHolder {
        RelativeLayout data_title;
        TextView data_date;
        TextView is_today;
        LinearLayout ll_near_scale_data;
        NoScrollGridView grid_near_data;
        TextView is_near_ble_data;
        ImageView iv_evaluation;
        TextView tv_evaluation;
        TextView time_in_day;
        TextView weight;
        TextView bottom_time_axis;
    }
}
