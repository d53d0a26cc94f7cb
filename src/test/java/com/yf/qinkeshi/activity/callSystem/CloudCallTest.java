/*
 * Exercises cloud call reception end to end against TestServer. A settings switch opens or closes
 * the call socket, calls pushed by the server reach the call screen and the lock screen, and call
 * records are listed and refreshed. receptionOn logs in and turns the switch on, waiting until the
 * server holds one open socket, and call builds the message map the server pushes. After each test
 * closeSocket clears the call screen's static showing flag and closes the socket, so the next test
 * starts with none open. state and operators read back what the screens reported by parsing the
 * server's stored messages and handle records as JSON.
 */
package com.yf.qinkeshi.activity.callSystem;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.callSystem.callMsg.CallInfoActivity;
import com.yf.qinkeshi.activity.callSystem.callMsg.CallRecordsActivity;
import com.yf.qinkeshi.activity.callSystem.callMsg.ScreenOffCallInfoActivity;
import com.yf.qinkeshi.activity.callSystem.setting.CallSystemConfigActivity;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.view.UISwitchButton;
import com.yf.standin.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cloud nurse-call system: reception switch, calls on the call screen and the lock screen, records. */
@RunWith(AppTestRunner.class)
public class CloudCallTest {

    /** The next test starts as a new process would: no socket, no call screen showing. */
    @After
    public void closeSocket() throws Exception {
        // The flag is a private static field, so it is reached by reflection and set with a null
        // receiver; otherwise the value an earlier test left would carry into the next one.
        java.lang.reflect.Field showing = CallInfoActivity.class.getDeclaredField("_isActivityShowing");
        showing.setAccessible(true);
        showing.set(null, false);
        if (com.yf.qinkeshi.common.callSystem.WebSocketManager.getWsManager().getWebSocket() != null) {
            // Close code 1000 is the WebSocket normal closure; the wait after it holds the test
            // until the server has seen the socket go.
            com.yf.qinkeshi.common.callSystem.WebSocketManager.getWsManager().getWebSocket().close(1000, null);
        }
        Screens.waitFor(() -> TestServer.get().openCallSocketCount() == 0);
    }

    /** Logs in, opens the call settings and switches reception on; returns the settings screen. */
    private Activity receptionOn(String name) throws Exception {
        Screens.logIn(name, "pwd123");
        Activity config = Screens.start(new Intent(RuntimeEnvironment.getApplication(), CallSystemConfigActivity.class));
        ((UISwitchButton) config.findViewById(R.id.chkbtn_receive_call_msg)).setChecked(true);
        // The switch counts as settled only when one socket is open and the switch is visible, so
        // callers never act on a half-finished switch.
        Screens.waitFor(() -> TestServer.get().openCallSocketCount() == 1
                && config.findViewById(R.id.chkbtn_receive_call_msg).getVisibility() == View.VISIBLE);
        return config;
    }

    /**
     * Builds one call message for the server to push; only the uid, device id, device name and
     * timestamp vary between calls, while the MAC, gateway list, phone list, state 0 and device
     * type 1 stay fixed.
     */
    private static Map<String, Object> call(String uid, String devId, String devName, long time) {
        Map<String, Object> m = new HashMap<>();
        m.put("uid", uid);
        m.put("callDevId", devId);
        m.put("callDevName", devName);
        m.put("callDevMac", "AABBCCDDEEFF");
        m.put("gwMacList", Arrays.asList("112233445566"));
        m.put("timestamp", time);
        m.put("state", 0);
        m.put("phoneNumList", Arrays.asList("13800000000"));
        m.put("callDevType", 1);
        return m;
    }

