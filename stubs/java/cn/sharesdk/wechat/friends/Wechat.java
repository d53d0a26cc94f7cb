// Stand-in for ShareSDK's WeChat (friends) platform (cn.sharesdk.wechat.friends.Wechat), which no registry serves: a
// cn.sharesdk.framework.Platform named NAME (see Platform for what it answers).
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat(Context context) {
        super(context, NAME);
    }
}
