package com.yf.qinkeshi.activity.sleep;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.dm.SmbEnvSettingActivity;
import com.yf.qinkeshi.view.wheelview.WheelView;
import com.yf.standin.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class SmbEnvSettingTest {

    /**
     * JUnit runs this after every test, whether it passed or failed, so the next test starts from
     * SleepBelt.closeAll's state.
     */
    @After
    public void close() {
        SleepBelt.closeAll();
    }

    /** Opens a picker, turns its wheel to the item and confirms. */
    private static void pick(SmbEnvSettingActivity screen, int field, int item) {
        // The condition both taps the field and checks whether ll_env_pick is visible, so each
        // time waitFor evaluates it the field is tapped again until the panel shows.
        Screens.waitFor(() -> {
            screen.findViewById(field).performClick();
            return screen.findViewById(R.id.ll_env_pick).getVisibility() == View.VISIBLE;
        });
        ((WheelView) screen.findViewById(R.id.pickerview_env)).setCurrentItem(item);
        // Confirming copies the wheel's current item into the field; item is a zero-based index
        // into that field's option list.
        screen.findViewById(R.id.tv_ok).performClick();
    }

    private static String text(SmbEnvSettingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theFirstMattressEnvironmentIsChosenAndKept() throws Exception {
        Map<String, Object> options = new HashMap<>();
        // Expected result by index: type 1 is "Spring", thickness 1 is "20 cm" and size 0 is
        // "Single", giving "Spring 20 cm Single".
        options.put("mattressType", Arrays.asList("Latex", "Spring", "Foam"));
        options.put("mattressThickness", Arrays.asList("10 cm", "20 cm"));
        options.put("mattressSize", Arrays.asList("Single", "Double"));
        TestServer.get().setSmbEnvConfig(options);
        SleepBelt.home("envset01", "A0ENV0001");
        // as the device list's "environment" option opens it
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SmbEnvSettingActivity.class);
        // The device_id extra names the belt whose environment is read and written.
        open.putExtra("device_id", "A0ENV0001");
        SmbEnvSettingActivity screen = (SmbEnvSettingActivity) SleepBelt.start(open);
        pick(screen, R.id.tv_mattress_material_type, 1);
        pick(screen, R.id.tv_mattress_thickness_cm, 1);
        pick(screen, R.id.tv_mattress_size, 0);
        // Waiting for the toast makes sure the save has been answered before the second screen
        // loads.
        screen.findViewById(R.id.btn_set).performClick();
        Screens.waitFor(() -> "Changed".equals(ShadowToast.getTextOfLatestToast()));

        // The same intent gives a new activity, so the asserted texts must come from loading, not
        // from the first screen's fields.
        SmbEnvSettingActivity again = (SmbEnvSettingActivity) SleepBelt.start(open);
        // Size was picked last, so its text appearing is used as the sign that the load has filled
        // the fields.
        Screens.waitFor(() -> "Single".equals(text(again, R.id.tv_mattress_size)));
        assertEquals("Spring 20 cm Single", text(again, R.id.tv_mattress_material_type) + " "
                + text(again, R.id.tv_mattress_thickness_cm) + " " + text(again, R.id.tv_mattress_size));
    }
}
