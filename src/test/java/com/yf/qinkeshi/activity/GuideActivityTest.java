/*
 * Drives the launcher screen under Robolectric through Screens and the test server. The tests
 * cover the first-launch privacy dialog, declining it, the server's minimum client version, and
 * starting from a stored session. Each test launches GuideActivity and then inspects either the
 * dialog it shows or the next activity it starts. Data kept in SharedPreUtil and on the server
 * carries over from one launch to the next within a test, and that is what the later steps of a
 * test depend on.
 */
package com.yf.qinkeshi.activity;

import android.app.Activity;
import android.content.Intent;

import com.yf.qinkeshi.AppProcess;
import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: MyApp from the manifest, the launcher's privacy dialog, the version check, the stored session. */
@RunWith(AppTestRunner.class)
public class GuideActivityTest {

    @Test
    public void privacyMustBeTickedOnceThenTheAppGoesToLogin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        Activity guide = Screens.launch();
        assertTrue(guide instanceof GuideActivity);

        CustomDialog privacy = (CustomDialog) Screens.latestDialog();
        // Tapping the positive button while the box is unticked leaves the dialog open and only
        // shows a toast.
        privacy.getPositiveButton().performClick();
        assertTrue(privacy.isShowing());
        assertEquals("请阅读并同意服务协议和隐私政策", ShadowToast.getTextOfLatestToast());

        // A ticked box is the precondition for the positive button to close the dialog and move on
        // to LoginActivity.
        privacy.getCheckBox().setChecked(true);
        privacy.getPositiveButton().performClick();
        assertFalse(privacy.isShowing());
        Intent next = Screens.nextStarted(guide);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Screens.start(next) instanceof LoginActivity);

        Activity again = Screens.launch();
        // The second launch still finds the same dialog object as the latest one, so no new
        // privacy dialog was shown, and the guide goes straight to login.
        assertSame(privacy, Screens.latestDialog());
        assertEquals(LoginActivity.class.getName(), Screens.nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void cancellingThePrivacyDialogClosesTheApp() {
        Activity guide = Screens.launch();
        ((CustomDialog) Screens.latestDialog()).getNegativeButton().performClick();
        // Declining finishes the guide without starting anything, and the first-launch flag is
        // still true afterwards.
        assertTrue(guide.isFinishing());
        assertTrue(SharedPreUtil.getInstance(guide).isFirst());
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void anUnsupportedAppVersionOffersTheForcedUpdate() {
        // Marks the app as used before, so the privacy dialog stays away and the version check is
        // what decides the next screen.
        SharedPreUtil.getInstance(RuntimeEnvironment.getApplication()).setIsFirst();
        // Raising the server's minimum client version to 1.1 is what makes the guide show the
        // low_app dialog asserted below instead of moving on.
        TestServer.get().setMinClientVer("1.1");
        try {
            Activity guide = Screens.launch();
            // The version check answers asynchronously, so the test polls until a dialog is
            // showing.
            Screens.waitFor(() -> Screens.latestDialog() != null && Screens.latestDialog().isShowing());
            CustomDialog update = (CustomDialog) Screens.latestDialog();
            assertEquals(guide.getString(R.string.low_app), update.getMessage().toString());
            assertNull(shadowOf(guide).getNextStartedActivity());

            // Counts the requests logged so far, so that only requests made after the tap are
            // searched for the APK info call.
            int calls = TestServer.get().getRequestLog().size();
            update.getPositiveButton().performClick();
            Screens.waitFor(() -> TestServer.get().getRequestLog().subList(calls, TestServer.get().getRequestLog().size())
                    .stream().anyMatch(r -> r.contains("getApkLatestInfo")));
            assertNull(SharedPreUtil.getInstance(guide).getUser());
        } finally {
            // Reset in finally so that later tests in the same JVM see no minimum version, even
            // when an assertion above fails.
            TestServer.get().setMinClientVer(null);
        }
    }

    @Test
    public void aLiveStoredSessionOpensMainAndAnExpiredOneLogin() throws Exception {
        // Logging in once leaves a live session on the server and a stored user on the device.
        Screens.logIn("autolog1", "secret9");
        String session = LoginActivity.getSessionId();
        SharedPreUtil.getInstance(RuntimeEnvironment.getApplication()).setIsFirst();

        // After AppProcess.restart the guide resumes the stored session: it opens MainActivity and
        // keeps the same session id.
        AppProcess.restart();
        Activity guide = Screens.launch();
        assertEquals(MainActivity.class.getName(), Screens.nextStarted(guide).getComponent().getClassName());
        assertEquals(session, LoginActivity.getSessionId());

        // Once the server expires that session, the same stored data leads to LoginActivity
        // instead.
        TestServer.get().expireSession(session);
        AppProcess.restart();
        guide = Screens.launch();
        assertEquals(LoginActivity.class.getName(), Screens.nextStarted(guide).getComponent().getClassName());
    }
}
