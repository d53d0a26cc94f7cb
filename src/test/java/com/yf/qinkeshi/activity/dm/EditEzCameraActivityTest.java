/*
 * Tests adding a Wi-Fi camera scanned from the main screen. The phone is put on a Wi-Fi network,
 * the server is given an EZ token and a maker record for the serial, and the scan code is typed in
 * by hand. The edit screen must fill in the phone's SSID and show the password row. A wrong
 * password then runs the configuration into its time-out with nothing added, and the right one
 * leads to the care-person binding screen with the device saved on the server.
 * passTimeUntilStarted advances the main looper in half-second steps until the activity asks to
 * start another.
 */
package com.yf.qinkeshi.activity.dm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class EditEzCameraActivityTest {

    @Test
    public void aScannedCameraJoinsTheWifiBySmartConfigAndIsAdded() throws Exception {
        // The router property's value is the password that later succeeds, and the device's code
        // matches the second scanned line.
        System.setProperty("ezviz.device.E00000151", "wifi,code=ABCDEF");
        System.setProperty("ezviz.router.HomeNet", "router9");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNet");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        Dev.server().setEzToken("ez-token-151");
        Dev.made("E00000151", "CameraGateway", null);
        Activity main = Dev.main("ezcam01");

        main.findViewById(R.id.iv_left).performClick();
        CaptureActivity scanner = (CaptureActivity) Screens.start(Screens.nextStarted(main));
        // The serial is on the first line and the code the server stores as password is on the
        // second.
        scanner.getCodeField().setText("E00000151\nABCDEF\nCS-C6");
        ScanAddTest.clickOk(scanner);
        Intent open = Screens.nextStarted(scanner);
        assertEquals(EditEzCameraActivity.class.getName(), open.getComponent().getClassName());
        Activity screen = Screens.start(open);
        Screens.waitFor(() -> "HomeNet".equals(((EditText) screen.findViewById(R.id.et_wifi_ssid)).getText().toString()));
        Screens.waitFor(() -> screen.findViewById(R.id.ll_wifi_pwd).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.cb_dev_powered_on).performClick();
        EditText pwd = (EditText) screen.findViewById(R.id.et_wifi_password);
        pwd.setText("wrong");
        screen.findViewById(R.id.btn_add).performClick();
        // The camera never joins with a wrong password: the configuration times out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(Dev.server().getDevice("E00000151"));

        pwd.setText("router9");
        screen.findViewById(R.id.btn_add).performClick();
        // The successful configuration takes looper time to finish, so the next started screen is
        // polled for rather than read at once.
        Intent next = passTimeUntilStarted(screen);
        assertEquals(AttachCpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("E00000151", next.getStringExtra("devId"));
        assertEquals(Dev.text(R.string.add_success), Dev.toast());
        assertEquals("CameraGateway", Dev.server().getDevice("E00000151").type);
        // The scanned code ends up as the device's password field on the server.
        assertEquals("ABCDEF", Dev.server().getDeviceField("E00000151", "password"));
    }

    static Intent passTimeUntilStarted(Activity activity) {
        // A one-slot array carries the intent out of the lambda, which cannot assign to a local.
        Intent[] next = new Intent[1];
        Screens.waitFor(() -> {
            // Each poll advances 500 ms of virtual time so delayed posts can run before the
            // started intent is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }
}
