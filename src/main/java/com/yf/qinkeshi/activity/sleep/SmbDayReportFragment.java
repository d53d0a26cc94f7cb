/*
 * Shows one day's sleep report for a mattress device. onViewCreated reads the device and cp ids,
 * builds the day chart, pie handler and group titles, and then getData shows a loading dialog and
 * starts GetSleepDayReportTask. The task's doInBackground fetches the per-minute records and the
 * brief report off the UI thread and fills the shared pieSleepDuration with coloured segments.
 * onPostExecute then passes the report, masks, records and charts to
 * DayReportExpandableListAdapter. The fields records, pieSleepDuration and sleepDurations are
 * written by the background step and read by onPostExecute, and the day bounds come from
 * SleepReportActivity's static getters.
 */
package com.yf.qinkeshi.activity.sleep;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseFragment;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.adapter.DayReportExpandableListAdapter;
import com.yf.qinkeshi.common.ECSService;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.util.ByteUtils;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.view.NormalDialog;
import com.yf.smblib.domain.SMBPerMinuteRecord;
import com.yf.smblib.domain.SleepDayBriefReport;
import com.yf.smblib.domain.TimeQuantum;
import com.yf.smblib.domain.chartModel.SleepTimePieDuration;
import com.yf.smblib.domain.chartModel.TimeMask;
import com.yf.smblib.listener.SmbClickListener;
import com.yf.smblib.smbChart.SmbDayChart;
import com.yf.smblib.smbChartHandler.SmbSleepDurationPieChartHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 智能眠床日睡眠报告的Fragment
 */
public class SmbDayReportFragment extends BaseFragment {

    private ExpandableListView expand_list_day_report;
    private SmbSleepDurationPieChartHandler smbSleepDurationChartHandler = null;
    private List<String> _groupList = new ArrayList<>();
    private String _mattressId = null;
    private String _cpId = null;
    /**
     * Created in initVariable and refilled by each GetSleepDayReportTask run, and the adapter
     * receives this same object.
     */
    private SleepTimePieDuration pieSleepDuration=null;
    /**
     * Reused segment list, cleared at the start of each pie build and then set into
     * pieSleepDuration by reference.
     */
    private List<SleepTimePieDuration.SleepDuration> sleepDurations=new ArrayList<SleepTimePieDuration.SleepDuration>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final String COLOR_NO_BODY="#C0C0C0";
    public static final String COLOR_IN_BED="#2dc54c";
    public static final long ONE_DAY_TIMEINMILLIS=86400000L;//一天有多少毫秒
    private SmbDayChart smbDayChart=null;//智能眠床心率呼吸曲线图


