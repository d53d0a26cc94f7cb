// Stand-in for ShareSDK's PlatformActionListener (cn.sharesdk.framework): how a Platform reports
// the end of an action (Platform.ACTION_USER_INFOR, Platform.ACTION_SHARE).
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
