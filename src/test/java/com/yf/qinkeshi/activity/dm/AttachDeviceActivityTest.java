/*
 * Tests binding devices to a care person from the device picker and unbinding them from the
 * attached-devices screen, with each result checked on the server. The first test chooses two
 * mattresses and a wristband, and the second mattress is refused with the one-per-type toast.
 * After confirming, it unbinds the wristband and reopens the picker offline to find the three
 * saved devices. The second test taps two smoke detectors twice each and expects confirming to
 * report that nothing is chosen. The tap helper finds a row by its text through
 * AttachCpActivityTest.position and clicks it.
 */
package com.yf.qinkeshi.activity.dm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AttachDeviceActivityTest {

    @Test
    public void attachesSeveralDevicesOnePerTypeThenSeesAndUnbindsThem() throws Exception {
        Activity main = Dev.main("attachdv01");
        String user = Dev.account("attachdv01");
        Dev.server().addDevice(user, "Mattress", "A1000000000111", Collections.singletonMap("name", "Bed111"));
        Dev.server().addDevice(user, "Mattress", "A1000000000112", Collections.singletonMap("name", "Bed112"));
        Dev.server().addDevice(user, "Wristband", "W000000000113", Collections.singletonMap("name", "Band113"));
        // addCarePerson returns the id that the screens take as cpId and that getAttachedDevices
        // is queried by.
        String cp = Dev.server().addCarePerson(user, "Nana", null);

        Intent open = new Intent(main, AttachDeviceActivity.class).putExtra("cpId", cp)
                .putExtra("cpName", "Nana").putExtra("show_add_dev_btn", true);
        Activity screen = Screens.start(open);
        ListView list = (ListView) screen.findViewById(R.id.lv_added_dev);
        // Three rows means both mattresses and the wristband have loaded.
        Screens.waitFor(() -> list.getAdapter().getCount() == 3);
        tap(list, "Bed111");
        tap(list, "Bed112");
        // The toast is read right after the tap with no waiting, so the refusal happens on the tap
        // itself.
        assertEquals(Dev.text(R.string.bind_one), Dev.toast());
        tap(list, "Band113");
        screen.findViewById(R.id.tv_right).performClick();
        // waitToast accepts the toast even if the screens behind toast after it, which a
        // latest-toast check would not.
        Dev.waitToast(Dev.text(R.string.bind_success));
        String attached = String.valueOf(Dev.server().getAttachedDevices(cp));
        assertTrue(attached.contains("A1000000000111") && attached.contains("W000000000113"));
        // The refused tap left Bed111 as the only chosen mattress, so Bed112 must not be bound.
        assertFalse(attached.contains("A1000000000112"));

        Activity bound = Screens.start(new Intent(main, AttachedDevActivity.class).putExtra("cpId", cp).putExtra("cpName", "Nana"));
        ListView boundList = (ListView) bound.findViewById(R.id.lv_attached_dev);
        // The adapter is null until the first load sets it, hence the null check before counting
        // the two bound devices.
        Screens.waitFor(() -> boundList.getAdapter() != null && boundList.getAdapter().getCount() == 2);
        int at = AttachCpActivityTest.position(boundList, "Band113");
        boundList.getAdapter().getView(at, null, boundList).findViewById(R.id.iv_del).performClick();
        // The delete icon opens a confirm dialog; the unbind goes through only once its OK is
        // pressed.
        Dev.ok();
        Dev.waitToast(Dev.text(R.string.success_unbunding));
        assertFalse(String.valueOf(Dev.server().getAttachedDevices(cp)).contains("W000000000113"));

        // Offline, the list saved by the last load.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity offline = Screens.start(new Intent(open));
        // The count is read without waiting, so the offline list must already be set once the
        // screen has started.
        assertEquals(3, ((ListView) offline.findViewById(R.id.lv_added_dev)).getAdapter().getCount());
    }

    @Test
    public void twoChosenSmokeDetectorsAreBothUnchosenByTappingThemAgain() throws Exception {
        Activity main = Dev.main("attachdv02");
        String user = Dev.account("attachdv02");
        Dev.server().addDevice(user, "Smoke", "S000000000121", Collections.singletonMap("name", "Smoke121"));
        Dev.server().addDevice(user, "Smoke", "S000000000122", Collections.singletonMap("name", "Smoke122"));
        String cp = Dev.server().addCarePerson(user, "Nono", null);

        Activity screen = Screens.start(new Intent(main, AttachDeviceActivity.class).putExtra("cpId", cp)
                .putExtra("cpName", "Nono").putExtra("show_add_dev_btn", true));
        ListView list = (ListView) screen.findViewById(R.id.lv_added_dev);
        Screens.waitFor(() -> list.getAdapter().getCount() == 2);
        tap(list, "Smoke121");
        tap(list, "Smoke122");
        // Tapping a chosen detector again unchooses it, so after these four taps nothing is
        // chosen.
        tap(list, "Smoke121");
        tap(list, "Smoke122");
        screen.findViewById(R.id.tv_right).performClick();
        assertEquals(Dev.text(R.string.no_device_selected), Dev.toast());
    }

    /**
     * Builds the row at the found index and clicks it with the same position and id a user's tap
     * would give.
     */
    private static void tap(ListView list, String name) {
        int at = AttachCpActivityTest.position(list, name);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
    }
}
