/*
 * Tests the screen that binds a device to a care person. The test opens the add-care-person dialog
 * from the list, fills in and confirms the form, and waits for the new person's row. It then taps
 * that row to bind the device and checks the binding on the server. The helper position scans a
 * ListView's adapter for the first row whose visible texts contain a given text; the other device
 * tests in this package reuse it.
 */
package com.yf.qinkeshi.activity.dm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class AttachCpActivityTest {

    @Test
    public void attachesTheDeviceToACarePersonAddedOnTheWay() throws Exception {
        Activity main = Dev.main("attachcp01");
        String user = Dev.account("attachcp01");
        Dev.server().addDevice(user, "Wristband", "W000000000101", Collections.singletonMap("name", "Band101"));

        Activity screen = Screens.start(new Intent(main, AttachCpActivity.class)
                .putExtra("devId", "W000000000101").putExtra("devType", "Wristband"));
        ListView list = (ListView) screen.findViewById(R.id.lstview);
        list.findViewById(R.id.btn_add).performClick();
        View form = Screens.latestDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.et_add_name)).setText("Grandpa");
        ((EditText) form.findViewById(R.id.et_add_cp_age)).setText("80");
        ((EditText) form.findViewById(R.id.et_add_cp_height)).setText("170");
        ((EditText) form.findViewById(R.id.et_add_cp_weight)).setText("65");
        form.findViewById(R.id.rbtn_add_cp_male).performClick();
        Dev.ok();
        Screens.waitFor(() -> position(list, "Grandpa") >= 0);
        // The server's care-person records are turned into one string, which serves both the name
        // check and the id extraction below.
        String cp = String.valueOf(Dev.server().getCarePersons(user));
        assertTrue(cp, cp.contains("Grandpa"));

        int at = position(list, "Grandpa");
        // The row view is built by the adapter itself and the same index is passed as position and
        // id, as a real tap on that row would report.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        // The bind also refreshes the main screen's health data, whose toast may come after this one.
        Screens.waitFor(() -> ShadowToast.showedToast(Dev.text(R.string.bind_success)));
        // The leading greedy ".*" makes the pattern keep the last "cid" value in the string; with
        // a single care person that is Grandpa's id.
        String cid = cp.replaceAll(".*\"cid\":\"([^\"]+)\".*", "$1");
        assertTrue(String.valueOf(Dev.server().getAttachedDevices(cid)).contains("W000000000101"));
    }

    /**
     * Returns the first index whose freshly built row shows the text, or -1 when none does. Rows
     * are built with no convertView, so the result does not depend on what is currently on screen.
     */
    static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Screens.visibleTexts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }
}
