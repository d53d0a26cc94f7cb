/*
 * Checks that the home page's scale list shows a person's newest weight, that tapping its row
 * opens a screen with that weight and its evaluation, and that the title bar's right button opens
 * a history that lists every reading. Two readings, two days and one minute old, are stored
 * through CpData before the home screen starts, so the first page has data to show at once.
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
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class CurrentBLEScaleDataActivityTest {

    @Test
    public void scaleRowOpensTheCurrentWeightAndItsHistory() throws Exception {
        Intent main = Screens.logIn("cpscale01", "secret9");
        String cid = CpData.person("cpscale01", "Owen", "BLEScale", "scale-1");
        long now = System.currentTimeMillis();
        CpData.reading(cid, "BLEScale", "scale-1", now - 86400000L * 2, "体重", "64.0", "正常", "体脂秤电量", "3.0", "Full");
        // The newer reading must win: the home row and the current screen are expected to show
        // 82.5 and 超重, not 64.0 and 正常, while the history lists both with a kg suffix.
        CpData.reading(cid, "BLEScale", "scale-1", now - 60000, "体重", "82.5", "超重", "体脂秤电量", "2.9", "Full");

        Activity activity = Screens.start(main);
        ViewPager pager = activity.findViewById(R.id.vp_main);
        Screens.waitFor(() -> Screens.visibleTexts(pager).contains("82.5"));
        Activity current = Screens.start(CpData.tapRow(pager.getChildAt(0), R.id.lv_ble_scale_data, activity));
        assertEquals("82.5", ((TextView) current.findViewById(R.id.tv_current_weight)).getText().toString());
        assertEquals("超重", ((TextView) current.findViewById(R.id.tv_current_evaluation)).getText().toString());

        current.findViewById(R.id.tv_right).performClick();
        Activity history = Screens.start(Screens.nextStarted(current));
        Screens.waitFor(() -> CpData.listTexts(history, R.id.lv_history_data).contains("64.0kg"));
        assertTrue(CpData.listTexts(history, R.id.lv_history_data).contains("82.5kg"));
    }
}
