/*
 * Binds four devices to one person and seeds readings for only the blood-pressure monitor and the
 * air-quality device. It then opens that person's health-data screen through the main screen and
 * the care-person list. It checks the values shown, that every other device block lies above the
 * thermometer block, and the intent each device row starts: its target screen, device id and
 * reading extras.
 */
package com.yf.qinkeshi.activity.cpm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.HealthData;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class ConcernPersonHealthDataActivityTest {

    @Test
    public void oneRowPerBoundDeviceWithItsLatestReadingAndEachRowOpensItsScreen() throws Exception {
        Intent main = Screens.logIn("cphealth1", "secret9");
        String cid = CpData.person("cphealth1", "Jill", "Hamnatodynamometer", "bp-health1",
                "IAQT", "iaqt-health1", "BLEScale", "scale-health1", "InfraThermo", "thermo-health1");
        long now = System.currentTimeMillis();
        // Each reading is a minute old; the scale and the thermometer get none.
        CpData.reading(cid, "Hamnatodynamometer", "bp-health1", now - 60000,
                "Systolic", "133", "Normal", "Diastolic", "85", "Normal", "Pulse", "72", "Normal");
        CpData.reading(cid, "IAQT", "iaqt-health1", now - 60000,
                "Temperature", "23.5", "", "Humidity", "45", "", "PM", "35", "Good");

        Activity health = CpData.openHealthData(main, 1, "Jill");
        Screens.waitFor(() -> Screens.visibleTexts(health.getWindow().getDecorView()).contains("133"));
        List<String> texts = Screens.visibleTexts(health.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("23.5") && texts.contains("35"));
        // The scale block is shown even though no scale reading exists.
        assertEquals(View.VISIBLE, health.findViewById(R.id.ll_ble_scale).getVisibility());
        // Each device block in its own place: the thermometer's below the others, not drawn over the first.
        View blocks = health.findViewById(R.id.fragContainer);
        // getLocationInWindow writes x and y into at, so at[1] is a block's top edge; the
        // thermometer's top must be at or below each other block's top plus its height.
        int[] at = new int[2];
        blocks.findViewById(R.id.ll_infra_thermo).getLocationInWindow(at);
        int thermometerTop = at[1];
        for (int id : new int[] {R.id.ll_hamnatodynamometer, R.id.ll_environment_detecting_instrument,
                R.id.ll_mattress, R.id.ll_nursing_bed, R.id.ll_ble_scale}) {
            View block = blocks.findViewById(id);
            block.getLocationInWindow(at);
            assertTrue(thermometerTop >= at[1] + block.getHeight());
        }

        // tapRow taps the list's first row and returns the next started intent; this one carries
        // the monitor's id and a parcelled reading whose value holds 133.
        Intent bp = CpData.tapRow(health, R.id.lv_hamnatodynamometer_data);
        assertEquals(CurrentHamnatodynamometerDataActivity.class.getName(), bp.getComponent().getClassName());
        assertEquals("bp-health1", bp.getStringExtra("hamnatodynamometer_id"));
        HealthData.DisplayHealthData data = bp.getParcelableExtra("cp_health_data");
        assertTrue(data.value.contains("133"));

        Intent air = CpData.tapRow(health, R.id.lv_environment_detecting_instrument_data);
        assertEquals(AirQualityActivity.class.getName(), air.getComponent().getClassName());
        // The humidity extra is the reading's value string as seeded.
        assertEquals("45", air.getStringExtra("humidity"));

        // No scale reading has arrived: the row still opens the scale screen, with no reading.
        Intent scale = CpData.tapRow(health, R.id.lv_ble_scale_data);
        assertEquals(CurrentBLEScaleDataActivity.class.getName(), scale.getComponent().getClassName());
        assertEquals("scale-health1", scale.getStringExtra("ble_scale_id"));
        assertNull(scale.getParcelableExtra("cp_health_data"));

        // The thermometer row opens its current-data screen as the care-person list's thermometer icon does.
        Intent thermo = CpData.tapRow(health, R.id.lv_infra_thermo_data);
        assertEquals(CurrentInfraThermoDataActivity.class.getName(), thermo.getComponent().getClassName());
        assertEquals("thermo-health1", thermo.getStringExtra("device_id"));
        // The person travels as a parcelled ConcernPerson whose cid matches the seeded one.
        assertEquals(cid, thermo.<ConcernPerson>getParcelableExtra("cp").getCid());
    }
}
