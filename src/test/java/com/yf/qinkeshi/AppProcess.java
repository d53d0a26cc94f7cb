package com.yf.qinkeshi;

import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.util.SharedPreUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * The app's static state as a new process has it. Robolectric keeps the app's classes (and so their
 * statics) from one test to the next, while each test gets a new Application; the stored preferences
 * of the current Application are kept. Screens of an earlier test stay subscribed to the old event bus and
 * would answer this test's events (a LoginActivity logging its own user in again); a new bus leaves them behind.
 * AppTestRunner calls {@link #restart()} before each test; a test calls it to start the app again.
 */
public final class AppProcess {

    private AppProcess() {
    }

    /** Clears the in-memory state a restart clears: the event bus, the cached user and session. */
    public static void restart() {
        set(EventBus.class, "defaultInstance");
        set(SharedPreUtil.class, "_instSelf");
        set(SharedPreUtil.class, "_user");
        SharedPreUtil.setUserName(null);
        LoginActivity.setSessionId(null);
    }

    private static void set(Class<?> cls, String field) {
        try {
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
