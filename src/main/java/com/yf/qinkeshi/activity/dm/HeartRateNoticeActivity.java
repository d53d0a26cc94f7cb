/*
 * Shows and edits a device's heart-rate alert: an on/off switch plus maximum and minimum values.
 * On creation it reads the device id from the intent and starts a background thread that fetches
 * the current setting. When that setting returns with a success code, it fills the switch and both
 * fields on the UI thread. Pressing set sends the switch state and the raw text of both fields
 * from a new thread, and a toast appears only when the reply's code is "success". Failures in
 * either direction end silently.
 */
package com.yf.qinkeshi.activity.dm;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.domain.DeviceHeartSetting;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.NormalDialog;
import com.yf.qinkeshi.view.UISwitchButton;

import java.io.IOException;

import org.codehaus.jackson.type.TypeReference;

public class HeartRateNoticeActivity extends BaseActivity implements View.OnClickListener {

    @FindView(R.id.btn_set)
    Button btn_set;

    @FindView(R.id.heart_rate_max)
    EditText heart_rate_max;

    @FindView(R.id.heart_rate_min)
    EditText heart_rate_min;

    @FindView(R.id.notice_switch)
    UISwitchButton notice_switch;

    @FindView(R.id.ll_switch_open)
    LinearLayout ll_switch_open;

    private NormalDialog _loadingDialog = null;
    private String _devId = null;
    private String _uid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate_notice);
        initVariable();
        initWidget();
        listClickEvent();
        // Started after views and listeners are ready, because its callback writes straight into
        // the switch and the text fields.
        GetDevSettingTask getDevSettingTask = new GetDevSettingTask(_devId);
        getDevSettingTask.start();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (_loadingDialog != null) _loadingDialog.dismiss();
    }

    private void initVariable() {
        _loadingDialog = new NormalDialog(this);
        _devId = this.getIntent().getStringExtra("device_id");
        _uid = SharedPreUtil.getInstance(this.getApplicationContext()).getString(LoginActivity.getSessionId());
    }

    /**
     * 初始化界面
     */
    private void initWidget() {
        TitleBuilderUtil builderUtil = new TitleBuilderUtil(this);
        builderUtil.setMidTitle(this.getResources().getString(R.string.heart_rate_abnormal))
                .setLeftImageView(R.drawable.b_left)
                .setLeftOnclickListener(this);

    }

    private void listClickEvent() {
        btn_set.setOnClickListener(this);
        ll_switch_open.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // `iv_left` is the back image in the title bar; `initWidget` registers this activity
            // as its listener.
            case R.id.iv_left:
                this.finish();
                break;
            case R.id.btn_set:
                updateSetting();
                break;
            // Tapping the row only flips the switch locally; the state is sent to the server only
            // when set is pressed.
            case R.id.ll_switch_open:
                boolean checked = notice_switch.isChecked();
                notice_switch.setChecked(!checked);
        }
    }

    void updateSetting() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean checked = notice_switch.isChecked();
                // Both values go to the server as typed, unchecked, so empty text is sent as an
                // empty string.
                String max = heart_rate_max.getText().toString();
                String min = heart_rate_min.getText().toString();

                String sessionId = LoginActivity.getSessionId();
                /** 解析返回json(RetTemplate模板)，返回空失败*/
                String retJson = ECSService2.updateDevSetting(sessionId, _devId, checked, max, min);
                // An empty reply or one that cannot be parsed into a template stops here without
                // telling the user.
                if (EcsStringUtils.isNullorWhiteSpace(retJson)) return;
                RetTemplate retTemplate = RetTemplate.jacksonToRetTemplate(retJson);
                if (retTemplate == null) return;
                // Only the exact code "success" produces feedback; any other code is ignored.
                if ("success".equals(retTemplate.getRetCode())) {
                    // The toast is shown on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(HeartRateNoticeActivity.this, "心率提醒设置成功", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * An inner (non-static) thread, so it can reach the activity's views and `runOnUiThread`.
     */
    public class GetDevSettingTask extends Thread {
        String devId;

        GetDevSettingTask(String devId) {
            this.devId = devId;
        }

        @Override
        public void run() {
            String sessionId = LoginActivity.getSessionId();
            /** 解析返回json(RetTemplate模板)，返回空失败*/
            String retJson = ECSService2.getDevSetting(sessionId, devId);

            if (EcsStringUtils.isNullorWhiteSpace(retJson)) return;
            //用模板接收
            RetTemplate<DeviceHeartSetting> retTemplate = null;
            // The `TypeReference` keeps the generic type, so `retValue` is parsed as a
            // `DeviceHeartSetting`; a parse error is logged and leaves `retTemplate` null, which
            // ends the task.
            try {
                retTemplate = JacksonUtil.getObjMapperInst()
                        .readValue(retJson, new TypeReference<RetTemplate<DeviceHeartSetting>>() {
                        });
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (retTemplate == null) return;
            if ("success".equals(retTemplate.getRetCode())) {
                final DeviceHeartSetting deviceHeartSetting = retTemplate.getRetValue();
                // A success reply with no value leaves the form's current contents unchanged.
                if (deviceHeartSetting != null) {
                    // views may only be touched on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notice_switch.setChecked(deviceHeartSetting.isSwitchOpen());
                            heart_rate_max.setText(deviceHeartSetting.getHeartRateMax());
                            heart_rate_min.setText(deviceHeartSetting.getHeartRateMin());
                        }
                    });
                }
            }
        }
    }
}
