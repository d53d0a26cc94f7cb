/*
 * Screen where a user sets a password, either to register a new account (type 0) or to update an
 * existing account's password (type 1). The type is read from LoginActivity, and the user name
 * arrives through the launching intent. On OK, the two password fields are validated, and then a
 * background thread encrypts the name and password and calls the server. The server reply comes
 * back as an EventBus event that is handled on the main thread. On success, the handler posts a
 * finish-all event, opens the login screen prefilled with the name and password, and closes this
 * screen.
 */
package com.yf.qinkeshi.activity.um;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.common.ECSService;
import com.yf.qinkeshi.common.SysApplication;
import com.yf.qinkeshi.event.FinishEvent;
import com.yf.qinkeshi.event.RegisterEvent;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.iaparam.UserAuthInfo;
import com.yf.qinkeshi.iaparam.UserRegistInfo;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.CustomEdittext;
import com.yf.qinkeshi.view.NormalDialog;
import com.yf.qinkeshi.view.materialdesign.views.ButtonRectangle;

import de.greenrobot.event.EventBus;

/**
 * user register
 */
public class RegisterActivity extends BaseActivity{
    /**
     * These are intent extra keys: USER_NAME is read in onCreate, and both keys are written when
     * the login screen is launched after success.
     */
    public static String USER_NAME = "userName";
    public static String PASSWORD = "password";
    /**
     * This is filled only from the launching intent, never from a text field, and both server
     * calls use it.
     */
    private String _userName;
    /**
     * This is set from the first field on every OK click, even when validation then fails, but it
     * is only passed on after a successful reply.
     */
    private String _passWord;
    @FindView(R.id.btn_ok)
    ButtonRectangle btn_ok;
    @FindView(R.id.et_register_pwd1)
    CustomEdittext et_register_pwd1;
    @FindView(R.id.et_register_pwd2)
    CustomEdittext et_register_pwd2;

    /**
     * Loading dialog shown while a request runs; each result handler dismisses it if it is
     * showing.
     */
    private NormalDialog _registerLoadDialog;
    /**
     * Value 0 means register and 1 means password update. Any other value makes RegisterThread do
     * nothing, leaving the loading dialog up.
     */
    private int _type = 0;

    /**
     * This is shared by the OK button and the title bar's back image, which is wired in
     * initWidget.
     */
    private View.OnClickListener listen = new View.OnClickListener() {
        public void onClick(View v){
            switch(v.getId()){
                case R.id.btn_ok:
                    String userName = _userName;
                    String passWord1 = et_register_pwd1.getText().toString();
                    _passWord = passWord1;
                    String passWord2 = et_register_pwd2.getText().toString();
                    // Checks run in this order: empty, mismatch, pattern. The first failure shows
                    // a toast and stops, and a whitespace-only entry counts as empty.
                    if(EcsStringUtils.isNullorWhiteSpace(userName) || EcsStringUtils.isNullorWhiteSpace(passWord1) || EcsStringUtils.isNullorWhiteSpace(passWord2)) {
                        T.showShort(getApplicationContext(), getResources().getString(R.string.err_no_input));
                        return;
                    }
                    if (!passWord1.equals(passWord2)) {
                        T.showShort(getApplicationContext(), getResources().getString(R.string.err_equals_pwd));
                        return;
                    }
                    // The password must be 6 to 14 ASCII letters or digits: "abc123" passes, while
                    // "abc12" (too short) and "abc 123" (space) fail.
                    if (!passWord1.matches("^[a-zA-Z0-9]{6,14}$")) {
                        T.showShort(getApplicationContext(), getResources().getString(R.string.err_pwd));
                        return;
                    }
                        RegisterToServer();
                    break;

                case R.id.iv_left:
                    RegisterActivity.this.finish();
                    break;
            }

        }
    };

