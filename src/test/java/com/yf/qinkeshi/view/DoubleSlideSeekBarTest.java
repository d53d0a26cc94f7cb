package com.yf.qinkeshi.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.yf.qinkeshi.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The reminder-time range bar as the push settings use it: stored HHmm times in, the dragged range out. */
@RunWith(AppTestRunner.class)
public class DoubleSlideSeekBarTest {

    @Test
    public void aNightRangeIsReversedAndDraggingItsStartReportsTheNewRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DoubleSlideSeekBar bar = new DoubleSlideSeekBar(activity);
        activity.setContentView(bar);
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 100);
        final float[] reported = new float[3];
        bar.setOnRangeListener(new DoubleSlideSeekBar.onRangeListener() {
            @Override
            public void onRange(float s, float e, boolean reversed) {
                reported[0] = s;
                reported[1] = e;
                reported[2] = reversed ? 1 : 0;
            }
        });

        // Stored as start 22:00, end 06:00 (the settings screen's parse of the HHmm numbers).
        bar.setValue(DoubleSlideSeekBar.parse(2200), DoubleSlideSeekBar.parse(600));
        assertEquals(true, bar.isReversal());
        assertEquals("22:00 - next day 06:00", bar.getRangeText());

        // Drag the 22:00 thumb (the right one) to 23:00.
        float from = xOf(bar, 44);
        float to = xOf(bar, 46);
        touch(bar, MotionEvent.ACTION_DOWN, from);
        touch(bar, MotionEvent.ACTION_MOVE, (from + to) / 2);
        touch(bar, MotionEvent.ACTION_UP, to);

        assertArrayEquals(new float[]{12, 46, 1}, reported, 0f);
        assertEquals("2300", DoubleSlideSeekBar.getTime((int) reported[1], false));
        assertEquals("600", DoubleSlideSeekBar.getTime((int) reported[0], false));
        assertEquals("23:00 - next day 06:00", bar.getRangeText());
    }

    /** Where position p lies on the bar: the track runs between 12dp from each edge. */
    private static float xOf(View bar, int p) {
        float inset = 12 * bar.getResources().getDisplayMetrics().density;
        return inset + (bar.getWidth() - 2 * inset) * p / DoubleSlideSeekBar.MAX_POSITION;
    }

    private static void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 60, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
