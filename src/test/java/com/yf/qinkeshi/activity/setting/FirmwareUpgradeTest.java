/*
 * Exercises the firmware upgrade list, reached from settings through the help list. Belts are
 * registered on the test server with an upgrade from V1.0 to V1.1. The first test starts an
 * upgrade from the list and feeds progress from the server to watch the row go from its upgradable
 * text through 40% to its no-update text. The other tests check that a belt added while the list
 * is shown appears after the periodic refresh, and that the list is shown again when the
 * fragment's view is recreated. rows() lays the list out before each read so its texts reflect the
 * adapter's current rows.
 */
package com.yf.qinkeshi.activity.setting;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.widget.ListView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.Pushes;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class FirmwareUpgradeTest {

    @Test
    public void anUpgradeRequestGoesByUdpAndItsProgressArrivesAsPushes() throws Exception {
        String user = EcsEncryptor.md5_16bytes("setfw001");
        // The server's upgrade side and the push connection are started before logging in, and the
        // wait for the account's push registration id makes sure progress reports can reach the
        // app.
        TestServer.get().startFirmwareUpgrade();
        Pushes.connect();
        SettingActivity settings = SetScreens.openSettings("setfw001", "pw1234");
        Screens.waitFor(() -> TestServer.get().getAccount(user).jpushRegId != null);
        belt(user, "A0FW00000001", "Bedroom belt", 7);
        ListView devices = openUpgrades(settings);
        // The row text must first show the upgradable status the server's belt status produces.
        Screens.waitFor(() -> rows(devices).contains("可以更新"));

        // A freshly made view for row 0 is passed as the clicked view, and the upgrade is started
        // from the dialog's negative button.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        ((CustomDialog) Screens.latestDialog()).getNegativeButton().performClick();
        Screens.waitFor(() -> TestServer.get().getFirmwareUpgradeRequests().contains("A0FW00000001"));
        // Progress 40 must be shown as "40%"; progress 100 must switch the row to its no-update
        // text.
        TestServer.get().reportFirmwareProgress("A0FW00000001", 40);
        Screens.waitFor(() -> rows(devices).contains("40%"));
        TestServer.get().reportFirmwareProgress("A0FW00000001", 100);
        Screens.waitFor(() -> rows(devices).contains("暂无更新"));
        // indexOf being below lastIndexOf means "V1.1" appears in at least two of the row texts
        // once the upgrade completes.
        assertTrue(rows(devices).toString(), rows(devices).indexOf("V1.1") < rows(devices).lastIndexOf("V1.1"));
    }

    @Test
    public void aBeltAddedWhileTheListIsShownJoinsIt() throws Exception {
        ListView devices = upgradesWithBelt("setfw002", "A0FW00000002", 8);

        // The list is fetched each second on a worker: until an answer is back on the main thread,
        // a tap on a row finds the rows the list view was last told of.
        belt(EcsEncryptor.md5_16bytes("setfw002"), "A0FW00000003", "Hall belt", 9);
        long asked = fetches();
        for (int i = 0; i < 6000 && fetches() < asked + 2; i++) {
            Thread.sleep(20);
        }
        // The extra half second lets the answer to the latest request be posted back to the main
        // thread before the tap.
        Thread.sleep(500);
        long t = SystemClock.uptimeMillis();
        // A down and an up event 50 ms apart at (10, 10) form a tap on the list, after which the
        // new belt's name must show among the rows.
        devices.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        devices.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Screens.waitFor(() -> rows(devices).contains("Hall belt"));
    }

    @Test
    public void theListShowsAgainInAViewMadeAgain() throws Exception {
        ListView devices = upgradesWithBelt("setfw003", "A0FW00000004", 10);

        // Detached and attached again, the screen keeps its fragment and makes its view anew.
        FragmentManager fragments = ((FragmentActivity) devices.getContext()).getSupportFragmentManager();
        // The fragment is found in the fl_setting container, and commitNow makes detach and attach
        // take effect at once.
        Fragment upgrades = fragments.findFragmentById(R.id.fl_setting);
        fragments.beginTransaction().detach(upgrades).commitNow();
        fragments.beginTransaction().attach(upgrades).commitNow();
        // The list must be looked up in the fragment's new view, since the earlier ListView
        // belongs to the view that was torn down.
        ListView again = upgrades.getView().findViewById(R.id.lstv_firmware);
        Screens.waitFor(() -> rows(again).contains("Bedroom belt"));
    }

    /** A belt of the user's that can be upgraded from V1.0 to V1.1. */
    private static void belt(String user, String devId, String name, int macEnd) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("name", name);
        // Only the last MAC byte varies, taken from macEnd, so each test's belts get distinct
        // MACs.
        fields.put("mac", new int[]{1, 2, 3, 4, 5, macEnd});
        TestServer.get().addDevice(user, "Mattress", devId, fields);
        Map<String, Object> status = new HashMap<>();
        status.put("upgradeStatus", "1");
        status.put("currSoftVers", "V1.0");
        status.put("latestSoftVers", "V1.1");
        status.put("progressNum", 101);
        TestServer.get().setUpgradeStatus(devId, status);
    }

    /** Logs in with the belt "Bedroom belt" and opens the upgrade list once it shows the belt. */
    private static ListView upgradesWithBelt(String login, String devId, int macEnd) throws Exception {
        SettingActivity settings = SetScreens.openSettings(login, "pw1234");
        belt(EcsEncryptor.md5_16bytes(login), devId, "Bedroom belt", macEnd);
        ListView devices = openUpgrades(settings);
        Screens.waitFor(() -> rows(devices).contains("Bedroom belt"));
        return devices;
    }

    /** From settings through help to the firmware upgrade screen; returns its device list. */
    private static ListView openUpgrades(SettingActivity settings) {
        SetScreens.clickRow(settings.findViewById(R.id.main_setting), 6);
        Activity help = SetScreens.follow(settings);
        ((ListView) help.findViewById(R.id.lstV_help)).performItemClick(null, 0, 0);
        // Row 6 of settings opens help, whose item 0 opens the firmware screen; the list comes
        // from that second started screen.
        return SetScreens.follow(help).findViewById(R.id.lstv_firmware);
    }

    private static long fetches() {
        // Counts the server's logged requests that mention getDevUpgradeInfoList, so waiting for
        // it to rise shows fresh list fetches.
        return TestServer.get().getRequestLog().stream().filter(l -> l.contains("getDevUpgradeInfoList")).count();
    }

    private static List<String> rows(ListView list) {
        // Without the layout pass the list has no child views, and the visible texts would be
        // empty.
        SetScreens.layOut(list);
        return Screens.visibleTexts(list);
    }
}
