/*
 * Checks the push-settings tab of the care-person editor, reached by tapping the name on the home
 * page and selecting tab 1. Settings are seeded into or read back from the test server by cid.
 * Each setting row opens a dialog with one or two number pickers, which choose fills by typing and
 * confirming; save taps the title bar's Save and waits for the editor to close before reading the
 * server. The tests cover how values become summary texts and stored units, how the pickers clamp
 * values, and leaving the editor while the save is under way.
 */
package com.yf.qinkeshi.activity.cpm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class EditCarePersonPushConfigFragmentTest {

    @Test
    public void settingsLoadedFromTheServerAreChangedThroughEachDialogAndSaved() throws Exception {
        Intent main = Screens.logIn("cppush01", "secret9");
        String cid = CpData.person("cppush01", "Rita", "Mattress", "smb-push1");
        Map<String, Object> held = new HashMap<>();
        // Seeded in the server's units: duration in seconds, so 600 shows as an interval of 10
        // minutes, and bedTime as an hhmm number, so 2100 shows as 21:00.
        held.put("heartRateAlert", map("state", 2, "critical", 130, "minCritical", 45, "repetitions", 2, "duration", 600));
        held.put("bedTime", map("state", 1, "critical", 2100));
        TestServer.get().setMsgSetting(cid, held);
        Activity editor = openPushTab(main, "Rita");
        TextView heart = editor.findViewById(R.id.heart_limit_value_setting_info);
        // The summary texts stay empty until the server's settings have loaded.
        Screens.waitFor(() -> heart.getText().length() > 0);
        assertEquals(Arrays.asList("心率报警最大值: 130,最小值: 45", "重复2次/间隔10分钟", "未上床提醒时间: 21:00"),
                Arrays.asList(text(heart), text(editor, R.id.heart_remind_repeat_btn), text(editor, R.id.not_go_bed_setting_info)));

        // For the heart-rate reminder, count 4 and interval 15 become 4 repetitions and a duration
        // of 900 seconds.
        choose(editor, R.id.heart_remind_repeat_btn, "4", "15");
        // A single tap moves the inactivity switch to its next state, which the save expects to be
        // 2.
        tap(editor.findViewById(R.id.switchBtn_inactivity));
        // Here the interval is in hours, so 2 is saved as 7200 seconds.
        choose(editor, R.id.inactivity_remind_repeat_btn, "3", "2");
        choose(editor, R.id.heart_limit_value_setting, "120", "50");
        // Hour and minute are joined into 2230.
        choose(editor, R.id.not_go_bed_setting, "22", "30");
        choose(editor, R.id.un_turn_over_setting, "5");
        assertEquals(Arrays.asList("重复4次/间隔15分钟", "重复3次/间隔2小时", "心率报警最大值: 120,最小值: 50",
                "未上床提醒时间: 22:30", "未翻身提醒时长: 5小时"), Arrays.asList(text(editor, R.id.heart_remind_repeat_btn),
                text(editor, R.id.inactivity_remind_repeat_btn), text(heart), text(editor, R.id.not_go_bed_setting_info),
                text(editor, R.id.un_turn_over_time_btn_info)));

        JsonObject saved = save(editor, cid);
        JsonObject rate = saved.getAsJsonObject("heartRateAlert");
        JsonObject inactivity = saved.getAsJsonObject("inactivity");
        // The seeded heart-rate state 2 is kept, and unTurnOver's critical holds the hours as
        // typed.
        assertEquals(Arrays.asList(2, 120, 50, 4, 900, 2, 3, 7200, 2230, 5), Arrays.asList(
                rate.get("state").getAsInt(), rate.get("critical").getAsInt(), rate.get("minCritical").getAsInt(),
                rate.get("repetitions").getAsInt(), rate.get("duration").getAsInt(),
                inactivity.get("state").getAsInt(), inactivity.get("repetitions").getAsInt(), inactivity.get("duration").getAsInt(),
                saved.getAsJsonObject("bedTime").get("critical").getAsInt(),
                saved.getAsJsonObject("unTurnOver").get("critical").getAsInt()));
    }

    /**
     * The heart-rate pickers hold 90-150 (highest) and 0-60 (lowest): a stored value outside them (a new
     * person's default 30) is confirmed as the picker shows it, as is the default 30 in the 1-24 hours picker
     * of not turning over; typed values beyond them are refused, the edges are taken.
     */
    @Test
    public void heartRateLimitsAndUnturnedHoursStayWithinThePickersRanges() throws Exception {
        Intent main = Screens.logIn("cppush02", "secret9");
        String cid = CpData.person("cppush02", "Tess", "Mattress", "smb-push2");
        Activity editor = openPushTab(main, "Tess");
        TextView heart = editor.findViewById(R.id.heart_limit_value_setting_info);
        Screens.waitFor(() -> heart.getText().length() > 0);
        // A new person's defaults are shown as stored, even though 30 lies outside the
        // highest-value picker's range.
        assertEquals("心率报警最大值: 30,最小值: 1", text(heart));

        editor.findViewById(R.id.heart_limit_value_setting).performClick();
        Dialog dialog = Screens.latestDialog();
        EditText max = input(dialog, R.id.dialog_repeat_count);
        EditText min = input(dialog, R.id.dialog_repeat_interval);
        // The pickers clamp on opening: 30 becomes the highest picker's minimum of 90, while 1
        // lies inside 0-60 and stays.
        assertEquals(Arrays.asList("90", "1"), Arrays.asList(max.getText().toString(), min.getText().toString()));
        type(max, "200");
        type(min, "61");
        // Typed values beyond the ranges, 200 and 61, are refused, and the fields keep 90 and 1.
        assertEquals(Arrays.asList("90", "1"), Arrays.asList(max.getText().toString(), min.getText().toString()));
        dialog.findViewById(R.id.tvConfirm).performClick();
        assertEquals("心率报警最大值: 90,最小值: 1", text(heart));

        editor.findViewById(R.id.un_turn_over_setting).performClick();
        // Confirmed untouched, the hours picker turns the default 30 into its maximum of 24.
        Screens.latestDialog().findViewById(R.id.tvConfirm).performClick();
        assertEquals("未翻身提醒时长: 24小时", text(editor, R.id.un_turn_over_time_btn_info));

        // The range edges 150 and 0 are accepted and saved as critical and minCritical.
        choose(editor, R.id.heart_limit_value_setting, "150", "0");
        assertEquals("心率报警最大值: 150,最小值: 0", text(heart));
        JsonObject rate = save(editor, cid).getAsJsonObject("heartRateAlert");
        assertEquals(Arrays.asList(150, 0), Arrays.asList(rate.get("critical").getAsInt(), rate.get("minCritical").getAsInt()));
    }

    @Test
    public void leavingTheEditorWhileTheSettingsAreSentKeepsTheAppRunning() throws Exception {
        Intent main = Screens.logIn("cppush03", "secret9");
        String cid = CpData.person("cppush03", "Una", "Mattress", "smb-push3");
        Activity activity = Screens.start(main);
        ViewPager pager = activity.findViewById(R.id.vp_main);
        Screens.waitFor(() -> Screens.visibleTexts(pager).contains("Una"));
        pager.getChildAt(0).findViewById(R.id.tv_cp_name).performClick();
        ActivityController<EditCarePersonMainActivity> screen =
                Robolectric.buildActivity(EditCarePersonMainActivity.class, Screens.nextStarted(activity)).setup();
        Activity editor = screen.get();
        ((TabLayout) editor.findViewById(R.id.myTab)).getTabAt(1).select();
        TextView heart = editor.findViewById(R.id.heart_limit_value_setting_info);
        Screens.waitFor(() -> heart.getText().length() > 0);
        choose(editor, R.id.un_turn_over_setting, "7");

        // Save, then Back before the reply: the upload goes on and its reply finds no screen.
        editor.findViewById(R.id.edit_cp_title_bar).findViewById(R.id.tv_right).performClick();
        // The editor is destroyed right after Save, before the server's reply is handled.
        screen.pause().stop().destroy();
        Screens.waitFor(() -> held(cid) != null && held(cid).has("unTurnOver")
                && held(cid).getAsJsonObject("unTurnOver").get("critical").getAsInt() == 7);
        // After the server holds the new hours, a second of real time and a main-looper idle give
        // the pending reply time to arrive and run against the destroyed editor; the test passes
        // if nothing throws.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in, opens the person's editor from their home page name and taps the push-settings tab. */
    private static Activity openPushTab(Intent main, String name) {
        Activity activity = Screens.start(main);
        ViewPager pager = activity.findViewById(R.id.vp_main);
        Screens.waitFor(() -> Screens.visibleTexts(pager).contains(name));
        pager.getChildAt(0).findViewById(R.id.tv_cp_name).performClick();
        Activity editor = Screens.start(Screens.nextStarted(activity));
        ((TabLayout) editor.findViewById(R.id.myTab)).getTabAt(1).select();
        return editor;
    }

    /** Taps the row, types the values into its dialog's pickers in order and confirms. */
    private static void choose(Activity editor, int row, String... values) {
        // Values go to the count picker, then the interval picker, so at most two may be passed; a
        // one-value row such as un_turn_over_setting fills only the first.
        editor.findViewById(row).performClick();
        Dialog dialog = Screens.latestDialog();
        int[] pickers = {R.id.dialog_repeat_count, R.id.dialog_repeat_interval};
        for (int i = 0; i < values.length; i++) {
            type(input(dialog, pickers[i]), values[i]);
        }
        dialog.findViewById(R.id.tvConfirm).performClick();
    }

    private static EditText input(Dialog dialog, int picker) {
        // CpData.find reaches the text field inside the picker view, which is where typed values
        // go.
        return CpData.find(dialog.findViewById(picker), EditText.class);
    }

    /** Types into a number picker's field as the user does after tapping its number, then presses Done. */
    private static void type(EditText field, String value) {
        // Focus comes first because pressing Done ends the field's editing, and that is when the
        // picker takes the text and checks it against its range.
        field.requestFocus();
        field.setText(value);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** A quick tap, as a finger turns a three-state switch to its next state. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // The tap is dispatched as touch events rather than performClick, with the up 10 ms after
        // the down at (5, 5).
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Taps Save in the title bar, waits for the editor to close and returns the setting the server holds. */
    private static JsonObject save(Activity editor, String cid) throws Exception {
        editor.findViewById(R.id.edit_cp_title_bar).findViewById(R.id.tv_right).performClick();
        // Waiting for isFinishing ties the server read to the editor closing after its save.
        Screens.waitFor(editor::isFinishing);
        return held(cid);
    }

    /** The setting the server holds for the person, or null. */
    private static JsonObject held(String cid) throws Exception {
        // Read reflectively: the server's Gson classes live outside the sandbox's class loader.
        Object held = TestServer.get().getClass().getMethod("getMsgSetting", String.class).invoke(TestServer.get(), cid);
        // The server object's string form is parsed as JSON with this side's Gson; null means no
        // setting is held for that cid.
        return held == null ? null : new JsonParser().parse(String.valueOf(held)).getAsJsonObject();
    }

    /**
     * Builds a map from alternating keys and values; an odd count reads past the end and throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text((TextView) activity.findViewById(id));
    }
}
