/*
 * Runs the intranet call flow against TestServer, whose host and port the user types as the call
 * server address. After the address is typed and an identity is chosen with its password, the
 * intranet socket opens. setServer, server, choose and nurse chain these screens as a user would,
 * each waiting on toasts, started intents or the server's socket count. The tests then switch
 * reception on and off, follow the main screen's heartbeat handler through reflection, handle
 * pushed calls and list records and nursing targets. closeLink resets the static call-screen flag
 * and MyApp's switch, closes the socket and drops the stored Identity table, so each test begins
 * without a link or identity.
 */
package com.yf.qinkeshi.activity.callSystemIntranet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.callSystemIntranet.callMsg.CallInfoIntranetActivity;
import com.yf.qinkeshi.activity.callSystemIntranet.callMsg.CallRecordsIntranetActivity;
import com.yf.qinkeshi.activity.callSystemIntranet.callMsg.ScreenOffCallInfoIntranetActivity;
import com.yf.qinkeshi.activity.callSystemIntranet.setting.CallSettingIntranetActivity;
import com.yf.qinkeshi.activity.callSystemIntranet.setting.NursingTargetIntranetActivity;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.common.callSystemIntranet.webSocket.WebSocketManagerIntranet;
import com.yf.qinkeshi.domain.callSystemIntranet.Identity;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.view.UISwitchButton;
import com.yf.standin.TestServer;

import okhttp3.WebSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intranet nurse-call system against the call server at the address the user types. */
@RunWith(AppTestRunner.class)
public class IntranetCallTest {

    /** The next test starts as a new process would: no link, no call screen, switch off. */
    @After
    public void closeLink() throws Exception {
        // The private static showing flag is reset by reflection, while the turn-on flag is a
        // static field on MyApp and is cleared directly.
        java.lang.reflect.Field showing = CallInfoIntranetActivity.class.getDeclaredField("_isActivityShowing");
        showing.setAccessible(true);
        showing.set(null, false);
        MyApp.isTurnOnIntranetWs = false;
        if (WebSocketManagerIntranet.getWsManager().getWebSocket() != null) {
            // Close code 1001 is the WebSocket going-away code; waiting for the server count to
            // reach zero keeps the closing socket from leaking into the next test.
            WebSocketManagerIntranet.getWsManager().getWebSocket().close(1001, null);
        }
        Screens.waitFor(() -> TestServer.get().openIntranetSocketCount() == 0);
        // Dropping the Identity table removes the identity a successful choice stored, so no test
        // sees one chosen in another.
        DBManagerUtil.getDBInstance().dropTable(Identity.class);
    }

    private static String host() {
        return TestServer.get().getHostPort().split(":")[0];
    }

