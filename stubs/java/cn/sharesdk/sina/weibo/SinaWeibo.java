// Stand-in for ShareSDK's Sina Weibo platform (cn.sharesdk.sina.weibo.SinaWeibo), which no registry serves: a
// cn.sharesdk.framework.Platform named NAME (see Platform for what it answers).
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo(Context context) {
        super(context, NAME);
    }
}
