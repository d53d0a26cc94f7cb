package com.norvefen.tools.bg;

import java.util.ArrayList;

/**
 * The records of one parse, in the order the meter sent them.
 */
public class BGValues {

    private final ArrayList<BGRecord> recordList = new ArrayList<BGRecord>();

    public BGValues() {
    }

    public void addRecord(BGRecord record) {
        recordList.add(record);
    }

    public ArrayList<BGRecord> getRecordList() {
        return recordList;
    }
}
