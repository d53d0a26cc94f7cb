// Stand-in for ShareSDK's WeChat Moments platform (cn.sharesdk.wechat.moments.WechatMoments), which no registry serves: a
// cn.sharesdk.framework.Platform named NAME (see Platform for what it answers).
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public WechatMoments(Context context) {
        super(context, NAME);
    }
}
