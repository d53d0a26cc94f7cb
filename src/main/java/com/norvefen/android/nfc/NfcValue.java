package com.norvefen.android.nfc;

/**
 * Byte helpers for data read from NFC tags.
 */
public class NfcValue {

    private static final String HEXES = "0123456789ABCDEF";

    private NfcValue() {
    }

    /**
     * Two upper-case hex digits per byte, no separator; null gives null.
     */
    public static String getHexToString(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt(b & 0x0F));
        }
        return sb.toString();
    }

    /**
     * length bytes of src starting at offset.
     */
    public static byte[] copy(byte[] src, int offset, int length) {
        byte[] out = new byte[length];
        System.arraycopy(src, offset, out, 0, length);
        return out;
    }
}
