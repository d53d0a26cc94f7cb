/*
 * Walks from settings through the alarm list, the user's one mattress and its alarm type list to
 * the mattress notification screen. There the go-to-bed switch is toggled and a 21:00 to 07:30
 * window is applied, and each step is expected to show set_success. The saved setting on the
 * server must hold both values. A screen made anew from the same intent must show the window text
 * and the switch states read back.
 */
package com.yf.qinkeshi.activity.setting;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.qinkeshi.view.UISwitchButton;
import com.yf.qinkeshi.view.wheelview.WheelView;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class MattressNotificationTest {

    @Test
    public void aMattressNotificationSwitchAndWindowAreSavedOnTheServerAndLoadedBack() throws Exception {
        SettingActivity settings = SetScreens.openSettings("setntf01", "pw1234");
        TestServer.get().addDevice(EcsEncryptor.md5_16bytes("setntf01"), "Mattress", "A0C1C2C3C4C5",
                Collections.singletonMap("name", "Bedroom mat"));

        // Row 1 of settings opens the alarm list, whose item 0 leads to the mattress devices.
        SetScreens.clickRow(settings.findViewById(R.id.main_setting), 1);
        Activity alarm = SetScreens.follow(settings);
        ((ListView) alarm.findViewById(R.id.lstv_alarm)).performItemClick(null, 0, 0);
        Activity mattresses = SetScreens.follow(alarm);
        RecyclerView devices = mattresses.findViewById(R.id.rv_added_dev);
        Screens.waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getItemCount() == 1);
        SetScreens.layOut(devices);
        devices.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity types = SetScreens.follow(mattresses);
        // the list has a header view, so "Notification" (the first type) is at position 1
        ((ListView) types.findViewById(R.id.lv_alarm_type)).performItemClick(null, 1, 0);
        MattressNotificationSettingActivity screen = (MattressNotificationSettingActivity) SetScreens.follow(types);
        // Waiting for the getDevAlarmSetting request makes the switch tap come after the screen
        // has asked for the stored setting.
        Screens.waitFor(() -> TestServer.get().getRequestLog().stream().anyMatch(l -> l.contains("getDevAlarmSetting")));

        screen.findViewById(R.id.ll_go_to_bed).performClick();
        Screens.waitFor(() -> ShadowToast.showedToast(screen.getString(R.string.set_success)));
        // The first set_success toast is cleared so the wait after Apply sees only the toast of
        // the second save.
        ShadowToast.reset();
        ((WheelView) screen.findViewById(R.id.begin_hour)).setCurrentItem(21);
        ((WheelView) screen.findViewById(R.id.begin_minute)).setCurrentItem(0);
        ((WheelView) screen.findViewById(R.id.end_hour)).setCurrentItem(7);
        ((WheelView) screen.findViewById(R.id.end_minute)).setCurrentItem(30);
        // The four wheels are read on Apply; the saved array keeps their order: begin hour, begin
        // minute, end hour, end minute, giving [21,0,7,30].
        screen.findViewById(R.id.tv_apply).performClick();
        Screens.waitFor(() -> ShadowToast.showedToast(screen.getString(R.string.set_success)));
        String saved = TestServer.get().getAlarmSetting("A0C1C2C3C4C5");
        assertTrue(saved, saved.contains("\"goToBed\":true") && saved.contains("\"notificationTimeQuantum\":[21,0,7,30]"));

        MattressNotificationSettingActivity again = (MattressNotificationSettingActivity) Screens.start(screen.getIntent());
        TextView window = again.findViewById(R.id.time_text);
        // The loaded window is shown zero-padded, so end hour 7 and minute 30 appear as "07:30".
        Screens.waitFor(() -> "21:00~07:30".equals(window.getText().toString()));
        assertTrue(((UISwitchButton) again.findViewById(R.id.chkbtn_go_to_bed)).isChecked());
        // Only go-to-bed was toggled, so the off-bed switch must stay unchecked after reloading.
        assertEquals(false, ((UISwitchButton) again.findViewById(R.id.chkbtn_off_bed)).isChecked());
    }
}