    private static String port() {
        return TestServer.get().getHostPort().split(":")[1];
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Registers an identity on the server with its name, password and the alarm devices it nurses,
     * which the nursing target screen later lists.
     */
    private static void addIdentity(String id, String name, String pwd, List<Map<String, Object>> devices) {
        Map<String, Object> m = new HashMap<>();
        m.put("name", name);
        m.put("password", pwd);
        m.put("baseWLAlarmDeviceList", devices);
        TestServer.get().addIdentity(id, m);
    }

    /** Call settings, then server setting with the address typed; returns the identity screen it opens. */
    private static Activity setServer() {
        return server(Screens.start(new Intent(RuntimeEnvironment.getApplication(), CallSettingIntranetActivity.class)));
    }

    /** From the call settings, the server setting with the address typed; returns the identity screen it opens. */
    private static Activity server(Activity settings) {
        settings.findViewById(R.id.ll_server_setting).performClick();
        // nextStarted yields the intent the click started, and Screens.start creates that screen
        // so the test can type into it.
        Activity server = Screens.start(Screens.nextStarted(settings));
        ((EditText) server.findViewById(R.id.edit_server_ip)).setText(host());
        ((EditText) server.findViewById(R.id.edit_server_port)).setText(port());
        server.findViewById(R.id.btn_next).performClick();
        // After Next, the identity screen is created from the intent the server screen started and
        // is returned.
        return Screens.start(Screens.nextStarted(server));
    }

    /** Picks the identity by name from the identity list dialog and sets it with the password. */
    private static void choose(Activity identity, String name, String pwd) {
        // Toasts are reset first so the wait at the end passes only on the toast from this
        // attempt, not on one left by an earlier choose.
        ShadowToast.reset();
        identity.findViewById(R.id.tv_choose_identity).performClick();
        // The picker shows as an AlertDialog, and the wait holds until it is the latest dialog and
        // showing.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView unused = ShadowDialog.getLatestDialog().findViewById(R.id.list_identity);
        // Every row whose identity name matches is clicked; with unique names that is one click,
        // and with no match nothing is picked and the assertion below fails.
        for (int i = 0; i < unused.getAdapter().getCount(); i++) {
            if (name.equals(((Identity) unused.getAdapter().getItem(i)).getName())) {
                shadowOf(unused).performItemClick(i);
            }
        }
        // The picked name must appear on the identity screen before the password is typed.
        assertEquals(name, ((TextView) identity.findViewById(R.id.tv_username)).getText().toString());
        ((EditText) identity.findViewById(R.id.edit_pwd)).setText(pwd);
        identity.findViewById(R.id.btn_set).performClick();
        // Any toast ends the wait; callers assert which one it was.
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** Logs in, sets the server and chooses the identity; the intranet link is then open. */
    private static void nurse(String user, String identityId, String name) throws Exception {
        Screens.logIn(user, "pwd123");
        // The identity has no devices and password 4321, which choose then types.
        addIdentity(identityId, name, "4321", new ArrayList<>());
        choose(setServer(), name, "4321");
        // The intranet link counts as open once the server holds exactly one socket.
        Screens.waitFor(() -> TestServer.get().openIntranetSocketCount() == 1);
    }

    /**
     * Builds an intranet call message; unlike the cloud one it carries msgType 1 and an empty
     * content instead of phone numbers and a device type.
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
        m.put("msgType", 1);
        m.put("content", "");
        return m;
    }

    @Test
    public void serverAddressIsStoredAndAWrongOneRefused() throws Exception {
        Screens.logIn("intraaddr1", "pwd123");
        Activity settings = Screens.start(new Intent(RuntimeEnvironment.getApplication(), CallSettingIntranetActivity.class));
        settings.findViewById(R.id.ll_server_setting).performClick();
        Activity server = Screens.start(Screens.nextStarted(settings));
        ((EditText) server.findViewById(R.id.edit_server_ip)).setText(host());
        ((EditText) server.findViewById(R.id.edit_server_port)).setText("port");
        server.findViewById(R.id.btn_next).performClick();
        // A port that is not a number is refused with the err_input_smb_param toast, and the
        // server screen stays open.
        assertEquals(text(R.string.err_input_smb_param), ShadowToast.getTextOfLatestToast());
        assertFalse(server.isFinishing());

        ((EditText) server.findViewById(R.id.edit_server_port)).setText(port());
        server.findViewById(R.id.btn_next).performClick();
        Intent next = Screens.nextStarted(server);
        // The regex removes everything up to the last dot, leaving the bare class name for
        // comparison.
        assertEquals("IdentitySettingIntranetActivity", next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // The port is stored as an int under cs_port and compared as text; the write may land
        // later, so it is waited for.
        Screens.waitFor(() -> port().equals(String.valueOf(SharedPreUtil.getInstance(server).getInt("cs_port"))));
        assertEquals(host(), SharedPreUtil.getInstance(server).getString("cs_ip"));
    }

    @Test
    public void identityIsChosenAndGivenUpAndOneInUseIsRefused() throws Exception {
        Screens.logIn("intraid1", "pwd123");
        addIdentity("idn-a1", "Nurse A1", "1111", new ArrayList<>());
        addIdentity("idn-b1", "Nurse B1", "2222", new ArrayList<>());
        // Another phone holds Nurse B1.
        post("/call-ws/identityQCSService/checkIdentity", "clientTerminalId=other-phone&clientType=PHONE&identityId=idn-b1&password=2222");
        Activity identity = setServer();

        choose(identity, "Nurse B1", "2222");
        // The identity held by the other phone is refused with identity_not_optional, and a wrong
        // password with login_hint_pwd_erro; choose resets toasts each time, so each assertion
        // reads its own attempt.
        assertEquals(text(R.string.identity_not_optional), ShadowToast.getTextOfLatestToast());
        choose(identity, "Nurse A1", "wrong");
        assertEquals(text(R.string.login_hint_pwd_erro), ShadowToast.getTextOfLatestToast());
        choose(identity, "Nurse A1", "1111");
        assertEquals(text(R.string.choose_identity_success), ShadowToast.getTextOfLatestToast());
        // A successful choice finishes the identity screen, opens one socket and stores the
        // identity whose uid is checked next.
        assertTrue(identity.isFinishing());
        Screens.waitFor(() -> TestServer.get().openIntranetSocketCount() == 1);
        assertEquals("idn-a1", DBManagerUtil.getDBInstance().findFirst(Identity.class).getUid());

        // Back on the identity screen the identity in use is shown; quitting gives it up.
        Activity again = Screens.start(new Intent(RuntimeEnvironment.getApplication(),
                com.yf.qinkeshi.activity.callSystemIntranet.setting.IdentitySettingIntranetActivity.class));
        // The reopened screen shows the stored identity, and its name is awaited before quitting.
        Screens.waitFor(() -> "Nurse A1".equals(((TextView) again.findViewById(R.id.tv_username)).getText().toString()));
        again.findViewById(R.id.btn_quit).performClick();
        Screens.waitFor(() -> text(R.string.quit_success).equals(ShadowToast.getTextOfLatestToast()));
        // The socket must already be closed when the quit toast shows, while removal of the stored
        // identity is waited for.
        assertEquals(0, TestServer.get().openIntranetSocketCount());
        Screens.waitFor(() -> DBManagerUtil.getDBInstance().findFirst(Identity.class) == null);
        // Given up, it is no longer in use and can be chosen again.
        choose(again, "Nurse A1", "1111");
        assertEquals(text(R.string.choose_identity_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nursingTargetsOfMyIdentityAreListed() throws Exception {
        Screens.logIn("intratgt1", "pwd123");
        Map<String, Object> dev = new HashMap<>();
        dev.put("uid", "wl-301");
        dev.put("devName", "Bed 3 caller");
        // The identity's one device, wl-301, must be the targets list's only row, showing both its
        // name and its uid.
        addIdentity("idn-t1", "Nurse T1", "3333", new ArrayList<>(Arrays.asList(dev)));
        choose(setServer(), "Nurse T1", "3333");
        Activity targets = Screens.start(new Intent(RuntimeEnvironment.getApplication(), NursingTargetIntranetActivity.class));
        ListView list = targets.findViewById(R.id.list_nursing_target);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        List<String> row = Screens.visibleTexts(list.getAdapter().getView(0, null, list));
        assertTrue(row.toString(), row.containsAll(Arrays.asList("Bed 3 caller", "wl-301")));
    }

    @Test
    public void receptionIsSwitchedOnAndOffFromSettingsWithHeartbeatRediscoveryAndATruthfulIcon() throws Exception {
        // logIn returns the main screen's intent, which is started here so its heartbeat handler
        // can be read later.
        Activity main = Screens.start(Screens.logIn("intrasw2", "pwd123"));
        addIdentity("idn-s2", "Nurse S2", "5555", new ArrayList<>());
        // Settings, its intranet call row, then the server address and the identity, as a user goes.
        main.findViewById(R.id.btn_main_telenursing).performClick();
        Activity settings = Screens.start(Screens.nextStarted(main));
        RecyclerView rows = settings.findViewById(R.id.main_setting);
        rows.scrollToPosition(11);
        // Measuring and laying out at a fixed 720 by 4000 after the scroll makes the RecyclerView
        // create and bind its rows, so findViewHolderForAdapterPosition(11) has a holder to click.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 4000);
        rows.findViewHolderForAdapterPosition(11).itemView.performClick();
        Activity callSettings = Screens.start(Screens.nextStarted(settings));
        assertTrue(callSettings instanceof CallSettingIntranetActivity);
        choose(server(callSettings), "Nurse S2", "5555");
        // Once the identity opens the link, the handler must hold a pending heartbeat and no
        // timeout.
        Screens.waitFor(() -> TestServer.get().openIntranetSocketCount() == 1 && heartbeatDue(main));
        // The socket is kept by reference so the wait below can tell the switch's new link apart
        // from it.
        WebSocket chosen = WebSocketManagerIntranet.getWsManager().getWebSocket();

        // On: a new link replaces the one the identity opened, and its heartbeat is answered.
        UISwitchButton sw = callSettings.findViewById(R.id.chkbtn_receive_alarm_info);
        // The switch starts off even though choosing the identity already opened a link.
        assertFalse(sw.isChecked());
        sw.setChecked(true);
        assertTrue(SharedPreUtil.getInstance(callSettings).getBoolean("intranet_call_system_state"));
        // Switching on must replace the socket object while still leaving exactly one open on the
        // server.
        Screens.waitFor(() -> WebSocketManagerIntranet.getWsManager().getWebSocket() != chosen
                && TestServer.get().openIntranetSocketCount() == 1 && heartbeatDue(main));
        // Advancing the main looper by 5 s of its clock fires the pending message 15 and sends a
        // heartbeat; heartbeatDue holding again then shows the server answered it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Screens.waitFor(() -> heartbeatDue(main));
        assertEquals(R.drawable.call_system_online, icon(main));

        // Off: the link closes, the icon says so, and no heartbeat or rediscovery is left to run.
        sw.setChecked(false);
        Screens.waitFor(() -> TestServer.get().openIntranetSocketCount() == 0 && icon(main) == R.drawable.call_system_offline);
        assertFalse(SharedPreUtil.getInstance(callSettings).getBoolean("intranet_call_system_state"));
        // After switching off, neither message 14 nor 15 may remain queued on the handler.
        assertFalse(heartbeats(main).hasMessages(14) || heartbeats(main).hasMessages(15));

        // On again; the call server drops the link: the next heartbeat goes unanswered and the timeout
        // rediscovers the server.
        sw.setChecked(true);
        Screens.waitFor(() -> TestServer.get().openIntranetSocketCount() == 1 && heartbeatDue(main));
        WebSocket dropped = WebSocketManagerIntranet.getWsManager().getWebSocket();
        // The server closes its side, and the socket kept just before lets the wait tell the
        // rediscovered link apart from it.
        TestServer.get().closeIntranetSockets();
        // The first 5 s send the next heartbeat, which now goes unanswered; the following 12 s let
        // the armed timeout 14 fire and start rediscovery.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        Screens.waitFor(() -> WebSocketManagerIntranet.getWsManager().getWebSocket() != dropped
                && TestServer.get().openIntranetSocketCount() == 1 && heartbeatDue(main));
        assertEquals(R.drawable.call_system_online, icon(main));
    }

    /** The main screen's heartbeat timer: 15 sends the next heartbeat, 14 is the unanswered-heartbeat timeout. */
    private static Handler heartbeats(Activity main) throws Exception {
        // getDeclaredField looks only at fields declared on the main screen's own class, not on
        // its superclasses.
        Field f = main.getClass().getDeclaredField("handler");
        f.setAccessible(true);
        return (Handler) f.get(main);
    }

    /** An answer was taken: the next heartbeat is due in 5 s and no timeout is armed. */
    private static boolean heartbeatDue(Activity main) throws Exception {
        // Both conditions are checked at one moment, so this is false while a sent heartbeat still
        // waits for its answer.
        return heartbeats(main).hasMessages(15) && !heartbeats(main).hasMessages(14);
    }

    @Test
    public void callIsHandledOnTheCallScreenAndShownOnceOverTheLockScreen() throws Exception {
        nurse("intracall1", "idn-c1", "Nurse C1");
        KeyguardManager km = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        // The locked keyguard makes the arrival start the lock screen as well as the call screen.
        shadowOf(km).setKeyguardLocked(true);
        List<Intent> seen = new ArrayList<>();
        TestServer.get().pushIntranetCallMessage("0", call("icm-c1", "wl-c1", "Bed 5", 4000L));
        Activity screen = Screens.start(Screens.waitStarted(CallInfoIntranetActivity.class, seen));
        assertEquals("Bed 5", ((TextView) screen.findViewById(R.id.tv_caller)).getText().toString());
        Intent lock = Screens.waitStarted(ScreenOffCallInfoIntranetActivity.class, seen);
        // The 300 ms sleep and the always-true wait give further starts a chance to happen before
        // all started intents are collected; exactly one lock screen start may be among them.
        Thread.sleep(300);
        Screens.waitFor(() -> true);
        seen.addAll(Screens.startedSoFar());
        assertEquals(1, seen.stream().filter(i -> i.getComponent().getClassName()
                .equals(ScreenOffCallInfoIntranetActivity.class.getName())).count());
        // The lock screen is created from its intent and must show the caller somewhere in its
        // window.
        Activity off = Screens.start(lock);
        assertTrue(Screens.visibleTexts(off.getWindow().getDecorView()).toString(),
                Screens.visibleTexts(off.getWindow().getDecorView()).contains("Bed 5"));
        shadowOf(km).setKeyguardLocked(false);

        Button handle = screen.findViewById(R.id.btn_handle);
        handle.performClick();   // respond
        Screens.waitFor(() -> text(R.string.sure_handle).equals(handle.getText().toString()));
        // After the first tap the server must hold the call with state 8, and after the second
        // with state 1.
        assertEquals(8, state("icm-c1"));
        handle.performClick();   // handled: nothing left, the screen closes
        Screens.waitFor(screen::isFinishing);
        assertEquals(1, state("icm-c1"));
        // Only handle records for identity idn-c1 are counted, and they must include operators 2
        // and 4; extra records and their order do not matter.
        Screens.waitFor(() -> {
            List<String> ops = new ArrayList<>();
            for (Object o : TestServer.get().getCallHandleRecords()) {
                JsonObject r = JsonParser.parseString(o.toString()).getAsJsonObject();
                if ("idn-c1".equals(r.get("identityId").getAsString())) {
                    ops.add(r.get("operator").getAsString());
                }
            }
            return ops.containsAll(Arrays.asList("2", "4"));
        });
    }

    /**
     * Same lookup over the intranet call messages, returning -1 when the uid is absent.
     */
    private static int state(String uid) {
        for (Object o : TestServer.get().getIntranetCallMessages()) {
            JsonObject m = JsonParser.parseString(o.toString()).getAsJsonObject();
            if (uid.equals(m.get("uid").getAsString())) {
                return m.get("state").getAsInt();
            }
        }
        return -1;
    }

    @Test
    public void recordsListMyIdentitysCalls() throws Exception {
        nurse("intrarec1", "idn-r1", "Nurse R1");
        TestServer.get().pushIntranetCallMessage("1", call("icm-r1", "wl-r1", "Bed 8", 6000L));
        Activity records = Screens.start(new Intent(RuntimeEnvironment.getApplication(), CallRecordsIntranetActivity.class));
        ListView list = records.findViewById(R.id.list_call_records);
        // The check is at least one row rather than an exact count, so the texts of all rows are
        // gathered and "Bed 8" may be in any of them.
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 1);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(Screens.visibleTexts(list.getAdapter().getView(i, null, list)));
        }
        assertTrue(texts.toString(), texts.contains("Bed 8"));

        // Pulled down, it asks for the records before its oldest: there are none, and none is added.
        int shown = list.getAdapter().getCount();
        // Toasts are reset so a no_more_call_record toast seen below comes from this pull.
        ShadowToast.reset();
        boolean[] changed = Screens.watchChanges(list.getAdapter());
        Screens.pull(records.findViewById(R.id.cp_refresh_layout));
        // The pull ends either with an adapter change or with the no_more_call_record toast;
        // either way the row count must equal what was shown before.
        Screens.waitFor(() -> changed[0] || text(R.string.no_more_call_record).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(shown, list.getAdapter().getCount());
    }

    private static int icon(Activity main) {
        // Reads the resource id the background drawable was created from, which the tests compare
        // against the online and offline drawables.
        return shadowOf(main.findViewById(R.id.iv_ws_connect_state).getBackground()).getCreatedFromResId();
    }

    /**
     * Sends a form-encoded POST straight to the test server and returns the body decoded as UTF-8;
     * getInputStream throws for an error status, so a refused post fails the test.
     */
    private static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + TestServer.get().getHostPort() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
