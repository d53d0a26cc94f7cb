/*
 * Base activity for screens that extend it, providing shared startup, view binding, a network hint
 * bar, session events and permission checks. onCreate stores the network state and screen size in
 * static fields and registers the activity with EventBus as a sticky subscriber; onDestroy
 * unregisters it. A network-change event refreshes the hint bar. When a connection is present, it
 * also starts a background thread that checks the session and posts the outcome back as events,
 * which are handled here on the main thread. The permission helpers let subclasses check runtime
 * permissions and receive one combined granted flag through an overridable callback.
 */
package com.yf.qinkeshi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.tencent.bugly.Bugly;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.event.FinishEvent;
import com.yf.qinkeshi.event.LoginEvent;
import com.yf.qinkeshi.event.NetStateChangeEvent;
import com.yf.qinkeshi.event.SSOEvent;
import com.yf.qinkeshi.event.SearchDevDataEvent;
import com.yf.qinkeshi.event.SessionConnectFailEvent;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.DialogUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.InternetHelper;
import com.yf.qinkeshi.util.NetBrokenHintUtils;
import com.yf.qinkeshi.util.T;

import de.greenrobot.event.EventBus;

public class BaseActivity extends FragmentActivity {

    /**
     * Single Intent reused by the startActivity helpers; its target class and extras are reset
     * before each launch.
     */
    private Intent _intent;//全局变量 软件内部界面跳转

    /**
     * Static, so shared by all activities and overwritten by each onCreate with the current
     * display's pixel size.
     */
    public static int _screenW;//屏幕宽度
    public static int _screenH;//屏幕高度

