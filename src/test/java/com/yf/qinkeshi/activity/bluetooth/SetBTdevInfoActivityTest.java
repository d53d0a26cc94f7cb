/*
 * Tests SetBTdevInfoActivity, which writes settings to a gateway over a live GATT link. Each test
 * goes through open(): it connects a BleWrapper to the shadowed gateway and accepts the link with
 * service 0xFFF0. It then posts the wrapper in a sticky BlueParamsEvent and only after that starts
 * the screen with the device's extras. Writes are checked through the shadow's latest written
 * bytes, and the device's answers arrive as notifications on 0xFFF4. The tests use different
 * device ids for the Wi-Fi and binding path, the call-gateway commands and the alarm parameters.
 */
package com.yf.qinkeshi.activity.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.callSystem.AlarmMatchRelActivity;
import com.yf.qinkeshi.activity.dm.AttachCpActivity;
import com.yf.qinkeshi.common.bluetooth.BleWrapper;
import com.yf.qinkeshi.event.BlueParamsEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SetBTdevInfoActivityTest {

    /**
     * Set by open() and used by written() and reply(). JUnit builds a new test instance for every
     * test, so each test has its own gateway and link.
     */
    private BleDevice gateway;
    private BluetoothGatt gatt;

    /**
     * The device list's Wi-Fi option: the gateway is connected through a BleWrapper, which goes to the
     * screen in the sticky BlueParamsEvent, and the screen is opened with the device's extras.
     */
    private Activity open(String devId) {
        gateway = new BleDevice("A0:B1:C2:D3:E4:F5", "QKS-GW");
        // The wrapper hangs off a bare Activity rather than the screen under test, so the link
        // exists before the screen opens.
        BleWrapper wrapper = new BleWrapper(Robolectric.buildActivity(Activity.class).setup().get(), null);
        wrapper.connect("A0:B1:C2:D3:E4:F5");
        // accept() takes the newest GATT on the device, which is the one connect() just made. It
        // brings that link up with characteristics FFF1, FFF3 and FFF4, each able to notify.
        gatt = gateway.accept(BleDevice.service(0xFFF0, 0xFFF1, 0xFFF3, 0xFFF4));
        BlueParamsEvent event = new BlueParamsEvent();
        event.set_bleWrapper(wrapper);
        // Because the event is sticky, the screen still receives the wrapper when it registers
        // after this post.
        EventBus.getDefault().postSticky(event);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetBTdevInfoActivity.class);
        intent.putExtra("bluetooth_mac", "A0:B1:C2:D3:E4:F5");
        intent.putExtra("dev_id", devId);
        intent.putExtra("dev_no_bound_cp", true);
        return Screens.start(intent);
    }

    private byte[] written() {
        // Only the most recent write is returned, so each check has to follow directly after the
        // click that caused it.
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    private void reply(int code) {
        // A one-byte notification on FFF4. In these tests 0x00 is answered with the success toast
        // and 0x01 with the failed one.
        gateway.notify(gatt, 0xFFF0, 0xFFF4, BleDevice.bytes(code));
    }

    /**
     * The code byte comes first, then the text bytes in the platform charset. For ASCII text each
     * char is one byte, so frame(0x04, "pa55word") is 9 bytes long.
     */
    private static byte[] frame(int code, String text) {
        byte[] t = text.getBytes();
        byte[] f = new byte[t.length + 1];
        f[0] = (byte) code;
        System.arraycopy(t, 0, f, 1, t.length);
        return f;
    }

    /** Job 6: one setting is written as code + text and the device's reply is shown; auto-config then sends SSID and password one at a time and goes on to binding. */
    @Test
    public void writesSettingThenAutoConfiguresWifiAndGoesOnToBinding() throws Exception {
        Activity screen = open("A0M0001");
        ((EditText) screen.findViewById(R.id.edit_wifi_name)).setText("HomeNet");
        ((EditText) screen.findViewById(R.id.edit_wifi_pwd)).setText("pa55word");
        screen.findViewById(R.id.btn_wifi_pwd).performClick();
        // The password button alone writes just the password frame, code 0x04.
        assertArrayEquals(frame(0x04, "pa55word"), written());
        reply(0x01);
        // startsWith lets the toast carry further text after the word.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.failed)));
        reply(0x00);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.success)));

        // Auto-config sends the SSID first, under code 0x03.
        screen.findViewById(R.id.btn_bt_setting).performClick();
        Screens.waitFor(() -> Arrays.equals(frame(0x03, "HomeNet"), written()));
        // A real 700 ms pause. If the password were sent on a timer instead of on the SSID's
        // reply, it would be the latest write by now.
        Thread.sleep(700);
        assertArrayEquals("the password waits for the SSID's reply", frame(0x03, "HomeNet"), written());
        reply(0x00);
        Screens.waitFor(() -> Arrays.equals(frame(0x04, "pa55word"), written()));
        reply(0x00);
        assertEquals(screen.getString(R.string.success_configure_wireless_please_restart_dev), ShadowToast.getTextOfLatestToast());
        // Within one second of virtual time after the last success, the screen finishes and starts
        // binding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AttachCpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("A0M0001", next.getStringExtra("devId"));
        // For this device id the test expects "Mattress" as the device type passed on to binding.
        assertEquals("Mattress", next.getStringExtra("devType"));
    }

    /** Job 6: a call gateway ("AC") is restarted and its light toggled; job 8 from here reuses the live link. */
    @Test
    public void restartsCallGatewayAndTogglesItsLight() {
        Activity screen = open("AC000001");
        // The call-gateway controls are visible for this "AC" id.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_cs_gw_opera).getVisibility());
        screen.findViewById(R.id.btn_restart_dev).performClick();
        // Single-byte commands: 0xB4 after restart, 0xB5 after the light toggle.
        assertArrayEquals(BleDevice.bytes(0xB4), written());
        screen.findViewById(R.id.btn_turn_off_light).performClick();
        assertArrayEquals(BleDevice.bytes(0xB5), written());

        // its alarm pairing screen goes on over the same live link
        screen.findViewById(R.id.btn_match_alarm).performClick();
        Intent pairing = Screens.nextStarted(screen);
        assertEquals(AlarmMatchRelActivity.class.getName(), pairing.getComponent().getClassName());
        // The pairing screen is told the link is already up.
        assertTrue(pairing.getBooleanExtra("ble_alive", false));
        Screens.start(pairing).findViewById(R.id.btn_match_master).performClick();
        // The pairing screen writes through the same GATT link, so its frame, starting with 0x0E,
        // is the latest write seen here.
        assertEquals(0x0E, written()[0]);
    }

    /** Job 7: the sleep monitor's alarm parameters are written as code/value pairs and read back from fff1. */
    @Test
    public void setsAndReadsAlarmParameters() {
        Activity screen = open("A0M0002");
        // The parameter panel stays hidden until this tab is tapped.
        screen.findViewById(R.id.tv_param_setting).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_param_setting).getVisibility());
        ((EditText) screen.findViewById(R.id.edit_amp_num)).setText("30");
        ((EditText) screen.findViewById(R.id.edit_keepalive)).setText("5");
        ((EditText) screen.findViewById(R.id.edit_off_bed_time)).setText("11");
        ((EditText) screen.findViewById(R.id.edit_human_para)).setText("40");
        ((EditText) screen.findViewById(R.id.edit_turnover_level)).setText("3");
        ((EditText) screen.findViewById(R.id.edit_bodymove_level)).setText("5");
        screen.findViewById(R.id.btn_param_setting).performClick();
        // Code/value pairs starting with 0x09. The entered 30 and 5 appear unchanged after codes
        // 0x0A and 0x0B.
        assertArrayEquals(BleDevice.bytes(0x09, 0x00, 0x0A, 30, 0x0B, 5, 0x0C, 0xB5, 0x0D, 0x35), written());

        ((EditText) screen.findViewById(R.id.edit_off_bed_time)).setText("25");
        screen.findViewById(R.id.btn_param_setting).performClick();
        // An off-bed time of 11 was accepted, but 25 is refused with the not-in-range toast.
        assertEquals(screen.getString(R.string.not_in_range), ShadowToast.getTextOfLatestToast());

        // The value is placed on FFF1 before the refresh button reads that characteristic.
        gatt.getService(BleDevice.uuid16(0xFFF0)).getCharacteristic(BleDevice.uuid16(0xFFF1))
                .setValue(BleDevice.bytes(0x08, 0xFF, 80, 3, 1, 20, 10, 0xA3, 0x24));
        screen.findViewById(R.id.btn_param_refresh).performClick();
        // The read result comes back through a callback on the main looper, which must run before
        // the fields are checked.
        BleDevice.idle();
        // 80, 3 and 10 come back unchanged from the third, fourth and seventh bytes; the other
        // fields are derived from the remaining bytes.
        assertEquals("80", ((TextView) screen.findViewById(R.id.tv_signal_intensity)).getText().toString());
        assertEquals("3", ((TextView) screen.findViewById(R.id.tv_band_num)).getText().toString());
        // After this read, the amplitude row is invisible rather than gone.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.ll_amp).getVisibility());
        assertEquals("10", ((EditText) screen.findViewById(R.id.edit_keepalive)).getText().toString());
        assertEquals("9", ((EditText) screen.findViewById(R.id.edit_off_bed_time)).getText().toString());
        assertEquals("32", ((EditText) screen.findViewById(R.id.edit_human_para)).getText().toString());
        assertEquals("2", ((EditText) screen.findViewById(R.id.edit_turnover_level)).getText().toString());
        assertEquals("4", ((EditText) screen.findViewById(R.id.edit_bodymove_level)).getText().toString());
    }
}
