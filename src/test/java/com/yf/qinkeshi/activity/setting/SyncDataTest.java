/*
 * Drives the data sync that starts from a QR scan on the settings screen, from start to finish. A
 * second account and a device owned by the logged-in account are put on the test server first. The
 * sync option in the settings list opens the scanner, and the scanned code names the other
 * account. The scanner's result is handed back to settings, which opens the sync screen, where
 * every listed item is selected and synced. The test passes when the server lists the scanned
 * account among the device's owners. The two private helpers walk a view tree depth first to find
 * the first ListView or Button.
 */
package com.yf.qinkeshi.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.yf.qinkeshi.Accounts;
import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.standin.TestServer;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SyncDataTest {

    @Test
    public void scanningAnotherAccountsCodeSyncsTheChosenData() throws Exception {
        // The target account must exist on the server before a code naming it is scanned; dest is
        // derived the same way the server id is later looked up with getAccount(dest).
        Accounts.add("setsyn02", "other99", "Qinkeshi");
        String dest = EcsEncryptor.md5_16bytes("setsyn02");
        SettingActivity settings = SetScreens.openSettings("setsyn01", "pw1234");
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("name", "Living room belt");
        fields.put("mac", new int[]{1, 2, 3, 4, 5, 6});
        // Exactly one device is owned by the logged-in account, so the sync list is expected to
        // hold a single item.
        TestServer.get().addDevice(EcsEncryptor.md5_16bytes("setsyn01"), "Mattress", "A0SYNC000001", fields);

        // Row 4 of the settings list opens an options dialog; its list is found by searching the
        // dialog's whole view tree, and position 0 is chosen.
        SetScreens.clickRow(settings.findViewById(R.id.main_setting), 4);
        ListView options = find(Screens.latestDialog().getWindow().getDecorView());
        options.performItemClick(null, 0, 0);
        // Robolectric records the scan request instead of running it; function_type 3 is the mode
        // settings passes for sync, and the same intent later routes the result back.
        Intent scan = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(3, scan.getIntExtra("function_type", 0));
        CaptureActivity scanner = (CaptureActivity) Screens.start(scan);
        // The code is syncUser$ followed by the target id; typing it into the code field and
        // pressing the first Button takes the place of a camera scan.
        scanner.getCodeField().setText("syncUser$" + dest);
        ok(scanner.getWindow().getDecorView()).performClick();
        // The scanner's result code and intent are delivered to settings by hand, because
        // Robolectric does not feed onActivityResult between these activities on its own; settings
        // then starts the sync screen, which follow picks up.
        shadowOf(settings).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        Activity sync = SetScreens.follow(settings);
        ListView items = sync.findViewById(R.id.lv_select_sync_data);
        // The list fills from a server reply, so waitFor polls until the single device is shown.
        Screens.waitFor(() -> items.getAdapter().getCount() == 1);
        sync.findViewById(R.id.tv_select_all).performClick();
        sync.findViewById(R.id.btn_sync).performClick();
        Screens.waitFor(() -> sync.getString(R.string.sync_succ).equals(ShadowToast.getTextOfLatestToast()));
        // Success is judged on the server: the device ends up with two owners, and the scanned
        // account's uid is one of them.
        assertEquals(2, TestServer.get().getDevice("A0SYNC000001").owners.size());
        assertEquals(true, TestServer.get().getDevice("A0SYNC000001").owners.contains(TestServer.get().getAccount(dest).uid));
    }

    /**
     * Depth-first search that checks the view itself and then each child in order, returning the
     * first ListView met or null if there is none.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = find(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /**
     * Same walk as find but for Button; in the scanner layout the first Button reached is the one
     * pressed to confirm the code.
     */
    private static Button ok(View v) {
        if (v instanceof Button) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = ok(((ViewGroup) v).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
