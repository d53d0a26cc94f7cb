/*
 * Checks where the message list gets its messages. Online it loads from the server, as all
 * messages or alarms only; offline it loads from the local table; and pulling the list down
 * fetches older messages from the server. push, shown and pullDown are shared with the other
 * message tests. push sends a Mattress message with a given time and priority and returns its id.
 * shown lays the list out so its rows can be read, and pullDown replays a downward drag.
 */
package com.yf.qinkeshi.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PushMsgListTest {

    @Test
    public void allOrAlarmsFromTheServerThenOfflineFromTheTableAndPullForOlder() throws Exception {
        // With push delivery off, messages appear only through the list's own loading.
        TestServer.get().setPushListener(null);
        String user = EcsEncryptor.md5_16bytes("pushls01");
        long now = System.currentTimeMillis();
        Activity main = Screens.start(Pushes.logIn("pushls01", "pw1234"));
        // Priority 0 is an alarm and priority 1 is not, which the alarm list below shows by
        // leaving out Belt came online.
        push(user, "Left the bed at night", 0, now - 2000);
        push(user, "Belt came online", 1, now - 1000);

        main.findViewById(R.id.btn_msessage_center).performClick();
        Activity all = Screens.start(Screens.nextStarted(main));
        Screens.waitFor(() -> shown(all).contains("Belt came online") && shown(all).contains("Left the bed at night"));
        all.finish();

        main.findViewById(R.id.iv_msg).performClick();
        Activity alarms = Screens.start(Screens.nextStarted(main));
        Screens.waitFor(() -> shown(alarms).contains("Left the bed at night"));
        assertFalse(shown(alarms).contains("Belt came online"));
        alarms.finish();

        // An older message, a minute before the others, that no list has fetched yet.
        push(user, "Heart rate high", 0, now - 60000);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the list reads the local table, which lacks the new message; the
        // original network info is kept so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.btn_msessage_center).performClick();
        Activity offline = Screens.start(Screens.nextStarted(main));
        Screens.waitFor(() -> shown(offline).contains("Belt came online"));
        assertFalse(shown(offline).contains("Heart rate high"));

        shadowOf(cm).setActiveNetworkInfo(online);
        // Pulling down loads from the server and brings in the one missing message, which the
        // toast reports as the count 1.
        pullDown(offline.findViewById(R.id.lv_msg));
        Screens.waitFor(() -> shown(offline).contains("Heart rate high"));
        assertEquals(offline.getString(R.string.loaded) + 1 + offline.getString(R.string.count_of_msg),
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the id the server gave the message, used to find it in the local database or to
     * check that it was read.
     */
    static String push(String user, String content, int priority, long time) {
        Map<String, Object> m = new HashMap<>();
        m.put("content", content);
        m.put("priority", priority);
        m.put("time", time);
        m.put("devId", "A0F1E2D3C4B5");
        m.put("devType", "Mattress");
        m.put("userName", user);
        return TestServer.get().pushMessage(user, m);
    }

    static List<String> shown(Activity list) {
        ListView lv = list.findViewById(R.id.lv_msg);
        // Measures and lays out the list at 720 by 4000 pixels so its rows are built; shown reads
        // the texts only after this.
        lv.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 720, 4000);
        return Screens.visibleTexts(lv);
    }

    /** A finger dragging the list down from its top and letting go. */
    static void pullDown(ListView lv) {
        // Every event shares one down time, and each move's event time grows with its y.
        long t = SystemClock.uptimeMillis();
        lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // y runs 60, 110 and so on up to 1160 in 23 moves of 50 pixels, and the release comes at
        // 1200.
        for (int y = 60; y <= 1200; y += 50) {
            lv.onTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        lv.onTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
    }
}
