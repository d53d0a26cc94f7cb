/*
 * Tests the map-location screen for a mattress positioner in two cases. In the first, the server
 * has no location, so the screen uses the phone's place, finds the positioner by a Bluetooth LE
 * scan and uploads that place. In the second, the scan ends on its own when nothing answers. The
 * phone's location and the geocoder's results are fed in through system properties, which the
 * @After method clears. Bluetooth is enabled on the shadow adapter, and scan results are injected
 * by calling every registered LE scan callback directly.
 */
package com.yf.qinkeshi.activity.dm;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.Screens;
import com.yf.qinkeshi.activity.map.MapLocationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the marker's picture is decoded to its pixels
public class MapLocationActivityTest {

    @After
    public void phoneAndGeocoderGone() {
        System.clearProperty("baidu.location.latitude");
        System.clearProperty("baidu.location.longitude");
        System.clearProperty("baidu.geocoder.places");
    }

    @Test
    public void aPositionerFoundNearbyGetsThePhonesPlaceAsItsLocation() throws Exception {
        Activity main = Dev.main("maploc01");
        String user = Dev.account("maploc01");
        Dev.server().addDevice(user, "Mattress", "A10000000051", Collections.singletonMap("name", "Bed51"));
        System.setProperty("baidu.location.latitude", "39.915");
        System.setProperty("baidu.location.longitude", "116.404");
        // The geocoder place sits on the same coordinates as the phone's location, so a lookup of
        // the phone's place can match it.
        System.setProperty("baidu.geocoder.places", "39.915,116.404,Beijing,Beijing,Dongcheng,Chang'an Avenue,1");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity list = Screens.start(new Intent(main, AddedDevActivity.class)
                .putExtra("device_type", "Mattress").putExtra("device_opt", "no_set_ble"));
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv_added_dev);
        Screens.waitFor(() -> Dev.shown(rv).contains("Bed51"));
        Dev.item(rv, "Bed51").findViewById(R.id.imgV_edit).performClick();
        Dev.option(Dev.text(R.string.map_location));
        Intent open = Screens.nextStarted(list);
        assertEquals(MapLocationActivity.class.getName(), open.getComponent().getClassName());

        Activity map = Screens.start(open);
        // no location on the server yet: the map falls back to the phone's own place
        Screens.waitFor(() -> ShadowToast.showedToast(Dev.text(R.string.no_dev_location_info)));
        MapView mapView = (MapView) map.findViewById(R.id.mapView);
        // The marker is added only after the fallback to the phone's place, so the test waits for
        // an overlay before reading it.
        Screens.waitFor(() -> !mapView.getMap().getOverlays().isEmpty());
        // The marker on the phone's place can be seen: its picture's middle is opaque.
        Marker marker = (Marker) mapView.getMap().getOverlays().get(0);
        // An alpha of 255 means the centre pixel is fully opaque; for a 40x40 icon the pixel read
        // is (20, 20).
        Bitmap icon = BitmapFactory.decodeResource(map.getResources(), marker.getIcon().getResourceId());
        assertEquals(255, Color.alpha(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2)));
        // The name carries the device id A10000000051 after a prefix; the found toast that follows
        // shows the screen accepted this device.
        BluetoothDevice positioner = adapter.getRemoteDevice("C0:11:22:33:44:51");
        shadowOf(positioner).setName("YF-A10000000051");
        // The loop walks a copy of the callbacks, so a callback that stops the scan during the
        // loop cannot change the list being walked; each gets RSSI -50 and an empty scan record.
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            cb.onLeScan(positioner, -50, new byte[0]);
        }
        Screens.waitFor(() -> ShadowToast.showedToast(Dev.text(R.string.ble_success_found_dev)));

        map.findViewById(R.id.btn_ok).performClick();
        Screens.waitFor(() -> ShadowToast.showedToast(Dev.text(R.string.success_upload_location_info)));
        // The stored location must hold the phone's coordinates exactly as they were set in the
        // properties, as quoted strings.
        String loc = Dev.server().getLocation("A10000000051");
        assertTrue(loc, loc.contains("\"latitude\":\"39.915\",\"longitude\":\"116.404\""));
    }

    @Test
    public void theScanForThePositionerStopsWhenNothingIsFound() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Screens.start(new Intent(RuntimeEnvironment.getApplication(), MapLocationActivity.class)
                .putExtra("devId", "A10000000052"));
        // Starting the screen with only a devId must register exactly one LE scan callback.
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());

        // Advancing the main looper by 30 seconds lets any scan timeout of up to that length fire;
        // afterwards no callback may remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }
}
