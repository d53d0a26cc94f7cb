/*
 * Handles the login screen for three kinds of accounts: typed username and password, a trial
 * account derived from the device, and QQ, WeChat or Weibo authorization through ShareSDK. Taps
 * and platform callbacks post LoginEvent.AsyncLoginEvent, and onEventAsync runs the blocking
 * register and authenticate calls off the UI thread. Every result, success or failure, comes back
 * as a LoginEvent carrying JSON, which onEventMainThread turns into a toast or a stored session.
 * On success it then opens MainActivity. The static session id, verification type and application
 * context are shared with the rest of the app, while _user carries the account being logged in
 * from the async path to the main-thread handler.
 */
package com.yf.qinkeshi.activity.um;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.GuideActivity;
import com.yf.qinkeshi.activity.MainActivity;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.domain.SessionInfo;
import com.yf.qinkeshi.domain.User;
import com.yf.qinkeshi.event.FinishEvent;
import com.yf.qinkeshi.event.LoginEvent;
import com.yf.qinkeshi.event.NetStateChangeEvent;
import com.yf.qinkeshi.event.SSOEvent;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.AppUtils;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.GsonUtil;
import com.yf.qinkeshi.util.InternetHelper;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.PermissionUtils;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.view.CustomEdittext;
import com.yf.qinkeshi.view.NormalDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Failure value posted when the third-party authorization is cancelled; onEventMainThread
     * matches it to show the cancel hint.
     */
    private static final String MSG_AUTH_CANCEL = "otherAuth_cancle";

    /**
     * Failure value posted when the third-party authorization fails; onEventMainThread maps it to
     * the auth-error hint.
     */
    private static final String MSG_AUTH_ERROR = "otherAuth_error";
    public static final int REGISTER_VERIFY = 0; // 表示用于注册时验证手机号
    public static final int MODIFY_PWD_VERIFY = 1; // 表示用于修改密码时验证手机号
    /**
     * Prefix for trial account names; the 16-character device hash is appended in onEventAsync.
     */
    private static final String EXPERI_USER_NAME = "test";

    /**
     * Action codes carried by LoginEvent.AsyncLoginEvent; onEventAsync picks a login flow by
     * comparing against them.
     */
    public static final int QKS_USER_LOGIN_EVENT = 10;
    public static final int EXPERI_USER_LOGIN_EVENT = 11;
    public static final int OUTER_USER_LOGIN_EVENT = 12;
    public static final int AUTH_AGAIN_EVENT = 13;

    /**
     * Process-wide cache of the session id. It is filled on successful login, or lazily from
     * SharedPreUtil by getSessionId.
     */
    private static String _session_id;
    private User _user;
    /**
     * Static, so getType reports which verification flow (register or change password) was chosen
     * most recently before SMSVerifyActivity was started.
     */
    private static int _type = REGISTER_VERIFY;
    private NormalDialog _loginLoadDialog;
    private SharedPreUtil _sp;
    /**
     * Application context stored in onCreate. It is static so GetUsernameTask and other code can
     * use it without holding the activity.
     */
    private static Context _context;

    @FindView(R.id.et_log_reg_username)
    private CustomEdittext et_log_reg_username;

    @FindView(R.id.et_log_reg_pwd)
    private CustomEdittext et_log_reg_pwd;

    @FindView(R.id.tv_app_ver)
    private TextView tv_app_ver;

    @FindView(R.id.tv_forget_paw)
    private TextView tv_forget_paw;

    @FindView(R.id.tv_log_reg_register)
    private TextView tv_register;

    @FindView(R.id.btn_imm_exp)
    private Button btn_imm_exp;

    @FindView(R.id.btn_log_reg_login)
    Button btn_login;

    @FindView(R.id.btn_qq)
    private Button btn_qq;

    @FindView(R.id.btn_SinaWeibo)
    private Button btn_SinaWeibo;

    @FindView(R.id.btn_wechat)
    private Button btn_wechat;

    public static int getType() {
        return _type;
    }

    /**
     * Returns the cached id; when it is null or whitespace, it first reloads it from SharedPreUtil
     * using the application instance.
     */
    public static String getSessionId() {
        if (EcsStringUtils.isNullorWhiteSpace(_session_id)) {
            _session_id = SharedPreUtil.getInstance(MyApp.app).getSessionId();
        }
        return _session_id;
    }

    public static void setSessionId(String session_id) {
        LoginActivity._session_id = session_id;
    }

    /**
     * 当Activity被创建的时候会被调用，通常在该方法中加载界面；
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. initWidget, a few lines down, reads the
        // @FindView fields, so they must be bound by then.
        setContentView(R.layout.login_activity);
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(this);
        // Must run before initWidget, because initWidget and GetUsernameTask read _context.
        _context = this.getApplicationContext();
        // Push setup runs on its own thread; JPushInitThread skips it when there is no network.
        JPushInitThread thread = new JPushInitThread(getApplicationContext());
        thread.start();
        initWidget();
        checkPermission();
    }


    /**
     * On API 23 and above, a batch of runtime permissions is requested with code 102 if either
     * storage permission is missing. Below that, PermissionUtils is used with mPermissionGrant as
     * the callback.
     */
    public void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermissionManageStorage = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED);
            boolean hasPermissionReadPhoneState = (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED);
            if (!hasPermissionManageStorage || !hasPermissionReadPhoneState) {
                requestPermissions(
                        new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA,
                                Manifest.permission.INTERNET,
                                Manifest.permission.INTERNET,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        102);
            }
        } else {
            PermissionUtils.checkPermissions(this, mPermissionGrant);
        }
    }

    /**
     * Callback for PermissionUtils. Codes 7, 8, 2 and 1 only show a toast naming the granted
     * permission; code 100 starts GuideActivity.IsSupportAPIThread.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case 7:
                    T.showShort(LoginActivity.this.getApplicationContext(),
                            "Result Permission Grant CODE_READ_EXTERNAL_STORAGE");
                    break;
                case 8:
                    T.showShort(LoginActivity.this.getApplicationContext(),
                            "Result Permission Grant CODE_WRITE_EXTERNAL_STORAGE");
                    break;
                case 2:
                    T.showShort(LoginActivity.this.getApplicationContext(),
                            "Result Permission Grant CODE_CAMERA");
                    break;
                case 1:
                    T.showShort(LoginActivity.this.getApplicationContext(),
                            "Result Permission Grant CODE_GET_ACCOUNTS");
                    break;
                case 100:
                    new GuideActivity.IsSupportAPIThread().start();
                    break;
            }
        }
    };

    /**
     * Creates the loading dialog, reads the preference helper through _context, shows the version,
     * wires listeners, and then loads the saved username in the background.
     */
    public void initWidget() {
        _loginLoadDialog = new NormalDialog(this);
        _sp = SharedPreUtil.getInstance(_context);
        tv_app_ver.setText(AppUtils.getVersion(this.getApplicationContext(), true));
        setListener();
        new GetUsernameTask().execute();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only the first. Username and password extras passed in the
        // intent are copied into the fields when present.
        Intent data = getIntent();
        if (data != null) {
            String userName = data.getStringExtra(RegisterActivity.USER_NAME);
            String psw = data.getStringExtra(RegisterActivity.PASSWORD);
            if (userName != null) {
                et_log_reg_username.setText(userName);
            }
            if (psw != null) {
                et_log_reg_pwd.setText(psw);
            }
        }
    }

    private void setListener() {
        // Login, register and trial get the touch listener for the press animation. Every
        // clickable view routes to onClick.
        btn_login.setOnTouchListener(lis);
        tv_register.setOnTouchListener(lis);
        btn_imm_exp.setOnTouchListener(lis);
        btn_imm_exp.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_forget_paw.setOnClickListener(this);
        btn_qq.setOnClickListener(this);
        btn_wechat.setOnClickListener(this);
        btn_SinaWeibo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A network state of 0 blocks every button, including register and forgot-password, before
        // the switch is reached.
        if (InternetHelper.getNetState(_context) == 0) {
            T.showShort(this.getApplicationContext(), getResources().getString(R.string.net_error));
            return;
        }
        switch (v.getId()) {
            case R.id.btn_log_reg_login:
                // 点击登录时，在EventBus的队列中插入一个事件
                String uname = et_log_reg_username.getText().toString().trim();
                String pwd = et_log_reg_pwd.getText().toString().trim();
                // Input is trimmed, so a name or password made only of spaces counts as empty and
                // nothing is posted.
                if (EcsStringUtils.isNullorWhiteSpace(uname) || EcsStringUtils.isNullorWhiteSpace(pwd)) {
                    T.showShort(this.getApplicationContext(), getResources().getString(R.string.login_input_uname_hint));
                    return;
                }
                // Posted, not called directly: onEventAsync does the network login on a background
                // thread.
                EventBus.getDefault().post(new LoginEvent.AsyncLoginEvent(QKS_USER_LOGIN_EVENT));
                _loginLoadDialog.showLoadingDialog2();
                break;

            case R.id.btn_SinaWeibo:
                Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                outerPlatformAuthorize(sina);
                // 设置24小时
                long expireTime = 60 * 60 * 24L;
                // 60 * 60 * 24 = 86400, which is 24 hours when the value is taken as seconds, as
                // the comment above assumes. It is written right after authorization is started.
                sina.getDb().putExpiresIn(expireTime);
                T.showShort(this.getApplicationContext(), getResources().getString(R.string.login_type_weibo));
                _loginLoadDialog.showLoadingDialog2();
                break;

            case R.id.btn_qq:
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                outerPlatformAuthorize(qq);
                // 设置24小时
                expireTime = 60 * 60 * 24L;
                qq.getDb().putExpiresIn(expireTime);
                T.showShort(this.getApplicationContext(), getResources().getString(R.string.login_type_qq));
                _loginLoadDialog.showLoadingDialog2();
                break;


            case R.id.btn_wechat:
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                outerPlatformAuthorize(wechat);
                expireTime = 60 * 60 * 24L;
                wechat.getDb().putExpiresIn(expireTime);
                T.showShort(this.getApplicationContext(), getResources().getString(R.string.login_type_wechat));
                break;

            // Trial login. The dialog is shown first, then onEventAsync builds the device-derived
            // account and runs qucikLogin.
            case R.id.btn_imm_exp:
                _loginLoadDialog.showLoadingDialog2();
                EventBus.getDefault().post(new LoginEvent.AsyncLoginEvent(EXPERI_USER_LOGIN_EVENT));
                break;

            case R.id.tv_log_reg_register: // 注册
                Intent intent = new Intent(LoginActivity.this, SMSVerifyActivity.class);
                // _type is set before starting SMSVerifyActivity so that getType returns the
                // register flow there.
                _type = REGISTER_VERIFY;
                startActivity(intent);
                break;

            case R.id.tv_forget_paw: // 忘记密码
                intent = new Intent(LoginActivity.this, SMSVerifyActivity.class);
                _type = MODIFY_PWD_VERIFY;
                startActivity(intent);
                break;
        }
    }


    /**
     * Receives ShareSDK results for showUser. Only ACTION_USER_INFOR is handled; other actions are
     * ignored.
     */
    PlatformActionListener platformActionListener = new PlatformActionListener() {
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            System.out.println(action + " 8");
            if (action == Platform.ACTION_USER_INFOR) {
                PlatformDb db = platform.getDb();//获取平台数据DB
                _user = new User();
                // The platform user id serves as both username and password. The user type is the
                // platform name, which onEventMainThread later checks to avoid saving "username"
                // for third-party accounts.
                _user.setPassWd(db.getUserId());
                _user.setUserName(db.getUserId());
                _user.setUserType(platform.getName());
                _user.setJpushRegId(_sp.getJpushId());
                SharedPreUtil.setUserName(_user.getUserName());

                SharedPreUtil.getInstance(getApplicationContext()).putNickName(db.getUserName());
                SharedPreUtil.getInstance(getApplicationContext()).putUserIcon(db.getUserIcon());
                // OUTER_USER_LOGIN_EVENT makes onEventAsync call qucikLogin with the _user built
                // here.
                EventBus.getDefault().post(new LoginEvent.AsyncLoginEvent(OUTER_USER_LOGIN_EVENT));


            }
        }

        public void onError(Platform platform, int action, Throwable t) {
            //失败，提示
            System.out.println("onError............");
            if (action == Platform.ACTION_USER_INFOR) {
                BgsRetCode bgsRetCode = new BgsRetCode();
                // Posts a fail result whose value is MSG_AUTH_ERROR. onEventMainThread maps it to
                // retCode 9 and dismisses the loading dialog.
                bgsRetCode.setRet("fail", MSG_AUTH_ERROR);
                EventBus.getDefault().post(new LoginEvent(JacksonUtil.obj2Json(bgsRetCode)));
            }
            t.printStackTrace();
        }

        public void onCancel(Platform platform, int action) {
            System.out.println("onCancel..............");
            if (action == Platform.ACTION_USER_INFOR) {
                //取消，提示
                BgsRetCode bgsRetCode = new BgsRetCode();
                // The same path as onError, but with MSG_AUTH_CANCEL, which maps to retCode 8.
                bgsRetCode.setRet("fail", MSG_AUTH_CANCEL);
                EventBus.getDefault().post(new LoginEvent(JacksonUtil.obj2Json(bgsRetCode)));
            }
        }
    };

    public void outerPlatformAuthorize(Platform platform) {
        // If a valid authorization with a user id is already stored, the account is removed first
        // so the platform authorizes again.
        String userId = platform.getDb().getUserId();
        if (platform.isAuthValid() && userId != null) {
            platform.removeAccount(true);
        }
        platform.setPlatformActionListener(platformActionListener);
        platform.SSOSetting(false); //设置false表示使用SSO授权方式
        // showUser(null) requests the authorized user's own profile; its outcome arrives in
        // platformActionListener with ACTION_USER_INFOR.
        platform.showUser(null);
    }

    /**
     * Encrypts only when either encrypted field is blank. A user that qucikLogin has already
     * encrypted through quickRegister is therefore not encrypted again.
     */
    public void Login(User user) {
        if (EcsStringUtils.isNullorWhiteSpace(user.getEncryptedName()) || EcsStringUtils.isNullorWhiteSpace(user.getEncryptedPasswd())) {
            encryptUser(user);
        }
        authenticate(user);
    }


    /**
     * 以用户名和密码拼接后的哈希值生成AES密钥，分别对用户名和密码进行AES加密
     *
     * @param user 要加密的用户
     */
    public void encryptUser(User user) {

        // Each key comes from a different ordering of name and password. For name "a" and password
        // "b", "ab".hashCode() is 3105 and "ba".hashCode() is 3135, so the two keys differ.
        String name = user.getUserName();
        String passwd = user.getPassWd();
        String saltNameStr = name + passwd;
        String saltPwdStr = passwd + name;
        //对用户名进行AES加密
        byte[] namekey = EcsEncryptor.encryptHashCode(saltNameStr.hashCode());
        byte[] pwdkey = EcsEncryptor.encryptHashCode(saltPwdStr.hashCode());
        try {
            String encryptedName = EcsEncryptor.aesEncrypt(name, namekey);
            String encryptedPwd = EcsEncryptor.aesEncrypt(passwd, pwdkey);
            user.setEncryptedPasswd(encryptedPwd);
            user.setEncryptedName(encryptedName);
        } catch (Exception e) {
            // On failure the encrypted fields keep their previous values and the caller continues
            // regardless.
            e.printStackTrace();
        }

    }

    /**
     * 通过用户提供用户名和密码；去服务器获取会话ID
     *
     * @param user
     */
    public void authenticate(User user) {
        //获取Token
        String token = SharedPreUtil.getInstance(this).getString("token" + AppUtils.getUniqueID());
        // The token is cached in preferences under "token" plus the device id. It is fetched only
        // when missing, and a fetch that returns null or "fail" leaves it empty.
        if (TextUtils.isEmpty(token)) {
            String tokenJson = ECSService2.getToken(AppUtils.getUniqueID());
            RetTemplate retToken = RetTemplate.jacksonToRetTemplate(tokenJson);
            if (retToken != null && !"fail".equals(retToken.getRetCode())) {
                token = retToken.getRetValue().toString();
                SharedPreUtil.getInstance(this).putString("token" + AppUtils.getUniqueID(), retToken.getRetValue().toString());
            }
        }

        // 保存当前登录用户
        _user = user;
        // _user is set just above so that onEventMainThread, which receives this result on the UI
        // thread, knows which account logged in.
        String originName = user.getUserName();
        String name_MD5_16 = EcsEncryptor.md5_16bytes(originName);
        // A blocking network call; it is reached only from onEventAsync, so it runs off the UI
        // thread.
        String json = ECSService2.userAuthenticate(token, name_MD5_16, user.getEncryptedName(), user.getEncryptedPasswd(), user.getUserType());
        // 通知登录事件
        EventBus.getDefault().post(new LoginEvent(json));
    }


    /**
     * 先快速注册，再登录
     *
     * @param user
     */
    public void qucikLogin(User user) {

        // 如果不成功，终止操作
        if (!quickRegister(user))
            return;

        // 注册成功后，登录此用户
        Login(user);
    }


    /**
     * 快速注册
     *
     * @param user
     * @return 注册成功或用户已存在时返回true
     */
    public boolean quickRegister(User user) {
        // Always re-encrypts, so Login afterwards sees both encrypted fields filled and skips
        // encryptUser.
        encryptUser(user);
        String originName = user.getUserName();
        String name_MD5_16 = EcsEncryptor.md5_16bytes(originName);
        String jsonRet = ECSService2.register(name_MD5_16, user.getEncryptedName(), user.getEncryptedPasswd(), user.getUserType(), null);
        RetTemplate retObj = RetTemplate.jacksonToRetTemplate(jsonRet);
        // An unparsable reply posts fail value "3". That value is not in onEventMainThread's
        // switch, so it falls to -1 and shows the generic error.
        if (retObj == null) {
            BgsRetCode bgsRetCode = new BgsRetCode();
            bgsRetCode.setRet("fail", "3");
            EventBus.getDefault().post(new LoginEvent(JacksonUtil.obj2Json(bgsRetCode)));
            return false;
        }

        // A return value of 0x8001 is accepted as well as "success", so an already registered
        // account continues to Login.
        if ("success".equals(retObj.getRetCode()) || "0x8001".equals(retObj.getRetValue().toString())) {
            return true;
        }

        BgsRetCode failRetCode = new BgsRetCode();
        failRetCode.setRet("fail", String.valueOf(retObj.getRetValue()));
        EventBus.getDefault().post(new LoginEvent(JacksonUtil.obj2Json(failRetCode)));
        return false;

    }


    /**
     * 在事件队列中处理用户登录事件
     *
     * @param event
     */
    public void onEventAsync(LoginEvent.AsyncLoginEvent event) {

        // Runs on a background thread under the EventBus onEventAsync convention. It reads the
        // text fields directly and then calls the blocking login or register path.
        if (event.getActionEvent() == QKS_USER_LOGIN_EVENT) {
            User user = new User();
            // 登录帐号
            user.setUserName(et_log_reg_username.getText().toString().trim());
            // 密码
            user.setPassWd(et_log_reg_pwd.getText().toString().trim());
            user.setJpushRegId(_sp.getJpushId());
            user.setUserType("Qinkeshi");
            Login(user);
        } else if (event.getActionEvent() == EXPERI_USER_LOGIN_EVENT) {
            // 用设备唯一ID的MD5生成体验帐号
            String name = AppUtils.getUniqueID();
            // Makes the trial account stable per device: the name is "test" plus the 16-character
            // MD5 of the unique id, and the password is that same hash.
            String hash = EcsEncryptor.md5_16bytes(name);
            User user = new User();
            user.setUserName(EXPERI_USER_NAME + hash);
            user.setPassWd(hash);
            user.setJpushRegId(_sp.getJpushId());
            user.setUserType("Experience");
            qucikLogin(user);
        } else if (event.getActionEvent() == OUTER_USER_LOGIN_EVENT) {
            {
                // Uses the _user built in platformActionListener.onComplete, so this event is only
                // meaningful after that callback has run.
                qucikLogin(_user);
            }
        } else if (event.getActionEvent() == AUTH_AGAIN_EVENT) {
            {
                // Re-authenticates with the user saved in preferences, using its stored encrypted
                // fields without running encryptUser again.
                User user = _sp.getUser();
                authenticate(user);
            }
        }
    }


    /**
     * 接收到登录消息后，尝试进入主界面
     *
     * @param event
     */
    public void onEventMainThread(LoginEvent event) {

        // 销毁Loading 对话框
        if (_loginLoadDialog.dialog != null && true == _loginLoadDialog.isShowing()) {
            // The dialog is dismissed for every result, success or failure, before parsing.
            _loginLoadDialog.dismiss(); //在UIThread中取消显示Dialog
        }

        // json2Obj
        RetTemplate retObj = RetTemplate.jacksonToRetTemplate(event.getEventAct());
        if (retObj == null) {
            Toast.makeText(this, getResources().getString(R.string.erro_hint), Toast.LENGTH_SHORT).show();
            return;
        }

        String status;
        int retCode = 0;
        // Server or auth failure values are mapped to an internal retCode and then to a message.
        // For example, "504" becomes 7, which shows the request-timeout text, and both "500" and
        // "503" show the server error.
        if ("fail".equals(retObj.getRetCode())) { // 登录失败
            status = retObj.getRetValue().toString();
            switch (status) {
                case "504":
                    retCode = 7;
                    break;
                case "500":
                    retCode = 4;
                    break;
                case "503":
                    retCode = 5;
                    break;
                case "1":
                    retCode = 0;
                    break;
                case "2":
                    retCode = 2;
                    break;
                case "5":
                    retCode = 1;
                    break;
                case "6":
                    retCode = 3;
                    break;
                case MSG_AUTH_CANCEL:
                    retCode = 8;
                    break;
                case MSG_AUTH_ERROR:
                    retCode = 9;
                    break;
                case "404":
                    retCode = 6;
                    break;
                default:
                    retCode = -1;
                    break;
            }
            switch (retCode) {
                case 0:
                    T.showShort(this.getApplicationContext(), getResources().getString(R.string.login_hint_user_noexisted));
                    break;
                case 1:
                    T.showShort(this.getApplicationContext(), getResources().getString(R.string.login_hint_auth_unkown));
                    break;
                case 2:
                    T.showShort(this.getApplicationContext(), getResources().getString(R.string.login_hint_pwd_erro));
                    break;
                case 3:
                    T.showShort(this.getApplicationContext(), getResources().getString(R.string.login_hint_expired_hint));
                    break;
                case 4:
                case 5:
                    T.showShort(this.getApplicationContext(), getString(R.string.server_erro));
                    break;
                case 6:
                    T.showShort(this.getApplicationContext(), getString(R.string.version_old));
                    break;
                case 7:
                    T.showShort(this.getApplicationContext(), getString(R.string.request_time_out));
                    break;
                case 8:
                    T.showShort(this.getApplicationContext(), getResources().getString(R.string.login_hint_auth_cancel));
                    break;
                case 9:
                    T.showShort(this.getApplicationContext(), getResources().getString(R.string.login_hint_auth_error));
                    break;
                default:
                    T.showShort(this.getApplicationContext(), getResources().getString(R.string.erro_hint));
                    break;
            }
            return;
        }

        // 登录成功
        SharedPreUtil.getInstance(getApplicationContext()).putString("phone_number",et_log_reg_username.getText().toString());
        T.showShort(this.getApplicationContext(), getResources().getString(R.string.login_success));
        // The ret value is a JSON string parsed into SessionInfo for the session id and expiry.
        SessionInfo bgsSession = GsonUtil.json2Obj(retObj.getRetValue().toString(), SessionInfo.class);
        if ("Experience".equals(_user.getUserType())) {
            // Integer division by 86400000 ms per day, plus one. For example, 172800000 gives 2 +
            // 1 = 3 days, and 129600000 (1.5 days) gives 1 + 1 = 2.
            long days = bgsSession.getExpiredTime() / (24 * 60 * 60 * 1000) + 1;//一天的毫秒数
            T.showShort(this.getApplicationContext(), getResources().getString(R.string.login_leave_time_part_one) + days + getResources().getString(R.string.login_leave_time_part_two));
        }
        try {
            SharedPreUtil.setUserName(_user.getUserName());
            SharedPreUtil.getInstance(getApplicationContext()).putSessionId(bgsSession.getSessionId());
            // Also stores a session-id-to-username mapping. The "username" key, later read by
            // GetUsernameTask, is written only for accounts that are not QQ, WeChat or Weibo.
            SharedPreUtil.getInstance(getApplicationContext()).putString(bgsSession.getSessionId(), _user.getUserName());
            if (!_user.getUserType().equals(QQ.NAME) && !_user.getUserType().equals(Wechat.NAME) && !_user.getUserType().equals(SinaWeibo.NAME))
                SharedPreUtil.getInstance(getApplicationContext()).putString("username", _user.getUserName());

        } catch (Exception e) {
            // If any of these writes throws, the method stops here without saving the user or
            // opening the main screen.
            return;
        }
        String nickName = null;
        // Only own-service accounts get a generated nickname; third-party ones already stored
        // theirs in onComplete.
        if ("Qinkeshi".equals(_user.getUserType())) {
            nickName = "qinkeshi_" + et_log_reg_username.getText().toString().trim();
            SharedPreUtil.getInstance(getApplicationContext()).putNickName(nickName);
        }
        // 保存会话ID
        _session_id = bgsSession.getSessionId();
        // 把Token和密码清空
        _user.setToken("");
        // The user is persisted only after these fields are emptied, and the overridden
        // startActivity below then opens MainActivity.
        _user.setPassWd("");
        // 写入SP
        SharedPreUtil.getInstance(_context).putUser(_user);
        // 切换页面
        startActivity(MainActivity.class);
    }

    /**
     * Overrides the base class-based start: the class argument is ignored and MainActivity is
     * always opened. The extras hold at most the first five characters of the username (for
     * example, "test1a2b…" gives "test1"; a three-letter name passes whole), a fixed
     * five-character prefix of a constant, and the user's current token. finish() keeps login off
     * the back stack.
     */
    @Override
    protected void startActivity(Class<?> cls) {
        // 把帐号信息传给主界面
        User user = _user;
        String userName = user.getUserName();
        String token = user.getToken();
        Intent intent = new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("account_name", userName.substring(0, Math.min(5, userName.length())));
        bundle.putString("account_pwd", "DEFAULT_PWD_PLACEHOLDER".substring(0, 5));
        intent.putExtra("account", bundle);
        intent.putExtra("UserId", token);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with ShareSDK.initSDK in onCreate.
        ShareSDK.stopSDK(this);
    }


    /**
     * 视觉效果代码
     */
    private View.OnTouchListener lis = new View.OnTouchListener() {

        // On press, the login button or the register text shrinks to 95%, and release restores it.
        // btn_imm_exp also uses this listener but matches neither branch. Returning false lets the
        // click still reach onClick.
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v.getId() == R.id.btn_log_reg_login) {
                        btn_login.setScaleX(0.95f);
                        btn_login.setScaleY(0.95f);
                    } else if (v.getId() == R.id.tv_log_reg_register) {
                        tv_register.setScaleX(0.95f);
                        tv_register.setScaleY(0.95f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (v.getId() == R.id.btn_log_reg_login) {
                        btn_login.setScaleX(1.0f);
                        btn_login.setScaleY(1.0f);
                    } else if (v.getId() == R.id.tv_log_reg_register) {
                        tv_register.setScaleX(1.0f);
                        tv_register.setScaleY(1.0f);
                    }
                    break;
                default:
                    break;
            }

            return false;
        }
    };

    /**
     * Empty and without a super call, so whatever BaseActivity does for this event does not happen
     * on this screen.
     */
    @Override
    public void onEventMainThread(FinishEvent event) {

    }

    @Override
    public void onEventMainThread(NetStateChangeEvent event) {

    }

    @Override
    public void onEventMainThread(SSOEvent event) {
        // The sticky SSOEvent is removed so it is not delivered again to later subscribers.
        EventBus.getDefault().removeStickyEvent(event);
    }




    // 在子线程中初始化极光推送
    static class JPushInitThread extends Thread {
        /**
         * Holds the application context passed in onCreate, not the activity.
         */
        Context context;

        public JPushInitThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            super.run();
            // Push setup is skipped entirely when the network state is 0; nothing retries it later
            // in this class.
            if (InternetHelper.getNetState(context) != 0) {
                JPushInterface.setDebugMode(false); // 正式不输出
                JPushInterface.init(context);       // 初始化推送服务
                // Keeps at most the 5 most recent notifications.
                JPushInterface.setLatestNotificationNumber(context, 5);
            }
        }
    }


    /**
     * 获取保存的用户名
     */
    private class GetUsernameTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // 获得用户名
            Context context = LoginActivity._context;
            // Preferences are read off the UI thread. Only a saved user of type "Qinkeshi" yields
            // its stored "username"; a missing user or any other type yields null.
            User user = SharedPreUtil.getInstance(context).getUser();
            if (user == null) {
                return null;
            }
            String type = user.getUserType();
            if ("Qinkeshi".equals(type)) {
                return SharedPreUtil.getInstance(getApplicationContext()).getString("username");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // 如果获到了登录中保存的用户名,且没有交来的用户名,那么显示;否则不显示
            if (!EcsStringUtils.isNullorWhiteSpace(result) && getIntent().getStringExtra(RegisterActivity.USER_NAME) == null) {
                et_log_reg_username.setText(result);
            }
        }
    }
}
