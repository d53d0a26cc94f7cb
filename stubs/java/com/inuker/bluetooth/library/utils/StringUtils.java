// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library), which no registry serves: a small
// working replacement on Android's own BluetoothAdapter / BluetoothGatt, with only the members the
// app calls (com.dalberix.bluetooth, SmbRealTimeDataFragment).
package com.inuker.bluetooth.library.utils;

public class StringUtils {

    private StringUtils() {
    }

    /**
     * True when the text is not null and holds something other than white space.
     */
    public static boolean isNotBlank(String text) {
        return text != null && text.trim().length() > 0;
    }
}
