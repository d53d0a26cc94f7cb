// Stand-in for the hex helper class of the device vendor's "com.fromtw.android.tools" library,
// which no registry serves. Only the members the norvefen classes call.
package com.fromtw.android.tools;

public class HexToInteger {

    private static final String HEXES = "0123456789ABCDEF";

    private HexToInteger() {
    }

    /**
     * Always two upper-case hex digits: (byte) 0x05 gives "05", (byte) 0x9C gives "9C".
     */
    public static String getHexToString(byte b) {
        return "" + HEXES.charAt((b & 0xF0) >> 4) + HEXES.charAt(b & 0x0F);
    }

    /**
     * Two upper-case hex digits per byte, no separator.
     */
    public static String getHexToString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(getHexToString(b));
        }
        return sb.toString();
    }
}
