/*
 * Tests that a smart light cannot be added until the account owns a camera gateway. With no
 * gateway, tapping the light type only shows a toast. After a camera gateway is added on the
 * server, the same tap opens the add screen for "Light", and the typed id and room are saved.
 */
package com.yf.qinkeshi.activity.dm;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class AddUnderCameraTest {

    @Test
    public void aLightNeedsACameraGatewayFirst() throws Exception {
        Activity main = Dev.main("lightcam01");
        Activity types = Screens.start(Dev.fromMainMenu(main, R.id.ll_manual_add));
        RecyclerView household = (RecyclerView) types.findViewById(R.id.rv_household_appliance_dev);

        Dev.item(household, Dev.text(R.string.setting_dev_intelligent_lighting)).performClick();
        // With no camera gateway, the tap ends in this toast and does not start the add screen.
        Dev.waitToast(Dev.text(R.string.have_no_ipc));

        // The gateway is put straight onto the server for this account; the app picks it up on the
        // next tap.
        Dev.server().addDevice(Dev.account("lightcam01"), "CameraGateway", "D00000000071", null);
        Dev.item(household, Dev.text(R.string.setting_dev_intelligent_lighting)).performClick();
        Intent open = Screens.nextStarted(types);
        assertEquals(AddDeviceActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Light", open.getStringExtra("device_type"));

        Activity add = Screens.start(open);
        // The light id must be registered as made before the add can succeed.
        Dev.made("L00000000072", "Light", null);
        ((EditText) add.findViewById(R.id.et_dev_id)).setText("L00000000072");
        ((EditText) add.findViewById(R.id.et_dev_environment)).setText("Bedroom");
        add.findViewById(R.id.btn_add).performClick();
        Screens.waitFor(() -> Dev.server().getDevice("L00000000072") != null);
        assertEquals("Light", Dev.server().getDevice("L00000000072").type);
        // The typed room is stored on the server under the device's "environment" field.
        assertEquals("Bedroom", Dev.server().getDeviceField("L00000000072", "environment"));
    }
}
