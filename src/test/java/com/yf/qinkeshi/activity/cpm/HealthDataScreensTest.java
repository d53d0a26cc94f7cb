package com.yf.qinkeshi.activity.cpm;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.config.SysConfig;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.HealthData;
import com.yf.qinkeshi.event.CpOptionsEvent;
import com.yf.standin.TestServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class HealthDataScreensTest {

    private static final long DAY = 24L * 3600 * 1000;

    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** Starts the screen the intent names, and closes it after the test (screens share one EventBus). */
    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void closeScreens() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
    }

    /** The person as the care-person list hands it on: cid, name and the bound devices' JSON. */
    private static ConcernPerson carePerson(String cid, String name) {
        ConcernPerson cp = new ConcernPerson();
        cp.setCid(cid);
        cp.setConcernPersonName(name);
        List<?> devs = TestServer.get().getAttachedDevices(cid);
        cp.setDevId(devs.toString());
        return cp;
    }

    /** Opens the person's health-data screen from the start: main screen, care persons, the person's row. */
    private static Activity healthScreen(Intent main, String name) {
        return CpData.openHealthData(main, 1, name);
    }

    /** Taps the first row of a device list on the health-data screen; returns the screen it starts. */
    private Intent tapRow(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        list.performItemClick(list, 0, 0);
        return Screens.nextStarted(screen);
    }

    private static String[] bp(String sys, String dia, String pulse) {
        return new String[]{"收缩压", sys, "", "舒张压", dia, "", "脉搏", pulse, ""};
    }

    @Test
    public void bloodPressureShowsTheCurrentReadingAndTheHistoryByDay() throws Exception {
        Intent main = Screens.logIn("hdbpm01", "secret9");
        String cid = CpData.person("hdbpm01", "Nana", "Hamnatodynamometer", "bp-hd2");
        long now = System.currentTimeMillis();
        CpData.reading(cid, "Hamnatodynamometer", "bp-hd2", now - 2 * DAY, bp("150", "95", "80"));
        CpData.reading(cid, "Hamnatodynamometer", "bp-hd2", now - 60000, bp("118", "76", "66"));
        Activity screen = healthScreen(main, "Nana");
        Screens.waitFor(() -> Screens.visibleTexts(screen.getWindow().getDecorView()).contains("118"));

        Activity current = open(tapRow(screen, R.id.lv_hamnatodynamometer_data));
        List<String> texts = Screens.visibleTexts(current.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("118") && texts.contains("76") && texts.contains("66"));
        assertTrue(texts.toString(), texts.contains("理想血压"));

        current.findViewById(R.id.tv_right).performClick();
        Activity history = open(Screens.nextStarted(current));
        ListView list = history.findViewById(R.id.lv_history_data);
        Screens.waitFor(() -> list.getAdapter().getCount() == 2);
        List<String> rows = Screens.visibleTexts(list.getAdapter().getView(1, null, list));
        assertTrue(rows.toString(), rows.contains("150") && rows.contains("中度高血压"));
    }

    @Test
    public void scalesShowTheCurrentWeighingItsHistoryAndTheNearbyScalesFigures() throws Exception {
        Intent main = Screens.logIn("hdscale", "secret9");
        String cid = CpData.person("hdscale", "Aunt", "BLEScale", "sc-hd3");
        long now = System.currentTimeMillis();
        CpData.reading(cid, "BLEScale", "sc-hd3", now - 120000, "体重", "63.4", "正常", "体脂秤电量", "", "正常");
        Activity screen = healthScreen(main, "Aunt");
        Screens.waitFor(() -> Screens.visibleTexts(screen.getWindow().getDecorView()).contains("63.4"));

        Activity current = open(tapRow(screen, R.id.lv_ble_scale_data));
        assertEquals(CurrentBLEScaleDataActivity.class, current.getClass());
        List<String> texts = Screens.visibleTexts(current.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("63.4") && texts.contains("正常"));

        // A weighing on a nearby phone, with the body-composition figures, becomes the latest.
        TestServer.get().addReading(cid, "sc-hd3", "BLEScale", "[{\"funcId\":\"体重\",\"value\":\"61.8\",\"evaluation\":\"正常\"},"
                + "{\"funcId\":\"体质指数\",\"value\":\"22.1\",\"evaluation\":\"\"}]", now - 60000, true);
        CpData.pull(screen.findViewById(R.id.cp_data_refresh_layout));
        Screens.waitFor(() -> Screens.visibleTexts(screen.getWindow().getDecorView()).contains("61.8"));
        Activity near = open(tapRow(screen, R.id.lv_ble_scale_data));
        assertEquals(CurrentNearScaleDataActivity.class, near.getClass());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<String> nearTexts = Screens.visibleTexts(near.getWindow().getDecorView());
        assertTrue(nearTexts.toString(), nearTexts.contains("61.8") && nearTexts.contains("22.1")
                && nearTexts.contains(near.getString(R.string.bmi)));

        near.findViewById(R.id.tv_right).performClick();
        Activity history = open(Screens.nextStarted(near));
        ListView list = history.findViewById(R.id.lv_history_data);
        Screens.waitFor(() -> list.getAdapter().getCount() == 2);
        View newest = list.getAdapter().getView(0, null, list);
        assertTrue(Screens.visibleTexts(newest).contains("61.8kg"));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.ll_near_scale_data).getVisibility());
        View older = list.getAdapter().getView(1, null, list);
        assertTrue(Screens.visibleTexts(older).contains("63.4kg"));
        assertEquals(View.GONE, older.findViewById(R.id.ll_near_scale_data).getVisibility());
    }

    /** A thermometer reading: one row whose evaluation is the InfraThermoData JSON. */
    private static void thermo(String cid, String devId, long time, String temperature) {
        CpData.reading(cid, "InfraThermo", devId, time, "体温", temperature,
                "{\"temperature\":" + temperature + ",\"unit\":\"℃\",\"measureMode\":\"body\"}");
    }

    /** The thermometer screen as the care-person list's device icon opens it (device_id, cp). */
    private Activity thermometerScreen(String cid, String name, String devId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurrentInfraThermoDataActivity.class);
        intent.putExtra("device_id", devId);
        intent.putExtra("cp", carePerson(cid, name));
        return open(intent);
    }

    @Test
    public void thermometerWithOneReadingShowsItOnTopAndLoadsNothingMore() throws Exception {
        Screens.logIn("hdthrm1", "secret9");
        String cid = CpData.person("hdthrm1", "Gran", "InfraThermo", "it-hd5");
        thermo(cid, "it-hd5", System.currentTimeMillis() - 60000, "36.6");
        Activity screen = thermometerScreen(cid, "Gran", "it-hd5");
        ListView list = screen.findViewById(R.id.lv_history_data);
        Screens.waitFor(() -> "36.6℃".equals(((TextView) screen.findViewById(R.id.tv_current_temperature)).getText().toString()));
        assertEquals(screen.getString(R.string.infra_thermo_temperature_normal),
                ((TextView) screen.findViewById(R.id.tv_current_evaluation)).getText().toString());

        // Load more asks for readings older than the only one: there are none, and none is repeated.
        ShadowToast.reset();
        TextView footer = footer(list);
        footer.performClick();
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void thermometerWithSeveralReadingsShowsTheNewestTheTappedOneAndTheHistory() throws Exception {
        Screens.logIn("hdthrm2", "secret9");
        String cid = CpData.person("hdthrm2", "Gramps", "InfraThermo", "it-hd6");
        long now = System.currentTimeMillis();
        thermo(cid, "it-hd6", now - DAY, "36.5");
        thermo(cid, "it-hd6", now - 60000, "38.4");
        Activity screen = thermometerScreen(cid, "Gramps", "it-hd6");
        TextView temperature = screen.findViewById(R.id.tv_current_temperature);
        Screens.waitFor(() -> "38.4℃".equals(temperature.getText().toString()));
        assertEquals(screen.getString(R.string.infra_thermo_temperature_high),
                ((TextView) screen.findViewById(R.id.tv_current_evaluation)).getText().toString());

        ListView list = screen.findViewById(R.id.lv_history_data);
        list.performItemClick(list, list.getHeaderViewsCount() + 1, 0);
        assertEquals("36.5℃", temperature.getText().toString());

        screen.findViewById(R.id.tv_right).performClick();
        Activity history = open(Screens.nextStarted(screen));
        ListView days = history.findViewById(R.id.lv_history_data);
        Screens.waitFor(() -> days.getAdapter().getCount() == 2);
        assertTrue(Screens.visibleTexts(days.getAdapter().getView(0, null, days)).contains("38.4℃"));
        assertEquals(View.VISIBLE, days.getAdapter().getView(1, null, days).findViewById(R.id.data_title).getVisibility());
    }

    /** The list's "load more" footer (its last adapter entry). */
    private static TextView footer(ListView list) {
        return (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    @Test
    public void airQualityShowsTheHomeRowsTemperatureHumidityAndPm() throws Exception {
        Intent main = Screens.logIn("hdairq1", "secret9");
        String cid = CpData.person("hdairq1", "Cousin", "IAQT", "aq-hd8");
        CpData.reading(cid, "IAQT", "aq-hd8", System.currentTimeMillis() - 60000,
                "温度", "23.5", "", "湿度", "41", "", "PM2.5", "57", "");
        Activity screen = healthScreen(main, "Cousin");
        Screens.waitFor(() -> Screens.visibleTexts(screen.getWindow().getDecorView()).contains("57"));

        Activity air = open(tapRow(screen, R.id.lv_environment_detecting_instrument_data));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<String> texts = Screens.visibleTexts(air.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("23.5°c") && texts.contains("41%") && texts.contains("57"));
    }

    @Test
    public void wristbandLocationLoadsTheServersMapPageForTheDevice() throws Exception {
        Screens.logIn("hdwrist", "secret9");
        String cid = CpData.person("hdwrist", "Sis", "Wristband", "wb-hd9");
        TestServer.get().setLocation("wb-hd9", "31.2304", "121.4737");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurrentWristbandLocationActivity.class);
        intent.putExtra("device_id", "wb-hd9");
        intent.putExtra("cp", carePerson(cid, "Sis"));
        Activity screen = open(intent);

        String url = shadowOf((WebView) screen.findViewById(R.id.wv_wristband_location)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(SysConfig.UP_URL + "bdMap.do?devId="));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        String page = new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("wb-hd9: 31.2304, 121.4737"));
    }

    @Test
    public void bloodGlucoseEventOpensTheMeterScreenWithThePersonsReading() throws Exception {
        Intent main = Screens.logIn("hdglucs", "secret9");
        String cid = CpData.person("hdglucs", "Bro", "BloodGlucoseMeter", "bg-hd10");
        Activity screen = healthScreen(main, "Bro");
        // What a blood-glucose row posts: the meter's latest reading.
        HealthData.DisplayHealthData reading = new HealthData.DisplayHealthData("bg-hd10", "BloodGlucoseMeter",
                "[{\"funcId\":\"血糖\",\"value\":\"5.6\",\"evaluation\":\"正常\"}]", System.currentTimeMillis());
        EventBus.getDefault().post(new CpOptionsEvent.CpBloodGlucoseMeterDataEvent(reading));

        Intent intent = Screens.nextStarted(screen);
        assertEquals(cid, ((ConcernPerson) intent.getParcelableExtra("cp")).getCid());
        Activity meter = open(intent);
        assertEquals("血糖: 5.6", ((TextView) meter.findViewById(R.id.tv_current_glucose)).getText().toString());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
