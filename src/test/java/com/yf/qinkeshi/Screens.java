package com.yf.qinkeshi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app's screens as the host would: launch, wait for the worker threads, follow started Activities. */
public final class Screens {

    private Screens() {
    }

    /** The launcher Activity, started from the manifest's launch intent. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the Activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Logs in through the app's own LoginActivity (an account on the stand-in server, the name and password
     * filled in as RegisterActivity hands them back, the log-in button tapped) and returns the MainActivity
     * intent it starts. The name must have five characters or more (LoginActivity cuts it to five).
     */
    public static Intent logIn(String name, String password) throws Exception {
        Accounts.add(name, password, "Qinkeshi");
        Intent login = new Intent(RuntimeEnvironment.getApplication(), com.yf.qinkeshi.activity.um.LoginActivity.class);
        login.putExtra(com.yf.qinkeshi.activity.um.RegisterActivity.USER_NAME, name);
        login.putExtra(com.yf.qinkeshi.activity.um.RegisterActivity.PASSWORD, password);
        Activity activity = start(login);
        activity.findViewById(R.id.btn_log_reg_login).performClick();
        return nextStarted(activity);
    }

    /** Runs the main looper, letting worker threads (server calls) finish, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 120000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the activity starts another of the app's Activities, and returns that intent. */
    public static Intent nextStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            next[0] = shadowOf(activity).getNextStartedActivity();
            if (next[0] != null && next[0].getComponent() == null) {
                System.out.println("(started outside the app: " + next[0] + ")");
                return false;
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Every Activity intent started in the app since the last look, in order. */
    public static List<Intent> startedSoFar() {
        List<Intent> all = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            all.add(i);
        }
        return all;
    }

    /** Waits until an Activity of this class has been started, adding what starts meanwhile to seen. */
    public static Intent waitStarted(Class<?> cls, List<Intent> seen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            seen.addAll(startedSoFar());
            for (Intent i : seen) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Drags the view down far and lets go, as a pull-to-refresh. */
    public static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 2000, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 2000, 0));
    }

    /** A flag that turns true once the adapter reports a change. */
    public static boolean[] watchChanges(Adapter adapter) {
        boolean[] changed = {false};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        return changed;
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the visible TextViews (buttons and edits too) under the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
