/*
 * Tests the health-data page on the main screen's pager for a person with a blood-pressure device
 * and a mattress. It seeds one pressure reading and one per-minute mattress record. It checks that
 * the pressure section is shown and the scale section is hidden, and that the temperature appears.
 * A newer reading is then added and fetched with a pull-to-refresh, and it must replace the old
 * figures.
 */
package com.yf.qinkeshi.activity.cpm;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class MainActHealthDataFragTest {

    @Test
    public void homePageShowsTheBoundDevicesLatestReadingsAndRefreshesOnPull() throws Exception {
        android.content.Intent main = Screens.logIn("homeuser1", "secret9");
        // Two bound devices, given as type and id pairs: a "Hamnatodynamometer" and a "Mattress".
        // No scale is bound.
        String cid = CpData.person("homeuser1", "Grandma", "Hamnatodynamometer", "bp-home1", "Mattress", "smb-home1");
        long now = System.currentTimeMillis();
        CpData.reading(cid, "Hamnatodynamometer", "bp-home1", now - 60000,
                "Systolic", "128", "Normal", "Diastolic", "82", "Normal", "Pulse", "70", "Normal");
        Map<String, Object> minute = new HashMap<>();
        minute.put("temperature", 24.5);
        minute.put("humidity", 51.0);
        // The mattress's per-minute record is what the page reads temperature and humidity from.
        TestServer.get().addSmbPerMinuteRecord("smb-home1", minute);

        Activity activity = Screens.start(main);
        ViewPager pager = activity.findViewById(R.id.vp_main);
        Screens.waitFor(() -> Screens.visibleTexts(pager).contains("128"));
        // Child 0 of the pager is the health-data page being checked.
        View page = pager.getChildAt(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_hamnatodynamometer).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ll_ble_scale).getVisibility());
        // No scale bound: its rows are hidden with its section.
        assertFalse(page.findViewById(R.id.lv_ble_scale_data).isShown());
        assertFalse(Screens.visibleTexts(page).contains("Weight"));
        // The temperature arrives separately from the readings, so it gets its own wait rather
        // than relying on the earlier one.
        Screens.waitFor(() -> ((TextView) page.findViewById(R.id.tv_temperature)).getText().toString().contains("24.5"));

        // One second old, so newer than the first reading.
        CpData.reading(cid, "Hamnatodynamometer", "bp-home1", now - 1000,
                "Systolic", "141", "High", "Diastolic", "90", "High", "Pulse", "75", "Normal");
        Screens.pull(page.findViewById(R.id.cp_data_refresh_layout));
        Screens.waitFor(() -> Screens.visibleTexts(pager).contains("141"));
        List<String> texts = Screens.visibleTexts(page);
        // The old systolic "128" must be gone: the latest reading replaces the shown one rather
        // than being added beside it.
        assertTrue(texts.toString(), texts.contains("High") && !texts.contains("128"));
    }
}
