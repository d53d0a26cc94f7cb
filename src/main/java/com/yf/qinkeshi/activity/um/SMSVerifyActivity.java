/*
 * Checks the typed phone number and then opens RegisterActivity with that number in the USER_NAME
 * extra. One listener handles both the next button and the title's back icon. onCreate picks the
 * title text from LoginActivity's static type and registers the screen with SysApplication. The
 * FinishEvent handler only calls BaseActivity's handler.
 */
package com.yf.qinkeshi.activity.um;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.common.SysApplication;
import com.yf.qinkeshi.event.FinishEvent;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.CustomEdittext;
import com.yf.qinkeshi.view.materialdesign.views.ButtonRectangle;

/**
 * 手机号验证: the first step of registering and of resetting a forgotten password (LoginActivity's
 * type tells which). The phone number typed here is the account name RegisterActivity goes on with.
 */
public class SMSVerifyActivity extends BaseActivity {

    @FindView(R.id.et_sms_verify_phone)
    CustomEdittext et_sms_verify_phone;
    @FindView(R.id.btn_sms_verify_next)
    ButtonRectangle btn_sms_verify_next;

    private View.OnClickListener listen = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_sms_verify_next:
                    // The number is trimmed, so spaces around it neither fail the checks below nor
                    // reach RegisterActivity.
                    String phone = et_sms_verify_phone.getText().toString().trim();
                    // The blank check runs first, so an empty field gets the "no input" message
                    // rather than the wrong-number message.
                    if (EcsStringUtils.isNullorWhiteSpace(phone)) {
                        T.showShort(getApplicationContext(), getResources().getString(R.string.err_no_input));
                        return;
                    }
                    // Only a number that passes EcsStringUtils.isMobileNO goes on. Each failure
                    // shows a short toast and leaves the screen as it is.
                    if (!EcsStringUtils.isMobileNO(phone)) {
                        T.showShort(getApplicationContext(), getResources().getString(R.string.err_phone_number));
                        return;
                    }
                    // This screen is not finished here, so going back from RegisterActivity
                    // returns to it with the number still typed in.
                    Intent intent = new Intent(SMSVerifyActivity.this, RegisterActivity.class);
                    intent.putExtra(RegisterActivity.USER_NAME, phone);
                    startActivity(intent);
                    break;

                // This is the title bar's left image, which gets this same listener in onCreate.
                case R.id.iv_left:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sms_verify);
        super.onCreate(savedInstanceState);
        // SysApplication holds only a weak reference, so registering does not keep this activity
        // alive.
        SysApplication.getInstance().addActivity(this);
        // Any type other than REGISTER_VERIFY is treated as a password reset for the title.
        String titleString = (LoginActivity.getType() == LoginActivity.REGISTER_VERIFY)
                ? getResources().getString(R.string.title_regist_guide)
                : getResources().getString(R.string.title_forget_pawd);
        new TitleBuilderUtil(this).setMidTitle(titleString).setLeftImageView(R.drawable.ic_back).setLeftOnclickListener(listen);
        btn_sms_verify_next.setOnClickListener(listen);
    }

    /**
     * This override only calls super, so what a FinishEvent does here is decided in BaseActivity.
     */
    @Override
    public void onEventMainThread(FinishEvent event) {
        super.onEventMainThread(event);
    }
}
