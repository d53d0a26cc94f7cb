/*
 * Checks the blood pressure path from the home page. Two readings, two hours and one minute old,
 * are stored; the home page shows the newer systolic value, and its row opens a screen with the
 * newer systolic, diastolic and pulse values plus a grade text. The right title button then opens
 * a history that must list the newest first and grade the older reading too.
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

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class CurrentHamnatodynamometerDataActivityTest {

    @Test
    public void bloodPressureRowOpensTheCurrentReadingAndItsHistory() throws Exception {
        Intent main = Screens.logIn("cpbpress1", "secret9");
        String cid = CpData.person("cpbpress1", "Mona", "Hamnatodynamometer", "bp-press1");
        long now = System.currentTimeMillis();
        // Values follow the time in threes, in the order systolic, diastolic, pulse; only the
        // values and the computed grades are asserted.
        CpData.reading(cid, "Hamnatodynamometer", "bp-press1", now - 7200000,
                "收缩压", "118", "正常", "舒张压", "76", "正常", "脉搏", "66", "正常");
        CpData.reading(cid, "Hamnatodynamometer", "bp-press1", now - 60000,
                "收缩压", "152", "偏高", "舒张压", "95", "偏高", "脉搏", "80", "正常");

        Activity activity = Screens.start(main);
        ViewPager pager = activity.findViewById(R.id.vp_main);
        Screens.waitFor(() -> Screens.visibleTexts(pager).contains("152"));
        Activity current = Screens.start(CpData.tapRow(pager.getChildAt(0), R.id.lv_hamnatodynamometer_data, activity));
        assertEquals("152", ((TextView) current.findViewById(R.id.tv_current_systolic)).getText().toString());
        assertEquals("95", ((TextView) current.findViewById(R.id.tv_current_diastolic)).getText().toString());
        assertEquals("80", ((TextView) current.findViewById(R.id.tv_current_pulse)).getText().toString());
        // The grade is searched anywhere in the window rather than in a fixed view; 152 over 95
        // must give 中度高血压.
        assertTrue(Screens.visibleTexts(current.getWindow().getDecorView()).contains("中度高血压"));

        current.findViewById(R.id.tv_right).performClick();
        Activity history = Screens.start(Screens.nextStarted(current));
        Screens.waitFor(() -> CpData.listTexts(history, R.id.lv_history_data).contains("118"));
        List<String> rows = CpData.listTexts(history, R.id.lv_history_data);
        // Newest first: 152 must come before 118, and the whole row list is the failure message.
        assertTrue(rows.toString(), rows.indexOf("152") < rows.indexOf("118"));
        assertTrue(rows.toString(), rows.contains("理想血压"));
    }
}
