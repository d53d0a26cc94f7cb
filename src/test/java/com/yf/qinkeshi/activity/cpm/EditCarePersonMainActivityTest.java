/*
 * Drives the care-person editor opened by tapping the person's name on the home page, and checks
 * what reaches the test server. Photo, birth date, phone, weight and contact are awaited on the
 * server as soon as they are set, while name, gender and height come back from their own screens
 * and are sent by the title bar's Save. held reads the first test's account from the server, edit
 * fills a text dialog, and drag with touch moves wheel pickers through real touch events. The
 * second test recreates the editor before editing to check that Save still sends the change.
 */
package com.yf.qinkeshi.activity.cpm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.google.gson.JsonObject;
import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.util.AppUtils;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.qinkeshi.view.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class EditCarePersonMainActivityTest {

    @Test
    public void editorOpenedFromTheHomeNameSavesEveryFieldAndThePhotoOnTheServer() throws Exception {
        Intent main = Screens.logIn("cpedit01", "secret9");
        String cid = CpData.person("cpedit01", "Quinn");
        Activity activity = Screens.start(main);
        ViewPager pager = activity.findViewById(R.id.vp_main);
        Screens.waitFor(() -> Screens.visibleTexts(pager).contains("Quinn"));
        pager.getChildAt(0).findViewById(R.id.tv_cp_name).performClick();
        Activity editor = Screens.start(Screens.nextStarted(activity));

        // Photo: the album is picked from the icon row's popup, and the picture is uploaded at once.
        File picked = new File(editor.getCacheDir(), "picked.jpg");
        // A 4x4 JPEG written to the cache directory is the picked picture; its bytes are kept to
        // compare with what the server serves back.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        byte[] jpeg = Files.toByteArray(picked);
        editor.findViewById(R.id.rl_icon).performClick();
        // The icon row opens a popup window, not a dialog, so its album entry is found through the
        // application shadow's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_pic).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answering the pick request with the file's URI makes the editor upload it, and the
        // headPortrait URL must then return exactly the same bytes.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Screens.waitFor(() -> held(cid).has("headPortrait"));
        try (InputStream in = new URL(held(cid).get("headPortrait").getAsString()).openStream()) {
            assertArrayEquals(jpeg, ByteStreams.toByteArray(in));
        }

        // Birth date: its own screen sends it as soon as the year wheel is dragged and the popup confirmed.
        editor.findViewById(R.id.rl_age).performClick();
        // The popup opens when the window first gets focus, which the host gives here.
        Activity birth = Robolectric.buildActivity(EditCpBirthActivity.class, Screens.nextStarted(editor))
                .setup().windowFocusChanged(true).get();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertNull(birth.findViewById(R.id.complete_edit_cp_birth)); // its Done is the popup's
        WheelView year = pop.findViewById(R.id.pickerview_year);
        // The year wheel's first item is taken to be 120 years before the current year, so item k
        // is that year minus 120 plus k; dragging by -10 must save a birth year ten earlier.
        int startYear = Calendar.getInstance().get(Calendar.YEAR) - 120 + year.getCurrentItem();
        drag(year, -10);
        pop.findViewById(R.id.complete_edit_cp_birth).performClick();
        Screens.waitFor(() -> held(cid).has("birth"));
        Calendar born = Calendar.getInstance();
        // birth is held as epoch milliseconds and read through a Calendar so that only the year is
        // compared.
        born.setTimeInMillis(held(cid).get("birth").getAsLong());
        assertEquals(startYear - 10, born.get(Calendar.YEAR));
        birth.findViewById(R.id.iv_left).performClick();
        TextView age = editor.findViewById(R.id.tv_age);
        // Back returns to the editor, whose age text must start with the age AppUtils computes
        // from the saved birth time.
        Screens.waitFor(() -> age.getText().toString().startsWith(AppUtils.getAgeByBirth(born.getTimeInMillis()) + ""));

        // Name, gender and height come back from their screens and are sent by the title bar's Save.
        editor.findViewById(R.id.rl_name).performClick();
        Activity name = Screens.start(Screens.nextStarted(editor));
        ((EditText) name.findViewById(R.id.et_cp_name)).setText("Quincy");
        name.findViewById(R.id.tv_right).performClick();
        editor.findViewById(R.id.rl_gender).performClick();
        Activity gender = Screens.start(Screens.nextStarted(editor));
        gender.findViewById(R.id.rbtn_female).performClick();
        gender.findViewById(R.id.tv_right).performClick();
        editor.findViewById(R.id.rl_height).performClick();
        Activity height = Screens.start(Screens.nextStarted(editor));
        WheelView cm = height.findViewById(R.id.pickerview_age);
        // The height wheel is taken to start at 30 cm, so item k is 30 + k cm; from item 140,
        // dragging by 5 gives 175cm on screen and 175 on the server.
        int startCm = 30 + cm.getCurrentItem();
        drag(cm, 5);
        height.findViewById(R.id.tv_right).performClick();
        assertEquals(Arrays.asList("Quincy", editor.getString(R.string.female), (startCm + 5) + "cm"), Arrays.asList(
                text(editor, R.id.tv_name), text(editor, R.id.tv_gender), text(editor, R.id.tv_height)));

        // Phone, weight and contact are each sent from their dialog.
        edit(editor, R.id.rl_modify_phone_number, "5550123");
        // The wait checks the value, not just the key, so an earlier phone number does not end it.
        Screens.waitFor(() -> held(cid).has("phoneNumber") && "5550123".equals(held(cid).get("phoneNumber").getAsString()));
        edit(editor, R.id.rl_modify_weight, "71");
        Screens.waitFor(() -> held(cid).has("weight") && held(cid).get("weight").getAsInt() == 71);
        edit(editor, R.id.rl_modify_contact, "Daughter");
        // Contact is awaited on screen first, then checked on the server.
        Screens.waitFor(() -> "Daughter".equals(text(editor, R.id.tv_contact)));
        assertEquals("Daughter", held(cid).get("contact").getAsString());

        editor.findViewById(R.id.edit_cp_title_bar).findViewById(R.id.tv_right).performClick();
        // Once the editor is finishing, the server must hold every field, with female stored as
        // gender 1.
        Screens.waitFor(editor::isFinishing);
        JsonObject cp = held(cid);
        assertEquals(Arrays.asList("Quincy", 1, startCm + 5, 71, "5550123"), Arrays.asList(
                cp.get("concernPersonName").getAsString(), cp.get("gender").getAsInt(),
                cp.get("height").getAsInt(), cp.get("weight").getAsInt(), cp.get("phoneNumber").getAsString()));
    }

    @Test
    public void afterTheEditorIsRecreatedSaveSendsTheEditsMadeOnIt() throws Exception {
        Intent main = Screens.logIn("cpedit02", "secret9");
        CpData.person("cpedit02", "Rory");
        Activity activity = Screens.start(main);
        ViewPager pager = activity.findViewById(R.id.vp_main);
        Screens.waitFor(() -> Screens.visibleTexts(pager).contains("Rory"));
        pager.getChildAt(0).findViewById(R.id.tv_cp_name).performClick();
        // Recreated as when the phone is turned.
        Activity editor = Robolectric.buildActivity(EditCarePersonMainActivity.class, Screens.nextStarted(activity))
                .setup().recreate().get();

        // recreate() rebuilt the editor as a configuration change does, and the edit is made on
        // the new instance.
        editor.findViewById(R.id.rl_name).performClick();
        Activity name = Screens.start(Screens.nextStarted(editor));
        ((EditText) name.findViewById(R.id.et_cp_name)).setText("Rowan");
        name.findViewById(R.id.tv_right).performClick();
        editor.findViewById(R.id.edit_cp_title_bar).findViewById(R.id.tv_right).performClick();
        Screens.waitFor(editor::isFinishing);
        // The account holds a single person, so its first server entry is the one edited.
        assertEquals("Rowan", CpData.serverPersons("cpedit02").get(0).get("concernPersonName").getAsString());
    }

    /**
     * Searches by cid in account cpedit01's list only, so it serves the first test; a person not
     * found raises AssertionError instead of returning null.
     */
    private static JsonObject held(String cid) {
        for (JsonObject cp : CpData.serverPersons("cpedit01")) {
            if (cid.equals(cp.get("cid").getAsString())) {
                return cp;
            }
        }
        throw new AssertionError("no care person " + cid);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Taps the row, fills the content field of the CustomDialog it opened, which must be the
     * latest dialog, and confirms with its positive button.
     */
    private static void edit(Activity editor, int rowId, String value) {
        editor.findViewById(rowId).performClick();
        CustomDialog dialog = (CustomDialog) Screens.latestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(value);
        dialog.getPositiveButton().performClick();
    }

    /** A slow finger drag moving the wheel by that many items (positive: up, to later items), then let go. */
    private static void drag(WheelView wheel, int items) {
        // The current item's view is measured unconstrained to get one item's height; the drag
        // distance is items times that height.
        View item = wheel.getViewAdapter().getItem(wheel.getCurrentItem(), null, null);
        item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        float distance = items * item.getMeasuredHeight();
        // From y=1000 the finger moves up by distance/9 nine times, 500 ms apart, and lifts at
        // 6000 ms; with 5 items of 40 px it ends at y=800. The long gaps keep the release speed
        // low, as in a slow drag.
        float y = 1000;
        long t = SystemClock.uptimeMillis();
        touch(wheel, t, t, MotionEvent.ACTION_DOWN, y);
        for (int i = 1; i <= 9; i++) {
            touch(wheel, t, t + i * 500, MotionEvent.ACTION_MOVE, y - i * distance / 9);
        }
        touch(wheel, t, t + 6000, MotionEvent.ACTION_UP, y - distance);
        // Advancing the main looper by one second runs work posted after the release, such as the
        // wheel settling on an item, before the caller reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(View view, long down, long time, int action, float y) {
        // x stays at 10, and every event of a gesture shares the same down time; each event is
        // recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(down, time, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