    /**
     * Written in doInBackground and read in onPostExecute, and stays null when the per-minute
     * fetch fails.
     */
    private List<SMBPerMinuteRecord> records=null;//历史曲线数据
    private NormalDialog _normalDialog = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sleep_day_report_frag, container, false);
    }

    @Override
    public void onViewCreated(View view,  Bundle savedInstanceState) {
        dateFormat.setTimeZone(TimeZone.getDefault());
        // Must run before initVariable, because initVariable ends by starting the task that reads
        // _mattressId and _cpId.
        getArgument();
        initVariable(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog exists only once onViewCreated has run, since initVariable is what creates it.
        if (_normalDialog != null) {
            _normalDialog.dismiss();
        }
    }

    /**
     * Needs non-null fragment arguments carrying the keys "device_id" and "cpId", or
     * getArguments() throws.
     */
    public void getArgument() {
        _mattressId = getArguments().getString("device_id");
        _cpId = getArguments().getString("cpId");
    }

    private void initVariable(View view) {
        // Created first because getData, called at the end of this method, immediately shows the
        // loading dialog on it.
        _normalDialog = new NormalDialog(getActivity());
        pieSleepDuration =new SleepTimePieDuration();
        //历史曲线图对象
        smbDayChart=new SmbDayChart(getContext());
        smbDayChart.setHeartRateExtremeCircleColor(getContext().getResources().getColor(R.color.minHeartRate),
                getContext().getResources().getColor(R.color.maxHeartRate));
        //给历史曲线设置回调函数
        smbDayChart.setSmbClickListener(new SmbClickListener() {
            //返回点击的日期和选中的呼吸状态值
            public void onClick(long selectTimeMillis , int smbState) {
                // Only states 0 to 3 show a toast, and any other value is ignored.
                switch (smbState) {
                    case 0:
                        com.yf.smblib.utils.T.showShort(getContext().getApplicationContext()
                                , getString(R.string.smb_state_no_boby));
                        break;
                    case 1:
                        com.yf.smblib.utils.T.showShort(getContext().getApplicationContext()
                                , getString(R.string.smb_state_in_bed));
                        break;
                    case 2:
                        com.yf.smblib.utils.T.showShort(getContext().getApplicationContext()
                                , getString(R.string.smb_state_body_move));
                        break;
                    case 3:
                        com.yf.smblib.utils.T.showShort(getContext().getApplicationContext()
                                , getString(R.string.smb_state_dev_off_line));
                        break;
                }
            }
        });


        smbSleepDurationChartHandler = new SmbSleepDurationPieChartHandler();
        _mattressId = getArguments().getString("device_id");
        // Cleared so a recreated view does not duplicate titles, and order matters because
        // onPostExecute expands groups 0 and 1.
        _groupList.clear();
        _groupList.add(getResources().getString(R.string.sleep_statistics));
        _groupList.add(getResources().getString(R.string.sleep_night_quality_statistics));
        _groupList.add(getResources().getString(R.string.sleep_heart_rate));
        _groupList.add(getResources().getString(R.string.sleep_event));
        _groupList.add(getResources().getString(R.string.slp_pos));
        expand_list_day_report = (ExpandableListView) view.findViewById(R.id.expand_list_day_report);
        // Passing null removes the default expand arrows for both groups and children.
        expand_list_day_report.setGroupIndicator(null);
        expand_list_day_report.setChildIndicator(null);
        // Called last, since onPostExecute uses the list view, chart and group titles set up
        // above.
        getData();
    }

    /**
     * 获取历史曲线数据源
     * @return 历史曲线的数据列表
     */
    public List<SMBPerMinuteRecord> getSmbData(String mattressId, String minTime, String maxTime){
        byte[] value = ECSService.getNewSmbPerMinuteRecord(LoginActivity.getSessionId(), mattressId, minTime, maxTime,_cpId);
        // An absent or empty response becomes null, and the chart then gets null records.
        if (null == value || 0 == value.length) {
            return null;
        }
        // The body is gzip-decompressed and decoded with the platform default charset before being
        // parsed as a BgsRetCode.
        final BgsRetCode retCodeGetData = BgsRetCode.toBgsRetCode(new String(ByteUtils.unGZip(value, value.length)));
        if (null == retCodeGetData) {
            return null;
        }
        if ("fail".equals(retCodeGetData.getRetCode())) {
            return null;
        }
        // A JSON parse exception is printed and leaves this null, so every failure path of this
        // method returns null.
        List<SMBPerMinuteRecord> smbPerMinuteRecord = null;
        try{
            smbPerMinuteRecord = JacksonUtil.json2List(retCodeGetData.getRetValue(), SMBPerMinuteRecord.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return smbPerMinuteRecord;
    }

    /**
     * 将仪器离床的时间生成一个遮罩列表返回
     * @param sleepDayBriefReport
     * @return 遮罩列表
     */
    public List<TimeMask> generateTimeMask(SleepDayBriefReport sleepDayBriefReport){
        // Returns null when there is no report or bed or wake-up time is zero, so the chart draws
        // no masks.
        if (null==sleepDayBriefReport||
                sleepDayBriefReport.getBedTime()==0||
                sleepDayBriefReport.getWakeUpTime()==0){
            return null;
        }
        List<TimeMask> timeMaskList=new ArrayList<>();
        TimeMask timeMask=new TimeMask();
        timeMask.setColor(Color.parseColor("#0F000000"));
        // The first mask runs from day start to bed time. For example, with day start D, bedTime
        // D+1h and wakeUpTime D+8h, the masks are [D, D+1h] and [D+8h, D+24h].
        timeMask.setMaskStartTime(SleepReportActivity.getDayStartTime());
        timeMask.setMaskEndTime(sleepDayBriefReport.getBedTime());

        TimeMask timeMask1=new TimeMask();
        timeMask1.setColor(timeMask.getColor());
        timeMask1.setMaskStartTime(sleepDayBriefReport.getWakeUpTime());
        timeMask1.setMaskEndTime(SleepReportActivity.getDayStartTime()+ONE_DAY_TIMEINMILLIS);
        timeMaskList.add(timeMask);
        timeMaskList.add(timeMask1);
        return timeMaskList;
    }

    public void getData(){
        // The dialog is shown before the task starts and is dismissed at the end of onPostExecute
        // on every path.
        _normalDialog.showLoadingDialog2();
        new GetSleepDayReportTask().execute();
    }

    class GetSleepDayReportTask extends AsyncTask<Void, Void, SleepDayBriefReport> {
        @Override
        protected SleepDayBriefReport doInBackground(Void... params) {
            SleepDayBriefReport report = null;
            // Drops the previous run's segments, and on later runs this can be the same
            // sleepDurations list that is cleared again below.
            if (pieSleepDuration.getSleepDurationList()!=null && pieSleepDuration.getSleepDurationList().size()!=0){//若ArrayLis不为null且不为空
                pieSleepDuration.getSleepDurationList().clear();
            }
            // A null result here does not stop the brief-report request that follows.
            records=getSmbData(_mattressId, String.valueOf(SleepReportActivity.getDayStartTime()), String.valueOf(SleepReportActivity.getDayEndTime()));//获取历史曲线数据
            ECSParam.GetSleepBriefReport getSleepBriefReport =
                    new ECSParam.GetSleepBriefReport(_mattressId, SleepReportActivity.getDayStartTime(), SleepReportActivity.getDayEndTime());
            final BgsRetCode retCode = BgsRetCode.toBgsRetCode(ECSService.getSleepBriefReport(
                    LoginActivity.getSessionId(),
                    _cpId,
                    JacksonUtil.obj2Json(getSleepBriefReport)));
            // A missing or "fail" result yields null, which onPostExecute turns into an empty
            // report and a no_report toast.
            if (retCode == null || "fail".equals(retCode.getRetCode())) {
                return null;
            }
            report = JacksonUtil.json2Obj(retCode.getRetValue(), SleepDayBriefReport.class);
            if (null==report){
                return null;
            }
            List<TimeQuantum> timeQuantumlist=report.getSleepIntervalList();
            // With no in-bed intervals the report is returned without building new pie segments.
            if (timeQuantumlist==null||timeQuantumlist.size()==0){
                return report;
            }

            try{
                pieSleepDuration.setStartTime(SleepReportActivity.getDayStartTime());
                // The pie always spans exactly 24 hours from the day start.
                pieSleepDuration.setEndTime(SleepReportActivity.getDayStartTime()+ONE_DAY_TIMEINMILLIS);
            }catch(Exception e){
                e.printStackTrace();
            }
            //生成SleepDuration列表
            long beginTime=pieSleepDuration.getStartTime();
            sleepDurations.clear();
            int len=timeQuantumlist.size();
            // Each interval adds a grey gap segment from the previous end to in-bed time, then a
            // green segment to off-bed time. For example, intervals [D+1h, D+3h] and [D+4h, D+7h]
            // give grey D..D+1h, green D+1h..D+3h, grey D+3h..D+4h and green D+4h..D+7h, with the
            // grey tail added after the loop.
            for(int i=0;i<len;i++){
                SleepTimePieDuration.SleepDuration sleepDuration1=new SleepTimePieDuration.SleepDuration();
                sleepDuration1.startTime=beginTime;
                sleepDuration1.endTime=timeQuantumlist.get(i).getInBedTime();
                sleepDuration1.pieColor= Color.parseColor(COLOR_NO_BODY);

                SleepTimePieDuration.SleepDuration sleepDuration2=new SleepTimePieDuration.SleepDuration();
                sleepDuration2.startTime=sleepDuration1.endTime;
                sleepDuration2.endTime=timeQuantumlist.get(i).getOffBedTime();
                sleepDuration2.pieColor= Color.parseColor(COLOR_IN_BED);

                // The next gap starts where this in-bed segment ends, so the segments are
                // contiguous only when the intervals arrive in time order.
                beginTime=sleepDuration2.endTime;
                sleepDurations.add(sleepDuration1);
                sleepDurations.add(sleepDuration2);
            }
            // The closing grey segment runs from the last off-bed time to the end of the day.
            SleepTimePieDuration.SleepDuration sleepDuration=new SleepTimePieDuration.SleepDuration();
            sleepDuration.startTime=beginTime;
            sleepDuration.endTime=pieSleepDuration.getEndTime();
            sleepDuration.pieColor= Color.parseColor(COLOR_NO_BODY);
            sleepDurations.add(sleepDuration);
            pieSleepDuration.setSleepDurationList(sleepDurations);
            return report;
        }
        @Override
        protected void onPostExecute(SleepDayBriefReport result) {
            try {
                if (result == null) {
                    // An empty report replaces null so that the chart and adapter are still built
                    // and show no values.
                    result = new SleepDayBriefReport();
                    com.yf.qinkeshi.util.T.showShort(getActivity(), getResources().getString(R.string.no_report));
                }
                smbDayChart.setTimeMaskList(generateTimeMask(result));//设置遮罩
                // The heart-rate extremes are applied only when both reported values are positive.
                if (result.getMinHeartRate()>0&&result.getMaxHeartRate()>0){//服务端回传的数据不对就不设置
                    smbDayChart.setHeartRateExtreme(result.getMinHeartRate()<0 ?
                            0: result.getMinHeartRate(), result.getMaxHeartRate()<0 ? 0 : result.getMaxHeartRate());
                }
                // The 60000 ms step means one chart point per minute, matching the per-minute
                // records fetched in doInBackground.
                smbDayChart.changeView(records,SleepReportActivity.getDayStartTime(),SleepReportActivity.getDayEndTime()
                                    ,60000L);//添加数据
                // A new adapter is built on every run, holding the shared pieSleepDuration and
                // smbDayChart.
                DayReportExpandableListAdapter expandableListAdapter = new DayReportExpandableListAdapter(
                        getActivity(), _groupList, result, smbSleepDurationChartHandler, pieSleepDuration, smbDayChart);
                expand_list_day_report.setAdapter(expandableListAdapter);
                // Opens the first two groups, the sleep statistics and the night quality
                // statistics, with animation.
                expand_list_day_report.expandGroup(0, true);
                expand_list_day_report.expandGroup(1, true);
            } catch (Exception e) {
                // Any exception during UI setup is only printed, and the dialog below is still
                // dismissed.
                e.printStackTrace();
            }
            _normalDialog.dismiss();
        }
    }
}
