/*
 * Shows the intranet call records for the identity stored in the local database, loading them in
 * batches from CallEcsService. The first batch loads in initWidget, and each pull-to-refresh
 * requests records ending at the timestamp of the list's first element. Each batch is parsed,
 * appended to the shared list, sorted with CallMessageIntranetComparator, and pushed to one
 * adapter that wraps that same list. Any AlertorCallEventIntranet closes the screen.
 */
package com.yf.qinkeshi.activity.callSystemIntranet.callMsg;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.adapter.CallRecordsIntranetAdapter;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.common.callSystemIntranet.CallEcsService;
import com.yf.qinkeshi.domain.callSystemIntranet.CallMessageIntranet;
import com.yf.qinkeshi.domain.callSystemIntranet.Identity;
import com.yf.qinkeshi.event.AlertorEvent;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.SortUtils;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.PullRefreshLayout.PullRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CallRecordsIntranetActivity extends BaseActivity {

    @FindView(R.id.list_call_records)
    private ListView list_call_records;

    @FindView(R.id.cp_refresh_layout)
    private PullRefreshLayout cp_refresh_layout;

    /**
     * This is the same list instance the adapter is given, so the adapter sees changes through
     * notifyDataSetChanged.
     */
    private List<CallMessageIntranet> _CallMessageIntranetList = new ArrayList<>();

    private CallRecordsIntranetAdapter _adapter;

    private Identity _identity;
    private String _identityId;

    private SortUtils.CallMessageIntranetComparator CallMessageIntranetComparator = new SortUtils.CallMessageIntranetComparator();

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.iv_left){
                CallRecordsIntranetActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_call_records);
        // Read once. If there is no Identity row or the lookup throws, this stays null and every
        // later request yields null instead of calling the service.
        _identityId = getIdentityId();
        initWidget();
    }

    private void initWidget(){
        new TitleBuilderUtil(CallRecordsIntranetActivity.this, R.id.add_device_title_bar)
                .setLeftImageView(R.drawable.b_left)
                .setMidTitle(this.getResources().getString(R.string.call_record))
                .setTitleColor(Color.BLACK)
                .setTitleRes(R.color.actionbar_res_color)
                .setLeftOnclickListener(clickListener);
        cp_refresh_layout.setRefreshStyle(3);
        cp_refresh_layout.setDurations(700,0);
        cp_refresh_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull asks for the next batch, bounded by the current first element's
                // timestamp.
                getUnhandledCallMessageIntranetList();
            }

            @Override
            public void onComplete() {

            }
        });
        getUnhandledCallMessageIntranetList();
    }

    private String getIdentityId(){
        if(_identity==null){
            try {
                // If findFirst returns null, the getUid call throws a NullPointerException. The
                // catch below swallows it and the method returns null.
                _identity = DBManagerUtil.getDBInstance().findFirst(Identity.class);
                return _identity.getUid();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            return _identity.getUid();
        }
        return null;
    }

    private void getUnhandledCallMessageIntranetList(){
        final long finalEndTime;
        // The end bound is the timestamp of element 0 after the last sort. An empty list falls
        // back to the current time, so the first load ends at "now".
        if(_CallMessageIntranetList!=null&&_CallMessageIntranetList.size()>0){
            finalEndTime = _CallMessageIntranetList.get(0).getTimestamp();
        } else{
            finalEndTime = System.currentTimeMillis();
        }
        rx.Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                if(_identityId==null){
                    return null;
                }
                // The type argument is the string "[0, 1, 3, 8]" produced by Arrays.toString. The
                // other filter is null and the start argument is 0.
                return CallEcsService.getCallMessageList(_identityId, Arrays.toString(new byte[]{0,1,3,8}),null,0,finalEndTime);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                RetTemplate retTemplate;
                // The response is parsed twice. This first untyped pass only checks that retCode
                // is "success".
                retTemplate = RetTemplate.jacksonToRetTemplate(s);
                if(retTemplate!=null&& "success".equals(retTemplate.getRetCode())){

                }else{
                    return;
                }
                RetTemplate<ArrayList<CallMessageIntranet>> retTemplateCallList = null;
                try {
                    // The second parse uses a TypeReference to get the typed list of
                    // CallMessageIntranet.
                    retTemplateCallList = JacksonUtil.getObjMapperInst().readValue(s, new TypeReference<RetTemplate<ArrayList<CallMessageIntranet>>>() {
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A failed parse, a null list or an empty list all show the "no more records"
                // toast and leave the list unchanged.
                if(retTemplateCallList!=null&&retTemplateCallList.getRetValue()!=null&&retTemplateCallList.getRetValue().size()!=0){

                }else{
                    T.showShort(MyApp.app, getString(R.string.no_more_call_record));
                    return;
                }
                // This is the size before appending, used below to position the list.
                int count = _CallMessageIntranetList.size();
                for(CallMessageIntranet callMessageIntranet : retTemplateCallList.getRetValue()){
                    _CallMessageIntranetList.add(callMessageIntranet);
                }
                int size = _CallMessageIntranetList.size();
                if(size>1)
                    Collections.sort(_CallMessageIntranetList,CallMessageIntranetComparator);
                // The adapter is created on the first successful batch only. Later batches just
                // notify it.
                if(_adapter==null){
                    _adapter = new CallRecordsIntranetAdapter(CallRecordsIntranetActivity.this,_CallMessageIntranetList);
                    list_call_records.setAdapter(_adapter);
                }else{
                    _adapter.notifyDataSetChanged();
                }
                if(_CallMessageIntranetList.size()>count){
                    // Example: with 10 records held and 5 loaded, the size becomes 15 and position
                    // 15 − 10 = 5 is selected.
                    list_call_records.setSelection(_CallMessageIntranetList.size()-count);
                }
            }
        });
    }

    /**
     * Any incoming intranet call event closes this screen.
     */
    public void onEventMainThread(AlertorEvent.AlertorCallEventIntranet event) {
        finish();
    }
}
