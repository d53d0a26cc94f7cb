/*
 * Covers the LocMP locator's map screen in two cases: showing the locator's last reported position
 * and calling its number, and tapping the map when no address is found. Both tests connect pushes,
 * log in, wait until the server records a push registration id, then give the server a LocMP
 * device and a location. The first test reaches the map from the added-device list. The second
 * starts LocMpMapActivity directly with the devId, mobile and OnlyShow extras. The location and
 * storage permissions are granted just before the map starts.
 */
package com.yf.qinkeshi.activity.dm;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.Pushes;
import com.yf.qinkeshi.activity.map.LocMpMapActivity;
import com.yf.qinkeshi.util.GPSUtil;
import com.yf.qinkeshi.view.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class LocMpMapActivityTest {

    @Test
    public void aLocatorsAnsweredLocationIsShownAndTheLocatorCalled() throws Exception {
        Pushes.connect();
        Activity main = Screens.start(Pushes.logIn("locmpmap01", "pwlocmpmap01"));
        String user = Dev.account("locmpmap01");
        Screens.waitFor(() -> Dev.server().getAccount(user).jpushRegId != null);
        Map<String, Object> watch = new HashMap<>();
        watch.put("name", "Watch01");
        watch.put("mobile", "13900000001");
        Dev.server().addDevice(user, "LocMP", "LM0000000001", watch);
        Dev.server().setLocation("LM0000000001", "31.2", "121.4"); // what the locator last reported (WGS-84)

        Activity list = Screens.start(new Intent(main, AddedDevActivity.class)
                .putExtra("device_type", "LocMP").putExtra("device_opt", "no_set_ble"));
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv_added_dev);
        Screens.waitFor(() -> Dev.shown(rv).contains("Watch01"));
        Dev.item(rv, "Watch01").findViewById(R.id.imgV_edit).performClick();
        Dev.option(Dev.text(R.string.search_map_location));
        Intent open = Screens.nextStarted(list);
        assertEquals(LocMpMapActivity.class.getName(), open.getComponent().getClassName());

        // The permissions are granted before the screen starts, so they are already held when it
        // is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity map = Screens.start(open);
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.mapView)).getMap();
        // The marker appears only after the location is fetched, so the test waits for the first
        // overlay before casting it to a Marker.
        Screens.waitFor(() -> !baiduMap.getOverlays().isEmpty());
        Marker marker = (Marker) baiduMap.getOverlays().get(0);
        // The expected position is the server's WGS-84 point converted by GPSUtil, with latitude
        // in index 0 and longitude in index 1; both must match to within 1e-9 degrees.
        double[] shown = GPSUtil.gps84_To_bd09(31.2, 121.4);
        assertEquals(shown[0], marker.getPosition().latitude, 1e-9);
        assertEquals(shown[1], marker.getPosition().longitude, 1e-9);

        map.findViewById(R.id.btn_ok).performClick();
        // The OK button opens a CustomDialog, and the locator's mobile number must appear among
        // its visible texts.
        CustomDialog dialog = (CustomDialog) Screens.latestDialog();
        assertTrue(Screens.visibleTexts(dialog.getWindow().getDecorView()).contains("13900000001"));
        // In this dialog the negative button is the one that leads to the call.
        dialog.getNegativeButton().performClick();
        Intent call;
        // Other activities may have been started before the call, so started intents are taken one
        // by one until one with ACTION_CALL turns up.
        do {
            call = shadowOf(map).getNextStartedActivity();
        } while (call != null && !Intent.ACTION_CALL.equals(call.getAction()));
        // The call's data must be a tel URI carrying the device's mobile number.
        assertEquals("tel:13900000001", String.valueOf(call.getData()));
    }

    @Test
    public void tappingTheLocatorWhereNoAddressIsFoundShowsNoPopup() throws Exception {
        Pushes.connect();
        Activity main = Screens.start(Pushes.logIn("locmpmap02", "pwlocmpmap02"));
        String user = Dev.account("locmpmap02");
        Screens.waitFor(() -> Dev.server().getAccount(user).jpushRegId != null);
        Dev.server().addDevice(user, "LocMP", "LM0000000002", Collections.singletonMap("mobile", "13900000002"));
        Dev.server().setLocation("LM0000000002", "31.2", "121.4");

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity map = Screens.start(new Intent(main, LocMpMapActivity.class).putExtra("OnlyShow", false)
                .putExtra("devId", "LM0000000002").putExtra("mobile", "13900000002"));
        MapView mapView = (MapView) map.findViewById(R.id.mapView);
        Screens.waitFor(() -> !mapView.getMap().getOverlays().isEmpty());
        // no geocoder places are set: the lookup finds no address
        mapView.getChildAt(0).performClick();
        // Idling the main looper runs the work queued by the click and by the address lookup
        // before the info window is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mapView.getMap().getInfoWindow());
    }
}
