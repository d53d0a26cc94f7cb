/*
 * Follows a blood pressure reading from the scan to the server and back to the home page. A
 * CareSession logs in with one care person who has a monitor device attached. The list screen,
 * opened in scan mode, finds the advertised monitor and opens NBleBpDataActivity. There the device
 * is advertised again, the GATT link is accepted with service 0x1810, and a 0x2A35 notification
 * delivers the values. Assigning through the person picker uploads the reading, and a
 * pull-to-refresh on the home page shows it.
 */
package com.yf.qinkeshi.activity.bluetooth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;

import org.junit.Test;
import java.util.Arrays;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class NBleBpDataActivityTest {

    /** The engine is one per process: a scan left running by a screen still open would swallow the next start. */
    @org.junit.After
    public void stopEngine() {
        // JUnit runs this after each test even when an assertion fails, so a failing test cannot
        // leave the scan on for the next one.
        com.dalberix.bluetooth.BluetoothEngine.INSTANCE.stopScanBleDev();
    }

    /** Job 3: the Yuwell monitor's reading (0x2A35 indication) is shown, assigned to a person and uploaded. */
    @Test
    public void measuresBloodPressureAssignsAndUploads() throws Exception {
        CareSession session = new CareSession("bpuser01", "Grandpa", "Hamnatodynamometer", "BP0001", null);
        BleDevice monitor = new BleDevice("C4:7C:8D:6A:11:22", "Yuwell BP-YE650A");

        Intent scan = new Intent(RuntimeEnvironment.getApplication(), BluetoothActivity.class);
        scan.putExtra("bt_type", 11);
        scan.putExtra("device_type", "Hamnatodynamometer");
        Activity list = Screens.start(scan);
        // One AD structure: the length 0x11 (17) covers the 0x09 complete-local-name type byte and
        // the 16 characters of the name.
        monitor.advertise(BleDevice.bytes(0x11, 0x09, 'Y', 'u', 'w', 'e', 'l', 'l', ' ', 'B', 'P', '-', 'Y', 'E', '6', '5', '0', 'A'));
        ListView rows = list.findViewById(R.id.listv_bluetooth);
        Screens.waitFor(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent reading = Screens.nextStarted(list);
        assertEquals(NBleBpDataActivity.class.getName(), reading.getComponent().getClassName());

        Activity screen = Screens.start(reading);
        // A second advertisement is sent once the reading screen is up, because the first one went
        // to the list screen's scan.
        monitor.advertise(BleDevice.bytes(0x11, 0x09, 'Y', 'u', 'w', 'e', 'l', 'l', ' ', 'B', 'P', '-', 'Y', 'E', '6', '5', '0', 'A'));
        android.bluetooth.BluetoothGatt gatt = monitor.accept(BleDevice.service(0x1810, 0x2A35));
        // 0x78, 0x50 and 0x48 are 120, 80 and 72 in decimal: the systolic, diastolic and pulse
        // values the screen must show.
        monitor.notify(gatt, 0x1810, 0x2A35, BleDevice.bytes(0x1E, 0x78, 0x00, 0x50, 0x00, 0x5A,
                0, 0, 0, 0, 0, 0, 0, 0, 0x48, 0x00, 0x00, 0x00, 0x00));
        TextView sys = screen.findViewById(R.id.tv_current_systolic);
        Screens.waitFor(() -> "120".equals(sys.getText().toString()));
        assertEquals("80", ((TextView) screen.findViewById(R.id.tv_current_diastolic)).getText().toString());
        assertEquals("72", ((TextView) screen.findViewById(R.id.tv_current_pulse)).getText().toString());

        screen.findViewById(R.id.btn_assign).performClick();
        Dialog picker = Screens.latestDialog();
        ListView cps = picker.findViewById(R.id.lv_deattach_cp);
        // Position 0 is the only care person this session added.
        cps.performItemClick(cps.getAdapter().getView(0, null, cps), 0, 0);
        Screens.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.assign_success)
                .equals(ShadowToast.getTextOfLatestToast()));
        JsonObject reading0 = session.readings().get(0);
        // The uploaded devId is the monitor's MAC without colons.
        assertEquals("C47C8D6A1122", reading0.get("devId").getAsString());
        // Rows are keyed by the Chinese labels the app uses for systolic, diastolic and pulse.
        assertEquals("120", CareSession.rows(reading0).get("收缩压"));
        assertEquals("80", CareSession.rows(reading0).get("舒张压"));
        assertEquals("72", CareSession.rows(reading0).get("脉搏"));
        // on the home page, pulled to refresh, the person's blood pressure shows the reading
        ViewPager pager = session.home.findViewById(R.id.vp_main);
        // Page 0 of the home pager is where the care person's data appears after the refresh.
        View page = pager.getChildAt(0);
        Screens.pull(page.findViewById(R.id.cp_data_refresh_layout));
        Screens.waitFor(() -> Screens.visibleTexts(page).containsAll(Arrays.asList("120", "80", "72")));
    }
}
