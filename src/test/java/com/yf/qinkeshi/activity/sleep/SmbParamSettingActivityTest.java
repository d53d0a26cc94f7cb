/*
 * Checks that six taps on the real-time title of the sleep report open the sensor-parameter
 * screen, and that the six values saved there come back when it is reopened. The test opens the
 * report with SleepBelt.openReport, taps ll_title_real_time_data in SmbRealTimeDataFragment, and
 * takes the intent that the taps launched. It fills the six fields, saves, waits for "Saved", then
 * starts a second screen from the same intent and compares the loaded values in field order.
 */
package com.yf.qinkeshi.activity.sleep;

import android.content.Intent;
import android.widget.EditText;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class SmbParamSettingActivityTest {

    @After
    public void close() {
        SleepBelt.closeAll();
    }

    private static String text(SmbParamSettingActivity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void sixTapsOnTheRealTimeTitleOpenTheSensorParametersWhichTheBeltKeeps() throws Exception {
        SleepReportActivity report = SleepBelt.openReport("params01", "A0PAR0001");
        SmbRealTimeDataFragment realTime = SleepBelt.fragment(report, SmbRealTimeDataFragment.class);
        // Six taps are what opens the parameter screen; the intent read next is the one they
        // started.
        for (int i = 0; i < 6; i++) {
            realTime.getView().findViewById(R.id.ll_title_real_time_data).performClick();
        }
        // The same intent is reused below for both the editing screen and the reopened one.
        Intent open = Screens.nextStarted(report);
        SmbParamSettingActivity screen = (SmbParamSettingActivity) SleepBelt.start(open);
        ((EditText) screen.findViewById(R.id.edit_amp_num)).setText("12");
        ((EditText) screen.findViewById(R.id.edit_keepalive)).setText("3");
        ((EditText) screen.findViewById(R.id.edit_human_para)).setText("40");
        ((EditText) screen.findViewById(R.id.edit_off_bed_time)).setText("9");
        ((EditText) screen.findViewById(R.id.edit_bodymove_level)).setText("5");
        ((EditText) screen.findViewById(R.id.edit_turnover_level)).setText("6");
        screen.findViewById(R.id.btn_param_setting).performClick();
        // Waiting for the toast makes sure the save has been answered before the screen is
        // reopened.
        Screens.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));

        SmbParamSettingActivity again = (SmbParamSettingActivity) SleepBelt.start(open);
        // The fields start empty, so a non-empty first field marks the point at which the loaded
        // values are in place.
        Screens.waitFor(() -> !text(again, R.id.edit_amp_num).isEmpty());
        // The order matches the six setText calls above: amp num, keepalive, human para, off-bed
        // time, body-move level, turnover level.
        assertEquals("12 3 40 9 5 6", text(again, R.id.edit_amp_num) + " " + text(again, R.id.edit_keepalive) + " "
                + text(again, R.id.edit_human_para) + " " + text(again, R.id.edit_off_bed_time) + " "
                + text(again, R.id.edit_bodymove_level) + " " + text(again, R.id.edit_turnover_level));
    }
}
