package com.norvefen.tools.bg;

import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.HeadDataParser;

import java.util.Calendar;

/**
 * Decodes blood glucose records. The callers fix only their size (6 bytes each, starting at reply
 * offset 40; a latest-record reply is 40 bytes long). The layout inside a record is not visible
 * from them; the plainest reading, the blood pressure record's date and time bytes followed by
 * the value, is taken:
 * <ul>
 * <li>[0] high nibble years after the base year, low nibble month</li>
 * <li>[1] day</li>
 * <li>[2] bit 7 PM, low nibble hour on a 12-hour clock</li>
 * <li>[3] low 6 bits minute</li>
 * <li>[4..5] glucose in mg/dL, high byte first</li>
 * </ul>
 */
public class BGRawDataParser {

    private static final int RECORD_SIZE = 6;
    private static BGRawDataParser instance = null;

    private BGRawDataParser() {
    }

    public static BGRawDataParser getInstance() {
        if (instance == null) {
            instance = new BGRawDataParser();
        }
        return instance;
    }

    /**
     * @param data header.getRecords() records of 6 bytes
     */
    public BGValues parseValuesHexData(BGHeader header, byte[] data) throws DataFormatException {
        BGValues values = new BGValues();
        int records = header.getRecords();
        if (data.length < records * RECORD_SIZE) {
            throw new DataFormatException("expected " + records * RECORD_SIZE + " bytes, got " + data.length);
        }
        for (int i = 0; i < records; i++) {
            byte[] one = new byte[RECORD_SIZE];
            System.arraycopy(data, i * RECORD_SIZE, one, 0, RECORD_SIZE);
            values.addRecord(parseSingleHexData(header.getBaseYear(), one));
        }
        return values;
    }

    /**
     * A latest-record reply: the header at bytes 8..23 and the record in the last 6 bytes (34..39
     * of the 40-byte reply).
     */
    public BGRecord convertToDeviceLatestRecord(byte[] data) throws DataFormatException {
        if (data == null || data.length < 24 + RECORD_SIZE) {
            throw new DataFormatException("latest record reply too short");
        }
        byte[] headerBytes = new byte[16];
        System.arraycopy(data, 8, headerBytes, 0, 16);
        Object header = HeadDataParser.getInstance().parseHeaderHexData(headerBytes);
        if (!(header instanceof BGHeader)) {
            throw new DataFormatException("not a blood glucose header");
        }
        byte[] record = new byte[RECORD_SIZE];
        System.arraycopy(data, data.length - RECORD_SIZE, record, 0, RECORD_SIZE);
        return parseSingleHexData(((BGHeader) header).getBaseYear(), record);
    }

    /**
     * @param baseYear years after 2000; 0 makes the year this year, or last year when the month
     *                 and day are still ahead
     */
    public BGRecord parseSingleHexData(int baseYear, byte[] b) throws DataFormatException {
        int month = b[0] & 0x0F;
        int day = b[1] & 0xFF;
        int year;
        if (baseYear > 0) {
            year = 2000 + baseYear + ((b[0] >> 4) & 0x0F);
        } else {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.MONTH, month - 1);
            c.set(Calendar.DAY_OF_MONTH, day);
            year = Calendar.getInstance().get(Calendar.YEAR);
            if (c.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
                year = year - 1;
            }
        }
        int hour = b[2] & 0x0F;
        if ((b[2] & 0x80) == 0x80) {
            if (hour != 12) {
                hour = hour + 12;
            }
        } else if (hour == 12) {
            hour = 0;
        }
        int minute = b[3] & 0x3F;
        if (month > 12 || day > 31 || hour > 24 || minute > 60) {
            throw new DataFormatException("date or time is not reasonable");
        }
        BGRecord record = new BGRecord();
        record.setDate(year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day);
        record.setTime((hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute);
        record.setValue(((b[4] & 0xFF) << 8) | (b[5] & 0xFF));
        return record;
    }
}
