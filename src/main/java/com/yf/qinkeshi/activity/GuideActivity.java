/*
 * Runs the splash screen: it may first show a privacy dialog, then checks with the server whether
 * this platform and app version are supported, may show an advertisement image, and finally opens
 * the login or main screen. Background work runs on two static nested threads that reach the
 * activity only through the static application context and EventBus posts. The posts are handled
 * by the onEventMainThread methods, which run on the UI thread. The usual order is
 * IsSupportAPIThread, then SendADUrlEvent or UnSupportAPIEvent, then StartAppEvent, then
 * CountdownTread, then GuideActivityEvent. When offline, IsSupportAPIThread posts
 * GuideActivityEvent directly.
 */
package com.yf.qinkeshi.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.ECSService;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.domain.User;
import com.yf.qinkeshi.event.CountdownEvent;
import com.yf.qinkeshi.event.FinishEvent;
import com.yf.qinkeshi.event.SendADUrlListEvent;
import com.yf.qinkeshi.event.StartActivityEvent;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.AppUtils;
import com.yf.qinkeshi.util.DialogUtils;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.ImageLoaderDisOptionsUitls;
import com.yf.qinkeshi.util.InternetHelper;
import com.yf.qinkeshi.util.PermissionUtils;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.UpdataApk;
import com.yf.qinkeshi.util.VersionCode;
import com.yf.qinkeshi.view.ADSlideShowView;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.qinkeshi.view.NormalDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {
    @FindView(R.id.iv_guide)
    ImageView iv_guide;
    @FindView(R.id.rv_default_guide)
    RelativeLayout rv_default_guide;
    @FindView(R.id.tv_second)
    TextView tv_second;
    /**
     * Both the guide image and the tapped advertisement image are loaded with these options, which
     * are built from the bundled guide drawable.
     */
    private DisplayImageOptions _displayOptions = ImageLoaderDisOptionsUitls
            .getLocalImageDisOptions(R.drawable.guide);
    private ArrayList<String> _ADUrlList = new ArrayList<>();
    @FindView(R.id.slideshow_vp)
    ADSlideShowView slideshow_vp;// 轮播图

    /**
     * Lets the first tap on the guide image swap in the advertisement image; later taps do
     * nothing.
     */
    private boolean _isFirstClick = true;
    /**
     * Static so that the static thread classes can read preferences and network state. It is
     * assigned in onCreate before any thread is started.
     */
    private static Context _context;
    /**
     * Keeps the latest countdown thread so that startActivity(Class) can interrupt it while it is
     * still sleeping.
     */
    private CountdownTread _countdownTread;
    /**
     * Created on the first upgrade request and reused after that.
     */
    private UpdataApk _updateApk;
    /**
     * Forwarded to MainActivity only, so that it can open the push-message screen.
     */
    private boolean _needJumpToPushMsgAct = false;

    private NormalDialog normalDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        _context = getApplicationContext();

        _needJumpToPushMsgAct = getIntent().getBooleanExtra(
                "jump_to_pushmsg_act", false);

        rv_default_guide.setVisibility(View.VISIBLE);
        tv_second.setText(AppUtils.getVersion(getApplicationContext(), true));
        // On first launch the support check waits until the privacy dialog is accepted; on later
        // launches it starts at once.
        if (SharedPreUtil.getInstance(GuideActivity.this).isFirst()) {
            DialogUtils.privacyDialog(GuideActivity.this, v -> {
                // The launch is marked as no longer first before the check starts, so the dialog
                // is shown only once.
                SharedPreUtil.getInstance(GuideActivity.this).setIsFirst();
                new IsSupportAPIThread().start();
            }, new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Uri uri = Uri.parse("http://www.vendor.example/privacy.html");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
        } else {
            new IsSupportAPIThread().start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions,
                grantResults, mPermissionGrant);
    }

    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case 1:
                    T.showShort(getApplicationContext(),
                            "Result Permission Grant CODE_GET_ACCOUNTS");
                    break;
                case 2:
                    T.showShort(getApplicationContext(),
                            "Result Permission Grant CODE_CAMERA");
                    break;
                case 7:
                    T.showShort(getApplicationContext(),
                            "Result Permission Grant CODE_READ_EXTERNAL_STORAGE");
                    break;
                case 8:
                    T.showShort(getApplicationContext(),
                            "Result Permission Grant CODE_WRITE_EXTERNAL_STORAGE");
                    break;

                // Code 100 re-runs the support check; every other granted code only shows a toast.
                case 100:
                    new IsSupportAPIThread().start();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Final step: only a countdown of 0 navigates. For example, GuideActivityEvent(0,
     * MainActivity.class) opens MainActivity with the push flag, and a nonzero count is ignored.
     */
    public void onEventMainThread(final CountdownEvent.GuideActivityEvent event) {
        if (event.getSecond() == 0) {
            Intent it = new Intent(this, event.gettClass());
            // Classes are matched by simple name, so only MainActivity receives the push flag.
            if (MainActivity.class.getSimpleName().equals(
                    event.gettClass().getSimpleName())) {
                it.putExtra(
                        "jump_to_pushmsg_act",
                        _needJumpToPushMsgAct);
            }
            startActivity(it);
            overridePendingTransition(
                    R.anim.login_sign_in_traslation,
                    R.anim.guide_sign_out_traslation);
            // Finishing the splash screen keeps Back from returning to it.
            finish();
        }
    }

    /**
     * 图片url容器添加
     *
     * @param event
     */
    public void onEventMainThread(final SendADUrlListEvent event) {
        ArrayList<String> urlList = event.getUrlList();
        // 当广告图的url为空时，显示默认广告页
        _ADUrlList.clear();
        // A null or empty list keeps the default guide layout visible.
        if (urlList == null || urlList.size() == 0) {
            rv_default_guide.setVisibility(View.VISIBLE);
            return;
        }
        // 否则加入图片url列表
        for (String url : urlList) {
            _ADUrlList.add(url);
        }
        rv_default_guide.setVisibility(View.GONE);
        // The URLs have already been copied into _ADUrlList, so clearing empties the list the
        // sender holds.
        urlList.clear();
    }

    /**
     * add individual ad url
     *
     * @param event
     */
    public void onEventMainThread(
            final SendADUrlListEvent.SendADUrlEvent event) {
        final ECSParam.ADUrlInfo adUrlInfo = event.getAdUrlInfo();
        // The default guide layout stays visible; the advertisement is drawn into iv_guide inside
        // it.
        rv_default_guide.setVisibility(View.VISIBLE);

        ImageLoader.getInstance().displayImage(adUrlInfo.getGuideUrl(),
                iv_guide, _displayOptions);

        // Tapping does something only when there is a non-blank advertisement URL.
        if (!EcsStringUtils.isNullorWhiteSpace(adUrlInfo.getAdUrl())) {
            iv_guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_isFirstClick) {
                        ImageLoader.getInstance().displayImage(
                                adUrlInfo.getAdUrl(), iv_guide,
                                _displayOptions);
                        _isFirstClick = false;
                    }
                }
            });
        }

        // The countdown starts as soon as the image load is requested, without waiting for it to
        // finish.
        EventBus.getDefault().post(new StartActivityEvent.StartAppEvent());
    }

    /**
     * A blank return value is treated as "go ahead". Either known unsupported code stops startup:
     * an error toast for the platform code, or an upgrade prompt for the app-version code. Any
     * other value does nothing, and the screen stays as it is.
     */
    public void onEventMainThread(final SendADUrlListEvent.UnSupportAPIEvent event) {
        String retValue = event.getRetValue();
        if (EcsStringUtils.isNullorWhiteSpace(retValue)) {
            EventBus.getDefault().post(new StartActivityEvent.StartAppEvent());
        } else {
            switch (retValue) {
                case ("unsupoort_plat_ver"):
                    T.showShort(getApplicationContext(), R.string.err_phone);
                    break;
                case ("unsupoort_app_ver"):
                    showUpdateDialog(this);
                    break;
            }
        }
    }

    /**
     * App started
     *
     * @param event
     */
    public void onEventMainThread(StartActivityEvent.StartAppEvent event) {
        // Each StartAppEvent starts a new thread, and the field keeps only the newest one.
        _countdownTread = new CountdownTread();
        _countdownTread.start();
    }

    //提示升级
    private void showUpdateDialog(final Context context) {
        final CustomDialog customDialog = new CustomDialog.Builder(context).getDialog();
        customDialog.setTitle(getResources().getString(R.string.update_prompt));
        customDialog.setMessage(getResources().getString(R.string.low_app));
        // The dialog cannot be cancelled, so the user has to choose upgrade or cancel.
        customDialog.setCancelable(false);
        customDialog.setPositiveButton(getResources().getString(R.string.OK), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                // 先清空SharedPreferences数据
                SharedPreUtil.getInstance(context).DeleteUser();
                upgrateAPP();
            }
        });
        customDialog.setNegativeButton(getResources().getString(R.string.Cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                // Cancel closes the app through FINISH_ALL instead of continuing with an old
                // version.
                EventBus.getDefault().post(
                        new FinishEvent(FinishEvent.FINISH_ALL));
            }
        });
        customDialog.show();
    }

    private void upgrateAPP() {
        if (_updateApk == null) {
            _updateApk = new UpdataApk(this);
        }
        _updateApk.downloadApk(false);
    }


    @Override
    public void startActivity(Class<?> clazz) {
        // Interrupting the countdown makes its postEvent return without posting, so only this
        // navigation happens.
        if (_countdownTread != null && _countdownTread.isAlive()) {
            _countdownTread.interrupt();
        }
        Intent it = new Intent(this, clazz);
        startActivity(it);
        overridePendingTransition(R.anim.login_sign_in_traslation,
                R.anim.guide_sign_out_traslation);
        finish();
    }

    /**
     * CountdownTread
     *
     */
    public static class CountdownTread extends Thread {
        @Override
        public void run() {
            super.run();
            User user = SharedPreUtil.getInstance(_context).getUser();
            if (user != null && !TextUtils.isEmpty(user.getUserName())) {
                SharedPreUtil.setUserName(user.getUserName());
                // Experience accounts always go to LoginActivity without a session check.
                if ("Experience".equals(user.getUserType())) {
                    postEvent(LoginActivity.class);
                    return;
                } else {
                    //从本地取得SessionId
                    String sessionId = SharedPreUtil.getInstance(_context).getSessionId();
                    // Blocking network call. It is safe here only because this runs off the UI
                    // thread.
                    String sessionIsExpired = ECSService2.sessionIsExpired(sessionId);
                    // The stored session is handed to LoginActivity before the check result is
                    // known.
                    LoginActivity.setSessionId(sessionId);
                    RetTemplate ret = null;
                    try {
                        /**
                         * status=success retValue={status="0x0021"}
                         * 返回 0x0021 是未过期
                         */
                        ret = RetTemplate.jacksonToRetTemplate(sessionIsExpired);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An unparseable reply is treated leniently: the user goes to MainActivity.
                    if (ret == null) {
                        postEvent(MainActivity.class);
                        return;
                    }
                    // Any other status or value falls through to LoginActivity below.
                    if ("success".equals(ret.getRetCode())
                            && "0x0021".equals(ret.getRetValue().toString())) {
                        postEvent(MainActivity.class);
                        return;
                    }
                }
            }
            // Reached when there is no stored user or name, or when the server did not confirm the
            // session.
            postEvent(LoginActivity.class);
        }

        /**
         * Waits 1 s before posting. An interrupt during the wait drops the post entirely, so no
         * navigation comes from this thread.
         */
        public void postEvent(Class<?> clz) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                return;
            }
            EventBus.getDefault().post(
                    new CountdownEvent.GuideActivityEvent(0, clz));
        }
    }

    /**
     * 是否支持联网查询的子线程
     *
     */
    public static class IsSupportAPIThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // A network state of 0 is treated as offline.
                if (InternetHelper.getNetState(_context) != 0) {
                    BgsRetCode retCode = isSupportAPI();
                    if (retCode == null) {
                        // A failed or unparseable check posts UnSupportAPIEvent with no value, so
                        // startup goes on normally.
                        EventBus.getDefault().post(
                                new SendADUrlListEvent.UnSupportAPIEvent());
                        return;
                    }
                    String retValue = retCode.getRetValue();
                    if (retCode.getRetCode().equals("success")) {
                        // On success the return value is JSON that describes the guide and
                        // advertisement URLs.
                        ECSParam.ADUrlInfo infos = ObjPools.getGson()
                                .fromJson(retValue,
                                        ECSParam.ADUrlInfo.class);
                        // A missing guide URL skips the advertisement and goes straight to the
                        // countdown.
                        if (infos == null
                                || EcsStringUtils.isNullorWhiteSpace(infos
                                .getGuideUrl()))
                            EventBus.getDefault().post(
                                    new StartActivityEvent.StartAppEvent());
                        else
                            EventBus.getDefault().post(
                                    new SendADUrlListEvent.SendADUrlEvent(
                                            infos));
                    } else
                        EventBus.getDefault()
                                .post(new SendADUrlListEvent.UnSupportAPIEvent(
                                        retValue));

                } else {
                    // The offline path skips the countdown delay and posts navigation directly.
                    User user = SharedPreUtil.getInstance(_context).getUser();
                    if (user == null) {
                        EventBus.getDefault().post(new CountdownEvent.GuideActivityEvent(0, LoginActivity.class));
                        return;
                    } else {
                        // A user without a name, or an Experience user, cannot be resumed offline.
                        if (TextUtils.isEmpty(user.getUserName()) || user.getUserType().equals("Experience")) {
                            EventBus.getDefault().post(new CountdownEvent.GuideActivityEvent(0, LoginActivity.class));
                            return;
                        }
                        SharedPreUtil.setUserName(user.getUserName());
                        String sessionId = SharedPreUtil.getInstance(_context).getSessionId();
                        // Offline, a missing session id cannot be checked with the server, so the
                        // user goes to login.
                        if (TextUtils.isEmpty(sessionId)) {
                            EventBus.getDefault().post(new CountdownEvent.GuideActivityEvent(0, LoginActivity.class));
                            return;
                        }
                        LoginActivity.setSessionId(sessionId);
                        EventBus.getDefault().post(new CountdownEvent.GuideActivityEvent(0, MainActivity.class));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(
                        new SendADUrlListEvent.UnSupportAPIEvent());
            }

        }

        /**
         * Sends platform "android", the SDK level, the client type and the app version name. It
         * returns null on any exception or when the reply does not parse, so callers only need one
         * null check.
         */
        public BgsRetCode isSupportAPI() {
            BgsRetCode retCode = null;
            try {
                ECSParam.ApiSupportCheck infos = new ECSParam.ApiSupportCheck();
                infos.setPlatform("android");
                infos.setPlatformVer(String.valueOf(Build.VERSION.SDK_INT));
                infos.setClientType("qinkeshi_pro");
                infos.setClientVer(VersionCode.getVerName(_context
                        .getApplicationContext()));
                retCode = BgsRetCode.toBgsRetCode(ECSService.isSupportCheckAPI(infos));
                if (retCode == null) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return retCode;
        }
    }
}
