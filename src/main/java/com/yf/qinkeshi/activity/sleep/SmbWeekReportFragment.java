/*
 * Shows a week's sleep statistics as an expandable list of six groups, backed by a
 * SmbHistoryChart. onViewCreated reads the device and cpId arguments, builds the group titles and
 * starts GetSleepReportsTask. That task requests the reports for the week bounded by
 * SleepReportActivity's start and end times, then, on the main thread, loads them into the chart
 * and binds or refreshes the adapter. The expand and collapse listeners record each group except
 * group 0 in the adapter's expanded map, and a tv_operate_all_group view taken from the adapter
 * expands or collapses groups 1 onward together. A loading dialog is shown for each fetch and is
 * dismissed when the fetch ends or the fragment is destroyed.
 */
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
 * @Title: SmbWeekReportFragment.java
 *
 */

public class SmbWeekReportFragment extends BaseFragment {

    private StatisticsReportExpandableListAdapter _expandableListAdapter = null;
    private List<String> _groupList = new ArrayList<String>();
    private SmbHistoryChart _smbHistoryChart = null;
    private String _mattressId = null;
    private String _cid = null;

    /**
     * Formats the week bounds as yyyy-MM-dd, the form sent with the report request.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private NormalDialog _normalDialog = null;
    private ExpandableListView expand_list_week_report;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sleep_week_report_frag, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments must be read before initVariable, whose getData call starts the request that
        // uses _cid and _mattressId. widgetEvent runs after the task has started, but
        // onPostExecute is posted to the main thread, so the listeners are in place before any
        // group is expanded.
        dateFormat.setTimeZone(TimeZone.getDefault());
        getArgument();
        initVariable(view);
        widgetEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (_normalDialog != null) {
            _normalDialog.dismiss();
        }
    }

    /**
     * 取参数
     */
    public void getArgument() {
        // Requires arguments holding "device_id" and "cpId". With no arguments set, getArguments()
        // returns null and the next line throws NullPointerException.
        Bundle bundle = getArguments();
        _mattressId = bundle.getString("device_id");
        _cid = bundle.getString("cpId");
    }

    /**
     * 初始化变量
     *
     * @param view
     */
    private void initVariable(View view) {
        _normalDialog = new NormalDialog(getActivity());
        _smbHistoryChart = new SmbHistoryChart();
        // Cleared so that the next load builds an adapter bound to this view's list instead of
        // notifying one from an earlier view.
        _expandableListAdapter = null;
        Bundle bundle = getArguments();
        _mattressId = bundle.getString("device_id");
        // Six groups in a fixed order. Each load opens group 0, and group 0 is left out of the
        // expanded map and of the open-all and close-all loops.
        _groupList.clear();
        _groupList.add(getResources().getString(R.string.sleep_statistics));
        _groupList.add(getResources().getString(R.string.sleep_quality_statistics));
        _groupList.add(getResources().getString(R.string.sleep_modeltype_statistics));
        _groupList.add(getResources().getString(R.string.sleep_time_statistics));
        _groupList.add(getResources().getString(R.string.heart_rate_statistics));
        _groupList.add(getResources().getString(R.string.sleep_activity_statistics));
        expand_list_week_report = (ExpandableListView) view.findViewById(R.id.expand_list_week_report);
        //去掉伸缩按钮
        expand_list_week_report.setGroupIndicator(null);
        expand_list_week_report.setChildIndicator(null);
        getData();
    }

    /**
     * 组件事件
     */
    private void widgetEvent() {
        //:绑定expandableListView展开收起事件
        expand_list_week_report.setOnGroupExpandListener(groupExpandListener);
        expand_list_week_report.setOnGroupCollapseListener(groupCollapseListener);
    }

