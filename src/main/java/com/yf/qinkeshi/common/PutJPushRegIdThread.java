/*
 * Background thread that uploads the push registration ID to the server together with the current
 * session ID and locale string. It reuses an ID stored in shared preferences, or fetches one from
 * the push SDK and stores it. It stops quietly when there is no network, no ID, an unparseable
 * reply or an exception. On a failure reply it waits 2 s and starts a fresh thread, unless the
 * reply says the session was kicked out.
 */
package com.yf.qinkeshi.common;

import cn.jpush.android.api.JPushInterface;

import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.AppUtils;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.InternetHelper;
import com.yf.qinkeshi.util.SharedPreUtil;

import java.util.Locale;

/**
 * @description 上传推送jpushRegId
 */
public class PutJPushRegIdThread extends Thread{

    @Override
    public void run() {
        super.run();
        try {
            // 获取网络状态，为零则无
            int netState = InternetHelper.getNetState(MyApp.app);
            if (netState == 0) {
                return;
            }
            // 如果本地已经存在的话，就不用从极光获取了
            String jpushId = SharedPreUtil.getInstance(MyApp.app).getJpushId();
            // A cached non-blank ID skips the SDK call; only a newly fetched ID is saved.
            if (EcsStringUtils.isNullorWhiteSpace(jpushId)) {
                // 获取极光id
                jpushId = JPushInterface.getRegistrationID(MyApp.app);
                // The SDK may not have issued an ID yet; this run ends with no retry scheduled.
                if (EcsStringUtils.isNullorWhiteSpace(jpushId)) {
                    return;
                }
                SharedPreUtil.getInstance(MyApp.app).putJpushId(jpushId);
            }
            Locale locale =  AppUtils.languageType(MyApp.app);// 当前语言环境
            // 上传 jpushId
            String retJsonString =  ECSService2.putJpushRegId(LoginActivity.getSessionId(), jpushId, locale.toString());
            BgsRetCode ret = BgsRetCode.toBgsRetCode(retJsonString);
            if (ret == null) {
                return;
            }
            // Only an explicit "fail" code retries, and each retry is a new thread. Failures keep
            // repeating every 2 s until the reply changes, the network drops or the session is
            // kicked out.
            if ("fail".equals(ret.getRetCode())) {
                if (!RetTemplate.SSO_KICKOUT_STR.equals(ret.getRetValue())) {
                    // 2s后重新上传
                    Thread.sleep(2 * 1000);
                    new PutJPushRegIdThread().start();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