    @Test
    public void receptionSwitchOpensTheSocketWithKeepAliveAndClosesIt() throws Exception {
        Activity config = receptionOn("cloudsw1");
        // Both the app's socket state and the stored call_system_state preference must be on once
        // the switch is.
        assertTrue(MyApp.isWsState());
        assertTrue(SharedPreUtil.getInstance(config).getBoolean("call_system_state"));
        // The keep-alive asked every 10 s is answered, and the socket stays up.
        int asked = TestServer.get().callKeepAliveCount();
        // The wait passes only when the server's keep-alive count grows past the value read just
        // before, proving at least one keep-alive arrived after the switch settled.
        Screens.waitFor(() -> TestServer.get().callKeepAliveCount() > asked);
        assertTrue(MyApp.isWsState());
        assertEquals(1, TestServer.get().openCallSocketCount());

        ((UISwitchButton) config.findViewById(R.id.chkbtn_receive_call_msg)).setChecked(false);
        // Switching off is complete only when the server has no open socket, the app reports its
        // socket down and the switch is visible.
        Screens.waitFor(() -> TestServer.get().openCallSocketCount() == 0 && !MyApp.isWsState()
                && config.findViewById(R.id.chkbtn_receive_call_msg).getVisibility() == View.VISIBLE);
        assertFalse(SharedPreUtil.getInstance(config).getBoolean("call_system_state"));
        assertFalse(((UISwitchButton) config.findViewById(R.id.chkbtn_receive_call_msg)).isChecked());
    }

    @Test
    public void callIsRespondedSuspendedAndHandledOnTheCallScreen() throws Exception {
        receptionOn("cloudcall1");
        List<Intent> seen = new ArrayList<>();
        TestServer.get().pushCallMessage("0", call("cmsg-a1", "dev-a1", "Bed 1", 1000L));
        // The call's arrival starts CallInfoActivity; waitStarted returns that intent and start
        // creates the screen from it.
        Activity screen = Screens.start(Screens.waitStarted(CallInfoActivity.class, seen));
        assertEquals("Bed 1 is calling", ((TextView) screen.findViewById(R.id.tv_caller)).getText().toString());

        // A second call arrives while the screen shows: it joins the queue.
        TestServer.get().pushCallMessage("0", call("cmsg-b1", "dev-b1", "Bed 2", 2000L));
        // The second caller appears in the queue field while the first stays on screen as the
        // caller.
        Screens.waitFor(() -> "Bed 2".equals(((TextView) screen.findViewById(R.id.tv_caller_queue)).getText().toString()));

        Button handle = screen.findViewById(R.id.btn_handle);
        Button ignore = screen.findViewById(R.id.btn_ignore);
        handle.performClick();   // respond
        Screens.waitFor(() -> getString(R.string.sure_handle).equals(handle.getText().toString()));
        // After the first tap the server must hold the call with state 8; after the final tap the
        // second call must hold state 1.
        assertEquals(8, state("cmsg-a1"));
        ignore.performClick();   // suspend: Bed 1 leaves the screen, Bed 2 is next
        assertEquals("Bed 2 is calling", ((TextView) screen.findViewById(R.id.tv_caller)).getText().toString());

        handle.performClick();   // respond Bed 2
        Screens.waitFor(() -> getString(R.string.sure_handle).equals(handle.getText().toString()));
        handle.performClick();   // handled: nothing left, the screen closes
        Screens.waitFor(screen::isFinishing);
        assertEquals(1, state("cmsg-b1"));
        // The server's handle records must include operators 2, 3 and 4 from the taps; containsAll
        // ignores their order and any extras.
        Screens.waitFor(() -> operators().containsAll(Arrays.asList("2", "3", "4")));
    }

    @Test
    public void lockedScreenShowsTheCallOnceOverTheKeyguard() throws Exception {
        receptionOn("cloudlock1");
        KeyguardManager km = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        // Locking the keyguard is what makes the call's arrival also start the lock screen.
        shadowOf(km).setKeyguardLocked(true);
        List<Intent> seen = new ArrayList<>();
        TestServer.get().pushCallMessage("0", call("cmsg-l1", "dev-l1", "Bed 7", 3000L));
        // the call's arrival itself starts the lock screen, before the call screen opens
        Intent lock = Screens.waitStarted(ScreenOffCallInfoActivity.class, seen);
        Screens.start(Screens.waitStarted(CallInfoActivity.class, seen));
        // The always-true condition ends this wait at its first check, after which every intent
        // started so far is added to seen.
        Screens.waitFor(() -> true);
        seen.addAll(Screens.startedSoFar());
        // singleTask: the first start makes the one lock screen, each later start reaches it
        ActivityController<ScreenOffCallInfoActivity> lockScreen = Robolectric.buildActivity(ScreenOffCallInfoActivity.class, lock).setup();
        // Each later intent for the lock screen component is delivered to the one activity built
        // from the first, skipping by reference the intent it was built from; the queue field must
        // then show the caller once, as "Bed 7".
        for (Intent i : seen) {
            if (i != lock && lock.getComponent().equals(i.getComponent())) {
                lockScreen.newIntent(i);
            }
        }

        Activity off = lockScreen.get();
        assertEquals("Bed 7", ((TextView) off.findViewById(R.id.tv_caller_queue)).getText().toString());
        NotificationManager nm = (NotificationManager) off.getSystemService(Context.NOTIFICATION_SERVICE);
        // The lock screen must have posted a notification with id 101.
        assertTrue(shadowOf(nm).getNotification(101) != null);
        // The keyguard is unlocked again so the locked state does not carry into later tests.
        shadowOf(km).setKeyguardLocked(false);
    }

