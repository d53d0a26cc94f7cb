/*
 * From the account screen, changes the nickname and phone, uploads a portrait, reads the user's QR
 * code and changes the password, checking each against the server. SetScreens.openSettings is
 * given the login name, the password and a detail map with the old nickname and phone, and returns
 * the settings screen; SetScreens.follow opens the screen the last click started. The nickname and
 * phone go through modify, which fills the edit screen, submits it and waits for it to finish. The
 * password change comes last, since it ends in a dialog asking the user to log in again.
 */
package com.yf.qinkeshi.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.yf.qinkeshi.Accounts;
import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AccountSettingTest {

    @Test
    public void nicknamePhonePasswordPortraitAndMyQr() throws Exception {
        String user = EcsEncryptor.md5_16bytes("setacct1");
        Map<String, Object> detail = new HashMap<>();
        detail.put("nickName", "Old name");
        detail.put("phoneNum", "13800001111");
        SettingActivity settings = SetScreens.openSettings("setacct1", "pw1234", detail);
        TextView header = settings.findViewById(R.id.tv_account_name);
        // The header showing the old name shows that the details have loaded before the account
        // row is clicked.
        Screens.waitFor(() -> "Old name".contentEquals(header.getText()));
        settings.findViewById(R.id.rl_setting_account).performClick();
        Activity account = SetScreens.follow(settings);
        TextView name = account.findViewById(R.id.tv_account_name);
        Screens.waitFor(() -> "Old name".contentEquals(name.getText()));

        modify(account, R.id.ll_account_name, R.id.edit_setting_account_name, "Uncle Wu");
        modify(account, R.id.ll_account_phone, R.id.edit_setting_phone, "13911112222");
        String onServer = TestServer.get().getUserDetail(user);
        assertTrue(onServer, onServer.contains("Uncle Wu") && onServer.contains("13911112222"));

        // The small file in the cache is the picture that the pick result hands back.
        File picked = new File(account.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        account.findViewById(R.id.ci_user_icon).performClick();
        // The portrait click shows a popup, and its tv_pic entry starts an ACTION_PICK activity
        // for a result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_pic).performClick();
        Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result is fed back as RESULT_OK with the file's URI; the screen then uploads
        // the picture and shows upload_succ.
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Screens.waitFor(() -> account.getString(R.string.upload_succ).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestServer.get().getUserDetail(user).contains("/ECSServer/portrait/"));

        account.findViewById(R.id.ll_my_qr).performClick();
        PopupWindow qr = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(qr.isShowing());
        // The QR popup's content view is an ImageView that holds the code as a BitmapDrawable.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.getContentView()).getDrawable()).getBitmap();
        // Pixels are copied row by row with a stride equal to the width, so a 300x300 code gives
        // 90000 ints; ZXing then decodes them, and the text must be syncUser$ followed by the
        // user's id.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        assertEquals("syncUser$" + user, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());

        account.findViewById(R.id.ll_account_pwd).performClick();
        Activity pwd = SetScreens.follow(account);
        ((EditText) pwd.findViewById(R.id.edit_setting_oldPWD)).setText("pw1234");
        ((EditText) pwd.findViewById(R.id.edit_setting_newPWD_first)).setText("newpw5678");
        ((EditText) pwd.findViewById(R.id.edit_setting_newPWD_secord)).setText("newpw5678");
        pwd.findViewById(R.id.btn_setting_account_complete).performClick();
        // Success shows as a dialog whose visible texts include err_relogin; the server's stored
        // password must then equal Accounts.encryptedPassword of the login name and the new
        // password.
        Screens.waitFor(() -> Screens.latestDialog() != null && Screens.visibleTexts(Screens.latestDialog()
                .getWindow().getDecorView()).contains(pwd.getString(R.string.err_relogin)));
        assertEquals(Accounts.encryptedPassword("setacct1", "newpw5678"), TestServer.get().getAccount(user).encryptedPwd);
    }

    /**
     * Opens the row's edit screen, types the value and submits it; the edit screen must finish on
     * its own, and the latest toast must be modify_success.
     */
    private static void modify(Activity account, int row, int edit, String value) {
        account.findViewById(row).performClick();
        Activity modify = SetScreens.follow(account);
        ((EditText) modify.findViewById(edit)).setText(value);
        modify.findViewById(R.id.btn_setting_account_complete).performClick();
        Screens.waitFor(modify::isFinishing);
        assertEquals(modify.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
    }
}
