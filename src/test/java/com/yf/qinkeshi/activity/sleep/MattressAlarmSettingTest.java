/*
 * Tests the sleep belt's alarm settings, reached from the sleep report's title bar. One test
 * chooses the alarm-time type, saves the offline switch and a time window, and reopens the screen
 * to see both kept. Another checks how a wheel that is touched while it flings reports its
 * scrolling, and a third checks the prompt shown when no belt is bound. Screens come from
 * SleepBelt, and close calls its closeAll to destroy every Activity a test started.
 */
package com.yf.qinkeshi.activity.sleep;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.setting.AlarmTypeSelectActivity;
import com.yf.qinkeshi.activity.setting.MattressAlarmSettingActivity;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.qinkeshi.view.UISwitchButton;
import com.yf.qinkeshi.view.wheelview.OnWheelScrollListener;
import com.yf.qinkeshi.view.wheelview.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MattressAlarmSettingTest {

    @After
    public void close() {
        SleepBelt.closeAll();
    }

    @Test
    public void theBeltsAlarmWindowAndSwitchesAreKeptFromTheTitleBar() throws Exception {
        SleepReportActivity report = SleepBelt.openReport("alarm0001", "A0ALM0001");
        // The right title-bar icon opens the alarm-type list when a belt is bound.
        report.findViewById(R.id.iv_right).performClick();
        AlarmTypeSelectActivity types = (AlarmTypeSelectActivity) SleepBelt.start(Screens.nextStarted(report));
        ListView list = types.findViewById(R.id.lv_alarm_type);
        // the list has a header view, so "Alarm time" (the second type) is at position 2
        list.performItemClick(null, 2, 0);
        Intent open = Screens.nextStarted(types);
        // The type list must start the alarm settings screen itself; the intent is kept so the
        // same screen can be opened a second time.
        assertEquals(MattressAlarmSettingActivity.class.getName(), open.getComponent().getClassName());

        MattressAlarmSettingActivity screen = (MattressAlarmSettingActivity) SleepBelt.start(open);
        // A condition that is already true only lets pending main-thread work, such as the first
        // load, run before the switch is tapped.
        Screens.waitFor(() -> true);
        screen.findViewById(R.id.ll_off_line).performClick();
        // Each save ends in a Saved toast; resetting the toast record keeps the next wait from
        // matching this one.
        Screens.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        ((WheelView) screen.findViewById(R.id.begin_hour)).setCurrentItem(22);
        ((WheelView) screen.findViewById(R.id.begin_minute)).setCurrentItem(30);
        ((WheelView) screen.findViewById(R.id.end_hour)).setCurrentItem(6);
        ((WheelView) screen.findViewById(R.id.end_minute)).setCurrentItem(0);
        // The wheels are set to 22 and 30 for the begin time and 6 and 0 for the end time, and
        // apply saves them.
        screen.findViewById(R.id.tv_apply).performClick();
        Screens.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));

        MattressAlarmSettingActivity again = (MattressAlarmSettingActivity) SleepBelt.start(open);
        TextView window = again.findViewById(R.id.time_text);
        // A fresh instance must show the window loaded back as 22:30~06:00 (begin~end, two digits
        // each) and the offline switch on, which shows both were stored on the server rather than
        // kept by the first screen.
        Screens.waitFor(() -> "22:30~06:00".equals(window.getText().toString()));
        assertTrue(((UISwitchButton) again.findViewById(R.id.chkbtn_off_line)).isChecked());
    }

    @Test
    public void aWheelHeldDuringItsFlingSettlesOnlyWhenLetGo() throws Exception {
        SleepBelt.home("alarm0003", "A0ALM0003");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MattressAlarmSettingActivity.class);
        open.putExtra("device_id", "A0ALM0003");
        MattressAlarmSettingActivity screen = (MattressAlarmSettingActivity) SleepBelt.start(open);
        WheelView wheel = screen.findViewById(R.id.begin_minute);
        List<String> heard = new ArrayList<>();
        // Records the order of the scrolling callbacks so that started and finished can be checked
        // separately.
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView w) {
                heard.add("started");
            }

            @Override
            public void onScrollingFinished(WheelView w) {
                heard.add("finished");
            }
        });
        // a quick upward swipe flings the wheel; a finger put down on it while it turns is held
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 3; i++) {
            // Events 0 to 3 are DOWN at y 400, MOVE at 300 and 200, and UP at 100, 10 ms apart: a
            // 300 px upward swipe in 30 ms, fast enough to fling.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 50, 400 - 100 * i, 0));
        }
        // 50 ms of main-looper time lets the fling get under way before the finger comes down
        // again at y 300.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        long down = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After 500 ms with the finger held, only started has been heard; a held wheel must not
        // report finished.
        assertEquals(Arrays.asList("started"), heard);

        // Lifting the finger lets the wheel settle, and finished must follow within 500 ms.
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, 50, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList("started", "finished"), heard);
    }

    @Test
    public void withNoBeltBoundTheTitleBarSaysSo() throws Exception {
        // A null device id logs in with the care person but attaches no belt.
        SleepReportActivity report = SleepBelt.openReport("alarm0002", null);
        report.findViewById(R.id.iv_right).performClick();
        CustomDialog prompt = (CustomDialog) Screens.latestDialog();
        assertTrue(prompt.isShowing());
        // The title bar then shows a dialog with this message and starts no Activity.
        assertEquals("No device bound to this person", prompt.getMessage().toString());
        assertNull(Shadows.shadowOf(report).getNextStartedActivity());
    }
}
