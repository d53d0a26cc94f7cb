/*
 * Tests NBleScaleDataActivity, which takes its readings from the scale's advertisements rather
 * than from a GATT link. The first test starts a scan and sends two manufacturer-data
 * advertisements. It then checks the weight, the body-composition grid and the uploaded reading.
 * The other two tests check that no LE scan callback is left after start, start, pause, or after
 * the screen is recreated. Every screen gets the BluetoothDevice in its extras, and only the
 * upload test also passes a ConcernPerson.
 */
package com.yf.qinkeshi.activity.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.util.DBManagerUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class NBleScaleDataActivityTest {

    /**
     * A complete-local-name AD structure: length 9 is the 0x09 type byte plus the eight letters of
     * YoHealth. It is put ahead of each scale advertisement.
     */
    private static final byte[] NAME = BleDevice.bytes(0x09, 0x09, 'Y', 'o', 'H', 'e', 'a', 'l', 't', 'h');

    /** Job 4: the scale's stable advertisement fills weight and body composition; assign uploads it for the person. */
    @Test
    public void weighsWithBodyCompositionAndUploads() throws Exception {
        // The person is given a height of 175 and no device. The expected 22.9 matches 70 kg
        // divided by 1.75 m squared, which is 22.86.
        CareSession session = new CareSession("scaleuser1", "Grandma", null, null, CareSession.fields("height", 175));
        // The person is read from the local database that the session's sync filled, so the extra
        // matches what the app itself stores.
        ConcernPerson cp = DBManagerUtil.getDBInstance().selector(ConcernPerson.class).where("cid", "=", session.cpId).findFirst();
        BleDevice scale = new BleDevice("D0:11:22:33:44:55", "YoHealth");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NBleScaleDataActivity.class);
        intent.putExtra("bluetooth_device", scale.device);
        intent.putExtra("concern_person", cp);
        Activity screen = Screens.start(intent);

        screen.findViewById(R.id.btn_start).performClick();
        // Manufacturer-specific data (type 0xFF). Values are asserted only after the second,
        // longer advertisement has also been sent.
        scale.advertise(concat(NAME, BleDevice.bytes(0x07, 0xFF, 0xA0, 0x01, 0x00, 0x07, 0x1B, 0x58)));
        scale.advertise(concat(NAME, BleDevice.bytes(0x16, 0xFF, 0xA0, 0x01, 0x01, 0x07, 0x1B, 0x58, 0x01, 0xF4,
                0x00, 0xC8, 0x01, 0x86, 0x02, 0x26, 0x00, 0x1E, 0x00, 0x50, 0x06, 0x40, 0x1C)));
        // Two seconds of virtual time let any delayed main-looper work that updates the screen
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("70", ((TextView) screen.findViewById(R.id.countNumTv_weight)).getText().toString());
        GridView cells = screen.findViewById(R.id.grid_near_data);
        StringBuilder grid = new StringBuilder();
        // Cells are built through the adapter, so their text is collected even if the GridView has
        // not laid them out.
        for (int i = 0; i < cells.getAdapter().getCount(); i++) {
            grid.append(Screens.visibleTexts(cells.getAdapter().getView(i, null, cells))).append(' ');
        }
        // The collected text is the assertion message, so a missing value shows what was there
        // instead.
        assertTrue(grid.toString(), grid.toString().contains("22.9") && grid.toString().contains("1600") && grid.toString().contains("20.0")
                && grid.toString().contains("39.0") && grid.toString().contains("3.0") && grid.toString().contains("8.0") && grid.toString().contains("55.0"));

        // No picker is answered: the upload goes to the person passed in the extras.
        screen.findViewById(R.id.btn_assign_cp).performClick();
        Screens.waitFor(() -> screen.getString(R.string.assign_success).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject reading = session.readings().get(0);
        assertEquals("BLEScale", reading.get("devType").getAsString());
        assertEquals("D01122334455", reading.get("devId").getAsString());
        // The server row carries one decimal ("70.0"), while the screen shows "70".
        assertEquals("70.0", CareSession.rows(reading).get("体重"));
        assertEquals("22.9", CareSession.rows(reading).get("体质指数"));
        assertEquals("20.0", CareSession.rows(reading).get("脂肪含量"));
        assertEquals("1600", CareSession.rows(reading).get("新陈代谢率"));
    }

    /**
     * After start, start, pause, no LE scan callback may remain, so a second start must not leave
     * a scan that pause misses.
     */
    @Test
    public void pauseAfterASecondStartStopsTheScan() throws Exception {
        BleDevice scale = new BleDevice("D0:11:22:33:44:56", "YoHealth");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NBleScaleDataActivity.class);
        intent.putExtra("bluetooth_device", scale.device);
        Activity screen = Screens.start(intent);

        screen.findViewById(R.id.btn_start).performClick();
        screen.findViewById(R.id.btn_start).performClick();
        screen.findViewById(R.id.btn_pause).performClick();
        assertTrue(shadowOf(BleDevice.adapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void turningThePhoneStopsTheScanOfTheOldScreen() throws Exception {
        BleDevice scale = new BleDevice("D0:11:22:33:44:57", "YoHealth");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NBleScaleDataActivity.class);
        intent.putExtra("bluetooth_device", scale.device);
        // An ActivityController is used instead of Screens.start because the test needs
        // recreate().
        ActivityController<NBleScaleDataActivity> screen = Robolectric.buildActivity(NBleScaleDataActivity.class, intent).setup();

        screen.get().findViewById(R.id.btn_start).performClick();
        // recreate() destroys this instance and builds a new one; the old instance's scan must not
        // outlive it.
        screen.recreate();
        assertTrue(shadowOf(BleDevice.adapter()).getLeScanCallbacks().isEmpty());
    }

    /**
     * Joins a then b, here the name structure followed by the data structure.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
