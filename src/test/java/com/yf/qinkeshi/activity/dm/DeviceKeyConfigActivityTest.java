/*
 * Tests the call-key configuration of a voice gateway, reached through the edit menu of the
 * added-devices list. The user adds one gateway alone and a second one that another account added
 * first. On the first gateway the left key is given a name and a number through a dialog, which
 * must show on the screen and on a fresh copy of it; deleting the key must then clear it on both.
 * On the second gateway, tapping edit must toast that the user is not its admin.
 */
package com.yf.qinkeshi.activity.dm;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class DeviceKeyConfigActivityTest {

    @Test
    public void theAdminSetsAndClearsACallKeyAnotherUserIsRefused() throws Exception {
        Activity main = Dev.main("vgkeys01");
        Dev.server().addDevice(Dev.account("vgkeys01"), "SlpDetectGW", "V00000000121", Collections.singletonMap("name", "Voice121"));
        // A gateway another user added first: that user administers it.
        com.yf.qinkeshi.Accounts.add("vgkeysx2", "pwx", "Qinkeshi");
        Dev.server().addDevice(Dev.account("vgkeysx2"), "SlpDetectGW", "V00000000122", Collections.singletonMap("name", "Voice122"));
        // Adding the same serial under this user puts the gateway in this user's list while the
        // other account remains its first owner.
        Dev.server().addDevice(Dev.account("vgkeys01"), "SlpDetectGW", "V00000000122", Collections.singletonMap("name", "Voice122"));

        Activity list = Screens.start(new Intent(main, AddedDevActivity.class)
                .putExtra("device_type", "SlpDetectGW").putExtra("device_opt", "no_set_ble"));
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv_added_dev);
        Screens.waitFor(() -> Dev.shown(rv).contains("Voice121"));
        Dev.item(rv, "Voice121").findViewById(R.id.imgV_edit).performClick();
        Dev.option(Dev.text(R.string.configure_vg_button));
        Intent open = Screens.nextStarted(list);
        Activity keys = Screens.start(open);
        TextView number = (TextView) keys.findViewById(R.id.tv_key_left_bind_number);

        // The edit icon's listener appears only after the key data has loaded; clicking earlier
        // would do nothing.
        Screens.waitFor(() -> keys.findViewById(R.id.iv_edit_dev_key_left).hasOnClickListeners());
        keys.findViewById(R.id.iv_edit_dev_key_left).performClick();
        View form = Screens.latestDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.et_bind_name)).setText("Daughter");
        ((EditText) form.findViewById(R.id.et_bind_account)).setText("13900000001");
        Dev.ok();
        // Waiting on the number shows that the save came back and was applied to this screen.
        Screens.waitFor(() -> "13900000001".equals(number.getText().toString()));
        assertEquals("Daughter", ((TextView) keys.findViewById(R.id.tv_key_left_bind_name)).getText().toString());
        // A new screen from the same intent loads the key data again, which proves the binding was
        // saved and not only shown.
        Activity again = Screens.start(new Intent(open));
        Screens.waitFor(() -> "13900000001".equals(((TextView) again.findViewById(R.id.tv_key_left_bind_number)).getText().toString()));

        keys.findViewById(R.id.iv_del_dev_key_left).performClick();
        // No dialog is answered here: the delete takes effect on the click alone.
        Screens.waitFor(() -> number.getText().length() == 0);
        Activity cleared = Screens.start(new Intent(open));
        // The wait is on the listener and not on the number, because an empty number is also what
        // the screen shows before it loads.
        Screens.waitFor(() -> cleared.findViewById(R.id.iv_edit_dev_key_left).hasOnClickListeners());
        assertEquals("", ((TextView) cleared.findViewById(R.id.tv_key_left_bind_number)).getText().toString());

        Dev.item(rv, "Voice122").findViewById(R.id.imgV_edit).performClick();
        Dev.option(Dev.text(R.string.configure_vg_button));
        Activity other = Screens.start(Screens.nextStarted(list));
        Screens.waitFor(() -> other.findViewById(R.id.iv_edit_dev_key_left).hasOnClickListeners());
        other.findViewById(R.id.iv_edit_dev_key_left).performClick();
        // The refusal is read as the latest toast right after the click.
        assertEquals(Dev.text(R.string.key_config_not_admin), Dev.toast());
    }
}
