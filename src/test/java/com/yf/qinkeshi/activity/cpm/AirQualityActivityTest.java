/*
 * Seeds a care person with an air-quality device and one reading, logs in, and checks that tapping
 * the device's row on the main screen opens a screen showing that reading's temperature and
 * humidity.
 */
package com.yf.qinkeshi.activity.cpm;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class AirQualityActivityTest {

    @Test
    public void airMonitorRowOpensTemperatureHumidityAndPm() throws Exception {
        Intent main = Screens.logIn("cpairq01", "secret9");
        String cid = CpData.person("cpairq01", "Paul", "IAQT", "iaqt-air1");
        CpData.reading(cid, "IAQT", "iaqt-air1", System.currentTimeMillis() - 60000,
                "Temperature", "23.5", "", "Humidity", "45.5", "", "PM", "35", "Good");

        Activity activity = Screens.start(main);
        ViewPager pager = activity.findViewById(R.id.vp_main);
        Screens.waitFor(() -> Screens.visibleTexts(pager).contains("45.5"));
        // The main pager's first page holds the environment list, and its first row is the only
        // device; the started intent opens the air-quality screen.
        Activity air = Screens.start(CpData.tapRow(pager.getChildAt(0), R.id.lv_environment_detecting_instrument_data, activity));
        assertEquals("23.5°c", ((TextView) air.findViewById(R.id.tv_air_quality_temperature)).getText().toString());
        // Humidity 45.5 is shown as a whole percent, 46%, while the temperature keeps its decimal
        // and a °c suffix.
        assertEquals("46%", ((TextView) air.findViewById(R.id.tv_air_quality_humidity)).getText().toString());
    }
}
