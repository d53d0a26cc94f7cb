/*
 * Checks that a device type row lists the user's devices of that type. A mattress is registered on
 * the server, and item 2 of the type list must pass "Mattress" as device_type. The started screen
 * must then show the one device with its name and ID.
 */
package com.yf.qinkeshi.activity.setting;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.dm.AddedDevActivity;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class SettingDeviceActivityTest {

    @Test
    public void aTypeRowListsTheAddedDevicesOfThatType() throws Exception {
        SettingActivity settings = SetScreens.openSettings("setdev01", "pw1234");
        Map<String, Object> fields = new HashMap<>();
        fields.put("name", "Bedroom belt");
        fields.put("mac", new int[]{0xA0, 0xF1, 0xE2, 0xD3, 0xC4, 0xB5});
        // The device is added under the MD5 form of the login name, after login, and the list
        // screen fetches it when opened.
        TestServer.get().addDevice(EcsEncryptor.md5_16bytes("setdev01"), "Mattress", "A0F1E2D3C4B5", fields);

        SetScreens.clickRow(settings.findViewById(R.id.main_setting), 0);
        SettingDeviceActivity types = (SettingDeviceActivity) SetScreens.follow(settings);
        ListView list = types.findViewById(R.id.list_dev);
        // Item 2 of the type list is the mattress type, checked through the device_type extra
        // below.
        list.performItemClick(null, 2, 2);
        Intent next = Screens.nextStarted(types);
        assertEquals("Mattress", next.getStringExtra("device_type"));

        AddedDevActivity added = (AddedDevActivity) Screens.start(next);
        RecyclerView devices = added.findViewById(R.id.rv_added_dev);
        // The device list loads asynchronously; the wait requires exactly one entry, the mattress
        // added above.
        Screens.waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getItemCount() == 1);
        // Laying out before reading texts creates the row views; without it the visible text list
        // would be empty.
        SetScreens.layOut(devices);
        String shown = Screens.visibleTexts(devices).toString();
        // Both the name and the device ID must appear in the shown row texts.
        assertTrue(shown, shown.contains("Bedroom belt") && shown.contains("A0F1E2D3C4B5"));
    }
}
