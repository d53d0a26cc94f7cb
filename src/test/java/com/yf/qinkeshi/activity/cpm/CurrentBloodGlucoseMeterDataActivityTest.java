/*
 * Checks that a blood glucose meter reading stored a minute ago appears on the home page's first
 * page, and that tapping its row opens the meter screen. That screen's current-glucose text joins
 * the reading's label and value as "Blood glucose: 6.1".
 */
package com.yf.qinkeshi.activity.cpm;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class CurrentBloodGlucoseMeterDataActivityTest {

    @Test
    public void homeBloodGlucoseRowShowsTheMetersReadingAndOpensItsScreen() throws Exception {
        Intent main = Screens.logIn("cpgluc01", "secret9");
        String cid = CpData.person("cpgluc01", "Kate", "BloodGlucoseMeter", "bgm-gluc1");
        CpData.reading(cid, "BloodGlucoseMeter", "bgm-gluc1", System.currentTimeMillis() - 60000,
                "Blood glucose", "6.1", "Normal");

        Activity activity = Screens.start(main);
        ViewPager pager = activity.findViewById(R.id.vp_main);
        Screens.waitFor(() -> Screens.visibleTexts(pager).contains("6.1"));
        // The intent started by tapping the row in the meter list is started as its own screen.
        Intent opened = CpData.tapRow(pager.getChildAt(0), R.id.lv_blood_glucose_meter_data, activity);
        Activity meter = Screens.start(opened);
        assertEquals("Blood glucose: 6.1", ((TextView) meter.findViewById(R.id.tv_current_glucose)).getText().toString());
    }
}
