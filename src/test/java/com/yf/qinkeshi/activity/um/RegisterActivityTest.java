/*
 * Drives registration and password reset along LoginActivity, SMSVerifyActivity, RegisterActivity
 * and back to LoginActivity. throughVerify taps a link on the log-in screen, enters a phone number
 * on the verify screen and starts the register screen it leads to. submit types the password
 * twice, taps OK and starts the log-in screen handed back. Phone numbers end in eight digits taken
 * from System.nanoTime, so each run tends to use a new number.
 */
package com.yf.qinkeshi.activity.um;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.yf.qinkeshi.Accounts;
import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.MainActivity;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Register and reset a password: LoginActivity → SMSVerifyActivity → RegisterActivity → LoginActivity. */
@RunWith(AppTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void registeringGoesBackToLoginWithTheNameFilledInAndTheAccountLogsIn() throws Exception {
        // Another account logs in first, so registering starts after an earlier log-in has run.
        Screens.logIn("before1", "secret9");
        // "138" plus nanoTime modulo 10^8, zero-padded to eight digits; a remainder of 1234567
        // gives "13801234567".
        String phone = "138" + String.format("%08d", System.nanoTime() % 100000000L);
        Activity login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        Activity register = throughVerify(login, R.id.tv_log_reg_register, phone);
        Activity back = submit(register, "abc123");
        CountDownLatch storedNameRead = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so the latch reaches zero only after
        // tasks queued before it have run.
        AsyncTask.SERIAL_EXECUTOR.execute(storedNameRead::countDown);
        Screens.waitFor(() -> storedNameRead.getCount() == 0);
        // Idling the main looper runs the results those tasks posted, the toast and the filled-in
        // name, before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(register.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
        assertEquals(phone, ((EditText) back.findViewById(R.id.et_log_reg_username)).getText().toString());
        // The new account was created on the server with user type "Qinkeshi".
        assertEquals("Qinkeshi", TestServer.get().getAccount(EcsEncryptor.md5_16bytes(phone)).userType);

        // Logging in from the returned screen with the name already filled in must open
        // MainActivity.
        back.findViewById(R.id.btn_log_reg_login).performClick();
        assertEquals(MainActivity.class.getName(), Screens.nextStarted(back).getComponent().getClassName());
    }

    @Test
    public void aResetPasswordLogsInAndTheNextRegisterScreenStays() throws Exception {
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
        // An existing account with an old password, so the reset path has an account to change.
        Accounts.add(phone, "old123", "Qinkeshi");
        Activity login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // The Forgot password link leads through the same verify and register screens.
        Activity register = throughVerify(login, R.id.tv_forget_paw, phone);
        Activity back = submit(register, "new456");
        back.findViewById(R.id.btn_log_reg_login).performClick();
        assertEquals(MainActivity.class.getName(), Screens.nextStarted(back).getComponent().getClassName());

        // A register screen started later with USER_NAME set to the phone must not finish at once.
        Intent again = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra(RegisterActivity.USER_NAME, phone);
        assertFalse(Screens.start(again).isFinishing());
    }

    /** Taps the link on the log-in screen, types the phone number and goes on to RegisterActivity. */
    private static Activity throughVerify(Activity login, int link, String phone) {
        login.findViewById(link).performClick();
        // The link must lead to SMSVerifyActivity.
        Intent sms = Screens.nextStarted(login);
        assertEquals(SMSVerifyActivity.class.getName(), sms.getComponent().getClassName());
        Activity verify = Screens.start(sms);
        ((EditText) verify.findViewById(R.id.et_sms_verify_phone)).setText(phone);
        verify.findViewById(R.id.btn_sms_verify_next).performClick();
        // The register screen is whatever the verify screen started after Next.
        return Screens.start(Screens.nextStarted(verify));
    }

    /** Types the password twice, taps OK and opens the LoginActivity it hands back to. */
    private static Activity submit(Activity register, String password) {
        ((EditText) register.findViewById(R.id.et_register_pwd1)).setText(password);
        ((EditText) register.findViewById(R.id.et_register_pwd2)).setText(password);
        // OK must hand back to LoginActivity, which is started so the caller can use it.
        register.findViewById(R.id.btn_ok).performClick();
        Intent back = Screens.nextStarted(register);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        return Screens.start(back);
    }
}
