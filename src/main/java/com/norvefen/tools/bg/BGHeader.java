package com.norvefen.tools.bg;

/**
 * The header of a blood glucose meter (see HeadDataParser for where its values sit).
 */
public class BGHeader {

    private int records = 0;
    private int baseYear = 0;

    public BGHeader() {
    }

    /**
     * Number of 6-byte records that follow the header at reply offset 40.
     */
    public int getRecords() {
        return records;
    }

    public void setRecords(int records) {
        this.records = records;
    }

    /**
     * Years after 2000 that the records' year nibble counts from; 0 when the meter gave none.
     */
    public int getBaseYear() {
        return baseYear;
    }

    public void setBaseYear(int baseYear) {
        this.baseYear = baseYear;
    }
}
