/*
 * Tests adding a remote tablet by scanning its code. The scanner is opened from the main screen's
 * left title icon. A second scan from the add screen replaces the id and password. The connection
 * test fetches a key from the server, and confirming stores the device as type "STB". Finally the
 * tablet-picker screen must list it, disable its choose button once picked, and finish on OK.
 */
package com.yf.qinkeshi.activity.dm;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.ri.AddRemoteDeviceActivity;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AddRemoteDeviceTest {

    @Test
    public void addsAScannedTabletAndPicksIt() throws Exception {
        Activity main = Dev.main("remote01");
        // Only the second id, ending 141, gets a key and is registered as made; the first scan's
        // id is replaced before anything is sent.
        Dev.server().setP2pKey("P00000000141", "KEY141");
        Dev.made("P00000000141", "STB", null);

        main.findViewById(R.id.iv_left).performClick();
        CaptureActivity scanner = (CaptureActivity) Screens.start(Screens.nextStarted(main));
        // The scanned code is the id and password joined by "&"; the id field receives the part
        // before it.
        scanner.getCodeField().setText("P00000000140&pw140");
        ScanAddTest.clickOk(scanner);
        Intent open = Screens.nextStarted(scanner);
        assertEquals(AddRemoteDeviceActivity.class.getName(), open.getComponent().getClassName());
        Activity remote = Screens.start(open);
        EditText id = (EditText) remote.findViewById(R.id.et_remote_id);
        assertEquals("P00000000140", id.getText().toString());

        // Scanned again from the title's scan button: the new code replaces the typed one.
        remote.findViewById(R.id.iv_right).performClick();
        // The add screen starts this scan for a result.
        ShadowActivity.IntentForResult scan = shadowOf(remote).getNextStartedActivityForResult();
        CaptureActivity again = (CaptureActivity) Screens.start(scan.intent);
        again.getCodeField().setText("P00000000141&pw141");
        ScanAddTest.clickOk(again);
        // The scanner's result code and intent are handed back to the add screen by hand, which
        // fills in both fields.
        shadowOf(remote).receiveResult(scan.intent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        assertEquals("P00000000141", id.getText().toString());
        assertEquals("pw141", ((EditText) remote.findViewById(R.id.et_remote_pwd)).getText().toString());

        remote.findViewById(R.id.btn_remote_test).performClick();
        // The test button must have requested getPlayerIotcKey, and its progress dialog must have
        // closed, before confirming.
        Screens.waitFor(() -> Dev.server().getRequestLog().toString().contains("getPlayerIotcKey"));
        Screens.waitFor(() -> !Screens.latestDialog().isShowing());

        remote.findViewById(R.id.btn_remote_sure).performClick();
        Dev.waitToast(Dev.text(R.string.add_success));
        assertEquals("STB", Dev.server().getDevice("P00000000141").type);

        // The picker is opened directly with a push_to_player extra.
        Activity pick = Screens.start(new Intent(main, AddedSTBSelectActivity.class).putExtra("push_to_player", "push_cp"));
        ListView list = (ListView) pick.findViewById(R.id.lv_added_stb);
        Screens.waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(Screens.visibleTexts(list.getAdapter().getView(0, null, list)).contains("P00000000141"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Once the row is picked, its choose button is disabled.
        assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.btn_choose).isEnabled());
        pick.findViewById(R.id.tv_right).performClick();
        assertTrue(pick.isFinishing());
    }
}
