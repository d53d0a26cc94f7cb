/*
 * Tests adding a wristband by typing its id. An empty field and an id the server does not know are
 * each refused with a toast. A known id is added to the account and leads to the screen for
 * attaching a care person. Adding the same id again leads instead to binding it to a gateway.
 */
package com.yf.qinkeshi.activity.dm;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.DevBindGatewayActivity;
import com.yf.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class AddDeviceActivityTest {

    @Test
    public void addsATypedIdRefusingEmptyAndUnknownIdsThenLeadsToTheNextStep() throws Exception {
        Activity main = Dev.main("addbyid01");
        // Tapping the wristband type starts the add screen with "Wristband" as its device_type
        // extra.
        Intent open = Dev.tapType(main, R.id.rv_security_dev, R.string.setting_dev_wristband);
        assertEquals("Wristband", open.getStringExtra("device_type"));
        Activity add = Screens.start(open);
        EditText id = (EditText) add.findViewById(R.id.et_dev_id);

        add.findViewById(R.id.btn_add).performClick();
        // The empty field is rejected at once: the toast is checked with no wait, and no request
        // is sent.
        assertEquals(Dev.text(R.string.content_null), Dev.toast());

        id.setText("W0000000000077");
        add.findViewById(R.id.btn_add).performClick();
        Dev.waitToast(Dev.text(R.string.device_no_exist));
        // An unknown id leaves no device record on the server.
        assertNull(Dev.server().getDevice("W0000000000077"));

        // Registers the id as a made wristband, so the server accepts it.
        Dev.made("W0000000000078", "Wristband", null);
        id.setText("W0000000000078");
        add.findViewById(R.id.btn_add).performClick();
        Intent next = Screens.nextStarted(add);
        assertEquals(Dev.text(R.string.add_success), Dev.toast());
        assertEquals(AttachCpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("W0000000000078", next.getStringExtra("devId"));
        StandInServer.DeviceRec rec = Dev.server().getDevice("W0000000000078");
        assertEquals("Wristband", rec.type);
        // The added device is owned by this account's uid.
        assertTrue(rec.owners.contains(Dev.server().getAccount(Dev.account("addbyid01")).uid));

        // The same id again: already added; the app leads on to binding it to a gateway.
        add.findViewById(R.id.btn_add).performClick();
        next = Screens.nextStarted(add);
        assertEquals(DevBindGatewayActivity.class.getName(), next.getComponent().getClassName());
        // The gateway-binding screen takes the id under "device_id", while AttachCpActivity took
        // it under "devId".
        assertEquals("W0000000000078", next.getStringExtra("device_id"));
    }
}
