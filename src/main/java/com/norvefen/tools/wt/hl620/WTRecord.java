package com.norvefen.tools.wt.hl620;

import com.norvefen.tools.DataFormatException;

/**
 * One weighing reported by the body-composition scale (CommandGetWTRecord, message 2039). The
 * caller fixes the frame: 17 bytes with 0x55 at index 5. The rest of the layout is not visible
 * from it; the plainest reading is taken: [6] user number, then five values of two bytes each,
 * high byte first, in tenths: [7..8] weight kg, [9..10] body fat %, [11..12] body water %,
 * [13..14] muscle %, [15..16] bone mass kg. Bytes 0..4 are not read.
 */
public class WTRecord {

    private int user;
    private float weight;
    private float fat;
    private float water;
    private float muscle;
    private float bone;

    public WTRecord() {
    }

    public static WTRecord calculateWTRecord(byte[] data) throws Exception {
        if (data == null || data.length < 17) {
            throw new DataFormatException("weight record must be 17 bytes");
        }
        if (data[5] != (byte) 0x55) {
            throw new DataFormatException("not a weight record frame");
        }
        WTRecord record = new WTRecord();
        record.user = data[6] & 0xFF;
        record.weight = tenths(data, 7);
        record.fat = tenths(data, 9);
        record.water = tenths(data, 11);
        record.muscle = tenths(data, 13);
        record.bone = tenths(data, 15);
        return record;
    }

    private static float tenths(byte[] data, int at) {
        return (((data[at] & 0xFF) << 8) | (data[at + 1] & 0xFF)) / 10f;
    }

    public int getUser() {
        return user;
    }

    public float getWeight() {
        return weight;
    }

    public float getFat() {
        return fat;
    }

    public float getWater() {
        return water;
    }

    public float getMuscle() {
        return muscle;
    }

    public float getBone() {
        return bone;
    }
}
