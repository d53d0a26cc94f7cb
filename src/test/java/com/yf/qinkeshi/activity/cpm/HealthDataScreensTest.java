package com.yf.qinkeshi.activity.cpm;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class HealthDataScreensTest {

    private static final long DAY = 24L * 3600 * 1000;

    /** The person as the care-person list hands it on: cid, name and the bound devices' JSON. */
    private static ConcernPerson carePerson(String cid, String name) {
        ConcernPerson cp = new ConcernPerson();
        cp.setCid(cid);
        cp.setConcernPersonName(name);
        List<?> devs = TestServer.get().getAttachedDevices(cid);
        cp.setDevId(devs.toString());
        return cp;
    }

    /** Opens the person's health-data screen as the care-person list does (extra "cp"). */
    private static Activity healthScreen(String cid, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConcernPersonHealthDataActivity.class);
        intent.putExtra("cp", carePerson(cid, name));
        return Screens.start(intent);
    }

    /** Taps the first row of a device list on the health-data screen; returns the screen it starts. */
    private static Intent tapRow(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        list.performItemClick(list, 0, 0);
        return Screens.nextStarted(screen);
    }

    private static String[] bp(String sys, String dia, String pulse) {
        return new String[]{"收缩压", sys, "", "舒张压", dia, "", "脉搏", pulse, ""};
    }

    @Test
    public void healthScreenShowsTheLatestReadingOfEachBoundDeviceAndOpensItsDetail() throws Exception {
        Screens.logIn("hdrows1", "secret9");
        String cid = CpData.person("hdrows1", "Grandpa", "Hamnatodynamometer", "bp-hd1", "IAQT", "aq-hd1");
        long now = System.currentTimeMillis();
        CpData.reading(cid, "Hamnatodynamometer", "bp-hd1", now - DAY, bp("150", "95", "80"));
        CpData.reading(cid, "Hamnatodynamometer", "bp-hd1", now - 60000, bp("118", "76", "66"));
        CpData.reading(cid, "IAQT", "aq-hd1", now - 60000,
                "温度", "22", "", "湿度", "48", "", "PM2.5", "35", "");

        Activity screen = healthScreen(cid, "Grandpa");
        Screens.waitFor(() -> Screens.visibleTexts(screen.getWindow().getDecorView()).contains("118"));
        List<String> texts = Screens.visibleTexts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("48") && texts.contains("35") && !texts.contains("150"));

        Intent bpIntent = tapRow(screen, R.id.lv_hamnatodynamometer_data);
        assertEquals(CurrentHamnatodynamometerDataActivity.class.getName(), bpIntent.getComponent().getClassName());
        assertEquals("bp-hd1", bpIntent.getStringExtra("hamnatodynamometer_id"));
        Intent airIntent = tapRow(screen, R.id.lv_environment_detecting_instrument_data);
        assertEquals(AirQualityActivity.class.getName(), airIntent.getComponent().getClassName());
        assertEquals("35", airIntent.getStringExtra("pm"));
    }

    @Test
    public void bloodPressureShowsTheCurrentReadingAndTheHistoryByDay() throws Exception {
        Screens.logIn("hdbpm01", "secret9");
        String cid = CpData.person("hdbpm01", "Nana", "Hamnatodynamometer", "bp-hd2");
        long now = System.currentTimeMillis();
        CpData.reading(cid, "Hamnatodynamometer", "bp-hd2", now - 2 * DAY, bp("150", "95", "80"));
        CpData.reading(cid, "Hamnatodynamometer", "bp-hd2", now - 60000, bp("118", "76", "66"));
        Activity screen = healthScreen(cid, "Nana");
        Screens.waitFor(() -> Screens.visibleTexts(screen.getWindow().getDecorView()).contains("118"));

        Activity current = Screens.start(tapRow(screen, R.id.lv_hamnatodynamometer_data));
        List<String> texts = Screens.visibleTexts(current.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("118") && texts.contains("76") && texts.contains("66"));
        assertTrue(texts.toString(), texts.contains("理想血压"));

        current.findViewById(R.id.tv_right).performClick();
        Activity history = Screens.start(Screens.nextStarted(current));
        ListView list = history.findViewById(R.id.lv_history_data);
        Screens.waitFor(() -> list.getAdapter().getCount() == 2);
        List<String> rows = Screens.visibleTexts(list.getAdapter().getView(1, null, list));
        assertTrue(rows.toString(), rows.contains("150") && rows.contains("中度高血压"));
    }
}
