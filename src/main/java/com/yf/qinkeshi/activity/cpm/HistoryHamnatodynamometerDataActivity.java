/*
 * Shows one person's history of pressure and pulse readings from one device as a list, with a date
 * header wherever the day changes. onCreate reads the device id and ConcernPerson from the intent,
 * builds the title bar, adapter and pull-to-refresh, then starts
 * DeviceManager.GetDevDataListThread; each pull starts the same thread again. Results arrive as
 * DevDataListEvent on the main thread and replace _dataList, and a follow-up RefreshAdapterEvent
 * triggers notifyDataSetChanged. The adapter reads _dataList directly, parses each entry's JSON
 * value into labelled readings and colours them by DeviceManager's evaluations. _dataList is the
 * state shared by the event handlers and the adapter.
 */
package com.yf.qinkeshi.activity.cpm;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.PullRefreshLayout.PullRefreshLayout;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class HistoryHamnatodynamometerDataActivity extends BaseActivity implements View.OnClickListener {


    @FindView(R.id.lv_history_data)
    private ListView lv_history_data;
    @FindView(R.id.refresh_layout)
    private PullRefreshLayout refresh_layout;

    /**
     * Taken from the ConcernPerson extra; when it is null or blank, no load is started, either at
     * creation or on pull.
     */
    private String _cpId;
    private String _hamnatodynamometerId;
    private Context _context;
    /**
     * Initialised here and only cleared and refilled afterwards, never replaced, so the adapter
     * always reads the same list instance.
     */
    private ArrayList<HealthData.DisplayHealthData> _dataList = new ArrayList<HealthData.DisplayHealthData>();
    private DataDisplayAdapter _adapter;
    private Gson _gson = ObjPools.getGson();
    /**
     * Formatted once in onCreate with _dateFormat and compared as a string with each row's
     * formatted date to decide whether the today label shows.
     */
    private String _today;

    /**
     * Both formats are used only from onCreate, the main-thread event handler and getView, so the
     * shared instances are not used from the loader thread.
     */
    private SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private SimpleDateFormat _timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hamnatodynamometer_data);

        _hamnatodynamometerId = getIntent().getStringExtra("hamnatodynamometer_id");
        ConcernPerson cp = getIntent().getParcelableExtra("cp");
        // Finishing before initWidget means no widgets or adapter are set up for an activity
        // started without a ConcernPerson.
        if (cp == null) {
            finish();
            return;
        }
        _cpId = cp.getCid();
        _context = this;

        long currentTime = System.currentTimeMillis();
        _today = _dateFormat.format(currentTime);

        initWidget();

        // Widgets are already built at this point, so a blank id leaves an empty list rather than
        // a broken screen.
        if (EcsStringUtils.isNullorWhiteSpace(_cpId)) {
            return;
        }

        // The device class's simple name is passed as the type key; the reply comes back through
        // EventBus as a DevDataListEvent, not as a return value.
        new DeviceManager.GetDevDataListThread(_cpId, _hamnatodynamometerId, Device.Hamnatodynamometer.class.getSimpleName()).start();

    }

    public void initWidget() {
        new TitleBuilderUtil(this, R.id.hamnatodynamometer_data_bar)
                .setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.history_measure))
                .setLeftOnclickListener(this)
                .setRightOnclickListener(this);

        _adapter = new DataDisplayAdapter();
        lv_history_data.setAdapter(_adapter);

        // A pull repeats the same load as onCreate, with the same blank-id guard, and the reply
        // again replaces the whole list.
        refresh_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (EcsStringUtils.isNullorWhiteSpace(_cpId)) {
                    return;
                }
                new DeviceManager.GetDevDataListThread(_cpId, _hamnatodynamometerId, Device.Hamnatodynamometer.class.getSimpleName()).start();

            }

            @Override
            public void onComplete() {
                // 数据刷新完时，调用
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Only the left title icon is handled; any other view id, including the right title area,
        // falls through and does nothing.
        switch (viewId) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fired by the list handler below after it swaps the data, so the redraw happens on the main
     * thread after _dataList holds the new entries.
     */
    public void onEventMainThread(RefreshAdapterEvent event) {
        _adapter.notifyDataSetChanged();
    }

    /**
     * Copies the event's entries into _dataList and then empties the event's own list, so that
     * list must not be read after this handler runs. A null list leaves _dataList empty.
     */
    public void onEventMainThread(DevDataEvent.DevDataListEvent event) {
        ArrayList<HealthData.DisplayHealthData> dataList = event.getDataList();
        _dataList.clear();
        if (dataList != null) {
            for (HealthData.DisplayHealthData data : dataList) {
                _dataList.add(data);
            }
            dataList.clear();
        }

        // 更新
        RefreshAdapterEvent refreshEvent = new RefreshAdapterEvent();
        EventBus.getDefault().post(refreshEvent);
    }

    private class DataDisplayAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (_dataList == null) {
                return 0;
            }
            return _dataList.size();
        }

        @Override
        public Object getItem(int position) {
            if (_dataList == null) {
                return null;
            }

            return _dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            if (_dataList == null) {
                return 0;
            }

            return position;
        }

        /**
         * Rows are recycled, so every branch below sets each text, colour, visibility and
         * background it touches; skipping one would leave values from an earlier row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 采用ViewHolder模式
            ViewHolder holder = null;
            View viewItem;
            if (convertView != null) {
                viewItem = convertView;
                holder = (ViewHolder) viewItem.getTag();
            } else {
                viewItem = LayoutInflater.from(_context).inflate(R.layout.item_hamnatodynamometer_data, null);
                holder = new ViewHolder();
                holder.data_title = (RelativeLayout) viewItem.findViewById(R.id.data_title);
                holder.data_date = (TextView) viewItem.findViewById(R.id.data_date);
                holder.is_today = (TextView) viewItem.findViewById(R.id.is_today);
                holder.is_near_ble_data = (TextView) viewItem.findViewById(R.id.is_near_ble_data);
                holder.iv_evaluation = (ImageView) viewItem.findViewById(R.id.iv_evaluation);
                holder.tv_evaluation = (TextView) viewItem.findViewById(R.id.tv_evaluation);
                holder.time_in_day = (TextView) viewItem.findViewById(R.id.time_in_day);
                holder.systolic = (TextView) viewItem.findViewById(R.id.systolic);
                holder.diastolic = (TextView) viewItem.findViewById(R.id.diastolic);
                holder.pulse = (TextView) viewItem.findViewById(R.id.pulse);
                holder.avg = (TextView) viewItem.findViewById(R.id.avg);
                holder.bottom_time_axis = (TextView) viewItem.findViewById(R.id.bottom_time_axis);
                viewItem.setTag(holder);
            }

            // Position comes from the list view and is assumed to be within _dataList, which
            // getCount reports.
            HealthData.DisplayHealthData data = _dataList.get(position);
            long recordTime = data.getRecordTime();
            String date = _dateFormat.format(recordTime);
            String time = _timeFormat.format(recordTime);
            holder.data_date.setText(date);
            holder.time_in_day.setText(time);
            if (date.equals(_today)) {
                holder.is_today.setVisibility(View.VISIBLE);
            } else {
                holder.is_today.setVisibility(View.GONE);
            }

            if (data.isNearBleData) {
                holder.is_near_ble_data.setVisibility(View.VISIBLE);
            } else {
                holder.is_near_ble_data.setVisibility(View.GONE);
            }

            // A null result means the value was not parseable JSON; the row then shows dashes,
            // default colours, no evaluation text and no icon.
            ArrayList<ECSParam.DevLatestData> bpDataList = getDevData(data.getValue());
            if (bpDataList == null) {
                holder.systolic.setText("——");
                holder.diastolic.setText("——");
                holder.pulse.setText("——");
                holder.avg.setText("——");
                holder.systolic.setTextColor(getResources().getColor(R.color.black_text_qinkeshi));
                holder.diastolic.setTextColor(getResources().getColor(R.color.black_text_qinkeshi));
                holder.tv_evaluation.setText("");
                holder.tv_evaluation.setTextColor(getResources().getColor(R.color.black_text_qinkeshi));
                holder.iv_evaluation.setBackground(null);
            } else {

                int systolic = 0;
                int diastolic = 0;
                // Dashes are set first so that any label missing from the parsed list still shows
                // a dash instead of a recycled value.
                holder.systolic.setText("——");
                holder.diastolic.setText("——");
                holder.pulse.setText("——");
                holder.avg.setText("——");

                // Each parsed entry fills the column its funcId names; unknown ids are ignored.
                // Systolic and diastolic stay 0 for the evaluation when their entries are missing.
                for (ECSParam.DevLatestData bpData : bpDataList) {
                    String funcId = bpData.getFuncId();
                    String value = bpData.getValue();
                    switch (funcId) {
                        case "收缩压":
                            holder.systolic.setText(value);
                            systolic = Integer.valueOf(value);
                            break;
                        case "舒张压":
                            holder.diastolic.setText(value);
                            diastolic = Integer.valueOf(value);
                            break;
                        case "脉搏":
                            holder.pulse.setText(value);
                            break;

                    }
                }
                // The list was freshly parsed for this row, so clearing it affects nothing else.
                bpDataList.clear();

                // Evaluations 1 and 2 colour the value green; any other result, including 0,
                // colours it red.
                int systolicEvaluation = DeviceManager.getSystolicEvaluation(systolic);
                switch (systolicEvaluation) {
                    case 1:
                    case 2:
                        holder.systolic.setTextColor(getResources().getColor(R.color.green_qinkeshi));
                        break;
                    default:
                        holder.systolic.setTextColor(getResources().getColor(R.color.red_qinkeshi));
                        break;
                }

                int diastolicEvaluation = DeviceManager.getDiastolicEvaluation(diastolic);
                switch (diastolicEvaluation) {
                    case 1:
                    case 2:
                        holder.diastolic.setTextColor(getResources().getColor(R.color.green_qinkeshi));
                        break;
                    default:
                        holder.diastolic.setTextColor(getResources().getColor(R.color.red_qinkeshi));
                        break;
                }

                // The worse of the two evaluations drives the summary: systolic 1 and diastolic 3
                // give 3, so the text turns red with the high icon, while 2 and 1 give 2, green
                // with the normal icon. Results outside 0 to 4 use black text and the normal icon.
                int evaluation = systolicEvaluation > diastolicEvaluation ? systolicEvaluation : diastolicEvaluation;
                // The text comes from DeviceManager's map keyed by the same integer; a key missing
                // from the map gives null text.
                String evaluationString = DeviceManager._hamEvalutionMap.get(evaluation);
                holder.tv_evaluation.setText(evaluationString);
                switch (evaluation) {
                    case 0:
                        holder.tv_evaluation.setTextColor(getResources().getColor(R.color.black_text_qinkeshi));
                        holder.iv_evaluation.setBackground(getResources().getDrawable(R.drawable.icon_evaluation_low_hamnatodynamometer));
                        break;
                    case 1:
                    case 2:
                        holder.tv_evaluation.setTextColor(getResources().getColor(R.color.green_qinkeshi));
                        holder.iv_evaluation.setBackground(getResources().getDrawable(R.drawable.icon_evaluation_normal_hamnatodynamometer));
                        break;
                    case 3:
                    case 4:
                        holder.tv_evaluation.setTextColor(getResources().getColor(R.color.red_qinkeshi));
                        holder.iv_evaluation.setBackground(getResources().getDrawable(R.drawable.icon_evaluation_high_hamnatodynamometer));
                        break;
                    default:
                        holder.tv_evaluation.setTextColor(getResources().getColor(R.color.black_text_qinkeshi));
                        holder.iv_evaluation.setBackground(getResources().getDrawable(R.drawable.icon_evaluation_normal_hamnatodynamometer));
                        break;
                }

            }

            // addRule replaces any earlier rule for the same verb, so re-binding a recycled row
            // does not pile up rules; the params are applied back after the header decision.
            RelativeLayout.LayoutParams axsisParams = (RelativeLayout.LayoutParams) holder.bottom_time_axis.getLayoutParams();
            axsisParams.addRule(RelativeLayout.BELOW, R.id.ll_date_title);
            axsisParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.ll_date_container);
            // The header shows only when this row's day differs from the previous row's. With rows
            // 0 and 1 on one day and row 2 on the next, headers show on rows 0 and 2.
            if (position == 0) {
                holder.data_title.setVisibility(View.VISIBLE);
            } else if (position > 0) {
                HealthData.DisplayHealthData lastData = _dataList.get(position - 1);
                long lastDataTime = lastData.getRecordTime();
                String lastDataDate = _dateFormat.format(lastDataTime);
                if (date.equals(lastDataDate)) {
                    holder.data_title.setVisibility(View.GONE);
                } else {
                    holder.data_title.setVisibility(View.VISIBLE);
                }
            }

            holder.bottom_time_axis.setLayoutParams(axsisParams);

            return viewItem;
        }

        /**
         * Parses a row's value as a JSON array of DevLatestData; any exception, such as malformed
         * JSON, is printed and turned into null for getView to handle.
         */
        private ArrayList<ECSParam.DevLatestData> getDevData(String dataValue) {
            try {
                ArrayList<ECSParam.DevLatestData> dataList = _gson.fromJson(dataValue, new TypeToken<ArrayList<ECSParam.DevLatestData>>() {
                }.getType());
                return dataList;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


    }

    /**
     * Holds the views found once when a row is inflated; getView stores it with setTag and reads
     * it back on recycled rows to avoid repeated lookups.
     */
    class ViewHolder {
        RelativeLayout data_title;
        TextView data_date;
        TextView is_today;
        TextView is_near_ble_data;
        ImageView iv_evaluation;
        TextView tv_evaluation;
        TextView time_in_day;
        TextView systolic;
        TextView diastolic;
        TextView pulse;
        TextView avg;
        TextView bottom_time_axis;
    }
}
