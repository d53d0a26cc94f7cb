/*
 * Follows one alarm push from its arrival to the screen it opens. The alarm badge turns visible,
 * the message is stored in the local table under its push id and user, one notification carries
 * its text, and sending that notification's intent opens PushMsgActivity. A second send, made
 * after clearing the in-memory session, goes through GuideActivity. GuideActivity hands
 * MainActivity the jump_to_pushmsg_act flag, and MainActivity in turn opens the list.
 */
package com.yf.qinkeshi.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.domain.PushMsgRecord;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.qinkeshi.util.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PushReceiveTest {

    @Test
    public void aPushIsStoredBadgedNotifiedAndItsNotificationOpensTheList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String user = EcsEncryptor.md5_16bytes("pushrc01");
        Pushes.connect();
        Activity main = Screens.start(Pushes.logIn("pushrc01", "pw1234"));
        // Pushes reach this install only after it has registered its id with the server.
        Screens.waitFor(() -> com.yf.standin.TestServer.get().getAccount(user).jpushRegId != null);
        View alarmBadge = main.findViewById(R.id.dfv_alarm_msg);
        // With no alarm yet, the badge starts hidden.
        assertEquals(View.GONE, alarmBadge.getVisibility());

        String id = PushMsgListTest.push(user, "Fall detected in the bedroom", 0, System.currentTimeMillis());

        Screens.waitFor(() -> alarmBadge.getVisibility() == View.VISIBLE);
        // The stored record is looked up by the id the server returned for the push.
        PushMsgRecord stored = DBManagerUtil.getDBInstance().selector(PushMsgRecord.class)
                .where("jpushMsgId", "=", id).findFirst();
        assertNotNull(stored);
        assertEquals(user, stored.getUserName());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // There must be exactly one notification, the one for this push.
        assertEquals(1, shown.size());
        assertEquals("Fall detected in the bedroom", shadowOf(shown.get(0)).getContentText().toString());

        // Sending the pending intent stands for tapping the notification; what it starts is read
        // from the application context.
        shown.get(0).contentIntent.send();
        Intent opened = startedByApp();
        assertEquals(PushMsgActivity.class.getName(), opened.getComponent().getClassName());

        // The app not running (used before, so no first-launch dialog): no session in memory yet.
        SharedPreUtil.getInstance(app).setIsFirst();
        LoginActivity.setSessionId(null);
        SharedPreUtil.setUserName(null);
        shown.get(0).contentIntent.send();
        Intent guide = startedByApp();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // Starting the guide yields a MainActivity intent with the flag set, and starting that
        // intent opens PushMsgActivity.
        Intent mainAgain = Screens.nextStarted(Screens.start(guide));
        assertTrue(mainAgain.getBooleanExtra("jump_to_pushmsg_act", false));
        assertEquals(PushMsgActivity.class.getName(),
                Screens.nextStarted(Screens.start(mainAgain)).getComponent().getClassName());
    }

    /** The next Activity started from the application's context (a receiver's). */
    private static Intent startedByApp() {
        // A one-element array lets the lambda hand the found intent out of the wait.
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
