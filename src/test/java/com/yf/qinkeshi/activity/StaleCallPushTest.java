/*
 * Checks that a voice-gateway call push whose time is 31 s in the past starts no screen. The test
 * logs in and waits until the server holds the phone's push registration. It then pushes the stale
 * call followed by a plain message. The stored record of the second push shows the first was
 * handled, and only then does it assert that no activity was started.
 */
package com.yf.qinkeshi.activity;

import android.app.Activity;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.domain.PushMsgRecord;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** JPushReceiver drops a voice-gateway call push older than 30 s: no call screen rings for it. */
@RunWith(AppTestRunner.class)
public class StaleCallPushTest {

    @Test
    public void aCallPushedMoreThan30SecondsAgoOpensNoCallScreen() throws Exception {
        String user = EcsEncryptor.md5_16bytes("pushstale1");
        Pushes.connect();
        Activity main = Screens.start(Pushes.logIn("pushstale1", "pw1234"));
        // Pushes can reach the phone only after the server has its registration id.
        Screens.waitFor(() -> TestServer.get().getAccount(user).jpushRegId != null);

        Map<String, Object> m = new HashMap<>();
        m.put("content", "Grandma is calling");
        m.put("priority", 4);
        m.put("devType", "VoIPGateway");
        m.put("devId", "VG0002");
        m.put("extra", "{\"cpName\":\"Grandma\",\"devId\":\"VG0002\",\"devType\":\"VoIPGateway\"}");
        // Setting the time 31 000 ms back puts the push one second past the 30 s limit, so it is
        // stale by a small margin.
        m.put("time", System.currentTimeMillis() - 31000);
        TestServer.get().pushMessage(user, m);
        // A plain message pushed after it: once that one is stored, the call was handled before it.
        String next = TestServer.get().pushMessage(user, Collections.<String, Object>singletonMap("content", "Left the bed"));
        Screens.waitFor(() -> DBManagerUtil.getDBInstance().selector(PushMsgRecord.class)
                .where("jpushMsgId", "=", next).findFirst() != null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
