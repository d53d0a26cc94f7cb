/*
 * Checks the settings screen. The header shows the nickname and phone number set on the server
 * before login. A table of rows and expected targets checks that each tapped row starts the right
 * screen with the right setting_ctrl extra. Row 8 shows a dialog with the app name. The sync
 * dialog's buttons live in the dialog and its negative button closes it. Tapping the account
 * header passes setting_ctrl 1.
 */
package com.yf.qinkeshi.activity.setting;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.PushMsgActivity;
import com.yf.qinkeshi.view.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class SettingActivityTest {

    @Test
    public void headerShowsTheProfileAndEachRowLeadsToItsScreen() throws Exception {
        Map<String, Object> detail = new HashMap<>();
        detail.put("nickName", "Aunt Mei");
        detail.put("phoneNum", "13800001111");
        // The profile is stored on the server before the settings screen opens, so the header can
        // load it.
        SettingActivity settings = SetScreens.openSettings("sethome1", "pw1234", detail);

        TextView name = settings.findViewById(R.id.tv_account_name);
        // The name is awaited because the profile arrives asynchronously; the phone number is then
        // checked at once.
        Screens.waitFor(() -> "Aunt Mei".contentEquals(name.getText()));
        assertEquals("13800001111", ((TextView) settings.findViewById(R.id.tv_account_phone)).getText().toString());

        RecyclerView rows = settings.findViewById(R.id.main_setting);
        // The three arrays line up by index: position 3, for example, must start PushMsgActivity
        // with setting_ctrl 0, and position 5 SettingCtrlActivity with 6.
        int[] positions = {0, 1, 3, 5, 6, 7};
        String[] targets = {SettingDeviceActivity.class.getName(), SettingCtrlActivity.class.getName(),
                PushMsgActivity.class.getName(), SettingCtrlActivity.class.getName(),
                SettingCtrlActivity.class.getName(), FeedBackActivity.class.getName()};
        int[] ctrl = {0, 3, 0, 6, 5, 0};
        for (int i = 0; i < positions.length; i++) {
            SetScreens.clickRow(rows, positions[i]);
            Intent next = Screens.nextStarted(settings);
            assertEquals(targets[i], next.getComponent().getClassName());
            // getIntExtra falls back to 0, so an expected 0 also passes when the extra is absent.
            assertEquals(ctrl[i], next.getIntExtra("setting_ctrl", 0));
        }

        // Row 8 starts no screen but opens a dialog whose visible texts include the app name.
        SetScreens.clickRow(rows, 8);
        assertTrue(Screens.visibleTexts(Screens.latestDialog().getWindow().getDecorView()).toString()
                .contains(settings.getString(R.string.app_name)));

        // The sync dialog's OK and Cancel live in the dialog, not on the settings screen.
        assertNull(settings.findViewById(R.id.btn_ok));
        assertNull(settings.findViewById(R.id.btn_cancel));
        // The sync dialog is shown by calling the screen's method directly; pressing its negative
        // button must dismiss it.
        settings.showDialog();
        CustomDialog sync = (CustomDialog) Screens.latestDialog();
        sync.getNegativeButton().performClick();
        assertFalse(sync.isShowing());

        settings.findViewById(R.id.rl_setting_account).performClick();
        Intent account = Screens.nextStarted(settings);
        assertEquals(1, account.getIntExtra("setting_ctrl", 0));
    }
}
