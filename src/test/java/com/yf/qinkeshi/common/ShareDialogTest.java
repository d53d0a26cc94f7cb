/*
 * Logs in to reach the main screen and opens its popup menu from the right-hand icon. It taps
 * share there and inspects the dialog that appears. The popup comes from the shadow application's
 * latest popup window, and the dialog comes from Screens.latestDialog(). Grid items are maps whose
 * "ItemText" entry is the label shown.
 */
package com.yf.qinkeshi.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share sheet as the main screen opens it from its menu: the platforms listed, a tap handed back, cancel. */
@RunWith(AppTestRunner.class)
public class ShareDialogTest {

    @Test
    public void theShareSheetListsThePlatformsAndATapReachesTheScreen() throws Exception {
        Activity main = Screens.start(Screens.logIn("sharedlg1", "secret9"));

        main.findViewById(R.id.iv_right).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.layout_share).performClick();
        // Idling the main looper runs any posted dismiss and show work before the menu and dialog
        // states are asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isShowing());

        Dialog sheet = Screens.latestDialog();
        assertTrue(sheet.isShowing());
        GridView grid = (GridView) sheet.getWindow().findViewById(R.id.share_gridView);
        // Exactly four entries, checked in adapter order by the following assertion.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(Arrays.asList("朋友圈", "微信好友", "新浪微博", "QQ"), Arrays.asList(
                label(grid, 0), label(grid, 1), label(grid, 2), label(grid, 3)));

        // The click is made with no view, at position 1 and id 1. The toast is expected to show
        // the label at position 1, the second of the four.
        grid.performItemClick(null, 1, 1);
        assertEquals("微信好友", ShadowToast.getTextOfLatestToast());

        sheet.getWindow().findViewById(R.id.share_cancel).performClick();
        assertFalse(sheet.isShowing());
    }

    @SuppressWarnings("unchecked")
    private static String label(GridView grid, int position) {
        // Each item is a Map keyed by "ItemText", the layout that SimpleAdapter rows use; the cast
        // assumes that shape.
        return (String) ((java.util.Map<String, Object>) grid.getItemAtPosition(position)).get("ItemText");
    }
}
