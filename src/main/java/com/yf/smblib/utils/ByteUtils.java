package com.yf.smblib.utils;

/**
 * Byte helpers of the sleep-belt library. The app's {@link com.yf.qinkeshi.util.ByteUtils} does the work,
 * so both names inflate the same way.
 */
public class ByteUtils {

    /**
     * Inflates the first {@code len} bytes of a gzip stream (the body of getNewSmbPerMinuteRecord).
     */
    public static byte[] unGZip(byte[] data, int len) {
        return com.yf.qinkeshi.util.ByteUtils.unGZip(data, len);
    }
}
