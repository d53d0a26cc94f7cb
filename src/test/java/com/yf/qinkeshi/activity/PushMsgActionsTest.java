/*
 * Covers what can be done in the message list: searching by keyword, copying and deleting through
 * a message's long-press popup, deleting several at once, and marking as read a message that
 * arrives while the list is open. Messages are seeded through PushMsgListTest.push. openList opens
 * the full list from the main screen and waits for the newest message. popupAction long-presses a
 * row found by its text and taps one popup entry. onServer checks the server's stored message
 * texts. Two tests turn push delivery off, so that messages come in only through the list's own
 * loading.
 */
package com.yf.qinkeshi.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PushMsgActionsTest {

    @Test
    public void searchShowsOnlyTheMatchingMessages() throws Exception {
        TestServer.get().setPushListener(null);
        String user = EcsEncryptor.md5_16bytes("pushsr01");
        Activity main = Screens.start(Pushes.logIn("pushsr01", "pw1234"));
        // Times a second apart fix the order, with the later message the newest.
        long now = System.currentTimeMillis();
        PushMsgListTest.push(user, "Left the bed at night", 0, now - 3000);
        PushMsgListTest.push(user, "Belt came online", 1, now - 2000);
        Activity list = openList(main, "Belt came online");

        EditText search = list.findViewById(R.id.edt_search);
        search.setText("bed");
        // onEditorAction with IME_ACTION_SEARCH plays the keyboard's search key.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for the non-matching message to leave the list, then checks that the matching one
        // stayed.
        Screens.waitFor(() -> !PushMsgListTest.shown(list).contains("Belt came online"));
        assertTrue(PushMsgListTest.shown(list).contains("Left the bed at night"));

        // Clearing the box and searching again: nothing newer on the server, and the whole list is back.
        ShadowToast.reset();
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.waitFor(() -> list.getString(R.string.no_more_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PushMsgListTest.shown(list).contains("Belt came online"));
    }

    @Test
    public void copyDeleteOneAndDeleteSeveral() throws Exception {
        TestServer.get().setPushListener(null);
        String user = EcsEncryptor.md5_16bytes("pushdl01");
        Activity main = Screens.start(Pushes.logIn("pushdl01", "pw1234"));
        long now = System.currentTimeMillis();
        PushMsgListTest.push(user, "First note", 1, now - 4000);
        PushMsgListTest.push(user, "Second note", 1, now - 3000);
        PushMsgListTest.push(user, "Third note", 1, now - 2000);
        Activity list = openList(main, "Third note");

        // Copy puts the message text on the system clipboard.
        popupAction(list, "First note", R.id.ll_msg_copy);
        ClipboardManager clip = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("First note", clip.getPrimaryClip().getItemAt(0).getText().toString());

        popupAction(list, "First note", R.id.ll_msg_delete);
        // Delete must remove both the row and the server's copy, and both are awaited.
        Screens.waitFor(() -> !PushMsgListTest.shown(list).contains("First note") && !onServer(user, "First note"));

        // More options starts multi-select with Second note already chosen; tapping Third note
        // adds it, and tv_delete_all removes both from the server.
        popupAction(list, "Second note", R.id.ll_msg_more_opt);
        text(list, "Third note").performClick();
        list.findViewById(R.id.tv_delete_all).performClick();
        Screens.waitFor(() -> !onServer(user, "Second note") && !onServer(user, "Third note"));
        assertFalse(PushMsgListTest.shown(list).contains("Third note"));
    }

    @Test
    public void aMessageArrivingInTheOpenListIsMarkedReadAndTheBadgeFollows() throws Exception {
        String user = EcsEncryptor.md5_16bytes("pushmk01");
        Pushes.connect();
        // The controller is kept so the main screen can be paused, stopped and later restarted by
        // hand around the list.
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class,
                Pushes.logIn("pushmk01", "pw1234")).setup();
        MainActivity main = mainScreen.get();
        Screens.waitFor(() -> TestServer.get().getAccount(user).jpushRegId != null);
        View badge = main.findViewById(R.id.dfv_alarm_msg);

        // iv_msg opens the alarm list, and main is paused and stopped before that list is set up.
        main.findViewById(R.id.iv_msg).performClick();
        mainScreen.pause().stop();
        ActivityController<PushMsgActivity> listing = Robolectric.buildActivity(PushMsgActivity.class,
                Screens.nextStarted(main)).setup();
        // A priority-0 message is pushed while the list is in front.
        String id = PushMsgListTest.push(user, "Fall detected", 0, System.currentTimeMillis());
        // The open list marks the new message as read on the server.
        Screens.waitFor(() -> TestServer.get().isMessageRead(id));
        Screens.waitFor(() -> PushMsgListTest.shown(listing.get()).contains("Fall detected"));
        listing.pause().stop().destroy();
        // Once main is back in front, the alarm badge becomes hidden, because the only alarm has
        // been read.
        mainScreen.restart().start().resume();
        Screens.waitFor(() -> badge.getVisibility() == View.GONE);

        // A new alarm arriving while main is in front shows the badge again.
        PushMsgListTest.push(user, "Fall detected again", 0, System.currentTimeMillis());
        Screens.waitFor(() -> badge.getVisibility() == View.VISIBLE);
    }

    private static Activity openList(Activity main, String newest) {
        // btn_msessage_center opens the full message list.
        main.findViewById(R.id.btn_msessage_center).performClick();
        Activity list = Screens.start(Screens.nextStarted(main));
        Screens.waitFor(() -> PushMsgListTest.shown(list).contains(newest));
        return list;
    }

    private static void popupAction(Activity list, String content, int action) {
        // Lays the list out first, so its rows exist to be found and long-pressed.
        PushMsgListTest.shown(list);
        text(list, content).performLongClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(action).performClick();
        Screens.waitFor(() -> true);
    }

    private static TextView text(Activity list, String content) {
        PushMsgListTest.shown(list);
        TextView t = find(list.findViewById(R.id.lv_msg), content);
        if (t == null) {
            throw new AssertionError("not shown: " + content);
        }
        return t;
    }

    /**
     * Depth-first search for the first TextView whose text equals content exactly; returns null
     * when there is none.
     */
    private static TextView find(View v, String content) {
        if (v instanceof TextView && content.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), content);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static boolean onServer(String user, String content) {
        for (String m : TestServer.get().getMessageTexts(user)) {
            // The closing quote in the pattern means "First note" does not match a longer content
            // that merely starts with it.
            if (m.contains("\"content\":\"" + content + "\"")) {
                return true;
            }
        }
        return false;
    }
}
