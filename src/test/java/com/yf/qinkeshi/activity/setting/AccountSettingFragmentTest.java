/*
 * Logs in, walks from the main screen through settings to the account screen, and logs out. The
 * session id taken right after login is checked on the server until it maps to no user. Then the
 * first-run flag is set, the app process is restarted and launched again, and the first screen
 * must send the user to LoginActivity.
 */
package com.yf.qinkeshi.activity.setting;

import android.app.Activity;
import android.content.Intent;

import com.yf.qinkeshi.AppProcess;
import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Log out from the account settings: back to LoginActivity, and the stored session opens nothing. */
@RunWith(AppTestRunner.class)
public class AccountSettingFragmentTest {

    @Test
    public void logOutEndsTheSessionAndTheNextStartAsksToLogIn() throws Exception {
        Activity main = Screens.start(Screens.logIn("leaving01", "secret9"));
        String session = LoginActivity.getSessionId();
        main.findViewById(R.id.btn_main_telenursing).performClick();
        Activity settings = Screens.start(Screens.nextStarted(main));
        // A one-slot array lets the lambda below hand back the intent it catches, since a local it
        // writes to must be effectively final.
        Intent[] next = new Intent[1];
        // The account row opens once the user's details have come.
        Screens.waitFor(() -> {
            settings.findViewById(R.id.rl_setting_account).performClick();
            next[0] = shadowOf(settings).getNextStartedActivity();
            return next[0] != null;
        });
        // The account screen must be opened with setting_ctrl set to 1; a missing extra would read
        // as 0.
        assertEquals(1, next[0].getIntExtra("setting_ctrl", 0));
        Activity account = Screens.start(next[0]);

        account.findViewById(R.id.btn_quit_account).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.nextStarted(account).getComponent().getClassName());
        Screens.waitFor(() -> TestServer.get().uidOfSession(session) == null);

        SharedPreUtil.getInstance(account).setIsFirst();
        AppProcess.restart();
        Activity guide = Screens.launch();
        assertEquals(LoginActivity.class.getName(), Screens.nextStarted(guide).getComponent().getClassName());
    }
}
