// Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework): what a platform keeps about the
// signed-in account (user id, name, icon, the platform's other fields such as "unionid", and the
// expiry). Kept in the SharedPreferences file "sharesdk_standin_<platform name>" when ShareSDK was
// initialised with a context, else in memory.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {

    static final String KEY_USER_ID = "userID";
    static final String KEY_USER_NAME = "nickname";
    static final String KEY_USER_ICON = "icon";
    static final String KEY_EXPIRES_IN = "expiresIn";
    static final String KEY_AUTH_TIME = "authTime";

    private final SharedPreferences prefs;
    private final Map<String, String> memory = new HashMap<String, String>();

    PlatformDb(Context context, String platformName) {
        prefs = context == null ? null
                : context.getSharedPreferences("sharesdk_standin_" + platformName, Context.MODE_PRIVATE);
    }

    public synchronized String get(String key) {
        return prefs != null ? prefs.getString(key, null) : memory.get(key);
    }

    synchronized void put(String key, String value) {
        if (prefs != null) {
            prefs.edit().putString(key, value).commit();
        } else {
            memory.put(key, value);
        }
    }

    public String getUserId() {
        return get(KEY_USER_ID);
    }

    public String getUserName() {
        return get(KEY_USER_NAME);
    }

    public String getUserIcon() {
        return get(KEY_USER_ICON);
    }

    /** Seconds the authorisation stays valid, counted from when it was given. */
    public void putExpiresIn(long expiresIn) {
        put(KEY_EXPIRES_IN, String.valueOf(expiresIn));
    }

    /** Valid while an account is kept and its expiry (if one was put) has not passed. */
    boolean isValid() {
        if (getUserId() == null) {
            return false;
        }
        String expiresIn = get(KEY_EXPIRES_IN);
        String authTime = get(KEY_AUTH_TIME);
        if (expiresIn == null || authTime == null) {
            return true;
        }
        long seconds = Long.parseLong(expiresIn);
        return seconds <= 0 || Long.parseLong(authTime) + seconds * 1000L > System.currentTimeMillis();
    }

    /** Forgets the account (the expiry setting stays). */
    synchronized void removeAccount() {
        String expiresIn = get(KEY_EXPIRES_IN);
        if (prefs != null) {
            prefs.edit().clear().commit();
        } else {
            memory.clear();
        }
        if (expiresIn != null) {
            put(KEY_EXPIRES_IN, expiresIn);
        }
    }
}
