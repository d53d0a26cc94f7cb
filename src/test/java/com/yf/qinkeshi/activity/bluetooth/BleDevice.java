package com.yf.qinkeshi.activity.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.yf.qinkeshi.Screens;

import java.util.ArrayList;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * A nearby BLE device, stood in for through Robolectric's Bluetooth shadows: its advertisements go to
 * every LE scan the app runs, and once the app connects, its GATT services are discovered and its
 * notifications carry the bytes the real device sends.
 */
final class BleDevice {

    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    final BluetoothDevice device;

    BleDevice(String mac, String name) {
        device = adapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
    }

    /** The phone's adapter, switched on. */
    static BluetoothAdapter adapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    /** A service holding the characteristics, each with a 0x2902 descriptor. */
    static BluetoothGattService service(int id, int... characteristics) {
        BluetoothGattService s = new BluetoothGattService(uuid16(id), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int c : characteristics) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid16(c),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            ch.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            s.addCharacteristic(ch);
        }
        return s;
    }

    /** Sends one advertisement (raw scan record) to every LE scan running. */
    void advertise(byte[] scanRecord) {
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks())) {
            cb.onLeScan(device, -50, scanRecord);
        }
        idle();
    }

    /** The app's GATT link to this device, once it has called connectGatt. */
    BluetoothGatt gatt() {
        Screens.waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        return shadowOf(device).getBluetoothGatts().get(shadowOf(device).getBluetoothGatts().size() - 1);
    }

    /** Answers the app's connection: the link comes up with these services. */
    BluetoothGatt accept(BluetoothGattService... services) {
        BluetoothGatt gatt = gatt();
        for (BluetoothGattService s : services) {
            shadowOf(gatt).addDiscoverableService(s);
            for (BluetoothGattCharacteristic ch : s.getCharacteristics()) {
                shadowOf(gatt).allowCharacteristicNotification(ch);
            }
        }
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_CONNECTED);
        idle();
        return gatt;
    }

    /** The device notifies a value on a characteristic of the connected link. */
    void notify(BluetoothGatt gatt, int service, int characteristic, byte[] value) {
        BluetoothGattCharacteristic ch = gatt.getService(uuid16(service)).getCharacteristic(uuid16(characteristic));
        ch.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch);
        idle();
    }

    /** Runs what the main looper holds, as the app's callbacks arrive there. */
    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }
}
