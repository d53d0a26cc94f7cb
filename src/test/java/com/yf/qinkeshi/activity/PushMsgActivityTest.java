package com.yf.qinkeshi.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.domain.PushMsgRecord;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.standin.StandInServer;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message list opened from the main screen, against the messages the stand-in server holds. */
@RunWith(AppTestRunner.class)
public class PushMsgActivityTest {

    private final StandInServer server = TestServer.get();

    static String push(String name, String content, int priority, long time) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("content", content);
        m.put("priority", priority);
        m.put("devType", "Smb");
        m.put("devId", "SMB-" + name);
        m.put("time", time);
        return TestServer.get().pushMessage(EcsEncryptor.md5_16bytes(name), m);
    }

    /** Taps the main screen's view and starts the message list it opens. */
    static Activity openFrom(Activity main, int viewId) {
        main.findViewById(viewId).performClick();
        return Screens.start(Screens.nextStarted(main));
    }

    static List<String> rows(Activity list) {
        ListView lv = list.findViewById(R.id.lv_msg);
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof PushMsgRecord) {
                contents.add(((PushMsgRecord) o).getContent());
            }
        }
        return contents;
    }

    static void waitForRows(Activity list, String... contents) {
        Screens.waitFor(() -> rows(list).equals(Arrays.asList(contents)));
    }

    /** The message text of the shown row holding that content. */
    static TextView row(Activity list, String content) {
        ListView lv = list.findViewById(R.id.lv_msg);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof PushMsgRecord && content.equals(((PushMsgRecord) o).getContent())) {
                lv.setSelection(i); // scrolled to, as the user would
            }
        }
        TextView[] found = new TextView[1];
        Screens.waitFor(() -> (found[0] = find(lv, content)) != null);
        return found[0];
    }

    private static TextView find(View v, String content) {
        if (v.getId() == R.id.tv_msg_content && content.equals(((TextView) v).getText().toString())) {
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

    /** Long-presses the row and taps an option of its popup. */
    private static void popupOption(Activity list, String content, int optionId) {
        row(list, content).performLongClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(optionId).performClick();
    }

    private static boolean onServer(String name, String id) {
        // The server's JsonObjects come from another class loader: compared as text.
        return TestServer.get().getMessages(EcsEncryptor.md5_16bytes(name)).toString().contains("\"" + id + "\"");
    }

    @Test
    public void theListShowsAllOrAlarmsAndAPullAfterAnOfflineStartLoadsOlderOnes() throws Exception {
        Intent mainIntent = Screens.logIn("pmlist1", "secret9");
        long now = System.currentTimeMillis();
        push("pmlist1", "Heart rate high", PushMsgRecord.PRIORITY_ALARM, now - 2000);
        push("pmlist1", "Left the bed", PushMsgRecord.PRIORITY_NOTIFICATION, now - 1000);
        Activity main = Screens.start(mainIntent);

        Activity all = openFrom(main, R.id.btn_msessage_center);
        waitForRows(all, "Heart rate high", "Left the bed");
        all.finish();
        waitForRows(openFrom(main, R.id.iv_msg), "Heart rate high");

        // Without a network the list comes from what was stored; once back, a pull fetches older ones.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        push("pmlist1", "Got up at night", PushMsgRecord.PRIORITY_NOTIFICATION, now - 3000);
        shadowOf(cm).setActiveNetworkInfo(null);
        PushMsgActivity offline;
        try {
            offline = (PushMsgActivity) openFrom(main, R.id.btn_msessage_center);
            waitForRows(offline, "Heart rate high", "Left the bed");
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
        }
        offline.onRefresh();
        waitForRows(offline, "Got up at night", "Heart rate high", "Left the bed");
        assertEquals("Loaded 1 message(s)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSearchShowsTheServersMatches() throws Exception {
        Intent mainIntent = Screens.logIn("pmsearch1", "secret9");
        long now = System.currentTimeMillis();
        push("pmsearch1", "Left the bed", PushMsgRecord.PRIORITY_NOTIFICATION, now - 3000);
        push("pmsearch1", "Heart rate high", PushMsgRecord.PRIORITY_ALARM, now - 2000);
        push("pmsearch1", "Back in bed", PushMsgRecord.PRIORITY_NOTIFICATION, now - 1000);
        Activity list = openFrom(Screens.start(mainIntent), R.id.btn_msessage_center);
        waitForRows(list, "Left the bed", "Heart rate high", "Back in bed");

        EditText search = list.findViewById(R.id.edt_search);
        search.setText("bed");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForRows(list, "Left the bed", "Back in bed");
        assertEquals("Loaded 2 message(s)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyDeleteOneAndDeleteSeveral() throws Exception {
        Intent mainIntent = Screens.logIn("pmdelete1", "secret9");
        long now = System.currentTimeMillis();
        String a = push("pmdelete1", "First alarm", PushMsgRecord.PRIORITY_ALARM, now - 3000);
        String b = push("pmdelete1", "Second alarm", PushMsgRecord.PRIORITY_ALARM, now - 2000);
        String c = push("pmdelete1", "Third alarm", PushMsgRecord.PRIORITY_ALARM, now - 1000);
        Activity list = openFrom(Screens.start(mainIntent), R.id.btn_msessage_center);
        waitForRows(list, "First alarm", "Second alarm", "Third alarm");

        popupOption(list, "Second alarm", R.id.ll_msg_copy);
        ClipboardManager clip = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Second alarm", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        popupOption(list, "Second alarm", R.id.ll_msg_delete);
        waitForRows(list, "First alarm", "Third alarm");
        Screens.waitFor(() -> !onServer("pmdelete1", b));

        // "More" selects the pressed message; a tap adds another; the bottom bar deletes both.
        popupOption(list, "First alarm", R.id.ll_msg_more_opt);
        row(list, "Third alarm").performClick();
        list.findViewById(R.id.tv_delete_all).performClick();
        waitForRows(list);
        Screens.waitFor(() -> !onServer("pmdelete1", a) && !onServer("pmdelete1", c));
        assertEquals(View.GONE, list.findViewById(R.id.ll_bottom).getVisibility());
    }

    @Test
    public void tappingAMessageMarksItReadAndTheMainBadgeFollows() throws Exception {
        Intent mainIntent = Screens.logIn("pmread01", "secret9");
        String id = push("pmread01", "Heart rate high", PushMsgRecord.PRIORITY_ALARM, System.currentTimeMillis());
        push("pmread01", "Left the bed", PushMsgRecord.PRIORITY_NOTIFICATION, System.currentTimeMillis());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        View alarmBadge = main.get().findViewById(R.id.dfv_alarm_msg);
        Screens.waitFor(() -> alarmBadge.getVisibility() == View.VISIBLE);

        main.pause();
        Activity list = openFrom(main.get(), R.id.iv_msg);
        row(list, "Heart rate high").performClick();
        Screens.waitFor(() -> server.isMessageRead(id));
        list.finish();

        // Back on the main screen the counts come from the server again: one unread message, no unread alarm.
        main.resume();
        Screens.waitFor(() -> main.get().findViewById(R.id.dfv_all_msg).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, alarmBadge.getVisibility());
    }
}
