// Stand-in for the byte helper class of the device vendor's "com.fromtw.android.tools" library,
// which no registry serves. Only the member the norvefen commands call.
package com.fromtw.android.tools;

public class ByteUtils {

    private ByteUtils() {
    }

    /**
     * Bytes start (inclusive) to end (exclusive) of data.
     */
    public static byte[] subbytes(byte[] data, int start, int end) {
        byte[] out = new byte[end - start];
        System.arraycopy(data, start, out, 0, end - start);
        return out;
    }
}
