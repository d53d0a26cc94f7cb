/*
 * Tests the health-data screen of one care person, reached from a logged-in main screen through
 * the care-person list. One test seeds an older scale weighing, adds a newer one, and pulls to
 * refresh. It then opens the nearby-scale detail screen and its history list, and checks which
 * history rows show the nearby section. The other test posts a blood-glucose event on the default
 * EventBus. It checks that the meter screen is started for the right person and shows the reading.
 * Every screen opened through open is kept and destroyed after the test, because all screens
 * subscribe to one shared bus.
 */
package com.yf.qinkeshi.activity.cpm;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.HealthData;
import com.yf.qinkeshi.event.CpOptionsEvent;
import com.yf.standin.TestServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class HealthDataScreensTest {

    /**
     * Controllers in the order they were opened, so that closeScreens can tear each one down.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** Starts the screen the intent names, and closes it after the test (screens share one EventBus). */
    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        // The intent must name an explicit component. Its class name is loaded by reflection so
        // any activity type can be built.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void closeScreens() {
        // Newest first, so a screen is destroyed before the screen that started it.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
    }

    /** Opens the person's health-data screen from the start: main screen, care persons, the person's row. */
    private static Activity healthScreen(Intent main, String name) {
        return CpData.openHealthData(main, 1, name);
    }

    /** Taps the first row of a device list on the health-data screen; returns the screen it starts. */
    private Intent tapRow(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        // Clicks position 0 with the list itself as the row view. The started screen is then read
        // from the shadow's next started intent.
        list.performItemClick(list, 0, 0);
        return Screens.nextStarted(screen);
    }

    @Test
    public void aNearbyScalesWeighingShowsItsFiguresAndIsMarkedInTheHistory() throws Exception {
        Intent main = Screens.logIn("hdscale", "secret9");
        String cid = CpData.person("hdscale", "Aunt", "BLEScale", "sc-hd3");
        long now = System.currentTimeMillis();
        // The seeded weighing is two minutes old, so the reading added below, one minute old,
        // becomes the latest.
        CpData.reading(cid, "BLEScale", "sc-hd3", now - 120000, "体重", "63.4", "正常", "体脂秤电量", "", "正常");
        Activity screen = healthScreen(main, "Aunt");
        Screens.waitFor(() -> Screens.visibleTexts(screen.getWindow().getDecorView()).contains("63.4"));

        // A weighing on a nearby phone, with the body-composition figures, becomes the latest.
        TestServer.get().addReading(cid, "sc-hd3", "BLEScale", "[{\"funcId\":\"体重\",\"value\":\"61.8\",\"evaluation\":\"正常\"},"
                + "{\"funcId\":\"体质指数\",\"value\":\"22.1\",\"evaluation\":\"\"}]", now - 60000, true);
        // The new reading appears only after a pull-to-refresh makes the screen fetch again.
        Screens.pull(screen.findViewById(R.id.cp_data_refresh_layout));
        Screens.waitFor(() -> Screens.visibleTexts(screen.getWindow().getDecorView()).contains("61.8"));
        Activity near = open(tapRow(screen, R.id.lv_ble_scale_data));
        assertEquals(CurrentNearScaleDataActivity.class, near.getClass());
        // Gives the nearby-scale screen three seconds of main-looper time to load its figures
        // before its visible texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<String> nearTexts = Screens.visibleTexts(near.getWindow().getDecorView());
        assertTrue(nearTexts.toString(), nearTexts.contains("61.8") && nearTexts.contains("22.1")
                && nearTexts.contains(near.getString(R.string.bmi)));

        near.findViewById(R.id.tv_right).performClick();
        Activity history = open(Screens.nextStarted(near));
        ListView list = history.findViewById(R.id.lv_history_data);
        // Both weighings must be loaded: the newer one at row 0 and the seeded one at row 1.
        Screens.waitFor(() -> list.getAdapter().getCount() == 2);
        View newest = list.getAdapter().getView(0, null, list);
        assertTrue(Screens.visibleTexts(newest).contains("61.8kg"));
        // Only the weighing added with the nearby-phone flag shows the near-scale section; the
        // seeded one hides it.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.ll_near_scale_data).getVisibility());
        View older = list.getAdapter().getView(1, null, list);
        assertTrue(Screens.visibleTexts(older).contains("63.4kg"));
        assertEquals(View.GONE, older.findViewById(R.id.ll_near_scale_data).getVisibility());
    }

    @Test
    public void bloodGlucoseEventOpensTheMeterScreenWithThePersonsReading() throws Exception {
        Intent main = Screens.logIn("hdglucs", "secret9");
        String cid = CpData.person("hdglucs", "Bro", "BloodGlucoseMeter", "bg-hd10");
        Activity screen = healthScreen(main, "Bro");
        // What a blood-glucose row posts: the meter's latest reading.
        HealthData.DisplayHealthData reading = new HealthData.DisplayHealthData("bg-hd10", "BloodGlucoseMeter",
                "[{\"funcId\":\"血糖\",\"value\":\"5.6\",\"evaluation\":\"正常\"}]", System.currentTimeMillis());
        // Posts the event a blood-glucose row would post instead of tapping a row. The health
        // screen reacts by starting the meter screen.
        EventBus.getDefault().post(new CpOptionsEvent.CpBloodGlucoseMeterDataEvent(reading));

        Intent intent = Screens.nextStarted(screen);
        // The "cp" extra must carry the person created for this account.
        assertEquals(cid, ((ConcernPerson) intent.getParcelableExtra("cp")).getCid());
        Activity meter = open(intent);
        // The label joins the reading's funcId and value with ": ".
        assertEquals("血糖: 5.6", ((TextView) meter.findViewById(R.id.tv_current_glucose)).getText().toString());
    }
}
