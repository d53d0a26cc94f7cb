// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library), which no registry serves: a small
// working replacement on Android's own BluetoothAdapter / BluetoothGatt, with only the members the
// app calls (com.dalberix.bluetooth, SmbRealTimeDataFragment).
package com.inuker.bluetooth.library.beacon;

/**
 * Reads an AD structure's data from the front, moving on by what it reads. Multi-byte values are
 * read low byte first, the byte order of BLE.
 */
public class BeaconParser {

    private final byte[] bytes;
    private int position = 0;

    public BeaconParser(BeaconItem item) {
        this.bytes = item.bytes;
    }

    public byte readByte() {
        return bytes[position++];
    }

    public short readShort() {
        int low = bytes[position] & 0xFF;
        int high = bytes[position + 1] & 0xFF;
        position += 2;
        return (short) ((high << 8) | low);
    }
}
