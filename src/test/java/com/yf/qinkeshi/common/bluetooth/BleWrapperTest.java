/*
 * Drives BleWrapper through scanning, connecting, service discovery, a write and a notification,
 * with Robolectric's Bluetooth shadows acting as the gateway. Results come back two ways: a found
 * device through the UI callback, collected in found, and connection and read results posted to
 * the default EventBus, collected in order by Heard. Heard is registered before connect, so
 * events.get(0) is the connection flag and events.get(1) is the read event. The uuid helper builds
 * full 128-bit UUIDs from 16-bit ids.
 */
package com.yf.qinkeshi.common.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.yf.qinkeshi.event.BluetoothConfigEvent;
import com.yf.qinkeshi.event.BluetoothReadEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A gateway found by scanning, connected, written to, and its fff4 reply heard on EventBus. */
@RunWith(RobolectricTestRunner.class)
public class BleWrapperTest {

    /**
     * EventBus subscriber that records everything it hears in a single ordered list, so assertions
     * can rely on arrival order.
     */
    public static class Heard {
        final List<Object> events = new ArrayList<>();

        /**
         * Only the connected flag is kept, which is why events.get(0) is compared with true.
         */
        public void onEvent(BluetoothConfigEvent event) {
            events.add(event.isConntected());
        }

        public void onEvent(BluetoothReadEvent event) {
            events.add(event);
        }
    }

    @Test
    public void findsConnectsWritesAndHearsTheGateway() {
        // These permissions are required by the platform for LE scanning and GATT connections on
        // newer SDK levels.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        BluetoothAdapter adapter = ((BluetoothManager) screen.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The shadow adapter is switched on before BleWrapper reads it in initialize().
        shadowOf(adapter).setEnabled(true);
        Heard heard = new Heard();
        EventBus.getDefault().register(heard);
        List<BluetoothDevice> found = new ArrayList<>();
        // Null supplies the callback methods, and only uiDeviceFound is overridden, to record
        // devices.
        BleWrapper ble = new BleWrapper(screen, new BleWrapperUiCallbacks.Null() {
            @Override
            public void uiDeviceFound(BluetoothDevice device, int rssi, byte[] record) {
                found.add(device);
            }
        });

        assertTrue(ble.initialize());
        ble.startScanning();
        BluetoothDevice gateway = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        // The shadow holds the one LE scan callback that startScanning registered. Calling it
        // reports the gateway at rssi -60 with an empty advertisement record.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(gateway, -60, new byte[0]);
        ble.stopScanning();
        assertEquals(gateway, found.get(0));

        assertTrue(ble.connect("AA:BB:CC:DD:EE:01"));
        // connect opened one GATT client on the device, and its shadow lets the test play the
        // remote side.
        BluetoothGatt gatt = shadowOf(gateway).getBluetoothGatts().get(0);
        // Service fff0 holds a writable command characteristic fff1 and a notifying reply
        // characteristic fff4.
        BluetoothGattService service = new BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(uuid("fff1"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic reply = new BluetoothGattCharacteristic(uuid("fff4"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.addCharacteristic(command);
        service.addCharacteristic(reply);
        shadowOf(gatt).addDiscoverableService(service);
        // After the connection callback, the first event heard is connected true, and the cached
        // services start with fff0, the service made discoverable just above.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertEquals(true, heard.events.get(0));
        assertEquals(uuid("fff0"), ble.getCachedServices().get(0).getUuid());

        ble.writeDataToCharacteristic(command, new byte[]{0x03, 'h', 'o', 'm', 'e'});
        // The bytes reach the GATT unchanged: command byte 0x03 followed by the ASCII letters of
        // "home".
        assertArrayEquals(new byte[]{0x03, 'h', 'o', 'm', 'e'}, shadowOf(gatt).getLatestWrittenBytes());
        reply.setValue(new byte[]{0x00});
        // A notification on fff4 with the single byte 0x00 yields a read event with value "0". Its
        // cmdType is 3, equal to the first byte of the command written above.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, reply);
        BluetoothReadEvent answer = (BluetoothReadEvent) heard.events.get(1);
        assertEquals("0", answer.getValue());
        assertEquals(3, answer.getCmdType());
        // The default EventBus is process-wide, so Heard is unregistered to keep it out of later
        // tests.
        EventBus.getDefault().unregister(heard);
    }

    /**
     * Places the 16-bit id in the Bluetooth base UUID; for example "fff4" becomes
     * 0000fff4-0000-1000-8000-00805f9b34fb.
     */
    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }
}