    /**
     * 分组展开事件
     */
    private ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
            // Group 0 is skipped, so the map only ever holds positions from 1 up; collapsing
            // removes the key instead of storing false.
            if (groupPosition != 0) {
                _expandableListAdapter.getGroupExpandableMap().put(groupPosition, true);
            }
        }
    };

    /**
     * 分组收起事件
     */
    private ExpandableListView.OnGroupCollapseListener groupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
        @Override
        public void onGroupCollapse(int groupPosition) {
            if (groupPosition != 0) {
                _expandableListAdapter.getGroupExpandableMap().remove(groupPosition);
            }
        }
    };

    /**
     * 按钮点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_operate_all_group://展开、收起按钮
                    TextView tv_operate_all_group = _expandableListAdapter.getTv_operate_all_group();
                    // The current mode is read from the button's text by comparing it with the
                    // open_all_item and close_all_item strings; text matching neither does
                    // nothing. Both loops start at 1 and leave group 0 as it is, and each expand
                    // or collapse also reaches the listeners above, which keeps the map in step.
                    if (tv_operate_all_group.getText().equals(getResources().getString(R.string.open_all_item))) {//展开时
                        for (int i = 1; i < expand_list_week_report.getExpandableListAdapter().getGroupCount(); i++) {
                            if (!expand_list_week_report.isGroupExpanded(i)) {
                                expand_list_week_report.expandGroup(i);
                            }
                        }
                    } else if (tv_operate_all_group.getText().equals(getResources().getString(R.string.close_all_item))) {//关闭时
                        for (int i = 1; i < expand_list_week_report.getExpandableListAdapter().getGroupCount(); i++) {
                            if (expand_list_week_report.isGroupExpanded(i)) {
                                expand_list_week_report.collapseGroup(i);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取统计报告
     */
    public void getData() {
        // The dialog is shown before the task starts and is dismissed at the end of onPostExecute.
        _normalDialog.showLoadingDialog2();
        new GetSleepReportsTask().execute();
    }

    class GetSleepReportsTask extends AsyncTask<Void, Void, List<SleepDayBriefReport>> {

        @Override
        protected List<SleepDayBriefReport> doInBackground(Void... params) {
            // Runs off the main thread. The week bounds come from SleepReportActivity's static
            // getters, formatted by dateFormat, and the session id comes from LoginActivity.
            String value = ECSService.getStatisticsReportByDevId(LoginActivity.getSessionId(), _cid, _mattressId, dateFormat.format(SleepReportActivity.getWeekStartTime()), dateFormat.format(SleepReportActivity.getWeekEndTime()));
            BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(value);
            // A null parse or a "fail" code yields a null list rather than an exception, and
            // onPostExecute still passes that null to the chart.
            if (bgsRetCode == null || "fail".equals(bgsRetCode.getRetCode())) {
                return null;
            }
            List<SleepDayBriefReport> list = JacksonUtil.json2List(bgsRetCode.getRetValue(), SleepDayBriefReport.class);
            return list;
        }

        @Override
        protected void onPostExecute(List<SleepDayBriefReport> sleepDayBriefReports) {
            try {
                // setData runs before the adapter is created or notified, so the adapter is built
                // with, or refreshed from, a chart that already holds this load.
                _smbHistoryChart.setData(SleepReportActivity.getWeekStartTime(), SleepReportActivity.getWeekEndTime(), sleepDayBriefReports);
                // The adapter is built once for each view. Later loads reuse it and only notify it
                // of the change.
                if (_expandableListAdapter == null) {
                    _expandableListAdapter = new StatisticsReportExpandableListAdapter(_groupList, getActivity(), _smbHistoryChart, clickListener);

                    expand_list_week_report.setAdapter(_expandableListAdapter);
                } else {
                    _expandableListAdapter.notifyDataSetChanged();
                }
                // Groups 0 and 1 are opened after every load, and group 1 is also put in the map
                // directly.
                expand_list_week_report.expandGroup(0, true);
                expand_list_week_report.expandGroup(1, true);
                //将下标为1的分组记为展开
                _expandableListAdapter.getGroupExpandableMap().put(1, true);


            } catch (Exception e) {
                e.printStackTrace();
            }
            // This call sits outside the try, so the loading dialog closes even when the block
            // above throws.
            _normalDialog.dismiss();
        }

    }
}
