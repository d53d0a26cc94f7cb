/*
 * Shows and edits a device's parameters for the device named by the "dev_id" intent extra. On
 * creation and on each refresh tap, a GetSmbParamTask fetches the configuration through
 * ECSService2 on a background thread, and refreshView copies it into the form, unpacking one byte
 * into an off-bed time and a threshold. The set button runs setDevParam, which reads the form,
 * packs those two values back into one byte and hands everything to a SetSmbParamTask, whose
 * result is shown as a toast. The AGC radio group keeps agcFlag in step with the checked button,
 * and that flag is what gets sent.
 */
package com.yf.qinkeshi.activity.sleep;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.domain.SmbConfigParam;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.T;

import java.io.IOException;

import org.codehaus.jackson.type.TypeReference;

/**
 * Function : 设备设置
 */

public class SmbParamSettingActivity extends BaseActivity {

    @FindView(R.id.btn_back)
    private ImageView btn_back;
    @FindView(R.id.tv_band_num)
    private TextView tv_band_num;
    @FindView(R.id.tv_setting)
    private TextView tv_setting;
    @FindView(R.id.radioBtn_agc_open)
    private RadioButton radioBtn_agc_open;
    @FindView(R.id.radioBtn_agc_close)
    private RadioButton radioBtn_agc_close;
    @FindView(R.id.radioGroup_agc)
    private RadioGroup radioGroup_agc;
    @FindView(R.id.tv_signal_intensity)
    private TextView tv_signal_intensity;
    @FindView(R.id.edit_amp_num)
    private EditText edit_amp_num;
    @FindView(R.id.edit_keepalive)
    private EditText edit_keepalive;
    @FindView(R.id.edit_human_para)
    private EditText edit_human_para;
    @FindView(R.id.edit_bodymove_level)
    private EditText edit_bodymove_level;
    @FindView(R.id.edit_turnover_level)
    private EditText edit_turnover_level;
    @FindView(R.id.edit_off_bed_time)
    private EditText edit_off_bed_time;
    @FindView(R.id.btn_param_refresh)
    private Button btn_param_refresh;
    @FindView(R.id.btn_param_setting)
    private Button btn_param_setting;
    @FindView(R.id.ll_param_setting)
    private LinearLayout ll_param_setting;
    @FindView(R.id.tv_param_setting)
    private TextView tv_param_setting;
    @FindView(R.id.ll_amp)
    private LinearLayout ll_amp;
    private int _clickCount = 0;
    /**
     * Device id from the intent's "dev_id" extra; getStringExtra gives null when the extra is
     * absent. The same value is passed to every fetch and set request.
     */
    private String _devId = null;

    private static final String SET_SUCCEED = "0";

