package com.yf.qinkeshi.activity.sleep;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseFragment;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.adapter.StatisticsReportExpandableListAdapter;
import com.yf.qinkeshi.common.ECSService;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.view.NormalDialog;
import com.yf.smblib.domain.SleepDayBriefReport;
import com.yf.smblib.smbChart.SmbHistoryChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 智能眠床管理-日睡眠统计报表的Fragment
 */
public class SmbMonthReportFragment extends BaseFragment {

    private ExpandableListView expand_list_month_report;
    private StatisticsReportExpandableListAdapter _expandableListAdapter = null;
    private List<String> _groupList = new ArrayList<>();
    private SmbHistoryChart _sleepHistoryChart = null;
    private String _mattressId = null;
    /**
     * Dates are sent to the server as yyyy-MM-dd text in the device time zone.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private NormalDialog _normalDialog = null;
    private String _cid = null;

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView( LayoutInflater inflater,
                             ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sleep_month_report_frag, container, false);
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        // Arguments must be read before initVariable starts the fetch that uses _mattressId and
        // _cid.
        getArgument();
        initVariable(view);
        // Listeners are attached after initVariable has found the list view.
        widgetEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog exists only once initVariable has created it.
        if (_normalDialog != null) {
            _normalDialog.dismiss();
        }
    }

    /**
     * 获取参数
     */
    public void getArgument() {
        _mattressId = getArguments().getString("device_id");
        _cid = getArguments().getString("cpId");
    }

    /**
     * 初始化变量
     *
     * @param view 布局视图
     */
    private void initVariable(View view) {
        _normalDialog = new NormalDialog(getActivity());
        _sleepHistoryChart = new SmbHistoryChart();
        _expandableListAdapter = null;
        _mattressId = getArguments().getString("device_id");
        // The group order is the adapter's order. Position 0 is always kept open and is left out
        // of the expand/collapse bookkeeping.
        _groupList.clear();
        _groupList.add(getResources().getString(R.string.sleep_statistics));
        _groupList.add(getResources().getString(R.string.sleep_quality_statistics));
        _groupList.add(getResources().getString(R.string.sleep_modeltype_statistics));
        _groupList.add(getResources().getString(R.string.sleep_time_statistics));
        _groupList.add(getResources().getString(R.string.heart_rate_statistics));
        _groupList.add(getResources().getString(R.string.sleep_activity_statistics));

        expand_list_month_report = (ExpandableListView) view.findViewById(R.id.expand_list_month_report);
        expand_list_month_report.setGroupIndicator(null);
        expand_list_month_report.setChildIndicator(null);
        // The first fetch shows no loading dialog, unlike getData. onPostExecute dismisses the
        // dialog either way.
        new GetSleepReportsTask().execute();
    }

    /**
     * 事件监听
     */
    private void widgetEvent() {
        expand_list_month_report.setOnGroupExpandListener(groupExpandListener);
        expand_list_month_report.setOnGroupCollapseListener(groupCollapseListener);
    }

    /**
     * 展开group的监听事件
     */
    private ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
            // Only groups 1 and up are tracked in the adapter's map. The adapter is set before any
            // expandGroup call, so it is non-null here.
            if (groupPosition != 0) {
                _expandableListAdapter.getGroupExpandableMap().put(groupPosition, true);
            }
        }
    };

    /**
     * 关闭group的监听事件
     */
    private ExpandableListView.OnGroupCollapseListener groupCollapseListener =
            new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    if (groupPosition != 0) {
                        // Boxed so the call removes the Integer key.
                        _expandableListAdapter.getGroupExpandableMap().remove(Integer.valueOf(groupPosition));
                    }
                }
            };

    /**
     * 点击事件监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tv_operate_all_group) {
                TextView switch_btn = _expandableListAdapter.getTv_operate_all_group();
                // The button's current label decides the action, and any other label does nothing.
                // Both loops start at 1 so group 0 is never collapsed.
                if (switch_btn.getText().equals(getResources().getString(R.string.open_all_item))) {
                    for (int i = 1; i < expand_list_month_report.getExpandableListAdapter().getGroupCount(); i++) {
                        if (!expand_list_month_report.isGroupExpanded(i))
                            expand_list_month_report.expandGroup(i);
                    }
                } else if (switch_btn.getText().equals(getResources().getString(R.string.close_all_item))) {
                    for (int i = 1; i < expand_list_month_report.getExpandableListAdapter().getGroupCount(); i++) {
                        if (expand_list_month_report.isGroupExpanded(i)) {
                            expand_list_month_report.collapseGroup(i);
                        }
                    }
                }
            }
        }
    };

    /**
     * 获取数据
     */
    public void getData() {
        _normalDialog.showLoadingDialog2();
        new GetSleepReportsTask().execute();
    }

    /**
     * 获取眠床统计报告异步类
     */
    class GetSleepReportsTask extends AsyncTask<Void, Void, List<SleepDayBriefReport>> {

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected List<SleepDayBriefReport> doInBackground(Void... params) {
            List<SleepDayBriefReport> list = null;
            final BgsRetCode retCode = BgsRetCode.toBgsRetCode(ECSService.getStatisticsReportByDevId(
                    LoginActivity.getSessionId(),
                    _cid,
                    _mattressId,
                    simpleDateFormat.format(SleepReportActivity.getMonthStartTime()),
                    simpleDateFormat.format(SleepReportActivity.getMonthEndTime())));

            // A null or "fail" reply gives a null list, which is still passed to the chart in
            // onPostExecute.
            if (retCode == null || "fail".equals(retCode.getRetCode())) {
                return null;
            }

            list = JacksonUtil.json2List(retCode.getRetValue(), SleepDayBriefReport.class);
            return list;
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p>
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param result The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(List<SleepDayBriefReport> result) {
            try {
                _sleepHistoryChart.setData(
                        SleepReportActivity.getMonthStartTime(),
                        SleepReportActivity.getMonthEndTime(),
                        result);

                // The adapter is created once for each view. Later fetches reuse it and only refresh it.
                if (_expandableListAdapter == null) {
                    _expandableListAdapter = new StatisticsReportExpandableListAdapter(_groupList,
                            getActivity(), _sleepHistoryChart, clickListener);
                    expand_list_month_report.setAdapter(_expandableListAdapter);
                } else {
                    _expandableListAdapter.notifyDataSetChanged();
                }
                expand_list_month_report.expandGroup(0, true);
                expand_list_month_report.expandGroup(1, true);
                // Keeps the map entry for group 1 in step with the expanded state set just above.
                _expandableListAdapter.getGroupExpandableMap().put(1, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Outside the try so the dialog closes even if updating the list throws.
            _normalDialog.dismiss();
        }
    }
}
