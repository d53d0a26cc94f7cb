/*
 * Sends three kinds of push through the test server to a connected install and checks how the app
 * reacts. A VoIPGateway call starts VGCallIncomingActivity with the message text in its vgcall
 * bundle. A LocMP answer stores the device's latitude while the map is open. A priority-1 push
 * with content 0x8005 shows the err_other_login text in a dialog. push fills every field of the
 * message map, even empty ones, and Pushes.connect hands each delivery to the app on the main
 * looper.
 */
package com.yf.qinkeshi.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.map.LocMpMapActivity;
import com.yf.qinkeshi.activity.ri.VGCallIncomingActivity;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PushKindsTest {

    @Test
    public void aGatewayCallALocationAnswerAndLoggedInElsewhere() throws Exception {
        String user = EcsEncryptor.md5_16bytes("pushkd01");
        Pushes.connect();
        Activity main = Screens.start(Pushes.logIn("pushkd01", "pw1234"));
        // Pushes reach this install only after it has registered its id with the server.
        Screens.waitFor(() -> TestServer.get().getAccount(user).jpushRegId != null);

        push(user, "Grandma is calling", 4, "VoIPGateway", "VG0001",
                "{\"cpName\":\"Grandma\",\"devId\":\"VG0001\",\"devType\":\"VoIPGateway\"}");
        // A one-element array lets the lambda hand the found intent out of the wait.
        Intent[] call = new Intent[1];
        Screens.waitFor(() -> (call[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(VGCallIncomingActivity.class.getName(), call[0].getComponent().getClassName());
        Bundle vg = call[0].getBundleExtra("vgcall");
        assertEquals("Grandma is calling", vg.getCharSequence("vg_call_msg_content").toString());

        Intent mapIntent = new Intent(main, LocMpMapActivity.class);
        // The map is opened for LOC0001, the same device the location push names.
        mapIntent.putExtra("devId", "LOC0001");
        mapIntent.putExtra("mobile", "13800000000");
        mapIntent.putExtra("OnlyShow", false);
        // These permissions are granted before the map activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity map = Screens.start(mapIntent);
        push(user, "Location", 5, "LocMP", "LOC0001",
                "{\"devid\":\"LOC0001\",\"rsptime\":\"2026-12-17 06:00:00\",\"param\":{\"lat\":31.2,\"lng\":121.4}}");
        SharedPreUtil sp = SharedPreUtil.getInstance(map);
        // 0.0 is what getLoc returns before anything is saved, so the wait ends once the push's
        // latitude is stored.
        Screens.waitFor(() -> sp.getLoc("latitude", "LOC0001") != 0.0);
        assertTrue(Math.abs(sp.getLoc("latitude", "LOC0001") - 31.2) < 0.1);

        push(user, "0x8005", 1, "", "", "");
        // The dialog is looked for over the map, the screen in front at that point.
        Screens.waitFor(() -> Screens.latestDialog() != null && Screens.visibleTexts(Screens.latestDialog()
                .getWindow().getDecorView()).contains(map.getString(R.string.err_other_login)));
    }

    /**
     * userName inside the map and the user argument both name the same md5_16bytes account.
     */
    private static void push(String user, String content, int priority, String devType, String devId, String extra) {
        Map<String, Object> m = new HashMap<>();
        m.put("content", content);
        m.put("priority", priority);
        m.put("devType", devType);
        m.put("devId", devId);
        m.put("extra", extra);
        m.put("userName", user);
        TestServer.get().pushMessage(user, m);
    }
}
