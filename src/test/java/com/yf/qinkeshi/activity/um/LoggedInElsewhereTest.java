package com.yf.qinkeshi.activity.um;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.Pushes;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.standin.StandInServer;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A log-in elsewhere ends the session; the server's "0x8005" push brings the dialog, then LoginActivity. A session
 * that expired is found when the network comes back, with its own dialog.
 */
@RunWith(AppTestRunner.class)
public class LoggedInElsewhereTest {

    @Test
    public void theKickOutPushShowsTheDialogThenLogin() throws Exception {
        StandInServer server = TestServer.get();
        // Server accounts are keyed by md5_16bytes of the user name.
        String name = EcsEncryptor.md5_16bytes("elsewhere1");
        Activity main = Screens.start(Screens.logIn("elsewhere1", "secret9"));
        String regId = SharedPreUtil.getInstance(main).getJpushId();
        // The push can only reach the app once the server holds the same registration id that the
        // app stored.
        Screens.waitFor(() -> regId.equals(server.getAccount(name).jpushRegId));
        // The session is read before openSession, so it is the one the second log-in must end.
        String session = LoginActivity.getSessionId();

        // The push service hands the server's message to the app's receiver.
        Pushes.connect();
        server.openSession(name);
        // The old session no longer maps to a uid, and exactly one push went to this registration
        // id.
        assertNull(server.uidOfSession(session));
        assertEquals(1, server.getSentPushes(regId).size());
        Screens.waitFor(() -> Screens.latestDialog() != null && Screens.latestDialog().isShowing());

        CustomDialog dialog = (CustomDialog) Screens.latestDialog();
        assertEquals(main.getString(R.string.err_other_login), dialog.getMessage().toString());
        dialog.getPositiveButton().performClick();
        // Tapping the button also finishes the main screen.
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), Screens.nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void anExpiredSessionFoundWhenTheNetworkReturnsShowsTheDialogThenLogin() throws Exception {
        Activity main = Screens.start(Screens.logIn("expired01", "secret9"));
        // Only the server side is expired; the app still holds the session id.
        TestServer.get().expireSession(LoginActivity.getSessionId());

        // The connectivity broadcast is what makes the app find the expired session.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.waitFor(() -> Screens.latestDialog() != null && Screens.latestDialog().isShowing());

        CustomDialog dialog = (CustomDialog) Screens.latestDialog();
        assertEquals(main.getString(R.string.overdue), dialog.getMessage().toString());
        dialog.getPositiveButton().performClick();
        assertEquals(LoginActivity.class.getName(), Screens.nextStarted(main).getComponent().getClassName());
    }
}
