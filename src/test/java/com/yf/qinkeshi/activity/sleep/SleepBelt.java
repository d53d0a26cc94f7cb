package com.yf.qinkeshi.activity.sleep;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.cpm.MainActHealthDataFrag;
import com.yf.qinkeshi.util.AppUtils;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.standin.TestServer;

import java.util.HashMap;
import java.util.Map;

/**
 * A care person with a sleep belt on the stand-in server, reached as the user does: log in, the care
 * person's page on the home screen, a tap on the sleep ring.
 */
final class SleepBelt {

    static final long MINUTE = 60000L;
    static final long DAY = 24 * 60 * MINUTE;

    private SleepBelt() {
    }

    /** Logs in as {@code user} with a care person "Grandma" (bound to the belt {@code devId} unless null); the MainActivity intent. */
    static Intent home(String user, String devId) throws Exception {
        Intent main = Screens.logIn(user, "secret9");
        String owner = EcsEncryptor.md5_16bytes(user);
        String cid = TestServer.get().addCarePerson(owner, "Grandma", null);
        if (devId != null) {
            TestServer.get().addDevice(owner, "Mattress", devId, new HashMap<>());
            TestServer.get().attachDevice(cid, devId, "Mattress");
        }
        return main;
    }

    /** Starts the home screen and taps the sleep ring of the care person's page; the intent it starts. */
    static Intent tapSleepRing(Intent main) {
        FragmentActivity home = (FragmentActivity) Screens.start(main);
        View[] page = new View[1];
        Screens.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof MainActHealthDataFrag && f.getView() != null) {
                    page[0] = f.getView();
                }
            }
            return page[0] != null;
        });
        page[0].findViewById(R.id.bar1).performClick();
        return Screens.nextStarted(home);
    }

    /** Log in, the care person with the belt, the sleep ring: the sleep report screen. */
    static SleepReportActivity openReport(String user, String devId) throws Exception {
        return (SleepReportActivity) Screens.start(tapSleepRing(home(user, devId)));
    }

    /** Noon that starts the report day the screen opens on (the last noon before now). */
    static long todayNoon() {
        return AppUtils.obtainSmbDataSearchTime()[0];
    }

    /** Adds {@code minutes} per-minute records from {@code from}; returns the time after them. */
    static long addMinutes(String devId, long from, int minutes, int state, int heartRate, int breathRate, int position) {
        for (int i = 0; i < minutes; i++) {
            Map<String, Object> rec = new HashMap<>();
            rec.put("devId", devId);
            rec.put("curTime", from + i * MINUTE);
            rec.put("state", state);
            rec.put("heartRateCount", heartRate);
            rec.put("breathRateCount", breathRate);
            rec.put("sleepPosition", position);
            rec.put("temperature", 26.5);
            rec.put("humidity", 40);
            TestServer.get().addSmbPerMinuteRecord(devId, rec);
        }
        return from + minutes * MINUTE;
    }

    /**
     * A night from 22:00 of the report day starting at {@code noon}: in bed 22:00-01:47 (moving the first
     * 5 minutes, asleep from 22:05, a turn-over with 2 minutes of moving at 00:05), out of bed 10 minutes,
     * back 01:57-04:50 (3 minutes of moving at 04:27), then off bed. Worked out by the server's rules: deep
     * sleep 5 h 40 min, light 55 min, 1 time out of bed, 3 body moves, 1 turn-over, heart rate 55-80.
     */
    static void addNight(String devId, long noon) {
        long t = noon + 10 * 60 * MINUTE;
        t = addMinutes(devId, t, 5, 2, 80, 18, 1);
        t = addMinutes(devId, t, 120, 1, 60, 14, 1);
        t = addMinutes(devId, t, 2, 2, 70, 16, 2);
        t = addMinutes(devId, t, 100, 1, 55, 13, 2);
        t = addMinutes(devId, t, 10, 0, 0, 0, 0);
        t = addMinutes(devId, t, 150, 1, 58, 14, 3);
        t = addMinutes(devId, t, 3, 2, 75, 17, 3);
        t = addMinutes(devId, t, 20, 1, 62, 15, 3);
        addMinutes(devId, t, 5, 0, 0, 0, 0);
    }

    /** The screen's fragment of the given class once its view is built. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        Object[] found = new Object[1];
        Screens.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return (T) found[0];
    }
}
