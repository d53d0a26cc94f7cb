// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library), which no registry serves: a small
// working replacement on Android's own BluetoothAdapter / BluetoothGatt, with only the members the
// app calls (com.dalberix.bluetooth, SmbRealTimeDataFragment).
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;

import com.inuker.bluetooth.library.beacon.Beacon;
import com.inuker.bluetooth.library.beacon.BeaconItem;

/**
 * One advertisement received during a search. It also counts connection attempts made to the
 * device it came from (BluetoothEngine: addRetry per attempt, canRetry before one, retryInit once
 * connected).
 */
public class SearchResult {

    /** Connection attempts allowed before canRetry() turns false. */
    public static final int MAX_RETRY = 3;

    public BluetoothDevice device;
    public int rssi;
    public byte[] scanRecord;
    private int retry = 0;

    public SearchResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    /**
     * The device's name, or failing that the name in its advertisement, or "" when it has none.
     */
    public String getName() {
        String name = device.getName();
        if (name != null) {
            return name;
        }
        for (BeaconItem item : new Beacon(scanRecord).mItems) {
            if (item.type == 0x09 || item.type == 0x08) {
                return new String(item.bytes);
            }
        }
        return "";
    }

    public String getAddress() {
        return device.getAddress();
    }

    public boolean canRetry() {
        return retry < MAX_RETRY;
    }

    public void addRetry() {
        retry++;
    }

    public void retryInit() {
        retry = 0;
    }
}
