/*
 * Adds two tabs to FlowLayout and checks the resulting view tree: the layout has exactly one
 * child, a HorizontalScrollView, and the scroller's inner container holds one view per tab. tab()
 * builds each FileFlowLayoutModel from a fixed id and label.
 */
package com.yf.qinkeshi.view.fileflowlayout.view;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.yf.qinkeshi.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The care persons' group trail: the root tab, then one tab per group walked into. */
@RunWith(AppTestRunner.class)
public class FlowLayoutTest {

    /**
     * An anonymous model returns the captured id and text unchanged.
     */
    private static FlowLayout.FileFlowLayoutModel tab(final String id, final String text) {
        return new FlowLayout.FileFlowLayoutModel() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getText() {
                return text;
            }
        };
    }

    @Test
    public void theTabsSitOnlyInTheScroller() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlowLayout flow = new FlowLayout(activity);
        flow.addTab(tab("0", "All"));
        flow.addTab(tab("g1", "Ward"));

        // The tabs are not direct children of the layout; its only child is the scroller.
        assertEquals(1, flow.getChildCount());
        assertTrue(flow.getChildAt(0) instanceof HorizontalScrollView);
        // The scroller's first child has two children, one for each tab added.
        assertEquals(2, ((ViewGroup) ((HorizontalScrollView) flow.getChildAt(0)).getChildAt(0)).getChildCount());
    }
}
