/*
 * Checks the app's self-update path end to end against the local test server. The server is made
 * to offer version 9.9.9 with a known 5000-byte package, and the update check is opened from the
 * settings list. The test then confirms each dialog and expects a view intent for the downloaded
 * package. The intent must carry a file-provider URI and a read grant, and the saved file's bytes
 * must equal what the server sent. The finally block puts the server's offer back so later tests
 * are not offered this version.
 */
package com.yf.qinkeshi.activity.setting;

import android.content.Intent;
import android.net.Uri;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AppUpdateTest {

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        SettingActivity settings = SetScreens.openSettings("setapk01", "pw1234");
        // The (byte) i cast wraps every 256 values, so the 5000 bytes are not all alike and a
        // truncated or shifted download fails the array comparison.
        byte[] apk = new byte[5000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        // Version code 9999 and name "9.9.9" make the server's package newer than the installed
        // app; the name reappears in the dialog text awaited below.
        TestServer.get().setApk(9999, "9.9.9", apk);
        try {
            // Row 2 of the settings list starts the update check.
            SetScreens.clickRow(settings.findViewById(R.id.main_setting), 2);
            Screens.waitFor(() -> texts().contains(settings.getString(R.string.latest_version) + "9.9.9，"
                    + settings.getString(R.string.str_update_4)));
            ((CustomDialog) Screens.latestDialog()).getPositiveButton().performClick();
            // A dialog with the mobile_net text may appear between the offer and the download;
            // when it does, its positive button is pressed as well, so the test proceeds either
            // way.
            if (texts().contains(settings.getString(R.string.mobile_net))) {
                ((CustomDialog) Screens.latestDialog()).getPositiveButton().performClick();
            }
            Screens.waitFor(() -> texts().contains("The update has downloaded. Install it over the current version?"));
            ((CustomDialog) Screens.latestDialog()).getPositiveButton().performClick();

            // The installer hand-off is read as the next activity the application started, after
            // the last dialog's positive button.
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            Uri uri = install.getData();
            assertEquals("com.yf.qinkeshi.FileProvider", uri.getAuthority());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // The URI's path must end in the file name, and the bytes are then read from that name
            // directly under external storage, tying the shared URI to the downloaded file.
            assertTrue(uri.toString(), uri.getPath().endsWith("/Qinkeshi.apk"));
            assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Qinkeshi.apk").toPath()));
        } finally {
            // Version 0 with an empty package is set even when an assertion fails, so tests run
            // after this one are not offered 9.9.9.
            TestServer.get().setApk(0, "0", new byte[0]);
        }
    }

    /**
     * Yields an empty list while no dialog exists, so the waitFor predicates above can be polled
     * before the first dialog opens.
     */
    private static java.util.List<String> texts() {
        return Screens.latestDialog() == null ? java.util.Collections.emptyList()
                : Screens.visibleTexts(Screens.latestDialog().getWindow().getDecorView());
    }
}
