package com.yf.qinkeshi.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.view.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's dialogs: the exit prompt's buttons and the share sheet's platforms. */
@RunWith(AppTestRunner.class)
public class MainActivityDialogsTest {

    @Test
    public void backAsksFirstCancelStaysAndOkLeaves() throws Exception {
        Activity main = Screens.start(Screens.logIn("exitdlg1", "secret9"));

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        CustomDialog dialog = (CustomDialog) Screens.latestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Screens.visibleTexts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.sure_to_exit)));
        dialog.getNegativeButton().performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = (CustomDialog) Screens.latestDialog();
        dialog.getPositiveButton().performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theShareSheetListsThePlatformsAndATapReachesTheScreen() throws Exception {
        Activity main = Screens.start(Screens.logIn("sharedlg1", "secret9"));

        main.findViewById(R.id.iv_right).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.layout_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isShowing());

        Dialog sheet = Screens.latestDialog();
        assertTrue(sheet.isShowing());
        GridView grid = (GridView) sheet.getWindow().findViewById(R.id.share_gridView);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(Arrays.asList("朋友圈", "微信好友", "新浪微博", "QQ"), Arrays.asList(
                label(grid, 0), label(grid, 1), label(grid, 2), label(grid, 3)));

        grid.performItemClick(null, 1, 1);
        assertEquals("微信好友", ShadowToast.getTextOfLatestToast());

        sheet.getWindow().findViewById(R.id.share_cancel).performClick();
        assertFalse(sheet.isShowing());
    }

    @SuppressWarnings("unchecked")
    private static String label(GridView grid, int position) {
        return (String) ((java.util.Map<String, Object>) grid.getItemAtPosition(position)).get("ItemText");
    }
}
