/*
 * Checks the main screen after a login. It covers one pager page per care person added on the
 * server, the alarm and all-messages badges, and the Care persons, Messages and Settings labels.
 * It also covers push registration, the EZ token given to EZOpenSDK, the silent update check, and
 * the exit confirmation on Back. Data is seeded on the test server before the activity starts, and
 * each asynchronous result is awaited with Screens.waitFor.
 */
package com.yf.qinkeshi.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.standin.StandInServer;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadow.api.Shadow.extract;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    @Test
    public void mainScreenShowsOnePagePerCarePersonWithBadgesAndExitsWithBack() throws Exception {
        StandInServer server = TestServer.get();
        // This is the token the server hands out on login; it is checked below against what
        // EZOpenSDK holds.
        server.setEzToken("ez-token-main1");
        android.content.Intent main = Screens.logIn("mainuser1", "secret9");
        // Server-side calls name the account by md5_16bytes of the login name.
        String user = EcsEncryptor.md5_16bytes("mainuser1");
        server.addCarePerson(user, "Grandma", null);
        server.addCarePerson(user, "Grandpa", null);
        // The priority-0 message is the kind that turns on the alarm badge awaited below; priority
        // 1 is not an alarm.
        server.pushMessage(user, Collections.<String, Object>singletonMap("priority", 0));
        server.pushMessage(user, Collections.<String, Object>singletonMap("priority", 1));

        Activity activity = Screens.start(main);
        ViewPager pager = activity.findViewById(R.id.vp_main);
        // Care persons load asynchronously, and the two added above mean two pages.
        Screens.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        Screens.waitFor(() -> activity.findViewById(R.id.dfv_alarm_msg).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_indicator).getVisibility());
        assertTrue(Screens.visibleTexts(pager).contains("Grandma"));
        assertTrue(Screens.visibleTexts(activity.getWindow().getDecorView())
                .containsAll(java.util.Arrays.asList("Care persons", "Messages", "Settings")));
        View allBadge = activity.findViewById(R.id.dfv_all_msg);
        assertEquals(View.VISIBLE, allBadge.getVisibility());
        // No count is set on the all-messages badge: a plain mark, no figure drawn on it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(allBadge.getWidth(), allBadge.getHeight(), Bitmap.Config.ARGB_8888));
        allBadge.draw(canvas);
        ShadowLegacyCanvas drawn = extract(canvas);
        assertEquals(1, drawn.getCirclePaintHistoryCount());
        assertEquals(0, drawn.getTextHistoryCount());
        // Waits until the app has registered its push id with the server.
        Screens.waitFor(() -> server.getAccount(user).jpushRegId != null);
        assertEquals("ez-token-main1", com.videogo.openapi.EZOpenSDK.getInstance().getAccessToken());
        // No newer APK on the server: the automatic update check asks and shows nothing.
        Screens.waitFor(() -> server.getRequestLog().stream().anyMatch(l -> l.contains("getApkLatestInfo")));
        assertFalse(Screens.latestDialog() instanceof CustomDialog);

        // Back opens a confirmation dialog rather than finishing at once; its positive button
        // finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((CustomDialog) Screens.latestDialog()).getPositiveButton().performClick();
        assertTrue(activity.isFinishing());
    }
}
