// Stand-in for ShareSDK's Platform (cn.sharesdk.framework): one sign-in and share service
// (WeChat, WeChat Moments, QQ, Sina Weibo). showUser signs in and reads the account; share posts
// content. Each reports to the PlatformActionListener on a worker thread, as the service's
// answers arrive off the main thread (the app hands them on through EventBus).
//
// What the platform answers comes from system properties, <name> being the platform NAME
// ("Wechat", "WechatMoments", "QQ", "SinaWeibo"):
// - "sharesdk.<name>.answer": "complete", "cancel" (the user backs out) or "error". Unset means
//   "error": offline, the platform's app and server cannot be reached.
// - for showUser, the account the platform answers: "sharesdk.<name>.userId" (needed for
//   "complete"; without it the platform answers an error), "sharesdk.<name>.userName",
//   "sharesdk.<name>.userIcon", "sharesdk.<name>.unionid". They go into getDb().
// share first checks its input: a web page needs a url (or title url), text needs a text, and
// nothing to share is an error; then the answer setting decides. getShared() lists what the app
// handed to share, in order, as the platform's app would receive it.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Platform {

    /** Action reported for showUser. */
    public static final int ACTION_USER_INFOR = 8;
    /** Action reported for share. */
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_WEBPAGE = 4;

    private final String name;
    private final PlatformDb db;
    private volatile PlatformActionListener listener;
    private volatile boolean ssoDisabled;
    private final List<ShareParams> shared = new CopyOnWriteArrayList<ShareParams>();

    protected Platform(Context context, String name) {
        this.name = name;
        this.db = new PlatformDb(context, name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.isValid();
    }

    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** false: sign in through the platform's own app (SSO); true: through its web page. */
    public void SSOSetting(boolean disable) {
        this.ssoDisabled = disable;
    }

    /** Signs in (if needed) and reads the account; the result goes to the listener as ACTION_USER_INFOR. */
    public void showUser(final String account) {
        final PlatformActionListener l = listener;
        new Thread("ShareSDK-" + name + "-showUser") {
            @Override
            public void run() {
                String answer = setting("answer");
                String userId = setting("userId");
                if (l == null) {
                    return;
                }
                if ("cancel".equals(answer)) {
                    l.onCancel(Platform.this, ACTION_USER_INFOR);
                } else if ("complete".equals(answer) && userId != null) {
                    HashMap<String, Object> res = new HashMap<String, Object>();
                    db.put(PlatformDb.KEY_USER_ID, userId);
                    res.put(PlatformDb.KEY_USER_ID, userId);
                    putAnswered(res, PlatformDb.KEY_USER_NAME, setting("userName"));
                    putAnswered(res, PlatformDb.KEY_USER_ICON, setting("userIcon"));
                    putAnswered(res, "unionid", setting("unionid"));
                    db.put(PlatformDb.KEY_AUTH_TIME, String.valueOf(System.currentTimeMillis()));
                    l.onComplete(Platform.this, ACTION_USER_INFOR, res);
                } else if ("complete".equals(answer)) {
                    l.onError(Platform.this, ACTION_USER_INFOR,
                            new IllegalStateException(name + " answered no account"));
                } else {
                    l.onError(Platform.this, ACTION_USER_INFOR,
                            new java.io.IOException(name + " cannot be reached ("
                                    + (ssoDisabled ? "web" : "app") + " sign-in)"));
                }
            }
        }.start();
    }

    /** Shares the content; the result goes to the listener as ACTION_SHARE. */
    public void share(final ShareParams params) {
        final PlatformActionListener l = listener;
        shared.add(params);
        new Thread("ShareSDK-" + name + "-share") {
            @Override
            public void run() {
                String problem = params.problem();
                String answer = setting("answer");
                if (l == null) {
                    return;
                }
                if (problem != null) {
                    l.onError(Platform.this, ACTION_SHARE, new IllegalArgumentException(problem));
                } else if ("cancel".equals(answer)) {
                    l.onCancel(Platform.this, ACTION_SHARE);
                } else if ("complete".equals(answer)) {
                    l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                } else {
                    l.onError(Platform.this, ACTION_SHARE, new java.io.IOException(name + " cannot be reached"));
                }
            }
        }.start();
    }

    /** What the app handed to share, oldest first. */
    public List<ShareParams> getShared() {
        return shared;
    }

    private void putAnswered(HashMap<String, Object> res, String key, String value) {
        if (value != null) {
            db.put(key, value);
            res.put(key, value);
        }
    }

    private String setting(String key) {
        String value = System.getProperty("sharesdk." + name + "." + key);
        return value == null || value.trim().length() == 0 ? null : value.trim();
    }

    /** What to share. */
    public static class ShareParams {
        private int shareType;
        private String title;
        private String text;
        private String url;
        private String titleUrl;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public int getShareType() {
            return shareType;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        /** Why these params cannot be shared, or null. */
        String problem() {
            boolean hasText = text != null && text.length() > 0;
            boolean hasUrl = (url != null && url.length() > 0) || (titleUrl != null && titleUrl.length() > 0);
            if (shareType == SHARE_WEBPAGE && !hasUrl) {
                return "a web page share needs a url";
            }
            if (shareType == SHARE_TEXT && !hasText) {
                return "a text share needs a text";
            }
            if (!hasText && !hasUrl) {
                return "nothing to share";
            }
            return null;
        }
    }
}
