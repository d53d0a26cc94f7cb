// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library), which no registry serves: a small
// working replacement on Android's own BluetoothAdapter / BluetoothGatt, with only the members the
// app calls (com.dalberix.bluetooth, SmbRealTimeDataFragment).
package com.inuker.bluetooth.library.beacon;

import java.util.ArrayList;
import java.util.List;

/**
 * An advertisement (scan record) split into its AD structures, in order. Parsing stops at a zero
 * length byte or at a structure that would run past the end of the record.
 */
public class Beacon {

    public byte[] mBytes;
    public List<BeaconItem> mItems = new ArrayList<BeaconItem>();

    public Beacon(byte[] scanRecord) {
        mBytes = scanRecord;
        if (scanRecord == null) {
            return;
        }
        int i = 0;
        while (i < scanRecord.length) {
            int len = scanRecord[i] & 0xFF;
            if (len == 0 || i + 1 + len > scanRecord.length) {
                break;
            }
            BeaconItem item = new BeaconItem();
            item.len = len;
            item.type = scanRecord[i + 1] & 0xFF;
            item.bytes = new byte[len - 1];
            System.arraycopy(scanRecord, i + 2, item.bytes, 0, len - 1);
            mItems.add(item);
            i += len + 1;
        }
    }
}
