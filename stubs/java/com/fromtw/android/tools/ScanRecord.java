// Stand-in for the advertisement parser of the device vendor's "com.fromtw.android.tools" library,
// which no registry serves. Only the member BlueToothLeCommunication calls, plus the getters of
// what it parses.
package com.fromtw.android.tools;

import java.util.ArrayList;
import java.util.List;

/**
 * A BLE advertisement split into its AD structures: [length][type][length-1 data bytes], ending
 * at a zero length or the end of the record.
 */
public class ScanRecord {

    private final List<byte[]> datas = new ArrayList<byte[]>();
    private String deviceName;

    private ScanRecord() {
    }

    public static ScanRecord parseScanRecord(byte[] scanRecord) {
        ScanRecord record = new ScanRecord();
        if (scanRecord == null) {
            return record;
        }
        int i = 0;
        while (i < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            byte[] data = new byte[length - 1];
            System.arraycopy(scanRecord, i + 2, data, 0, length - 1);
            record.datas.add(data);
            // 0x08 shortened and 0x09 complete local name
            if (type == 0x09 || (type == 0x08 && record.deviceName == null)) {
                record.deviceName = new String(data);
            }
            i += length + 1;
        }
        return record;
    }

    /** Data of each AD structure, in the order they appear. */
    public List<byte[]> getDatas() {
        return datas;
    }

    /** The advertised local name, or null. */
    public String getDeviceName() {
        return deviceName;
    }
}
