/*
 * Backs the intranet call-system settings screen, where a switch turns the call-system websocket
 * on or off and four rows open related screens. Turning the switch on loads the saved server IP
 * and port from shared preferences into MyApp fields and requires a stored Identity row. If both
 * are present, it sets MyApp.isTurnOnIntranetWs and starts StartCsWsRunnable on a new thread.
 * Turning it off disconnects the socket when the manager reports state 1 and clears the flag. The
 * nursing-target, identity and call-record rows open only when QksProUtils.searchCS returns true.
 */
package com.yf.qinkeshi.activity.callSystemIntranet.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.callSystemIntranet.callMsg.CallRecordsIntranetActivity;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.common.callSystemIntranet.StartCsWsRunnable;
import com.yf.qinkeshi.common.callSystemIntranet.exception.WebSocketNullException;
import com.yf.qinkeshi.common.callSystemIntranet.webSocket.WebSocketManagerIntranet;
import com.yf.qinkeshi.domain.callSystemIntranet.Identity;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.QksProUtils;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.UISwitchButton;

import okhttp3.WebSocket;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 呼叫系统设置页面
 */
public class CallSettingIntranetActivity extends BaseActivity {
    @FindView(R.id.ll_server_setting)
    private LinearLayout ll_server_setting;

    @FindView(R.id.ll_nursing_target)
    private LinearLayout ll_nursing_target;

    @FindView(R.id.ll_identity_setting)
    private LinearLayout ll_identity_setting;

    @FindView(R.id.ll_call_record)
    private LinearLayout ll_call_record;

    @FindView(R.id.chkbtn_receive_alarm_info)
    private UISwitchButton chkbtn_receive_alarm_info;



    private static final String TAG = "CallSettingIntranetActivity";


    private DbManager _dbManager;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_call_system_intranet);
        // The database handle must exist before widgetEvent attaches the switch listener, because
        // that listener queries Identity through it.
        _dbManager = DBManagerUtil.getDBInstance();

        initWidget();
        widgetEvent();
    }

    /**
     * 初始化widget
     */
    private void initWidget() {
        new TitleBuilderUtil(this, R.id.add_device_title_bar)
                .setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.call_setting))
                .setTitleColor(Color.BLACK)
                .setTitleRes(R.color.actionbar_res_color)
                .setLeftOnclickListener(clickListener);

        // The switch only mirrors the global flag here. It is set before widgetEvent attaches the
        // listener, so this setChecked call starts or stops no connection.
        if (MyApp.isTurnOnIntranetWs){
            chkbtn_receive_alarm_info.setChecked(true);
        }else {
            chkbtn_receive_alarm_info.setChecked(false);
        }
    }

    /**
     * widget事件
     */
    private void widgetEvent() {
        ll_server_setting.setOnClickListener(clickListener);
        ll_identity_setting.setOnClickListener(clickListener);
        ll_nursing_target.setOnClickListener(clickListener);
        ll_call_record.setOnClickListener(clickListener);

        // Attached last so that only user toggles, and the listener's own setChecked(false)
        // resets, reach onCheckedChanged.
        chkbtn_receive_alarm_info.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * 开关状态变化事件
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case  R.id.chkbtn_receive_alarm_info:
                    try{
                        if(isChecked){
                            // The values are copied into MyApp statics because later code reads
                            // them from there. For example, ChooseIdentityTask reconnects using
                            // MyApp._intranet_CsIp and _intranet_CsPort.
                            MyApp._intranet_CsIp = SharedPreUtil.getInstance(CallSettingIntranetActivity.this).getString("cs_ip");
                            MyApp._intranet_CsPort = SharedPreUtil.getInstance(CallSettingIntranetActivity.this).getInt("cs_port");
                            // A blank IP or a port of 0 means no server is configured.
                            // setChecked(false) re-enters this listener with isChecked false, so
                            // the off branch runs and persists false. The break then skips the
                            // persist step for this outer call.
                            if (EcsStringUtils.isNullorWhiteSpace(MyApp._intranet_CsIp) || 0 == MyApp._intranet_CsPort){
                                chkbtn_receive_alarm_info.setChecked(false);
                                T.showShort(getApplicationContext(), R.string.call_system_setting_fail);
                                break;
                            }

                            // This runs as a synchronous query on the UI thread. A null result
                            // means no identity has been chosen yet, and the switch is reset the
                            // same way as above.
                            Identity identity = _dbManager.findFirst(Identity.class);
                            if (null == identity){
                                chkbtn_receive_alarm_info.setChecked(false);
                                T.showShort(getApplicationContext(), R.string.no_identity);
                                break;
                            }

                            MyApp.isTurnOnIntranetWs = true;

                            // The flag is set before the connection attempt, so it stays true even
                            // if the background connect later fails.
                            new Thread(new StartCsWsRunnable(CallSettingIntranetActivity.this)).start();
                        } else {
                            // 关闭呼叫系统
                            if (WebSocketManagerIntranet.getWsManager().getWsState() == 1){
                                // The disconnect happens only when the manager reports state 1. In
                                // any other state, only the flag is cleared.
                                WebSocket webSocket = WebSocketManagerIntranet.getWsManager().getWebSocket();
                                WebSocketManagerIntranet.getWsManager().disconnectWs(webSocket);
                            }

                            MyApp.isTurnOnIntranetWs = false;
                        }

                        // This is reached only after a successful on-path or any off-path. It
                        // stores the resulting flag so the switch state can be restored later.
                        SharedPreUtil.getInstance(getApplicationContext()).putBoolean("intranet_call_system_state", MyApp.isTurnOnIntranetWs);
                    }catch (WebSocketNullException e){
                        e.printStackTrace();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    /**
     * 按钮点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One Intent variable is shared by all branches, and each navigating case assigns it
            // before startActivity.
            Intent intent = null;
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.ll_server_setting:
                    intent = new Intent(CallSettingIntranetActivity.this, ServerSettingIntranetActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ll_nursing_target:
                    // The three rows below open their screen only when searchCS returns true. When
                    // it returns false, the tap does nothing further here.
                    if(QksProUtils.searchCS(CallSettingIntranetActivity.this)){
                        intent = new Intent(CallSettingIntranetActivity.this, NursingTargetIntranetActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.ll_identity_setting:
                    if(QksProUtils.searchCS(CallSettingIntranetActivity.this)){
                        intent = new Intent(CallSettingIntranetActivity.this, IdentitySettingIntranetActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.ll_call_record:
                    if(QksProUtils.searchCS(CallSettingIntranetActivity.this)){
                        intent = new Intent(CallSettingIntranetActivity.this, CallRecordsIntranetActivity.class);
                        startActivity(intent);
                    }
                default:
                    break;
            }
        }
    };
}
