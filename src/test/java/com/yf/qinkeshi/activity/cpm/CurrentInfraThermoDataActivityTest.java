/*
 * Checks the infrared thermometer screen, opened from the care-person list through the first
 * attached-device icon of the first row. One test shows a single reading, checks that load more
 * finds nothing and adds no row, then stores a newer reading and finds both in the history. The
 * other checks how a stored 35.8 is rated. The thermo helper stores body-mode readings for device
 * thermo-1.
 */
package com.yf.qinkeshi.activity.cpm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class CurrentInfraThermoDataActivityTest {

    @Test
    public void thermometerShowsItsOnlyReadingThenTheNewestAndItsHistory() throws Exception {
        Intent main = Screens.logIn("cpthermo1", "secret9");
        String cid = CpData.person("cpthermo1", "Liam", "InfraThermo", "thermo-1");
        long now = System.currentTimeMillis();
        thermo(cid, now - 3600000, "36.6");
        Activity cps = CpData.openCarePersons(main, 1);
        Screens.waitFor(() -> CpData.rows(cps).contains("Liam"));

        ListView list = cps.findViewById(R.id.lstview);
        // The adapter inflates a fresh first row, and its attached-device list is clicked at
        // position 0, which starts the device's screen.
        AdapterView<?> icons = list.getAdapter().getView(0, null, list).findViewById(R.id.rv_attached_dev);
        icons.performItemClick(icons.getAdapter().getView(0, null, icons), 0, 0);
        Activity thermo = Screens.start(Screens.nextStarted(cps));
        TextView current = thermo.findViewById(R.id.tv_current_temperature);
        // The shown temperature is the stored value with ℃ appended.
        Screens.waitFor(() -> current.getText().toString().equals("36.6℃"));
        assertEquals(thermo.getString(R.string.infra_thermo_temperature_normal),
                ((TextView) thermo.findViewById(R.id.tv_current_evaluation)).getText().toString());
        // Load more asks for readings older than the only one: there are none, and none is repeated.
        ListView readings = thermo.findViewById(R.id.lv_history_data);
        ShadowToast.reset();
        ((TextView) readings.getAdapter().getView(readings.getAdapter().getCount() - 1, null, readings)).performClick();
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(thermo.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        // Only data rows count: headers and footers are taken off the adapter's count, which must
        // still be one.
        assertEquals(1, readings.getAdapter().getCount() - readings.getHeaderViewsCount() - readings.getFooterViewsCount());

        // Stored after the current screen loaded, so 38.2 can appear only if the history screen
        // fetches it itself.
        thermo(cid, now - 60000, "38.2");
        thermo.findViewById(R.id.current_infra_thermo_data_bar).findViewById(R.id.tv_right).performClick();
        Activity history = Screens.start(Screens.nextStarted(thermo));
        View rows = history.getWindow().getDecorView();
        Screens.waitFor(() -> Screens.visibleTexts(rows).toString().contains("38.2"));
        assertTrue(Screens.visibleTexts(rows).toString().contains("36.6"));
    }

    @Test
    public void aReadingOnTheLowLimitIsNormal() throws Exception {
        Intent main = Screens.logIn("cpthermo2", "secret9");
        String cid = CpData.person("cpthermo2", "Noah", "InfraThermo", "thermo-2");
        // The JSON carries the temperature shown; 35.8 must be rated with the same normal string
        // as 36.6.
        CpData.reading(cid, "InfraThermo", "thermo-2", System.currentTimeMillis() - 60000,
                "Mode", "body", "{\"temperature\":35.8,\"unit\":\"℃\",\"measureMode\":\"body\"}");
        Activity cps = CpData.openCarePersons(main, 1);
        Screens.waitFor(() -> CpData.rows(cps).contains("Noah"));

        ListView list = cps.findViewById(R.id.lstview);
        AdapterView<?> icons = list.getAdapter().getView(0, null, list).findViewById(R.id.rv_attached_dev);
        icons.performItemClick(icons.getAdapter().getView(0, null, icons), 0, 0);
        Activity thermo = Screens.start(Screens.nextStarted(cps));
        TextView current = thermo.findViewById(R.id.tv_current_temperature);
        Screens.waitFor(() -> current.getText().toString().equals("35.8℃"));
        assertEquals(thermo.getString(R.string.infra_thermo_temperature_normal),
                ((TextView) thermo.findViewById(R.id.tv_current_evaluation)).getText().toString());
    }

    /**
     * The degrees are spliced into the JSON text, so the caller must pass a valid number literal.
     */
    private static void thermo(String cid, long time, String degrees) {
        CpData.reading(cid, "InfraThermo", "thermo-1", time,
                "Mode", "body", "{\"temperature\":" + degrees + ",\"unit\":\"℃\",\"measureMode\":\"body\"}");
    }
}
