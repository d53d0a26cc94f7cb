/*
 * Drives the call gateway alarm screen and checks what reaches the test server. The first test
 * walks from settings through the alarm list to a gateway the server holds for the user, toggles
 * alarm reception, and reopens the screen to see the switch loaded as on. The second opens the
 * gateway screen straight from an intent, sets the interval by a simulated drag, and toggles
 * reception. It then expects the saved config to hold both values, so toggling does not reset the
 * interval. Each gateway starts with no stored config, which the screen reports with the
 * error_no_config toast.
 */
package com.yf.qinkeshi.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.qinkeshi.view.UISwitchButton;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class CallAlarmSettingTest {

    @Test
    public void aCallGatewaysAlarmReceivingIsSwitchedOnTheServer() throws Exception {
        SettingActivity settings = SetScreens.openSettings("setalm01", "pw1234");
        Map<String, Object> fields = new HashMap<>();
        fields.put("name", "Hall gateway");
        fields.put("mac", new int[]{9, 8, 7, 6, 5, 4});
        // The server keys devices by the 16-byte MD5 form of the login name, the same form the
        // other settings tests use for the account.
        TestServer.get().addDevice(EcsEncryptor.md5_16bytes("setalm01"), "CallGateway", "A2CG00000001", fields);

        // Row 1 of settings opens the alarm list; item 2 of that list leads to the call gateway
        // devices.
        SetScreens.clickRow(settings.findViewById(R.id.main_setting), 1);
        Activity alarm = SetScreens.follow(settings);
        ((ListView) alarm.findViewById(R.id.lstv_alarm)).performItemClick(null, 2, 2);
        Activity gateways = SetScreens.follow(alarm);
        RecyclerView devices = gateways.findViewById(R.id.rv_added_dev);
        // The device list fills in asynchronously; the wait ends only once the adapter exists and
        // holds exactly the one gateway added above.
        Screens.waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getItemCount() == 1);
        // The list is laid out first because without a layout pass it has no view holders, and
        // findViewHolderForAdapterPosition would return null.
        SetScreens.layOut(devices);
        devices.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity gateway = SetScreens.follow(gateways);
        // A freshly added gateway has no saved alarm config, so the screen shows error_no_config;
        // waiting for it means the load has finished before the switch is tapped.
        Screens.waitFor(() -> gateway.getString(R.string.error_no_config).equals(ShadowToast.getTextOfLatestToast()));

        gateway.findViewById(R.id.ll_call_alarm_switch).performClick();
        Screens.waitFor(() -> gateway.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        String saved = TestServer.get().getCallAlarmConfig("A2CG00000001");
        assertTrue(saved, saved.contains("\"isReceive\":\"true\""));

        // The same intent makes a new screen that reads the config back from the server, so a
        // checked switch shows the saved value round-trips.
        Activity again = Screens.start(gateway.getIntent());
        Screens.waitFor(() -> ((UISwitchButton) again.findViewById(R.id.chkbtn_call_alarm_switch)).isChecked());
    }

    @Test
    public void switchingReceptionKeepsTheIntervalTheGatewayHas() throws Exception {
        Screens.logIn("setalm02", "pw1234");
        TestServer.get().addDevice(EcsEncryptor.md5_16bytes("setalm02"), "CallGateway", "A2CG00000002",
                Collections.singletonMap("name", "Door gateway"));
        // The gateway screen needs only the device_id extra, so the settings walk of the first
        // test is skipped here.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CallGatewaySettingActivity.class)
                .putExtra("device_id", "A2CG00000002");
        Activity gateway = Screens.start(open);
        Screens.waitFor(() -> gateway.getString(R.string.error_no_config).equals(ShadowToast.getTextOfLatestToast()));
        // The user drags the interval bar to 30 minutes.
        SeekBar bar = gateway.findViewById(R.id.sb_time);
        // The seek bar's own listener receives the start-tracking and stop-tracking calls a finger
        // drag makes, around setProgress(30); the success toast awaited next shows the interval
        // was saved after them.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(30);
        drag.onStopTrackingTouch(bar);
        Screens.waitFor(() -> gateway.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));

        // Reopening confirms the interval of 30 was stored, before reception is toggled on the
        // reopened screen.
        Activity again = Screens.start(open);
        SeekBar loaded = again.findViewById(R.id.sb_time);
        Screens.waitFor(() -> loaded.getProgress() == 30);
        // Clearing toasts stops the success toast of the interval save from satisfying the next
        // wait before the toggle's own save has happened.
        ShadowToast.reset();
        again.findViewById(R.id.ll_call_alarm_switch).performClick();
        Screens.waitFor(() -> again.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        String saved = TestServer.get().getCallAlarmConfig("A2CG00000002");
        // Both keys must appear in the one saved config: reception turned on and the interval
        // still "30".
        assertTrue(saved, saved.contains("\"isReceive\":\"true\"") && saved.contains("\"minAlarmInterval\":\"30\""));
    }
}
