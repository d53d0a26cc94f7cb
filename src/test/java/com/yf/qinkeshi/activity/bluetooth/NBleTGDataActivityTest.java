/*
 * Tests NBleTGDataActivity, which takes thermometer readings from advertisements once the start
 * button is pressed. The first test checks that a reading is shown and that a repeat of the same
 * measurement is ignored. It then checks that assigning it to the session's person uploads the
 * temperature and mode, nested as JSON inside the reading's value. The other tests check that a
 * measurement without a temperature leaves the placeholder, and that assigning before any reading
 * shows an anomaly toast and uploads nothing.
 */
package com.yf.qinkeshi.activity.bluetooth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class NBleTGDataActivityTest {

    /** The engine is one per process: a scan left running by a screen still open would swallow the next start. */
    @org.junit.After
    public void stopEngine() {
        // This runs after each test even on failure, so no scan carries over.
        com.dalberix.bluetooth.BluetoothEngine.INSTANCE.stopScanBleDev();
    }

    /** Job 5: the thermometer's advertisement is shown once per measurement, assigned and uploaded. */
    @Test
    public void readsThermometerAdvertisementAssignsAndUploads() throws Exception {
        CareSession session = new CareSession("tguser01", "Grandpa", "InfraThermo", "TG0001", null);
        BleDevice gun = new BleDevice("E0:01:02:03:04:05", "AOJ-20A");
        BleDevice.adapter();
        // The screen is opened without extras: no device or person is handed to it.
        Activity screen = Screens.start(new Intent(RuntimeEnvironment.getApplication(), NBleTGDataActivity.class));
        TextView degree = screen.findViewById(R.id.countNumTv_degree);
        // "--" is the placeholder shown before any reading.
        assertEquals("--", degree.getText().toString());

        screen.findViewById(R.id.btn_start).performClick();
        // Seven bytes of manufacturer-specific data: the length 0x08 counts the 0xFF type byte as
        // well.
        gun.advertise(BleDevice.bytes(0x08, 0xFF, 0x01, 0x34, 0x12, 0x05, 0x0E, 0x74, 0x01));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("37", degree.getText().toString());
        assertEquals("成人额温模式", ((TextView) screen.findViewById(R.id.tv_tmm)).getText().toString());
        // the same measurement (times 5) advertised again with another value is ignored
        gun.advertise(BleDevice.bytes(0x08, 0xFF, 0x01, 0x34, 0x12, 0x05, 0x0E, 0xD8, 0x03));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Still reading 37 after a full wait shows the repeat was dropped, not just late.
        assertEquals("37", degree.getText().toString());

        screen.findViewById(R.id.btn_assign_cp).performClick();
        Dialog picker = Screens.latestDialog();
        ListView cps = picker.findViewById(R.id.lv_deattach_cp);
        // The session's only care person.
        cps.performItemClick(cps.getAdapter().getView(0, null, cps), 0, 0);
        Screens.waitFor(() -> screen.getString(R.string.assign_success).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject reading = session.readings().get(0);
        assertEquals("InfraThermo", reading.get("devType").getAsString());
        assertEquals("E00102030405", reading.get("devId").getAsString());
        // value is a JSON string holding an array, and the first entry's evaluation is itself a
        // JSON string, so the text is parsed twice.
        JsonObject value = JsonParser.parseString(JsonParser.parseString(reading.get("value").getAsString())
                .getAsJsonArray().get(0).getAsJsonObject().get("evaluation").getAsString()).getAsJsonObject();
        // Compared as a double within 0.001, so the upload may hold 37 or 37.0.
        assertEquals(37.0, value.get("temperature").getAsDouble(), 0.001);
        assertEquals("成人额温模式", value.get("measureMode").getAsString());
    }

    /** A measurement that carries no temperature leaves the placeholder and the screen running. */
    @Test
    public void readingWithoutTemperatureKeepsThePlaceholder() {
        BleDevice gun = new BleDevice("E0:01:02:03:04:06", "AOJ-20A");
        BleDevice.adapter();
        Activity screen = Screens.start(new Intent(RuntimeEnvironment.getApplication(), NBleTGDataActivity.class));
        screen.findViewById(R.id.btn_start).performClick();
        gun.advertise(BleDevice.bytes(0x08, 0xFF, 0x01, 0x34, 0x12, 0x01, 0x00, 0x00, 0x01));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("--", ((TextView) screen.findViewById(R.id.countNumTv_degree)).getText().toString());
        // The mode text appears from this advertisement even though no temperature does.
        assertEquals("成人额温模式", ((TextView) screen.findViewById(R.id.tv_tmm)).getText().toString());
    }

    /** Assigning before any measurement arrived uploads nothing. */
    @Test
    public void assigningBeforeAnyReadingUploadsNothing() throws Exception {
        CareSession session = new CareSession("tguser02", "Grandma", "InfraThermo", "TG0002", null);
        Activity screen = Screens.start(new Intent(RuntimeEnvironment.getApplication(), NBleTGDataActivity.class));
        screen.findViewById(R.id.btn_assign_cp).performClick();
        ListView cps = Screens.latestDialog().findViewById(R.id.lv_deattach_cp);
        cps.performItemClick(cps.getAdapter().getView(0, null, cps), 0, 0);
        // The picker is answered as in the first test, but with no measurement held the screen
        // refuses with the anomaly toast.
        assertEquals(screen.getString(R.string.measurement_data_anomaly_please_try_again), ShadowToast.getTextOfLatestToast());
        // readings() keeps only entries whose cpId is this session's person, so uploads from other
        // tests do not count.
        assertEquals(0, session.readings().size());
    }
}
