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

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

    /** The care person made by the last {@link #home}. */
    static String cpId;

    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    /**
     * Starts the Activity as {@link Screens#start} does, keeping it to be destroyed by {@link #closeAll}, so
     * its pollers and streams end with the test.
     */
    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            STARTED.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Destroys the Activities started here, newest first (run after each test). */
    static void closeAll() {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            try {
                STARTED.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by the app
            }
        }
        STARTED.clear();
    }

    /** Sends a started Activity to the background and brings it back (pause, stop, restart, start, resume). */
    static void leaveAndReturn(Activity activity) {
        for (ActivityController<?> controller : STARTED) {
            if (controller.get() == activity) {
                controller.pause().stop().restart().start().resume();
            }
        }
    }

    /** Logs in as {@code user} with a care person "Grandma" (bound to the belt {@code devId} unless null); the MainActivity intent. */
    static Intent home(String user, String devId) throws Exception {
        forgetEarlierApp();
        Intent main = Screens.logIn(user, "secret9");
        String owner = EcsEncryptor.md5_16bytes(user);
        String cid = TestServer.get().addCarePerson(owner, "Grandma", null);
        cpId = cid;
        if (devId != null) {
            TestServer.get().addDevice(owner, "Mattress", devId, new HashMap<>());
            TestServer.get().attachDevice(cid, devId, "Mattress");
        }
        return main;
    }

    /** Starts the home screen and taps the sleep ring of the care person's page; the intent it starts. */
    static Intent tapSleepRing(Intent main) {
        FragmentActivity home = (FragmentActivity) start(main);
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
        return (SleepReportActivity) start(tapSleepRing(home(user, devId)));
    }

    /**
     * Drops what the app's singletons kept from an earlier test's Application (the preferences of its
     * context, its database, its session), as a fresh start of the app would.
     */
    static void forgetEarlierApp() throws Exception {
        for (String[] f : new String[][]{{"com.yf.qinkeshi.util.SharedPreUtil", "_instSelf"},
                {"com.yf.qinkeshi.util.DBManagerUtil", "_dbManager"}, {"com.yf.qinkeshi.activity.um.LoginActivity", "_session_id"}}) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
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

    /** The screen's fragment (or a fragment inside one) of the given class once its view is built. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        Object[] found = new Object[1];
        Screens.waitFor(() -> (found[0] = find(activity.getSupportFragmentManager().getFragments(), cls)) != null);
        return (T) found[0];
    }

    private static Fragment find(List<Fragment> fragments, Class<? extends Fragment> cls) {
        for (Fragment f : fragments) {
            if (cls.isInstance(f) && f.getView() != null) {
                return f;
            }
            Fragment inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), cls) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
