/*
 * Fills a PullDownRefreshListView with two rows and logs item clicks, refreshes and load-more
 * calls into one list. A finger goes down on the second visible child, is dragged 300dp down in
 * five steps, and is lifted. After a second of looper time the log must hold only "refresh": the
 * touched row must not be clicked, and onLoadMore must not fire.
 */
package com.yf.qinkeshi.view.pulldownrefreshlistview;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.yf.qinkeshi.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The message list's pull-down header, pulled open with a finger that went down on a row. */
@RunWith(AppTestRunner.class)
public class PullDownRefreshListViewTest {

    @Test
    public void pullingTheHeaderOpenFromARowRefreshesWithoutClickingTheRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullDownRefreshListView list = new PullDownRefreshListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        activity.setContentView(list);
        final List<String> calls = new ArrayList<>();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                calls.add("click " + position);
            }
        });
        list.setRefreshListViewListener(new PullDownRefreshListView.PullRefreshListViewListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("load more");
            }
        });
        // Idling lays out the list, so getChildAt returns measured rows with real tops.
        shadowOf(Looper.getMainLooper()).idle();
        // Display density turns the 300dp drag into pixels, so the pull distance does not depend
        // on screen density.
        float dp = activity.getResources().getDisplayMetrics().density;

        float x = 100;
        // Five pixels below the top of the second visible child, so the touch starts inside a row
        // rather than above the list.
        float y = list.getChildAt(1).getTop() + 5;
        // The drag moves straight down in five 60dp steps at a fixed x, then lifts at the full
        // 300dp.
        send(list, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) {
            send(list, MotionEvent.ACTION_MOVE, x, y + 300 * dp * i / 5);
        }
        send(list, MotionEvent.ACTION_UP, x, y + 300 * dp);
        // A ListView item click is posted to the main looper, so idling here would reveal a click
        // that had been queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Exactly one entry: onRefresh once, with no onItemClick for the touched row and no
        // onLoadMore.
        assertEquals(Arrays.asList("refresh"), calls);
    }

    /**
     * downTime, eventTime and metaState are all 0, and the event is recycled after dispatch.
     */
    private static void send(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
