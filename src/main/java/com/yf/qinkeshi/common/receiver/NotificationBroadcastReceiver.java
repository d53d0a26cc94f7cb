package com.yf.qinkeshi.common.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the click and delete intents of the call-message notification (NotificationUtils):
 * a click removes the notification and brings the app, with the call screen on top, to the front;
 * a delete only removes it.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_CLICKED = "notification_clicked";
    public static final String ACTION_CANCELLED = "notification_cancelled";

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("notification_id", -1);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (id != -1) {
            nm.cancel(id);
        }
        if (ACTION_CLICKED.equals(intent.getAction())) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(launch);
            }
        }
    }
}