    //agc状态标识
    private static final byte AGC_FLAG_OPEN = 0x01;
    private static final byte AGC_FLAG_CLOSE = 0x00;
    /**
     * AGC state sent with each set request as "0" or "1" through String.valueOf. It starts at 0,
     * the closed value, until the radio listener changes it.
     */
    private int agcFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_smb_param_activity);
        _devId = getIntent().getStringExtra("dev_id");
        initWidget();
        buttonClickEvent();
        //从云端获取参数，view
        GetSmbParamTask task=new GetSmbParamTask(_devId);
        task.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initWidget() {
        controlWidgetVisiable();

        //高级设置加下划线
        tv_param_setting.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tv_param_setting.getText();
        // The span is applied only when the layout text is already a Spannable; plain text is left
        // as it is. ClickableSpan's default drawing underlines the covered text, and the
        // LinkMovementMethod set above routes touches on the text to the span.
        if (text instanceof Spannable) {
            int end = text.length();
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // The span covers the whole text, from 0 to its length, and EXCLUSIVE_EXCLUSIVE keeps
            // text inserted at either edge outside it.
            style.setSpan(new SpanClick(), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_param_setting.setText(style);
        }
    }

    class SpanClick extends ClickableSpan {
        @Override
        public void onClick(View widget) {
        }
    }

    private void controlWidgetVisiable() {
        //隐藏高级设置组件
        ll_param_setting.setVisibility(View.GONE);
    }

    private void buttonClickEvent() {
        btn_back.setOnClickListener(clickListener);
        tv_setting.setOnClickListener(clickListener);
        tv_param_setting.setOnClickListener(clickListener);
        btn_param_setting.setOnClickListener(clickListener);
        btn_param_refresh.setOnClickListener(clickListener);
        radioGroup_agc.setOnCheckedChangeListener(checkedChangeListener);

    }

    /**
     * Fires whenever the checked AGC button changes, including when refreshView checks one, so
     * agcFlag follows both user taps and fetched values. Opening AGC makes ll_amp INVISIBLE, which
     * keeps its space in the layout, and closing AGC shows it again.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radioBtn_agc_open:
                    ll_amp.setVisibility(View.INVISIBLE);
                    agcFlag = AGC_FLAG_OPEN;
                    break;
                case R.id.radioBtn_agc_close:
                    ll_amp.setVisibility(View.VISIBLE);
                    agcFlag = AGC_FLAG_CLOSE;
                    break;
            }
        }
    };
    /**
     * 按钮点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.tv_setting:
                    // Taps on tv_setting are counted here, and the count stays within 0..3. The
                    // first three taps show the remaining count (3, then 2, then 1). The fourth
                    // tap resets the count to 0, stops tv_setting from taking clicks and shows
                    // tv_param_setting, which opens the advanced settings.
                    if (_clickCount < 3) {
                        T.showShort(getApplicationContext(), getResources().getString(R.string.continue_click) + (3 - _clickCount) + getResources().getString(R.string.open_advanced_configration_mode));
                        _clickCount++;
                    } else {
                        _clickCount = 0;
                        tv_setting.setClickable(false);
                        tv_param_setting.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.tv_param_setting:
                    // Each tap toggles the advanced block between GONE and VISIBLE;
                    // controlWidgetVisiable starts it as GONE.
                    if (ll_param_setting.getVisibility() == View.GONE) {
                        ll_param_setting.setVisibility(View.VISIBLE);
                    } else {
                        ll_param_setting.setVisibility(View.GONE);
                    }
                    break;
                case R.id.btn_param_setting:
                    //设置参数
                    setDevParam();
                    break;
                case R.id.btn_param_refresh:
                    // A new task is built for each refresh because an AsyncTask instance can be
                    // executed only once; executing the same one again throws
                    // IllegalStateException.
                    GetSmbParamTask task=new GetSmbParamTask(_devId);
                    task.execute();
                    break;

            }
        }
    };

    /**
     * Collects the form fields as raw strings. Only the on-bed pair is checked and converted;
     * every other value is sent exactly as typed, including empty text.
     */
    private void setDevParam() {
        String ampNum = edit_amp_num.getText().toString();
        String keepAlviePktNum = edit_keepalive.getText().toString();
        String onBedThreshold = edit_human_para.getText().toString();
        String bodyMoveThreshold = edit_bodymove_level.getText().toString();
        String turnOverThreshold = edit_turnover_level.getText().toString();
        String onBedTime = edit_off_bed_time.getText().toString();

        // Parsing happens only when the EcsStringUtils check on the two strings returns false;
        // otherwise onBedThreshold goes out as typed. Integer.parseInt throws
        // NumberFormatException for text that is not an integer, and this method does not catch
        // it.
        if(!EcsStringUtils.isNullorWhiteSpace(onBedThreshold,onBedTime)) {
            int onBedTimeInt = Integer.parseInt(onBedTime);
            int onBedThresholdInt = Integer.parseInt(onBedThreshold);

            //输入合法性判断
            if (onBedTimeInt < 5 || onBedTimeInt > 20 || onBedThresholdInt < 20 || onBedThresholdInt > 80) {
                T.showShort(getApplicationContext(), getResources().getString(R.string.not_in_range));
                onBedThreshold = null;
            } else {//转换成设备上收到的格式
                // The time 5..20 maps onto codes 8..15 in steps of 2, and the threshold 20..80
                // maps onto 0..15 in steps of 4; integer division drops the remainders. Example:
                // time 9 and threshold 40 give (9-5)/2+8 = 10 and (40-20)/4 = 5.
                int encodeTime = (onBedTimeInt - 5) / 2 + 8;
                int encodeHuman = (onBedThresholdInt - 20) / 4;

                // The time code fills the high nibble and the threshold code the low one, so 10
                // and 5 give 0xA5. In this branch the time code is always at least 8, so the top
                // bit is set and the byte is sent as a negative decimal, here "-91".
                byte human_para = (byte) (((encodeTime & 0x0F) << 4) | (encodeHuman & 0x0F));
                onBedThreshold = String.valueOf(Integer.valueOf(human_para));
            }
        }

        //向服务器发请求，修改设备参数
        SetSmbParamTask task=new SetSmbParamTask(_devId,String.valueOf(agcFlag),ampNum,keepAlviePktNum,onBedThreshold,bodyMoveThreshold,turnOverThreshold);
        task.execute();
    }

    /**
     * Sends the collected values off the main thread and reports the outcome as a toast. All
     * inputs come through the constructor, and execute() is called with no arguments.
     */
    class SetSmbParamTask extends AsyncTask<String,Void,String>{

        private String devId;
        private String agcFlag;
        private String ampNum;
        private String keepAlivePktNum;
        private String onBedThreshold;
        private String bodyMoveThreshold;
        private String turnOverThreshold;

        public SetSmbParamTask(String devId, String agcFlag, String ampNum, String keepAlivePktNum,
                               String onBedThreshold, String bodyMoveThreshold, String turnOverThreshold){
            this.devId=devId;
            this.agcFlag=agcFlag;
            this.ampNum=ampNum;
            this.keepAlivePktNum=keepAlivePktNum;
            this.onBedThreshold=onBedThreshold;
            this.bodyMoveThreshold=bodyMoveThreshold;
            this.turnOverThreshold=turnOverThreshold;
        }

        @Override
        protected String doInBackground(String... strings) {
            String retValue= ECSService2.setSmbDevParamConfig(devId,agcFlag,ampNum,keepAlivePktNum,onBedThreshold,bodyMoveThreshold,turnOverThreshold);
            return retValue;
        }

        @Override
        protected void onPostExecute(String s) {
            // A null parse result counts as a failure. A "fail" code maps the two known reasons to
            // their own messages and anything else to set_fail, while a code that is neither
            // "fail" nor "success" shows nothing.
            RetTemplate retTemplate = RetTemplate.jacksonToRetTemplate(s);
            if (retTemplate == null) {
                T.showShort(getApplicationContext(), getString(R.string.set_fail));
                return;
            }
            if ("fail".equals(retTemplate.getRetCode())) {
                if ("unknown_device".equals(retTemplate.getRetValue())) {
                    T.showShort(getApplicationContext(), getString(R.string.unknow_device));
                } else if ("device_offline".equals(retTemplate.getRetValue())) {
                    T.showShort(getApplicationContext(), getString(R.string.dev_off_line));
                } else {
                    T.showShort(getApplicationContext(), getString(R.string.set_fail));
                }
            } else if ("success".equals(retTemplate.getRetCode())) {
                T.showShort(getApplicationContext(), getString(R.string.set_success));
            }
        }
    }


    /**
     * Fetches the device's configuration off the main thread and, on success, fills the form
     * through refreshView.
     */
    class GetSmbParamTask extends AsyncTask<String,Void,String>{

        private String devId;

        public GetSmbParamTask(String devId){
            this.devId=devId;
        }

        @Override
        protected String doInBackground(String... strings) {
            String retValue= ECSService2.getSmbDevParamConfig(devId);
            return retValue;
        }

        @Override
        protected void onPostExecute(String s) {

            RetTemplate<SmbConfigParam> retTemplate;
            try {
                // This first parse is used only to read the return code. A null result ends
                // silently, and a "fail" with a reason other than the two known ones also shows
                // nothing.
                retTemplate = RetTemplate
                        .jacksonToRetTemplate(s);
                if (retTemplate == null) {
                    return;
                }
                if ("fail".equals(retTemplate.getRetCode())) {
                    //各种失败原因
                    if ("unknown_device".equals(retTemplate.getRetValue())) {
                        T.showShort(getApplicationContext(), getString(R.string.unknow_device));
                    } else if ("device_offline".equals(retTemplate.getRetValue())) {
                        T.showShort(getApplicationContext(), getString(R.string.dev_off_line));
                    }
                } else if ("success".equals(retTemplate.getRetCode())) {
                    // On success the same JSON is parsed again with a TypeReference, which carries
                    // the generic argument so that Jackson builds retValue as a SmbConfigParam. An
                    // IOException from this parse is caught below and leaves the form unchanged.
                    retTemplate = JacksonUtil.getObjMapperInst().readValue(s,
                            new TypeReference<RetTemplate<SmbConfigParam>>(){});
                    if (retTemplate == null) {
                        return;
                    }
                    //更新view
                    refreshView(retTemplate.getRetValue());

                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        /**
         * Runs on the main thread from onPostExecute. Any AGC value other than AGC_FLAG_OPEN
         * checks the close button.
         */
        private void refreshView(SmbConfigParam smbConfigParam) {
            if(smbConfigParam.getAgcFlag()==AGC_FLAG_OPEN)
                radioBtn_agc_open.setChecked(true);
            else
                radioBtn_agc_close.setChecked(true);
            tv_signal_intensity.setText(String.valueOf(smbConfigParam.getSignalIntensity()));
            edit_amp_num.setText(String.valueOf(smbConfigParam.getAmpNum()));
            edit_keepalive.setText(String.valueOf(smbConfigParam.getKeepAlivePktNum()));
            int human_para=smbConfigParam.getOnBedThreshold();
            // Reverses the packing in setDevParam: the high nibble is the time code and the low
            // nibble is the threshold code. Masking with 0xF0 extracts the same nibble from the
            // signed byte or its unsigned form, so both -91 and 165 give 10 and 5.
            int encodeOffBedTime=(human_para&0xF0)>>4;
            int encodeOnBedThreshold=(human_para&0x0F);
            // code*2+5-16 equals (code-8)*2+5, which inverts the time encoding: code 10 shows 9.
            // Because encoding rounds down, an even time such as 10 also becomes code 10 and comes
            // back as 9, and a threshold such as 41 comes back as 40.
            edit_off_bed_time.setText(String.valueOf(encodeOffBedTime*2+5-16));
            edit_human_para.setText(String.valueOf(encodeOnBedThreshold*4+20));
            edit_bodymove_level.setText(String.valueOf(smbConfigParam.getBodyMoveThreshold()));
            edit_turnover_level.setText(String.valueOf(smbConfigParam.getTurnOverThreshold()));
        }
    }
}
