// Stand-in for ShareSDK (cn.sharesdk.framework), which no registry serves. ShareSDK fronts the
// sign-in and share services of WeChat, QQ and Sina Weibo; this plain stand-in keeps one Platform
// per name and lets the app's sign-in and share code run. What each platform answers is set by
// system properties (see Platform). Only the members the app calls.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static Context appContext;
    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    private ShareSDK() {
    }

    public static synchronized void initSDK(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized void stopSDK(Context context) {
        platforms.clear();
    }

    /** The platform of that name (one instance per name until stopSDK), or null for an unknown name. */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            if (Wechat.NAME.equals(name)) {
                platform = new Wechat(appContext);
            } else if (WechatMoments.NAME.equals(name)) {
                platform = new WechatMoments(appContext);
            } else if (QQ.NAME.equals(name)) {
                platform = new QQ(appContext);
            } else if (SinaWeibo.NAME.equals(name)) {
                platform = new SinaWeibo(appContext);
            } else {
                return null;
            }
            platforms.put(name, platform);
        }
        return platform;
    }
}
