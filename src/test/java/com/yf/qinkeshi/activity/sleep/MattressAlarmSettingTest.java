package com.yf.qinkeshi.activity.sleep;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.setting.AlarmTypeSelectActivity;
import com.yf.qinkeshi.activity.setting.MattressAlarmSettingActivity;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.qinkeshi.view.UISwitchButton;
import com.yf.qinkeshi.view.wheelview.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class MattressAlarmSettingTest {

    @After
    public void close() {
        SleepBelt.closeAll();
    }

    @Test
    public void theBeltsAlarmWindowAndSwitchesAreKeptFromTheTitleBar() throws Exception {
        SleepReportActivity report = SleepBelt.openReport("alarm0001", "A0ALM0001");
        report.findViewById(R.id.iv_right).performClick();
        AlarmTypeSelectActivity types = (AlarmTypeSelectActivity) SleepBelt.start(Screens.nextStarted(report));
        ListView list = types.findViewById(R.id.lv_alarm_type);
        // the list has a header view, so "Alarm time" (the second type) is at position 2
        list.performItemClick(null, 2, 0);
        Intent open = Screens.nextStarted(types);
        assertEquals(MattressAlarmSettingActivity.class.getName(), open.getComponent().getClassName());

        MattressAlarmSettingActivity screen = (MattressAlarmSettingActivity) SleepBelt.start(open);
        Screens.waitFor(() -> true);
        screen.findViewById(R.id.ll_off_line).performClick();
        Screens.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        ((WheelView) screen.findViewById(R.id.begin_hour)).setCurrentItem(22);
        ((WheelView) screen.findViewById(R.id.begin_minute)).setCurrentItem(30);
        ((WheelView) screen.findViewById(R.id.end_hour)).setCurrentItem(6);
        ((WheelView) screen.findViewById(R.id.end_minute)).setCurrentItem(0);
        screen.findViewById(R.id.tv_apply).performClick();
        Screens.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));

        MattressAlarmSettingActivity again = (MattressAlarmSettingActivity) SleepBelt.start(open);
        TextView window = again.findViewById(R.id.time_text);
        Screens.waitFor(() -> "22:30~06:00".equals(window.getText().toString()));
        assertTrue(((UISwitchButton) again.findViewById(R.id.chkbtn_off_line)).isChecked());
    }

    @Test
    public void withNoBeltBoundTheTitleBarSaysSo() throws Exception {
        SleepReportActivity report = SleepBelt.openReport("alarm0002", null);
        report.findViewById(R.id.iv_right).performClick();
        CustomDialog prompt = (CustomDialog) Screens.latestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("No device bound to this person", prompt.getMessage().toString());
        assertNull(Shadows.shadowOf(report).getNextStartedActivity());
    }
}
