/*
 * Sets a mattress's heart-rate notice through its screen, then checks that opening the screen
 * again shows the saved values. The device is reached from the added-device list through its edit
 * button and the heart-rate option, and one notice is dismissed with Dev.ok before the screen's
 * intent is taken. The switch is turned on, thresholds of 110 and 45 are saved, and a copy of the
 * same intent opens a fresh screen that must load them back.
 */
package com.yf.qinkeshi.activity.dm;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class HeartRateNoticeActivityTest {

    @Test
    public void setsTheHeartRateNoticeAndShowsItAgain() throws Exception {
        Activity main = Dev.main("heartnt01");
        Dev.server().addDevice(Dev.account("heartnt01"), "Mattress", "A1000000000131", Collections.singletonMap("name", "Bed131"));

        Activity list = Screens.start(new Intent(main, AddedDevActivity.class)
                .putExtra("device_type", "Mattress").putExtra("device_opt", "no_set_ble"));
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv_added_dev);
        Screens.waitFor(() -> Dev.shown(rv).contains("Bed131"));
        Dev.item(rv, "Bed131").findViewById(R.id.imgV_edit).performClick();
        Dev.option(Dev.text(R.string.heart_rate_abnormal));
        Dev.ok(); // the notice about what the reading is worth
        Intent open = Screens.nextStarted(list);
        assertEquals("A1000000000131", open.getStringExtra("device_id"));

        Activity notice = Screens.start(open);
        notice.findViewById(R.id.ll_switch_open).performClick();
        ((EditText) notice.findViewById(R.id.heart_rate_max)).setText("110");
        ((EditText) notice.findViewById(R.id.heart_rate_min)).setText("45");
        notice.findViewById(R.id.btn_set).performClick();
        // The save is judged by the success toast, not by reading the server.
        Dev.waitToast("心率提醒设置成功");

        // A new Intent copied from the first keeps the device_id extra, so the second screen asks
        // for the same device.
        Activity again = Screens.start(new Intent(open));
        EditText max = (EditText) again.findViewById(R.id.heart_rate_max);
        // The values arrive after the screen loads, so the max field is polled; once it shows 110,
        // the min field and the switch are read directly.
        Screens.waitFor(() -> "110".equals(max.getText().toString()));
        assertEquals("45", ((EditText) again.findViewById(R.id.heart_rate_min)).getText().toString());
        assertTrue(((CompoundButton) again.findViewById(R.id.notice_switch)).isChecked());
    }
}
