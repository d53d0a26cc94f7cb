/*
 * Drives BluetoothActivity through two ways of opening it, with advertisements sent through
 * Robolectric's Bluetooth shadows. Opened with device_type and cpId, the next-step button refuses
 * to go on until a row is tapped, then hands the chosen device to AddDeviceActivity. Opened with
 * bt_type 11, the button is hidden and a row tap opens the reading screen at once, or is refused
 * with a toast. Each test switches the adapter on before the screen starts, so it is enabled when
 * the screen begins scanning.
 */
package com.yf.qinkeshi.activity.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.dm.AddDeviceActivity;
import com.yf.qinkeshi.domain.ConcernPerson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BluetoothActivityTest {

    /**
     * An empty scan record is enough here: these tests rely only on the name already set on the
     * shadowed device.
     */
    private static final byte[] NO_RECORD = new byte[0];

    /** Job 1: in auto mode the picked nearby device is handed to AddDeviceActivity, name and MAC without separators. */
    @Test
    public void picksNearbyDeviceToAdd() {
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), BluetoothActivity.class);
        pick.putExtra("device_type", "SlpDetectGW");
        pick.putExtra("cpId", "77");
        pick.putExtra("cpName", "Grandma");
        BleDevice.adapter();
        Activity screen = Screens.start(pick);
        new BleDevice("00:11:22:33:44:01", "Alpha GW").advertise(NO_RECORD);
        new BleDevice("00:11:22:33:44:02", "Vgw 01").advertise(NO_RECORD);
        ListView rows = screen.findViewById(R.id.listv_bluetooth);
        // Two advertisements give two rows. The second-advertised device is expected at position
        // 0, so the list is not in arrival order.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Vgw 01", ((BluetoothDevice) rows.getAdapter().getItem(0)).getName());

        // With nothing selected, next step must show a toast and start nothing.
        screen.findViewById(R.id.btn_bt_next_step).performClick();
        assertEquals(screen.getString(R.string.no_device_selected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // getView builds a row view only to pass to performItemClick. The list's item listener
        // receives position 0.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        screen.findViewById(R.id.btn_bt_next_step).performClick();
        Intent add = Screens.nextStarted(screen);
        assertEquals(AddDeviceActivity.class.getName(), add.getComponent().getClassName());
        // The name loses its space ("Vgw 01" becomes "Vgw01") and the MAC loses its colons
        // ("00:11:22:33:44:02" becomes "001122334402").
        assertEquals("Vgw01", add.getStringExtra("bluetooth_name"));
        assertEquals("001122334402", add.getStringExtra("bluetooth_mac"));
        assertEquals("auto", add.getStringExtra("device_add_mode"));
        assertEquals("SlpDetectGW", add.getStringExtra("device_type"));
        assertEquals("77", add.getStringExtra("cpId"));
        // The default of 0 makes a missing extra fail against the expected 2.
        assertEquals(2, add.getIntExtra("add_device_type", 0));
    }

    /** Job 2: a tap on a scanned scale opens its reading screen with the device and the person; others are refused. */
    @Test
    public void scannedScaleOpensItsReadingScreen() {
        ConcernPerson cp = new ConcernPerson();
        cp.setCid("5");
        Intent scan = new Intent(RuntimeEnvironment.getApplication(), BluetoothActivity.class);
        scan.putExtra("bt_type", 11);
        scan.putExtra("device_type", "BLEScale");
        scan.putExtra("concern_person", cp);
        BleDevice.adapter();
        Activity screen = Screens.start(scan);
        // In this mode there is no next step, so a row tap acts at once.
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.btn_bt_next_step).getVisibility());
        new BleDevice("00:11:22:33:44:03", "Yuwell BP-YE650A").advertise(NO_RECORD);
        new BleDevice("00:11:22:33:44:04", "YoHealth").advertise(NO_RECORD);
        ListView rows = screen.findViewById(R.id.listv_bluetooth);

        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // Row 0 holds the Yuwell name, which is refused for a BLEScale request.
        assertEquals(screen.getString(R.string.no_support_near_operate), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Intent reading = Screens.nextStarted(screen);
        assertEquals(NBleScaleDataActivity.class.getName(), reading.getComponent().getClassName());
        // The extras carry the BluetoothDevice and the ConcernPerson themselves, checked here by
        // address and cid.
        assertEquals("00:11:22:33:44:04", ((BluetoothDevice) reading.getParcelableExtra("bluetooth_device")).getAddress());
        assertEquals("5", ((ConcernPerson) reading.getParcelableExtra("concern_person")).getCid());
    }
}