    /**
     * Shrinks the OK button while pressed. Returning false leaves the event unconsumed, so the
     * click listener still fires.
     */
    private View.OnTouchListener lis = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v.getId() == R.id.btn_ok) {
                        btn_ok.setScaleX(0.95f);
                        btn_ok.setScaleY(0.95f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (v.getId() == R.id.btn_ok) {
                        btn_ok.setScaleX(1.0f);
                        btn_ok.setScaleY(1.0f);
                    }
                    break;
            }
            return false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.register);
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        // If this extra is missing, _userName is null and every OK click stops at the empty-input
        // check.
        _userName =  getIntent().getStringExtra(USER_NAME);
        initWidget();
        setListener();
    }

    private void initWidget() {
        // The type chosen here decides the title, which server call RegisterThread makes, and
        // which success toast is shown.
        _type = LoginActivity.getType();
        String titleString = (_type == 0) ? getResources().getString(R.string.title_regist_guide) :
                getResources().getString(R.string.title_forget_pawd);
        new TitleBuilderUtil(this).setMidTitle(titleString).setLeftImageView(R.drawable.ic_back).setLeftOnclickListener(listen);
        _registerLoadDialog = new NormalDialog(this);
    }


    private void setListener(){
        btn_ok.setOnClickListener(listen);
        btn_ok.setOnTouchListener(lis);
    }

    private void RegisterToServer(){
        // A result of 0 is treated as no network; any other value starts the request.
        int netStatus = getNetState(this);
        if(netStatus != 0){
            // The thread's event is posted to onEventMainThread, which runs on the main thread
            // after this click handler returns, so the dialog is already showing when the reply is
            // handled.
            new RegisterThread().start();
            _registerLoadDialog.showLoadingDialog2();
        }else{
            T.showShort(getApplicationContext(), getResources().getString(R.string.conn_server_failed_please_check_net));
        }
    }


    class RegisterThread extends Thread{
        @Override
        public void run() {
            super.run();
            if(_type == 1){
                modifyPwd();
            }else if(_type == 0){
                register();
            }
        }
    }

    /**
     * Name and password are encrypted with two different keys, each built from the hashCode of the
     * name and password joined in opposite orders. For example, with name "u" and password "p",
     * the keys come from "up".hashCode() and "pu".hashCode().
     */
    private void register(){
        try {
            String strPrefixUserName = _userName;
            // The second field is read again here on the worker thread; after validation it equals
            // the first field unless it was edited after the click.
            final String password = et_register_pwd2.getText().toString();
            String encodeName;
            String encodePasswd;
            byte[] encryHash = EcsEncryptor.encryptHashCode((strPrefixUserName + password).hashCode());
            byte[] encryHashPasswd = EcsEncryptor.encryptHashCode((password+strPrefixUserName).hashCode());

            encodeName = EcsEncryptor.aesEncrypt(strPrefixUserName, encryHash);
            encodePasswd = EcsEncryptor.aesEncrypt(password, encryHashPasswd);

            // The push registration id stored in shared preferences is sent with the new account.
            String JpushRegsiterId = SharedPreUtil.getInstance(this).getJpushId();

            // The account key is the 16-byte MD5 form of the plain name, sent alongside the
            // encrypted name and password.
            UserRegistInfo registInfo = new UserRegistInfo(EcsEncryptor.md5_16bytes(strPrefixUserName), encodeName, encodePasswd, "Qinkeshi",JpushRegsiterId);
            String str = ECSService.register(registInfo, null);
            // If anything above throws, the exception is only printed, so no event is posted and
            // the loading dialog stays open.
            EventBus.getDefault().post(new RegisterEvent(str));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the same key derivation and encryption as register, but sends no push id and calls the
     * password update service.
     */
    private void modifyPwd(){
        try {
            String username = _userName;
            final String password = et_register_pwd2.getText().toString();
            String encodeName;
            String encodePasswd;
            byte[] encryHash = EcsEncryptor.encryptHashCode((username+password).hashCode());
            byte[] encryHashPasswd = EcsEncryptor.encryptHashCode((password +username).hashCode());
            encodeName = EcsEncryptor.aesEncrypt(username, encryHash);
            encodePasswd = EcsEncryptor.aesEncrypt(password, encryHashPasswd);

            UserAuthInfo userAuthInfo = new UserAuthInfo();
            userAuthInfo.setEncryptedName(encodeName);
            userAuthInfo.setEncryptedPasswd(encodePasswd);
            userAuthInfo.setUserName(EcsEncryptor.md5_16bytes(username));
            String ret = ECSService.SMSUpdateUserPassword(userAuthInfo, null);
            // Posted as a sticky event so it can still be delivered if the activity registers with
            // EventBus after the post; the handler removes it.
            EventBus.getDefault().postSticky(new RegisterEvent.MotifyPwdEvent(ret));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*
   注册接受消息
    */
    public void onEventMainThread(RegisterEvent event){
        if(_registerLoadDialog.dialog != null && _registerLoadDialog.isShowing())
            _registerLoadDialog.dismiss();
        // A null result means the reply could not be turned into a return code, and only a generic
        // error toast is shown.
        BgsRetCode retCode = BgsRetCode.toBgsRetCode(event.getRegisterRes());
        if(retCode == null)
            T.showShort(getApplicationContext(), getResources().getString(R.string.erro_hint));
        else if("success".equals(retCode.getRetCode())){
            T.showShort(getApplicationContext(), _type == 0? getResources().getString(R.string.register_success):getResources().getString(R.string.modify_success));
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.putExtra(USER_NAME, _userName);
            loginIntent.putExtra(PASSWORD, _passWord);
            // The finish-all event is posted before login starts. This class ignores FinishEvent,
            // so it closes through its own finish() call below.
            EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_ALL));
            startActivity(loginIntent);
            finish();
        }else{
            // The failure value 0x8001 is reported as an account that already exists; any other
            // failure gets the generic error toast.
            if("0x8001".equals(retCode.getRetValue())){
                T.showShort(getApplicationContext(), getResources().getString(R.string.register_account_existed));
            }else{
                T.showShort(getApplicationContext(), getResources().getString(R.string.erro_hint));
            }
        }
    }

    public void onEventMainThread(RegisterEvent.MotifyPwdEvent event){
        // Clears the sticky copy so a later subscriber does not receive the same result again.
        EventBus.getDefault().removeStickyEvent(event);
        if(_registerLoadDialog.dialog != null && _registerLoadDialog.isShowing())
            _registerLoadDialog.dismiss();
        BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(event.getAction());
        if(bgsRetCode == null)
            T.showShort(getApplicationContext(), getResources().getString(R.string.erro_hint));
        else{
            String code = bgsRetCode.getRetCode();
            String msg = bgsRetCode.getRetValue();
            if(code.equals("success")) {
                Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.putExtra(USER_NAME, _userName);
                loginIntent.putExtra(PASSWORD, _passWord);
                EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_ALL));
                startActivity(loginIntent);
                finish();
            }else if(msg.equalsIgnoreCase("1")){
                T.showShort(getApplicationContext(), getResources().getString(R.string.account_no_exist));
            }else if(msg.equalsIgnoreCase("0x8003")){
                T.showShort(getApplicationContext(), getResources().getString(R.string.erro_hint));
            }else if(msg.equalsIgnoreCase("0x8011")){
                T.showShort(getApplicationContext(), getResources().getString(R.string.modify_fail));
            }

        }
    }

    /**
     * Overrides the base handler with an empty body, so finish events, including the FINISH_ALL
     * this screen posts, do not close it.
     */
    @Override
    public void onEventMainThread(FinishEvent event) {
    }
}
