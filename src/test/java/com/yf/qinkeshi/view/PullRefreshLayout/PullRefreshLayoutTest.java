/*
 * Wraps a two-row ListView in PullRefreshLayout, configured with style 3 and durations (700, 0).
 * It sends synthetic vertical drags and records listener calls in order. A 60dp pull gives no
 * callback even after a second. A 150dp pull calls onRefresh at once, and after a further second
 * of looper time onComplete follows, refreshing is off, and the list sits back at translation 0.
 * Distances are given in dp through the display density, so the outcome does not depend on screen
 * density.
 */
package com.yf.qinkeshi.view.PullRefreshLayout;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.yf.qinkeshi.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pull-to-refresh over a list, set up as the list screens do (ring style, 700 ms, no return time). */
@RunWith(AppTestRunner.class)
public class PullRefreshLayoutTest {

    @Test
    public void aPullPastTheTriggerRefreshesOnceAndAShortPullDoesNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullRefreshLayout layout = new PullRefreshLayout(activity);
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        layout.addView(list);
        activity.setContentView(layout);
        layout.setRefreshStyle(3);
        layout.setDurations(700, 0);
        final List<String> calls = new ArrayList<>();
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onComplete() {
                calls.add("complete");
            }
        });
        // Idling lets the layout pass and any posted setup run, so the touches reach measured
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        float dp = activity.getResources().getDisplayMetrics().density;

        // The 60dp pull stays short of the trigger. The second of idle time lets any return
        // animation finish, and no callback may appear.
        pull(layout, 60 * dp);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(calls.isEmpty());

        // The 150dp pull passes the trigger, and onRefresh is already recorded when the UP event
        // is dispatched, before the looper is idled.
        pull(layout, 150 * dp);
        assertEquals(Arrays.asList("refresh"), calls);
        assertTrue(layout.isRefreshing());
        // One second of looper time exceeds the 700 ms duration. By then onComplete has run and
        // the list is back at translation 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("refresh", "complete"), calls);
        assertFalse(layout.isRefreshing());
        assertEquals(0f, list.getTranslationY(), 0f);
    }

    /**
     * Sends DOWN at (100, 50) px, then five equal MOVE steps, then UP at the full distance; a
     * 150dp pull moves 30dp per step.
     */
    private static void pull(View layout, float distance) {
        float x = 100;
        float y = 50;
        send(layout, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) {
            send(layout, MotionEvent.ACTION_MOVE, x, y + distance * i / 5);
        }
        send(layout, MotionEvent.ACTION_UP, x, y + distance);
    }

    private static void send(View view, int action, float x, float y) {
        // downTime, eventTime and metaState are all 0. recycle returns the event to the pool once
        // it has been dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
