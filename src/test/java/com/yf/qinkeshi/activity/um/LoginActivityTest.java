package com.yf.qinkeshi.activity.um;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.yf.qinkeshi.Accounts;
import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.MainActivity;
import com.yf.qinkeshi.util.AppUtils;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.standin.StandInServer;
import com.yf.standin.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {

    private final StandInServer server = TestServer.get();

    @After
    public void platformsAnswerNothing() {
        // Both QQ properties are cleared after every test, so a later test starts with no answer
        // preset.
        System.clearProperty("sharesdk.QQ.answer");
        System.clearProperty("sharesdk.QQ.userId");
    }

    @Test
    public void logInOpensMainActivityWithTheSession() throws Exception {
        // Screens.logIn returns the intent started after logging in, which must be MainActivity.
        Intent main = Screens.logIn("carol01", "secret9");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        String session = LoginActivity.getSessionId();
        // The new session must map on the server to this account's uid.
        assertEquals(server.getAccount(EcsEncryptor.md5_16bytes("carol01")).uid, server.uidOfSession(session));
        SharedPreUtil prefs = SharedPreUtil.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("carol01", prefs.getUser().getUserName());
        // The session is also kept in preferences under "sessionId" followed by the user name.
        assertEquals(session, prefs.getString("sessionIdcarol01"));
        Screens.start(main);
    }

    @Test
    public void eachRefusalShowsItsMessageAndEmptyFieldsAreNotSent() throws Exception {
        // A known account with password "right99" and user type "Qinkeshi", used by the first
        // refusal.
        Accounts.add("refused1", "right99", "Qinkeshi");
        Activity login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        assertEquals("User name", ((EditText) login.findViewById(R.id.et_log_reg_username)).getHint().toString());
        assertEquals("Password", ((EditText) login.findViewById(R.id.et_log_reg_pwd)).getHint().toString());
        // The four labels are looked for among all visible texts of the window, in any order.
        assertTrue(Screens.visibleTexts(login.getWindow().getDecorView())
                .containsAll(java.util.Arrays.asList("Forgot password?", "Register", "Try it", "Log in")));
        // A wrong password and an unknown name each give their own message.
        tapLogIn(login, "refused1", "wrong99", R.string.login_hint_pwd_erro);
        tapLogIn(login, "nobody77", "right99", R.string.login_hint_user_noexisted);

        // The request log size before the empty-password tap; an equal size after proves no
        // request was sent.
        int calls = server.getRequestLog().size();
        tapLogIn(login, "refused1", "", R.string.login_input_uname_hint);
        assertEquals(calls, server.getRequestLog().size());
    }

    @Test
    public void aTrialAccountRegistersLogsInAndShowsTheDaysLeft() {
        Activity login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.btn_imm_exp).performClick();
        assertEquals(MainActivity.class.getName(), Screens.nextStarted(login).getComponent().getClassName());
        // The toast is the two text parts with 10, the days left, between them.
        assertEquals(login.getString(R.string.login_leave_time_part_one) + 10 + login.getString(R.string.login_leave_time_part_two),
                ShadowToast.getTextOfLatestToast());
        // The trial name is "test" plus md5_16bytes of the device's unique id; the server key
        // hashes that name again.
        String trialName = "test" + EcsEncryptor.md5_16bytes(AppUtils.getUniqueID());
        assertEquals("Experience", server.getAccount(EcsEncryptor.md5_16bytes(trialName)).userType);
    }

    @Test
    public void qqSignInRegistersThePlatformUserAndLogsIn() {
        Activity login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // A "cancel" answer must give the auth-cancelled toast and no log-in.
        System.setProperty("sharesdk.QQ.answer", "cancel");
        login.findViewById(R.id.btn_qq).performClick();
        Screens.waitFor(() -> login.getString(R.string.login_hint_auth_cancel).equals(ShadowToast.getTextOfLatestToast()));

        // The QQ user id gets a number from System.nanoTime, taken modulo 100, so it varies
        // between runs.
        String qqId = "qq" + (System.nanoTime() % 100);
        System.setProperty("sharesdk.QQ.answer", "complete");
        System.setProperty("sharesdk.QQ.userId", qqId);
        login.findViewById(R.id.btn_qq).performClick();
        assertEquals(MainActivity.class.getName(), Screens.nextStarted(login).getComponent().getClassName());
        // The QQ sign-in created a server account of type "QQ" and a live session.
        assertEquals("QQ", server.getAccount(EcsEncryptor.md5_16bytes(qqId)).userType);
        assertNotNull(server.uidOfSession(LoginActivity.getSessionId()));
    }

    @Test
    public void typedNameAndPasswordStayAfterVisitingForgotPassword() {
        // An ActivityController lets the test drive the lifecycle by hand.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup();
        LoginActivity login = screen.get();
        ((EditText) login.findViewById(R.id.et_log_reg_username)).setText("dave001");
        ((EditText) login.findViewById(R.id.et_log_reg_pwd)).setText("pw12345");
        login.findViewById(R.id.tv_forget_paw).performClick();
        // Pausing, stopping and restarting stands for leaving to the Forgot password screen and
        // coming back; both fields must keep their text.
        screen.pause().stop().restart().start().resume();
        assertEquals("dave001", ((EditText) login.findViewById(R.id.et_log_reg_username)).getText().toString());
        assertEquals("pw12345", ((EditText) login.findViewById(R.id.et_log_reg_pwd)).getText().toString());
    }

    private static void tapLogIn(Activity login, String name, String password, int message) {
        // Toasts are reset so that the wait below cannot match an earlier toast with the same
        // text.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.et_log_reg_username)).setText(name);
        ((EditText) login.findViewById(R.id.et_log_reg_pwd)).setText(password);
        login.findViewById(R.id.btn_log_reg_login).performClick();
        Screens.waitFor(() -> login.getString(message).equals(ShadowToast.getTextOfLatestToast()));
        // A refusal leaves the log-in screen open.
        assertFalse(login.isFinishing());
    }
}
