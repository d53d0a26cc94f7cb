/*
 * Sends the intents that the JPush SDK broadcasts and checks what the app's receiver does with
 * them. A custom message is stored once in the database and announced as a sticky
 * MainSmbJpushMsgEvent carrying its priority. A repeat with the same jpushMsgId is neither stored
 * nor announced again. A registration id is saved through SharedPreUtil. The sticky event is
 * removed before each delivery, so its presence or absence afterwards shows what that single
 * delivery did.
 */
package com.yf.qinkeshi.common.receiver;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.domain.PushMsgRecord;
import com.yf.qinkeshi.event.JPushEvent;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.SharedPreUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Pushes delivered as the push service's broadcasts, received by the app's declared JPushReceiver. */
@RunWith(AppTestRunner.class)
public class JPushReceiverTest {

    private static void deliver(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery on the main looper; idling runs the receiver before
        // the test reads the database, EventBus or preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The message JSON travels in EXTRA_MESSAGE of an ACTION_MESSAGE_RECEIVED intent, matching how
     * the SDK hands over custom messages.
     */
    private static Intent message(String json) {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, json);
        return intent;
    }

    @Test
    public void aMessageIsStoredOnceAndAnnouncedWithItsPriority() throws Exception {
        // jpushMsgId "msg-recv-1" is the field both delivery checks filter on. time is the current
        // clock, and priority is PRIORITY_NOTIFICATION, which the sticky event must carry.
        String json = new JSONObject().put("jpushMsgId", "msg-recv-1").put("uid", "u1").put("devType", "Smb")
                .put("devId", "SMB001").put("content", "Left the bed").put("time", System.currentTimeMillis())
                .put("priority", PushMsgRecord.PRIORITY_NOTIFICATION).put("jpushRegId", "r1")
                .put("userName", "pushuser1").put("wayView", 0).toString();
        EventBus.getDefault().removeStickyEvent(JPushEvent.MainSmbJpushMsgEvent.class);

        deliver(message(json));
        // Rows are filtered by jpushMsgId, so the count stays 1 only if the second delivery adds
        // no duplicate.
        List<PushMsgRecord> rows = DBManagerUtil.getDBInstance().selector(PushMsgRecord.class)
                .where("jpushMsgId", "=", "msg-recv-1").findAll();
        assertEquals(1, rows.size());
        assertEquals("Left the bed", rows.get(0).getContent());
        assertEquals(PushMsgRecord.PRIORITY_NOTIFICATION, EventBus.getDefault()
                .getStickyEvent(JPushEvent.MainSmbJpushMsgEvent.class).getMsgPriority());

        // The same message again (the service may deliver twice): neither stored nor announced again.
        EventBus.getDefault().removeStickyEvent(JPushEvent.MainSmbJpushMsgEvent.class);
        deliver(message(json));
        assertEquals(1, DBManagerUtil.getDBInstance().selector(PushMsgRecord.class)
                .where("jpushMsgId", "=", "msg-recv-1").findAll().size());
        // The sticky event was removed just before the repeat, so null here shows that the repeat
        // posted nothing.
        assertNull(EventBus.getDefault().getStickyEvent(JPushEvent.MainSmbJpushMsgEvent.class));
    }

    @Test
    public void theRegistrationIdTheServiceHandsOutIsKept() {
        Intent intent = new Intent(JPushInterface.ACTION_REGISTRATION_ID);
        intent.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "1a2b3c4d5e6f7a8b9c0");
        deliver(intent);
        // The id is read back through the SharedPreUtil instance for the application context.
        assertEquals("1a2b3c4d5e6f7a8b9c0", SharedPreUtil.getInstance(RuntimeEnvironment.getApplication()).getJpushId());
    }
}
