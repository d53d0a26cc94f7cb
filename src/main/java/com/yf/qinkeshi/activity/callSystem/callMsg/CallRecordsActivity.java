/*
 * Shows a list of call messages fetched from the server, reloading on create and on each
 * pull-to-refresh. Each load sends the request on an RxJava io thread and handles the reply on the
 * main thread. A "success" reply is parsed a second time into a typed list, which replaces the
 * contents of _callMessageList. The adapter is built around that same list on the first non-empty
 * load and only notified after that, so the list must stay the same instance.
 */
package com.yf.qinkeshi.activity.callSystem.callMsg;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.adapter.CallRecordsAdapter;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.domain.callSystem.CallMessage;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.PullRefreshLayout.PullRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CallRecordsActivity extends BaseActivity {

    /**
     * Shared with the adapter; it is cleared and refilled in place and never reassigned.
     */
    private List<CallMessage> _callMessageList = new ArrayList<>();
    /**
     * Null until the first load that returns at least one message.
     */
    private CallRecordsAdapter _adapter;

    @FindView(R.id.cp_refresh_layout)
    private PullRefreshLayout cp_refresh_layout;
    @FindView(R.id.list_call_records)
    private ListView list_call_records;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_records);
        initWidget();
    }

    private void initWidget() {
        new TitleBuilderUtil(this, R.id.add_device_title_bar)
                .setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.call_record))
                .setTitleColor(Color.BLACK)
                .setTitleRes(R.color.actionbar_res_color)
                .setLeftOnclickListener(clickListener);
        cp_refresh_layout.setRefreshStyle(3);
        cp_refresh_layout.setDurations(700, 0);
        // Each pull triggers a full reload; onComplete has no work.
        cp_refresh_layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUnhandledCallMessageList();
            }

            @Override
            public void onComplete() {

            }
        });

        getUnhandledCallMessageList();
    }

    private void getUnhandledCallMessageList() {
        // The query window ends at the current time, so each load covers 0 to now and
        // includes records that arrived since the previous load.
        final long finalEndTime = System.currentTimeMillis();
        // The empty string only starts the chain; map ignores it and returns the raw JSON reply.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        // Arrays.toString turns this array into the text "[0, 1, 3, 8]", which is
                        // sent as the type filter.
                        byte[] typeArray = {(byte) 0x00, (byte) 0x01, (byte) 0x03, (byte) 0x08};
                        return ECSService2.getCallMessageList(LoginActivity.getSessionId(),
                                Arrays.toString(typeArray), 0L, finalEndTime);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // The first parse reads only the envelope to check the code. A null result
                        // or any other code drops the reply silently and leaves the list
                        // unchanged.
                        RetTemplate retTemplate = RetTemplate.jacksonToRetTemplate(s);
                        if (retTemplate != null && "success".equals(retTemplate.getRetCode())) {
                            RetTemplate<List<CallMessage>> callMessageRetTemplate = null;
                            try {
                                // The TypeReference makes Jackson build CallMessage objects for
                                // the value instead of maps. On IOException the template stays
                                // null and the no-records toast is shown.
                                callMessageRetTemplate = JacksonUtil.getObjMapperInst()
                                        .readValue(s, new TypeReference<RetTemplate<ArrayList<CallMessage>>>() {
                                        });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (callMessageRetTemplate != null
                                    && callMessageRetTemplate.getRetValue() != null
                                    && callMessageRetTemplate.getRetValue().size() != 0) {
                                // Replace rather than append: each load returns the whole window,
                                // so keeping old items would duplicate them.
                                _callMessageList.clear();
                                _callMessageList.addAll(callMessageRetTemplate.getRetValue());
                                if (_adapter == null) {
                                    _adapter = new CallRecordsAdapter(CallRecordsActivity.this, _callMessageList);
                                    list_call_records.setAdapter(_adapter);
                                } else {
                                    _adapter.notifyDataSetChanged();
                                }
                            } else {
                                // An empty or missing list shows a toast but keeps whatever was
                                // shown before.
                                T.showShort(MyApp.app, getString(R.string.no_more_call_record));
                            }
                        }
                    }
                });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    CallRecordsActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

}
