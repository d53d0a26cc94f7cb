/*
 * Drives the all-added-devices screen against the test server. Devices are seeded for the account,
 * the screen is opened from the main menu, and the texts its expandable list lays out are read
 * back through Dev.shown. The first test checks four things: grouping by type, the online and
 * offline labels, search results that replace the list only once the worker's answer reaches the
 * main thread, and that a screen opened with no network shows the devices of the last load. The
 * second test checks that a device without a name drops out of a name search.
 */
package com.yf.qinkeshi.activity.dm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AllAddedQksDevActivityTest {

    @Test
    public void listsTheDevicesByTypeWithOnlineStateSearchableAndOfflineFromTheTable() throws Exception {
        Activity main = Dev.main("alladd01");
        // Devices are registered under the hashed account name the server keys them by, not under
        // the login name.
        String user = Dev.account("alladd01");
        Dev.server().addDevice(user, "Mattress", "A1000000000081", Collections.singletonMap("name", "BedRoom1"));
        Dev.server().addDevice(user, "Mattress", "A1000000000082", Collections.singletonMap("name", "BedGuest"));
        // Only the guest mattress is offline, so its row must carry the offline label while
        // BedRoom1's carries the plain status text.
        Dev.server().setDeviceOnline("A1000000000082", false);
        Dev.server().addDevice(user, "Wristband", "W000000000083", Collections.singletonMap("name", "Band1"));

        Intent open = Dev.fromMainMenu(main, R.id.ll_added_dev);
        Activity screen = Screens.start(open);
        View list = screen.findViewById(R.id.expLisV_all_added_dev);
        // The list loads asynchronously; the assertions begin only once the seeded devices appear
        // in the laid-out texts.
        Screens.waitFor(() -> Dev.shown(list).contains("BedGuest"));
        List<String> shown = Dev.shown(list);
        // In laid-out order the first text must contain "2", matching the two mattresses, and the
        // second is the mattress type label. Each device's name sits just before its id and its
        // status just after it.
        assertEquals(Dev.text(R.string.setting_dev_sleep_monitor), shown.get(1));
        assertTrue(shown.get(0).contains("2"));
        assertEquals("BedRoom1", shown.get(shown.indexOf("A1000000000081") - 1));
        assertEquals(Dev.text(R.string.status), shown.get(shown.indexOf("A1000000000081") + 1));
        assertEquals(Dev.text(R.string.offline_state), shown.get(shown.indexOf("A1000000000082") + 1));
        assertTrue(shown.contains(Dev.text(R.string.setting_dev_wristband)));
        assertTrue(shown.contains("Band1"));

        // The search is fetched on a worker: until its answer is back on the main thread, a layout pass
        // shows the list the list view was last told of.
        List<Runnable> fetch = new ArrayList<>();
        // The search task's runnable is captured instead of run, so the test can run it on a
        // thread of its own; the executor is reset at once so later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(fetch::add);
        ((EditText) screen.findViewById(R.id.edt_search)).setText("Bed");
        ShadowPausedAsyncTask.overrideExecutor(null);
        Thread worker = new Thread(fetch.get(0));
        worker.start();
        worker.join();
        // Even after the worker has finished, a fresh layout still shows the unfiltered texts,
        // because the result has not yet been run on the main looper.
        list.requestLayout();
        assertEquals(shown, Dev.shown(list));
        // Only when the main looper delivers the result does Band1, whose name lacks "Bed", leave
        // the list.
        Screens.waitFor(() -> !Dev.shown(list).contains("Band1"));
        assertTrue(Dev.shown(list).contains("BedRoom1"));

        // No network: the devices saved by the last load.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the next screen uses its saved list, so Band2, added on the
        // server afterwards, must not appear.
        shadowOf(cm).setActiveNetworkInfo(null);
        Dev.server().addDevice(user, "Wristband", "W000000000084", Collections.singletonMap("name", "Band2"));
        Activity offline = Screens.start(new Intent(open));
        View offList = offline.findViewById(R.id.expLisV_all_added_dev);
        Screens.waitFor(() -> Dev.shown(offList).contains("Band1"));
        assertTrue(Dev.shown(offList).contains("BedGuest"));
        assertFalse(Dev.shown(offList).contains("Band2"));
    }

    @Test
    public void aSearchSkipsADeviceThatHasNoName() throws Exception {
        Activity main = Dev.main("alladd02");
        String user = Dev.account("alladd02");
        Dev.server().addDevice(user, "Mattress", "A1000000000091", Collections.singletonMap("name", "BedNorth"));
        Dev.server().addDevice(user, "Mattress", "A1000000000092", null);

        Activity screen = Screens.start(Dev.fromMainMenu(main, R.id.ll_added_dev));
        View list = screen.findViewById(R.id.expLisV_all_added_dev);
        // The unnamed device is listed by its id, so waiting on the id shows the list has loaded.
        Screens.waitFor(() -> Dev.shown(list).contains("A1000000000092"));
        ((EditText) screen.findViewById(R.id.edt_search)).setText("North");
        // Filtering on "North" must remove the device that has no name.
        Screens.waitFor(() -> !Dev.shown(list).contains("A1000000000092"));
        assertTrue(Dev.shown(list).contains("BedNorth"));
    }
}
