/*
 * Tests the type chooser that the main menu's manual-add entry opens. A type the app does not
 * support has its label in the grey hint colour while the mattress does not. Tapping the mattress
 * opens a popup titled with the add text and the type name, and its manual entry starts the
 * add-device screen with the type and the manual mode as extras.
 */
package com.yf.qinkeshi.activity.dm;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class DeviceManagerActivityTest {

    @Test
    public void choosesATypeFromTheGridsWithTheUnsupportedOnesGreyed() throws Exception {
        Activity main = Dev.main("dmtype01");
        Intent open = Dev.fromMainMenu(main, R.id.ll_manual_add);
        assertEquals(DeviceManagerActivity.class.getName(), open.getComponent().getClassName());
        Activity screen = Screens.start(open);

        RecyclerView nursing = (RecyclerView) screen.findViewById(R.id.rv_nursing_dev);
        // The resolved colour value compares directly with each label's getCurrentTextColor.
        int grey = screen.getResources().getColor(R.color.gray_hint_qinkeshi);
        assertEquals(grey, Dev.label(Dev.item(nursing, Dev.text(R.string.setting_dev_oximeter))).getCurrentTextColor());
        View mattress = Dev.item(nursing, Dev.text(R.string.setting_dev_sleep_monitor));
        assertNotEquals(grey, Dev.label(mattress).getCurrentTextColor());

        mattress.performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals(Dev.text(R.string.add) + " " + Dev.text(R.string.setting_dev_sleep_monitor),
                ((TextView) pop.getContentView().findViewById(R.id.tv_pop_title)).getText().toString());
        // The popup's manual entry is what starts the add screen; the checks below read the intent
        // it asked for.
        pop.getContentView().findViewById(R.id.rl_add_manual).performClick();

        // nextStarted only reads the requested intent; the add screen itself is not launched here.
        Intent add = Screens.nextStarted(screen);
        assertEquals(AddDeviceActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("Mattress", add.getStringExtra("device_type"));
        assertEquals("manual", add.getStringExtra("device_add_mode"));
    }
}
