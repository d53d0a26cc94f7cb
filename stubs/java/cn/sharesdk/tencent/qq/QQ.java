// Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq.QQ), which no registry serves: a
// cn.sharesdk.framework.Platform named NAME (see Platform for what it answers).
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ(Context context) {
        super(context, NAME);
    }
}
