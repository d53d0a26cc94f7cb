/*
 * Loads and saves a device's five phone numbers and a volume value. On create it reads the device
 * id from the launching intent and fetches the current settings on a background thread. On a
 * "success" reply whose value parses into DevSettingPhone, it fills the six fields on the UI
 * thread. Tapping the config button checks the volume on the UI thread, then sends all six field
 * values from a new thread. The title bar's left image and the button share one click listener,
 * and both server calls depend on _devId and LoginActivity's session id.
 */
package com.yf.qinkeshi.activity.callSystem;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.ECSService;
import com.yf.qinkeshi.domain.DevSettingPhone;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;

public class MobilePhoneConfigActivity extends BaseActivity {

    /**
     * Device id from the "device_id" intent extra; it is null if the extra is absent and is passed
     * as is to both server calls.
     */
    private String _devId;

    @FindView(R.id.et_mobile_phone1)
    private EditText edit_alarm_gw_phone1;
    @FindView(R.id.et_mobile_phone2)
    private EditText edit_alarm_gw_phone2;
    @FindView(R.id.et_mobile_phone3)
    private EditText edit_alarm_gw_phone3;
    @FindView(R.id.et_mobile_phone4)
    private EditText edit_alarm_gw_phone4;
    @FindView(R.id.et_mobile_phone5)
    private EditText edit_alarm_gw_phone5;
    @FindView(R.id.et_mobile_volume)
    private EditText edit_mobile_volume;

    @FindView(R.id.mobile_config_button)
    private Button mobile_config_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_config);
        _devId = getIntent().getStringExtra("device_id");
        initWidget();
        // The fetch returns at once and the fields are filled later, when the reply arrives.
        getDevPhones();
        widgetEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initWidget() {
        new TitleBuilderUtil(this, R.id.add_device_title_bar)
            .setLeftImageView(R.drawable.b_left).setMidTitle(getResources().getString(R.string.config_mobile_phone))
            .setTitleColor(Color.BLACK).setTitleRes(R.color.actionbar_res_color)
            .setLeftOnclickListener(clickListener);
    }

    private void widgetEvent() {
        mobile_config_button.setOnClickListener(clickListener);
    }

    /**
     * Runs the server query off the UI thread. A null parse, a "fail" or any other code, an empty
     * value or an unparsable body ends the thread without a message and leaves the fields as laid
     * out.
     */
    private void getDevPhones() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String selectDevSettingRsp = ECSService.getDevSetting(LoginActivity.getSessionId(), _devId);
                BgsRetCode selectDevSetting = BgsRetCode.toBgsRetCode(selectDevSettingRsp);
                if (selectDevSetting == null)
                    return;
                else {
                    if ("fail".equals(selectDevSetting.getRetCode())) {
                        return;
                    } else if ("success".equals(selectDevSetting.getRetCode())) {
                        if (TextUtils.isEmpty(selectDevSetting.getRetValue()))
                            return;
                        final DevSettingPhone devSettingPhone = JacksonUtil.json2Obj(selectDevSetting.getRetValue(),
                                DevSettingPhone.class);
                        if (devSettingPhone != null) {
                            // Views may only be touched on the UI thread, so the parsed object,
                            // made final for this closure, is applied there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    edit_alarm_gw_phone1.setText(devSettingPhone.getNumber1());
                                    edit_alarm_gw_phone2.setText(devSettingPhone.getNumber2());
                                    edit_alarm_gw_phone3.setText(devSettingPhone.getNumber3());
                                    edit_alarm_gw_phone4.setText(devSettingPhone.getNumber4());
                                    edit_alarm_gw_phone5.setText(devSettingPhone.getNumber5());
                                    edit_mobile_volume.setText(devSettingPhone.getVolume());
                                }
                            });
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * All six fields are read on the UI thread before the worker starts, so the thread sends a
     * snapshot of the text as it was at the tap.
     */
    private void mobileConfig() {
        final String serverPhone1 = edit_alarm_gw_phone1.getText().toString();
        final String serverPhone2 = edit_alarm_gw_phone2.getText().toString();
        final String serverPhone3 = edit_alarm_gw_phone3.getText().toString();
        final String serverPhone4 = edit_alarm_gw_phone4.getText().toString();
        final String serverPhone5 = edit_alarm_gw_phone5.getText().toString();
        final String volume = edit_mobile_volume.getText().toString();
        // An empty volume skips the check and is sent as an empty string.
        if (!TextUtils.isEmpty(volume)) {
            int vol;
            try {
                // Non-numeric text such as "abc" raises NumberFormatException and becomes 0, which
                // the next check rejects.
                vol = Integer.valueOf(volume);
            } catch (NumberFormatException e) {
                vol = 0;
            }
            // Trace: "3" passes, "7" fails as above 5, and "0" or "abc" fails as 0; on failure the
            // toast is shown and nothing is sent.
            if (vol > 5 || vol == 0) {
                T.showShort(getApplicationContext(), "音量请输入1~5数字！");
                return;
            }
        }

        // Each tap starts its own thread, so repeated taps send parallel requests.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String retCode = ECSService.setDevPhoneNum(LoginActivity.getSessionId(), _devId,
                    serverPhone1,serverPhone2,serverPhone3,serverPhone4,serverPhone5,volume);
                // Only a "success" reply shows a toast. Every other reply is silent.
                BgsRetCode ret = BgsRetCode.toBgsRetCode(retCode);
                if (ret != null && "success".equals(ret.getRetCode())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            T.showShort(getApplicationContext(), "配置成功！");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Shared by the title bar, whose left image (iv_left) closes the screen, and by the config
     * button; any other id is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
                case R.id.mobile_config_button:
                    mobileConfig();
                    break;
                default:
                    break;
            }
        }
    };


}
