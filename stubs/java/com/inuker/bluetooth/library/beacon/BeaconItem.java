// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library), which no registry serves: a small
// working replacement on Android's own BluetoothAdapter / BluetoothGatt, with only the members the
// app calls (com.dalberix.bluetooth, SmbRealTimeDataFragment).
package com.inuker.bluetooth.library.beacon;

/**
 * One AD structure of an advertisement: [len][type][len-1 data bytes].
 */
public class BeaconItem {

    /** The length byte: type plus data. */
    public int len;
    /** AD type, 0..255 (0xFF manufacturer specific, 0x09 complete local name, ...). */
    public int type;
    /** The data after the type byte. */
    public byte[] bytes;
}
