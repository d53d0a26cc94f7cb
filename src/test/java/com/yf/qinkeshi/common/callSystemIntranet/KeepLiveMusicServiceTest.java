/*
 * Logs in to the main screen and searches the queue of started services for the intent aimed at
 * KeepLiveMusicService. It then builds that service with the same intent and runs its start
 * command. The test checks that the service went to the foreground with a nonzero id and with a
 * notification that is ongoing, has a content intent, and names a channel that is registered with
 * the NotificationManager.
 */
package com.yf.qinkeshi.common.callSystemIntranet;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.common.callSystemIntranet.service.KeepLiveMusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class KeepLiveMusicServiceTest {

    @Test
    public void mainScreenStartsTheServiceInTheForegroundWithItsChannel() throws Exception {
        Screens.start(Screens.logIn("keeplive1", "pwd123"));
        Intent started = null;
        Intent i;
        // getNextStartedService removes one queued intent per call. The loop drains the whole
        // queue and keeps the last match, so repeated starts leave the latest intent.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Intents without a component are skipped, which avoids calling getClassName on null.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(KeepLiveMusicService.class.getName())) {
                started = i;
            }
        }
        assertNotNull(started);

        // create() and startCommand(0, 1), with no flags and start id 1, run onCreate and
        // onStartCommand, where the foreground notification must be set.
        KeepLiveMusicService service = Robolectric.buildService(KeepLiveMusicService.class, started).create().startCommand(0, 1).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertNotNull(n);
        assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotificationChannel returns null unless the channel was created first, so this
        // assertion fails for a notification whose channel was never registered.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertNotNull(n.contentIntent);
    }
}