    /**
     * Static network state shared across activities; 0 is the value initNetHint and the session
     * check treat as no connection.
     */
    public static int _netState;//当前网络状态
    private NetBrokenHintUtils _netBrokenHintUtils;//网络异常提示对话框工具类


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering sticky means the latest sticky event of each handled type, such as an
        // SSOEvent posted before this screen existed, is delivered right after registration.
        super.onCreate(savedInstanceState);
        //腾讯bugly
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        //获取当前网络状态
        _netState = getNetState(getApplicationContext());
        //获取屏幕宽度和高度
        getScreen();
        //注册eventbus
        registerSticky();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding must run after super.setContentView so the inflated views exist; a binding
        // failure is rethrown unchecked with the load-view error text, so the activity fails at
        // creation instead of running with unset fields.
        try {
            FindView.ActivityProcessor.process(this);
        } catch (Exception e) {
            throw new RuntimeException(getString(R.string.load_view_error), e);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Same binding step as the layout-ID overload, for a view supplied directly.
        try {
            FindView.ActivityProcessor.process(this);
        } catch (Exception e) {
            throw new RuntimeException(getString(R.string.load_view_error), e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume so the hint reflects connectivity changes that happened while
        // the screen was in the background.
        initNetHint();
    }

    public void initNetHint() {
        // The hint helper is created lazily once per activity and then reused.
        if (_netBrokenHintUtils == null) {
            _netBrokenHintUtils = new NetBrokenHintUtils(this);
        }
        int checkNetState = getNetState(this);
        // State 0 means no connection, so the hint bar is shown; any other state hides it.
        if (checkNetState == 0) {
            _netBrokenHintUtils.showNetHint();
        } else {
            _netBrokenHintUtils.hideNetHint();
        }
    }

    public void registerSticky() {
        //注册eventbus
        EventBus.getDefault().registerSticky(this);
    }

    //获取屏幕的宽度和高度
    private void getScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        _screenW = dm.widthPixels;
        _screenH = dm.heightPixels;

    }

    // 获取网络状态
    public int getNetState(Context context) {
        return InternetHelper.getNetState(context);
    }

    @Override
    protected void onDestroy() {
        // Guarded so destroy only unregisters an activity that is still registered with EventBus.
        if (EventBus.getDefault().isRegistered(this)) {
            //反注册eventbus
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    // 未知类界面的跳转
    protected void startActivity(Class<?> clazz) {
        startActivity(clazz, null);
    }

    // 未知类界面的跳转
    protected void startActivity(Class<?> clazz, Bundle bundle) {
        // The intent is created once and then retargeted, so one instance serves all launches from
        // this activity.
        if (_intent == null)
            _intent = new Intent(this, clazz);
        _intent.setClass(this, clazz);
        // Replacing the extras with the new bundle, or with null, drops extras left from the
        // previous launch so they don't carry into the next screen.
        _intent.replaceExtras(bundle);
        startActivity(_intent);
    }

    // 未知类界面的跳转 带返回值
    protected void startActivity(Class<?> clazz, int requestCode) {
        if (_intent == null)
            _intent = new Intent(this, clazz);
        _intent.setClass(this, clazz);
        // Extras are cleared for result launches too, since this overload takes no bundle.
        _intent.replaceExtras((Bundle) null);
        startActivityForResult(_intent, requestCode);
    }

    /**
     * A posted FinishEvent closes each registered activity that receives it.
     */
    public void onEventMainThread(FinishEvent finishEvent) {
        finish();
    }

    public void onEventMainThread(NetStateChangeEvent netStateEvent) {
        // Refreshes the shared state and the hint; when a connection is back, the session is
        // rechecked on a separate thread because the check is a network request.
        _netState = getNetState(this);
        initNetHint();
        if (_netState != 0) {
            TestSession testSession = new TestSession();
            testSession.start();
        }
    }

    //账号在其他地方登录事件
    public void onEventMainThread(SSOEvent sso){
        // After the dialog, the sticky SSOEvent is removed so the next activity that registers
        // sticky does not show the same dialog again.
        final String msg=getResources().getString(R.string.err_other_login);
        DialogUtils.dialog(this, msg);
        //将账号在其他地方登录事件从粘性事件中移除
        EventBus.getDefault().removeStickyEvent(sso);
    }

    /**
     * Posted by TestSession when the session check returns anything other than the expected
     * success value; shows the expired-session dialog.
     */
    public void onEventMainThread(LoginEvent.SessionExpiredEvent sessionExpiredEvent) {
        final String msg=getResources().getString(R.string.overdue);
        DialogUtils.dialog(this, msg);
    }

    public void onEventMainThread(SessionConnectFailEvent sessionConnectFailEvent) {
        T.showShort(getApplicationContext(), getResources().getString(R.string.remote_connection_interrupt_please_reconnect));
    }

    /**
     * Runs the session check on its own thread: with no stored session ID it does nothing,
     * otherwise the parsed server response decides which events are posted, and an unparsable
     * response posts nothing.
     */
    static class TestSession extends Thread {
        @Override
        public void run() {
            super.run();
            String sessionId = LoginActivity.getSessionId();
            if (TextUtils.isEmpty(sessionId)) {
                return;
            }
            String returnStr = ECSService2.sessionIsExpired(sessionId);
            RetTemplate retTemplate = RetTemplate.jacksonToRetTemplate(returnStr);
            if (retTemplate != null) {
                // Only a success code paired with the return value 0x0021 counts as a live session
                // and triggers a device-data refresh plus a login-success event; any other parsed
                // response is treated as expired.
                if ("success".equals(retTemplate.getRetCode()) && "0x0021".equals(retTemplate.getRetValue().toString())) {
                    EventBus.getDefault().post(new SearchDevDataEvent());
                    EventBus.getDefault().post(new LoginEvent.LoginSuccessByNetEvent());
                } else {
                    EventBus.getDefault().post(new LoginEvent.SessionExpiredEvent());
                }
            }
        }
    }

    //长的toast
    public void showLongToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    //短的toast
    public void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Returns true for a null or empty list and below Android M, where permissions are granted at
     * install; otherwise true only if each listed permission is already granted, since one denial
     * makes the AND false.
     */
    protected boolean checkPermissions(String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return true;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        boolean flag = true;
        for (String permission : permissions) {
            flag &= (ContextCompat.checkSelfPermission(this, permission) == PackageManager
                    .PERMISSION_GRANTED);
        }
        return flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
    int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        // enable is true only if there is at least one result and every result is PERMISSION_GRANTED.
        for (int i : grantResults) {
            granted &= (i == PackageManager.PERMISSION_GRANTED);
        }

        // Subclasses receive the request code and one combined flag; e.g. results {GRANTED,
        // DENIED} give false, and an empty array from a cancelled request also gives false.
        afterRequestPermission(requestCode, granted);
    }

    /**
     * Empty hook; override to react to the outcome of a permission request.
     */
    public void afterRequestPermission(int requestCode, boolean enable) {

    }
}
