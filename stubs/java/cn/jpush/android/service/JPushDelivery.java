// Stand-in for the JPush push service's delivery on the phone (the part of the JPush SDK that
// runs when a push reaches the device), which no registry serves. The host hands it each push the
// (stand-in) server sends to this install; it does what the service does on arrival:
// - a custom message: the broadcast ACTION_MESSAGE_RECEIVED with EXTRA_MESSAGE (the message text)
//   and EXTRA_MSG_ID, to the app's own package;
// - the notification the service shows for it (title: the app's label, text: the message's
//   "content" field, else the text), with the broadcast ACTION_NOTIFICATION_RECEIVED
//   (EXTRA_NOTIFICATION_ID, EXTRA_NOTIFICATION_TITLE, EXTRA_ALERT); tapping the notification sends
//   ACTION_NOTIFICATION_OPENED with EXTRA_MSG_ID, as the service does.
// Nothing is delivered while push is stopped (JPushInterface.stopPush). Only what the app's
// receiver reads.
package cn.jpush.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicInteger;

import cn.jpush.android.api.JPushInterface;

public final class JPushDelivery {

    private static final String CHANNEL = "jpush_notifications";
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1000);
    /** Ids of the notifications shown and not yet cleared. */
    static final Set<Integer> SHOWN = new ConcurrentSkipListSet<>();

    private JPushDelivery() {
    }

    /** A push for this install arrives with the message text. Returns false when push is stopped. */
    public static boolean deliver(Context context, String message) {
        Context app = context.getApplicationContext();
        if (JPushInterface.isPushStopped(app)) {
            return false;
        }
        int id = NEXT_ID.incrementAndGet();
        String msgId = String.valueOf(id);
        Intent received = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        received.setPackage(app.getPackageName());
        received.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        received.putExtra(JPushInterface.EXTRA_MSG_ID, msgId);
        app.sendBroadcast(received);

        String title = app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
        String alert = message;
        try {
            alert = new JSONObject(message).optString("content", message);
        } catch (Exception notJson) {
            // the text itself is shown
        }
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        opened.setPackage(app.getPackageName());
        opened.putExtra(JPushInterface.EXTRA_MSG_ID, msgId);
        opened.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id);
        PendingIntent tap = PendingIntent.getBroadcast(app, id, opened,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(app, CHANNEL);
        } else {
            builder = new Notification.Builder(app);
        }
        builder.setSmallIcon(app.getApplicationInfo().icon != 0 ? app.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title).setContentText(alert).setAutoCancel(true).setContentIntent(tap);
        nm.notify(id, builder.build());
        SHOWN.add(id);

        Intent shown = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        shown.setPackage(app.getPackageName());
        shown.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id);
        shown.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
        shown.putExtra(JPushInterface.EXTRA_ALERT, alert);
        shown.putExtra(JPushInterface.EXTRA_MSG_ID, msgId);
        app.sendBroadcast(shown);
        return true;
    }

    /** Removes the notifications shown (JPushInterface.clearAllNotifications). */
    public static void clearAll(Context context) {
        NotificationManager nm = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Integer id : SHOWN) {
            nm.cancel(id);
        }
        SHOWN.clear();
    }
}
