/*
 * Exercises voice-gateway calls in three steps: calling out to a gateway, the case where the
 * gateway is offline, and answering a call that arrives as a JPush message. The server holds a
 * SlpDetectGW device with a P2P key and a care person for the user, whose server id is the 16-byte
 * MD5 form of the login name. One VGCallInfo is used throughout: it goes out in a Bundle to
 * VGCallOutActivity, and it comes in serialised with the app's Gson as the push's extra. The
 * gateway is set offline only for the middle step and is back online before the incoming call.
 */
package com.yf.qinkeshi.activity.ri;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.domain.VGCallInfo;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.standin.TestServer;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class VGCallTest {

    @Test
    public void callsAVoiceGatewayAndAnswersItsIncomingCall() throws Exception {
        Intent login = Screens.logIn("vgcall001", "pwvg");
        String user = EcsEncryptor.md5_16bytes("vgcall001");
        TestServer.get().addDevice(user, "SlpDetectGW", "V00000000171", Collections.singletonMap("name", "Voice171"));
        TestServer.get().setP2pKey("V00000000171", "P2P171");
        String cp = TestServer.get().addCarePerson(user, "Auntie", null);
        Activity main = Screens.start(login);
        // The info ties the care person's id and name to the gateway's type and serial; the same
        // object is reused for the outgoing and incoming calls.
        VGCallInfo info = new VGCallInfo(cp, "Auntie", 80, 1, null, "SlpDetectGW", "V00000000171");

        // Calling out, as the care-person row's voice button does.
        Bundle call = new Bundle();
        call.putParcelable("vg_call_info", info);
        // The info travels in a Bundle under vg_call_info, which is itself put under the vgcall
        // extra.
        Activity out = Screens.start(new Intent(main, VGCallOutActivity.class).putExtra("vgcall", call));
        assertEquals("Auntie", ((TextView) out.findViewById(R.id.tv_cp_name)).getText().toString());
        View timer = out.findViewById(R.id.timer);
        // The timer is polled until it is visible; only then is the hang-up button's text checked,
        // and pressing it must finish the screen.
        Screens.waitFor(() -> timer.getVisibility() == View.VISIBLE);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.close_answer),
                ((TextView) out.findViewById(R.id.btn_no_listen)).getText().toString());
        out.findViewById(R.id.btn_no_listen).performClick();
        assertTrue(out.isFinishing());

        // The gateway offline: the call ends with a message.
        TestServer.get().setDeviceOnline("V00000000171", false);
        // With the gateway offline, the outgoing screen finishes on its own, and the latest toast
        // must be stb_offline.
        Activity off = Screens.start(new Intent(main, VGCallOutActivity.class).putExtra("vgcall", call));
        Screens.waitFor(off::isFinishing);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.stb_offline), ShadowToast.getTextOfLatestToast());
        TestServer.get().setDeviceOnline("V00000000171", true);

        // An incoming call pushed to the phone: the call screen opens and rings (vibrates here).
        ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // The reset clears vibration state kept across tests, so only vibrations from this call
        // are checked.
        org.robolectric.shadows.ShadowVibrator.reset();
        shadowOf(vibrator).setHasVibrator(true);
        // The payload carries the user's id as userName and the call info as Gson JSON under
        // extra; the message id and priority 4 are sent as given.
        String push = new JSONObject().put("jpushMsgId", "vg-171").put("content", "Auntie is calling")
                .put("time", System.currentTimeMillis()).put("priority", 4).put("userName", user)
                .put("extra", com.yf.qinkeshi.common.ObjPools.getGson().toJson(info)).toString();
        // The message is sent as a broadcast to the app's own package with the JPush
        // received-message action and the payload under EXTRA_MESSAGE.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .setPackage(main.getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE, push));
        Intent ringing = Screens.nextStarted(main);
        assertEquals(VGCallIncomingActivity.class.getName(), ringing.getComponent().getClassName());
        Activity in = Screens.start(ringing);
        // A pattern of {1000, 1000} with repeat index 0 loops the whole pattern, one second off
        // and one second on, until it is cancelled.
        org.junit.Assert.assertArrayEquals(new long[]{1000, 1000}, shadowOf(vibrator).getPattern());
        assertEquals(0, shadowOf(vibrator).getRepeat()); // vibrates until answered
        assertFalse(shadowOf(vibrator).isCancelled());
        assertEquals("Auntie", ((TextView) in.findViewById(R.id.tv_cp_name)).getText().toString());

        // Answering waits until the server has logged a getVGP2pKey request from the incoming
        // screen.
        Screens.waitFor(() -> TestServer.get().getRequestLog().toString().contains("getVGP2pKey"));
        in.findViewById(R.id.btn_listen).performClick();
        View inTimer = in.findViewById(R.id.timer);
        Screens.waitFor(() -> inTimer.getVisibility() == View.VISIBLE);
        in.findViewById(R.id.btn_no_listen).performClick();
        assertTrue(in.isFinishing());
    }
}
