// Stand-in for the JPush client SDK (cn.jpush.android.api), which no registry serves. The push
// service is a host the app talks to; this plain stand-in keeps the client's side of it: start
// (init), a registration id, the stopped/resumed state and the notification settings, and names
// the broadcast actions and extras that the app's receiver (JPushReceiver) reads, so that a push
// delivered as a broadcast with these actions reaches it. Only the members the app calls.
//
// Settings:
// - System property "jpush.registrationId": the registration id the push service hands out. When
//   it is not set, the id is made once for this install (a random 19-hex-digit id) and kept in the
//   SharedPreferences file "jpush_standin" (key "registration_id"), so it stays the same for the
//   install, like the real service's id.
// - SharedPreferences "jpush_standin" also keeps "registered" (init has registered this install),
//   "push_stopped" and "latest_notification_number".
//
// Behaviour:
// - init(context): unless push is stopped, registers this install and sends the broadcast
//   ACTION_REGISTRATION_ID with EXTRA_REGISTRATION_ID to the app's own package, as the service does
//   once it has registered. The broadcast is delivered by Android on the main thread.
// - getRegistrationID: "" until init has registered the install, then the id (as the service does).
// - stopPush / resumePush / isPushStopped: the stopped state, kept across restarts.
// - clearAllNotifications: removes the notifications shown for pushes (cn.jpush.android.service.
//   JPushDelivery, which delivers a push as the service does).
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

public class JPushInterface {

    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_standin";
    private static final String KEY_REG_ID = "registration_id";
    private static final String KEY_REGISTERED = "registered";
    private static final String KEY_STOPPED = "push_stopped";
    private static final String KEY_LATEST_NUMBER = "latest_notification_number";

    /** Broadcast actions (the receiver is declared with these in the manifest). */
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    /** Extras of those broadcasts. */
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static volatile boolean debugMode;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized void init(Context context) {
        SharedPreferences sp = prefs(context);
        if (sp.getBoolean(KEY_STOPPED, false)) {
            log("init: push is stopped, not registering");
            return;
        }
        String regId = registrationId(sp);
        sp.edit().putBoolean(KEY_REGISTERED, true).commit();
        log("init: registered " + regId);
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        context.sendBroadcast(intent);
    }

    public static String getRegistrationID(Context context) {
        SharedPreferences sp = prefs(context);
        if (!sp.getBoolean(KEY_REGISTERED, false)) {
            return "";
        }
        return registrationId(sp);
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).commit();
        log("push stopped");
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).commit();
        log("push resumed");
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    public static void setLatestNotificationNumber(Context context, int maxNum) {
        prefs(context).edit().putInt(KEY_LATEST_NUMBER, maxNum).commit();
    }

    public static void clearAllNotifications(Context context) {
        cn.jpush.android.service.JPushDelivery.clearAll(context);
        log("clearAllNotifications");
    }

    public static void reportNotificationOpened(Context context, String msgId) {
        log("notification opened: " + msgId);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The id from the setting, else the one made once for this install. */
    private static String registrationId(SharedPreferences sp) {
        String set = System.getProperty("jpush.registrationId");
        if (set != null && set.trim().length() > 0) {
            return set.trim();
        }
        String id = sp.getString(KEY_REG_ID, null);
        if (id == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 19; i++) {
                sb.append(Character.forDigit(random.nextInt(16), 16));
            }
            id = sb.toString();
            sp.edit().putString(KEY_REG_ID, id).commit();
        }
        return id;
    }

    private static void log(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }
}
