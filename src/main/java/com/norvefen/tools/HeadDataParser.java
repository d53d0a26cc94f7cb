package com.norvefen.tools;

import com.norvefen.tools.bg.BGHeader;
import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.bp.BPRawDataParser;
import com.norvefen.tools.thermo.IrHeader;

/**
 * Reads the 16-byte header that a device sends at offset 8 of its replies to "BT:9" and the
 * record requests.
 * <p>
 * Header layout (h[i] = reply byte 8+i):
 * <ul>
 * <li>h[0]: low nibble the device kind, high nibble the current user. Blood pressure is low
 * nibble 0 with user 0..2, i.e. 0x00, 0x10, 0x20 (as CommandGetDeviceRecords reads it).</li>
 * <li>h[14] (reply byte 22), low 5 bits: the memory type (as CommandGetDeviceAllRecords and
 * CommandGetDeviceLatestRecord read it).</li>
 * </ul>
 * The rest is not visible from the code that reads replies; this is the plainest reading taken
 * for it: low nibble 2 is a glucose meter and 5 a thermometer (the DeviceType codes); h[10] is
 * the base year (years after 2000); h[11], h[12], h[13] are the person index (newest record
 * number) of users 0, 1, 2, and for a glucose meter h[11] is its record count; bits 5, 6, 7 of
 * h[14] are the memory-full flags of users 0, 1, 2. h[1..9] and h[15] are not read.
 */
public class HeadDataParser {

    private static HeadDataParser instance = null;

    private HeadDataParser() {
    }

    public static HeadDataParser getInstance() {
        if (instance == null) {
            instance = new HeadDataParser();
        }
        return instance;
    }

    /**
     * @param firstByte reply byte 8, 0..255
     * @return 1 blood pressure, 2 blood glucose, 5 infrared thermometer, 0 unknown
     */
    public static int checkDeviceTypeByFirstByte(int firstByte) {
        int kind = firstByte & 0x0F;
        int user = (firstByte >> 4) & 0x0F;
        if (kind == 0 && user <= 2) {
            return 1;
        } else if (kind == 2) {
            return 2;
        } else if (kind == 5) {
            return 5;
        }
        return 0;
    }

    /**
     * @param header the 16 header bytes (reply bytes 8..23)
     * @return a BPHeader, BGHeader or IrHeader, or null for an unknown device kind
     * @throws DataFormatException when fewer than 16 bytes are given or a blood pressure header
     *                             names a memory type the library does not know
     */
    public Object parseHeaderHexData(byte[] header) throws DataFormatException {
        if (header == null || header.length < 16) {
            throw new DataFormatException("header must be 16 bytes");
        }
        int baseYear = header[10] & 0xFF;
        switch (checkDeviceTypeByFirstByte(header[0] & 0xFF)) {
            case 1: {
                BPHeader bp = new BPHeader();
                bp.setCurrentUser((header[0] >> 4) & 0x0F);
                bp.setBaseYear(baseYear);
                int memType = header[14] & 0x1F;
                if (BPRawDataParser.getMaxRecordByMemType(memType) == 0) {
                    throw new DataFormatException("memory type is not reasonable, memory type = " + memType);
                }
                bp.setMemType(memType);
                for (int user = 0; user < 3; user++) {
                    bp.setPersonIndex(user, header[11 + user] & 0xFF);
                    bp.setPersonFull(user, ((header[14] >> (5 + user)) & 0x01) == 1);
                }
                return bp;
            }
            case 2: {
                BGHeader bg = new BGHeader();
                bg.setBaseYear(baseYear);
                bg.setRecords(header[11] & 0xFF);
                return bg;
            }
            case 5:
                return new IrHeader();
            default:
                return null;
        }
    }
}
