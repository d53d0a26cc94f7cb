/*
 * Tests the height picker for a care person: it opens with 170 passed as the "cpHeight" extra,
 * then checks the wheel's starting item, its label and its item count. A slow touch drag moves the
 * wheel, and the OK button is clicked. The picked height must come back on the default EventBus as
 * a ReturnCpHeightEvent, and the screen must finish. A small subscriber class captures that event,
 * and a helper sends each touch to the wheel.
 */
package com.yf.qinkeshi.activity.cpm;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.event.CpOptionsEvent;
import com.yf.qinkeshi.view.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The height wheel as the care person editor opens it: its values, a drag, and OK handing on the picked height. */
@RunWith(AppTestRunner.class)
public class EditCpHeightActivityTest {

    /**
     * Captures the height from the return event; -1 means no event arrived. EventBus finds the
     * public onEvent method by its parameter type.
     */
    public static class HeightSubscriber {
        public int height = -1;

        public void onEvent(CpOptionsEvent.ReturnCpHeightEvent event) {
            height = event.getCpHeight();
        }
    }

    @Test
    public void draggingTheWheelUpTwoItemsAndOkReturnsTheHeightTwoCentimetresMore() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditCpHeightActivity.class);
        intent.putExtra("cpHeight", 170);
        EditCpHeightActivity activity = Robolectric.buildActivity(EditCpHeightActivity.class, intent).setup().get();
        WheelView wheel = (WheelView) activity.findViewById(R.id.pickerview_age);

        // The wheel's index is the height minus 30: index 140 shows 170cm. With 221 items, one per
        // centimetre, the range is 30cm to 250cm.
        assertEquals(140, wheel.getCurrentItem());
        View item = wheel.getViewAdapter().getItem(wheel.getCurrentItem(), null, null);
        assertEquals("170cm", ((TextView) item).getText().toString());
        assertEquals(221, wheel.getViewAdapter().getItemsCount());

        // A slow drag of two items and a bit upwards, then let go: the wheel settles on 172.
        item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The adapter's item view has never been laid out, so it is measured unconstrained to get
        // the height of one row.
        float itemHeight = item.getMeasuredHeight();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(wheel, t, t, MotionEvent.ACTION_DOWN, x, y);
        // Nine moves, 500 ms apart, each shift the finger up by 2.3/9 of a row. The drag is slow,
        // so it should settle rather than fling.
        for (int i = 1; i <= 9; i++) {
            touch(wheel, t, t + i * 500, MotionEvent.ACTION_MOVE, x, y - i * (2.3f * itemHeight) / 9);
        }
        // Released 2.3 rows up; the wheel snaps to the nearest whole item, 2 rows on, which is
        // index 142.
        touch(wheel, t, t + 6000, MotionEvent.ACTION_UP, x, y - 2.3f * itemHeight);
        // Lets the wheel's settling scroll, posted on the main looper, run to completion before
        // the index is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(142, wheel.getCurrentItem());

        HeightSubscriber subscriber = new HeightSubscriber();
        EventBus.getDefault().register(subscriber);
        // The subscriber is registered only around the click and always unregistered. The default
        // bus is global and would otherwise keep it for later tests.
        try {
            activity.findViewById(R.id.tv_right).performClick();
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        // Index 142 maps to 30 + 142 = 172.
        assertEquals(172, subscriber.height);
        assertEquals(true, activity.isFinishing());
    }

    /**
     * All events of one gesture share the same down time. Each event is recycled after dispatch.
     */
    private static void touch(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
