/*
 * Collects decoded records in one list. getRecordList returns that same list, so changes the
 * caller makes to it show in this object.
 */
package com.norvefen.tools.bp;

import java.util.ArrayList;

/**
 * The records of one parse, oldest first.
 */
public class BPValues {

    private final ArrayList<BPRecord> recordList = new ArrayList<BPRecord>();

    public BPValues() {
    }

    public void addRecord(BPRecord record) {
        recordList.add(record);
    }

    public ArrayList<BPRecord> getRecordList() {
        return recordList;
    }
}
