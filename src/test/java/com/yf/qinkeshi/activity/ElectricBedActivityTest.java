/*
 * Checks end to end that a mattress and a camera gateway attached to a care person open
 * ElectricBedActivity from the main screen, show a live-view fragment, and send bed commands. The
 * server is seeded before the main screen starts, so its first load finds the devices.
 */
package com.yf.qinkeshi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.standin.TestServer;
import com.videogo.ui.realplay.EZRealPlayFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class ElectricBedActivityTest {

    @Test
    public void controlsTheBedFromTheMainScreenWithItsCameraView() throws Exception {
        System.setProperty("ezviz.device.E00000161", "online,added,code=BEDCAM");
        Intent login = Screens.logIn("ebed00001", "pwebed");
        String user = EcsEncryptor.md5_16bytes("ebed00001");
        Map<String, Object> bed = new HashMap<>();
        bed.put("type", "Mattress");
        bed.put("functionCode", 0x40);
        TestServer.get().setManufactDev("A1000000000162", bed);
        Map<String, Object> cam = new HashMap<>();
        cam.put("type", "CameraGateway");
        cam.put("password", "BEDCAM");
        TestServer.get().setManufactDev("E00000161", cam);
        TestServer.get().addDevice(user, "Mattress", "A1000000000162", Collections.singletonMap("name", "Bed162"));
        TestServer.get().addDevice(user, "CameraGateway", "E00000161", Collections.singletonMap("name", "Cam161"));
        String cp = TestServer.get().addCarePerson(user, "Grandad", null);
        TestServer.get().attachDevice(cp, "A1000000000162", "Mattress");
        TestServer.get().attachDevice(cp, "E00000161", "CameraGateway");

        TestServer.get().setEzToken("ez-token-161");
        Activity main = Screens.start(login);
        // Waits for the main screen's server load to finish, which shows when the care person's
        // name appears.
        Screens.waitFor(() -> Screens.visibleTexts(main.getWindow().getDecorView()).contains("Grandad"));
        main.findViewById(R.id.iv_electric_bed).performClick();
        Intent open = Screens.nextStarted(main);
        assertEquals(ElectricBedActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("A1000000000162", open.getStringExtra("dev_id"));
        assertEquals("E00000161", open.getStringExtra("ez_serial"));

        FragmentActivity screen = (FragmentActivity) Screens.start(open);
        // The fragment may not be attached when start returns, so the test runs the looper until
        // it is.
        Screens.waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.fl_camera) != null);
        Fragment view = screen.getSupportFragmentManager().findFragmentById(R.id.fl_camera);
        assertTrue(view instanceof EZRealPlayFragment);

        View up = screen.findViewById(R.id.electric_up_btn);
        // Sends a touch down and then up rather than a click, since press and release are each
        // expected to send a command.
        up.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        up.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        Screens.waitFor(() -> TestServer.get().getElectricBedCommands().size() >= 2);
        String commands = String.valueOf(TestServer.get().getElectricBedCommands());
        // Expects, in order, a true command and then a false command for the bed, each with 21;
        // (?s) lets .* cross line breaks in the list's text.
        assertTrue(commands, commands.matches("(?s).*A1000000000162.*21.*true.*A1000000000162.*21.*false.*"));
    }
}