    @Test
    public void recordsListTheCallsOfMyDevices() throws Exception {
        String name = "cloudrec1";
        Screens.logIn(name, "pwd123");
        // Only calls from devices registered to this user belong in the list: dev-r1 is added and
        // dev-other is not, so three pushed calls yield two rows.
        TestServer.get().addDevice(EcsEncryptor.md5_16bytes(name), "CallGateway", "dev-r1", null);
        TestServer.get().pushCallMessage("0", call("cmsg-r1", "dev-r1", "Room 9", 5000L));
        TestServer.get().pushCallMessage("0", call("cmsg-x1", "dev-other", "Not mine", 5000L));
        TestServer.get().pushCallMessage("0", call("cmsg-r2", "dev-r1", "Room 10", 6000L));
        Activity records = Screens.start(new Intent(RuntimeEnvironment.getApplication(), CallRecordsActivity.class));
        ListView list = records.findViewById(R.id.list_call_records);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 holds "Room 10", the call with the later timestamp 6000, so the newer record is
        // listed first.
        assertTrue(Screens.visibleTexts(row).toString(), Screens.visibleTexts(row).contains("Room 10"));

        // Pulled down, the list is asked for again and keeps both records.
        boolean[] changed = Screens.watchChanges(list.getAdapter());
        // watchChanges returns a one-element array that is set when the adapter reports a change,
        // so the wait ends once the pulled list is applied.
        Screens.pull(records.findViewById(R.id.cp_refresh_layout));
        Screens.waitFor(() -> changed[0]);
        assertEquals(2, list.getAdapter().getCount());
        // After the refresh the older call, "Room 9", is still there as row 1.
        assertTrue(Screens.visibleTexts(list.getAdapter().getView(1, null, list)).contains("Room 9"));
    }

    @Test
    public void recordsPulledAgainShowACallThatArrivedSinceTheFirstLoad() throws Exception {
        String name = "cloudrec2";
        Screens.logIn(name, "pwd123");
        TestServer.get().addDevice(EcsEncryptor.md5_16bytes(name), "CallGateway", "dev-r3", null);
        TestServer.get().pushCallMessage("0", call("cmsg-r3", "dev-r3", "Room 11", 5000L));
        Activity records = Screens.start(new Intent(RuntimeEnvironment.getApplication(), CallRecordsActivity.class));
        ListView list = records.findViewById(R.id.list_call_records);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // This call is pushed after the first load, so only the pull can bring it into the list,
        // and with timestamp 6000 it is newer and lands in row 0.
        TestServer.get().pushCallMessage("0", call("cmsg-r4", "dev-r3", "Room 12", 6000L));
        boolean[] changed = Screens.watchChanges(list.getAdapter());
        Screens.pull(records.findViewById(R.id.cp_refresh_layout));
        Screens.waitFor(() -> changed[0]);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(Screens.visibleTexts(list.getAdapter().getView(0, null, list)).contains("Room 12"));
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Returns the state of the stored call message with this uid, parsing each message's string
     * form as JSON, or -1 when no message has that uid.
     */
    private static int state(String uid) {
        for (Object o : TestServer.get().getCallMessages()) {
            JsonObject m = JsonParser.parseString(o.toString()).getAsJsonObject();
            if (uid.equals(m.get("uid").getAsString())) {
                return m.get("state").getAsInt();
            }
        }
        return -1;
    }

    /**
     * Collects the operator value of every handle record on the server, in the server's order.
     */
    private static List<String> operators() {
        List<String> ops = new ArrayList<>();
        for (Object o : TestServer.get().getCallHandleRecords()) {
                JsonObject r = JsonParser.parseString(o.toString()).getAsJsonObject();
            ops.add(r.get("operator").getAsString());
        }
        return ops;
    }
}
