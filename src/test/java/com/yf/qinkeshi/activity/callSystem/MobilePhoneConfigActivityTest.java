/*
 * Checks the phone alarm settings screen for one device: typed numbers and volume are saved to the
 * server and loaded back when the screen opens again. text and type read and set an EditText by
 * id. The volume range is checked when the button is pressed and answered with a hint toast, while
 * a saved configuration is confirmed by a success toast that the test waits for.
 */
package com.yf.qinkeshi.activity.callSystem;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class MobilePhoneConfigActivityTest {

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Job 9: the five alarm numbers and the volume (1-5) are saved on the server and shown when the screen opens again. */
    @Test
    public void savesAlarmPhoneNumbersAndVolume() throws Exception {
        Screens.logIn("phoneuser1", "secret9");
        // The device is registered under the MD5 of the user name, so the screen's device_id
        // belongs to the logged-in user.
        TestServer.get().addDevice(EcsEncryptor.md5_16bytes("phoneuser1"), "Mattress", "A1GD0001", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobilePhoneConfigActivity.class);
        intent.putExtra("device_id", "A1GD0001");
        Activity screen = Screens.start(intent);
        type(screen, R.id.et_mobile_phone1, "13800000001");
        type(screen, R.id.et_mobile_phone2, "13800000002");
        type(screen, R.id.et_mobile_phone5, "13800000005");
        // 6 is one past the allowed 1 to 5, so the press must be refused with the volume hint
        // toast.
        type(screen, R.id.et_mobile_volume, "6");
        screen.findViewById(R.id.mobile_config_button).performClick();
        assertEquals("音量请输入1~5数字！", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.et_mobile_volume, "3");
        screen.findViewById(R.id.mobile_config_button).performClick();
        // The save goes to the server, so the success toast is waited for rather than asserted at
        // once.
        Screens.waitFor(() -> "配置成功！".equals(ShadowToast.getTextOfLatestToast()));

        // Starting the same intent again builds a new screen that loads its values from the
        // server; the volume is awaited first because that load is asynchronous.
        Activity again = Screens.start(intent);
        Screens.waitFor(() -> "3".equals(text(again, R.id.et_mobile_volume)));
        assertEquals("13800000001", text(again, R.id.et_mobile_phone1));
        assertEquals("13800000002", text(again, R.id.et_mobile_phone2));
        // Phone 3 was never typed, so it must come back empty.
        assertEquals("", text(again, R.id.et_mobile_phone3));
        assertEquals("13800000005", text(again, R.id.et_mobile_phone5));
    }

    @Test
    public void aVolumeTooLongForANumberIsRefusedWithTheHint() throws Exception {
        Screens.logIn("phoneuser2", "secret9");
        TestServer.get().addDevice(EcsEncryptor.md5_16bytes("phoneuser2"), "Mattress", "A1GD0002", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobilePhoneConfigActivity.class);
        intent.putExtra("device_id", "A1GD0002");
        Activity screen = Screens.start(intent);
        // Eleven digits exceed Integer.MAX_VALUE (2,147,483,647), so the text cannot be parsed as
        // an int; the screen must still answer with the same volume hint.
        type(screen, R.id.et_mobile_volume, "30000000000");
        screen.findViewById(R.id.mobile_config_button).performClick();
        assertEquals("音量请输入1~5数字！", ShadowToast.getTextOfLatestToast());
    }
}
