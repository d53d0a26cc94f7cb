package com.yf.qinkeshi.common.receiver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.yf.qinkeshi.AppProcess;
import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.GuideActivity;
import com.yf.qinkeshi.activity.MainActivity;
import com.yf.qinkeshi.activity.PushMsgActivity;
import com.yf.qinkeshi.activity.ri.VGCallIncomingActivity;
import com.yf.qinkeshi.domain.PushMsgRecord;
import com.yf.qinkeshi.domain.VGCallInfo;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.standin.StandInServer;
import com.yf.standin.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Pushes the stand-in server hands to the push service, delivered to the app as JPush broadcasts. */
@RunWith(AppTestRunner.class)
public class PushDeliveryTest {

    private final StandInServer server = TestServer.get();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Logs in, shows the main screen and waits until the server knows the device's registration id. */
    private Activity mainScreen(String name) throws Exception {
        Activity main = Screens.start(Screens.logIn(name, "secret9"));
        Screens.waitFor(() -> server.getAccount(EcsEncryptor.md5_16bytes(name)).jpushRegId != null);
        return main;
    }

    /** The server pushes a message; the push service delivers it as JPush delivers a custom message. */
    private void pushAndDeliver(String name, Map<String, Object> fields) {
        String user = EcsEncryptor.md5_16bytes(name);
        server.pushMessage(user, fields);
        List<String> sent = server.getSentPushes(server.getAccount(user).jpushRegId);
        broadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, sent.get(sent.size() - 1)));
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<String, Object> message(int priority, String content) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("priority", priority);
        m.put("content", content);
        m.put("devType", "Smb");
        m.put("devId", "SMB-recv");
        return m;
    }

    @Test
    public void aPushRaisesTheBadgeAndItsNotificationOpensTheListAlsoFromAColdStart() throws Exception {
        Activity main = mainScreen("pmrecv01");
        View alarmBadge = main.findViewById(R.id.dfv_alarm_msg);
        Screens.waitFor(() -> server.getRequestLog().stream().anyMatch(l -> l.contains("getUnreadJPushMsgCount")));
        assertEquals(View.GONE, alarmBadge.getVisibility());

        pushAndDeliver("pmrecv01", message(PushMsgRecord.PRIORITY_ALARM, "Heart rate high"));
        Screens.waitFor(() -> alarmBadge.getVisibility() == View.VISIBLE);

        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_MSG_ID, "n1");
        broadcast(opened);
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(PushMsgActivity.class.getName(), list.getComponent().getClassName());
        Activity shown = Screens.start(list);
        Screens.waitFor(() -> Screens.visibleTexts(shown.findViewById(R.id.lv_msg)).contains("Heart rate high"));

        // The app was not running: the tap goes through the start screen and the stored session.
        SharedPreUtil.getInstance(app).setIsFirst();
        AppProcess.restart();
        broadcast(opened);
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        Intent mainAgain = Screens.nextStarted(Screens.start(guide));
        assertEquals(MainActivity.class.getName(), mainAgain.getComponent().getClassName());
        assertEquals(PushMsgActivity.class.getName(),
                Screens.nextStarted(Screens.start(mainAgain)).getComponent().getClassName());
    }

    @Test
    public void anIncomingVoiceGatewayCallOpensTheCallScreenUnlessItIsStale() throws Exception {
        Activity main = mainScreen("pmvgcall1");
        Map<String, Object> stale = message(PushMsgRecord.PRIORITY_VG_CALL, "Calling");
        String call = new JSONObject().put("cpId", "cp1").put("cpName", "Grandma").put("devType", "VG")
                .put("devId", "VG-1").toString();
        stale.put("extra", call);
        stale.put("time", System.currentTimeMillis() - 31000);
        pushAndDeliver("pmvgcall1", stale);
        assertNull(shadowOf(main).getNextStartedActivity());

        Map<String, Object> fresh = message(PushMsgRecord.PRIORITY_VG_CALL, "Calling");
        fresh.put("extra", call);
        pushAndDeliver("pmvgcall1", fresh);
        Intent callScreen = Screens.nextStarted(main);
        assertEquals(VGCallIncomingActivity.class.getName(), callScreen.getComponent().getClassName());
        VGCallInfo info = callScreen.getBundleExtra("vgcall").getParcelable("vg_call_info");
        assertEquals("Grandma", info.getCpName());
        assertEquals("VG-1", info.getDevId());
    }

    @Test
    public void theRegistrationIdIsSentAgainWhenTheNetworkComesBack() throws Exception {
        mainScreen("pmnetback1");
        StandInServer.Account account = server.getAccount(EcsEncryptor.md5_16bytes("pmnetback1"));
        String regId = account.jpushRegId;
        account.jpushRegId = null;

        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.waitFor(() -> regId.equals(account.jpushRegId));
    }
}
