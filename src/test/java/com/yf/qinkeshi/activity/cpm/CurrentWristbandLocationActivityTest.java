/*
 * Checks that a wristband's icon in the care-person list opens a screen whose web view loads the
 * server's map page for that device. The test server is given a location for the device first, and
 * the page it serves for the loaded URL must name that location.
 */
package com.yf.qinkeshi.activity.cpm;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.config.SysConfig;
import com.yf.standin.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class CurrentWristbandLocationActivityTest {

    @Test
    public void wristbandIconShowsTheServersMapPageForItsLastLocation() throws Exception {
        Intent main = Screens.logIn("cpwrist01", "secret9");
        CpData.person("cpwrist01", "Nora", "Wristband", "band-wrist1");
        TestServer.get().setLocation("band-wrist1", "31.2304", "121.4737");
        Activity cps = CpData.openCarePersons(main, 1);
        Screens.waitFor(() -> CpData.rows(cps).contains("Nora"));

        ListView list = cps.findViewById(R.id.lstview);
        AdapterView<?> icons = list.getAdapter().getView(0, null, list).findViewById(R.id.rv_attached_dev);
        icons.performItemClick(icons.getAdapter().getView(0, null, icons), 0, 0);
        Activity band = Screens.start(Screens.nextStarted(cps));

        String url = shadowOf((WebView) band.findViewById(R.id.wv_wristband_location)).getLastLoadedUrl();
        // Only the fixed start of the URL is checked, up to the devId parameter.
        assertTrue(url, url.startsWith(SysConfig.UP_URL + "bdMap.do?devId="));
        // The URL is fetched directly, outside the web view; a Scanner with the \A delimiter reads
        // the whole stream as one token.
        try (InputStream in = new URL(url).openStream()) {
            String page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            // The page must contain the device id followed by the latitude and longitude given to
            // setLocation.
            assertTrue(page, page.contains("band-wrist1: 31.2304, 121.4737"));
        }
    }
}
