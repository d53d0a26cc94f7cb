package com.norvefen.tools.bp;

/**
 * The 16-byte header a blood pressure monitor sends before its records (see HeadDataParser for
 * where each value sits). Users are numbered 0..2.
 */
public class BPHeader {

    private int currentUser = 0;
    private int baseYear = 0;
    private int memType = 0;
    private final int[] personIndex = new int[3];
    private final boolean[] personFull = new boolean[3];

    public BPHeader() {
    }

    public int getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(int currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * Years after 2000 that the records' year nibble counts from; 0 means the device gave none
     * and BPRawDataParser guesses the year.
     */
    public int getBaseYear() {
        return baseYear;
    }

    public void setBaseYear(int baseYear) {
        this.baseYear = baseYear;
    }

    /**
     * Memory type 0..8, which fixes the number of users and records per user.
     */
    public int getMemType() {
        return memType;
    }

    public void setMemType(int memType) {
        this.memType = memType;
    }

    public int getMaxRecordsPerUser() {
        return BPRawDataParser.getMaxRecordByMemType(memType);
    }

    public int getTotalUsers() {
        return BPRawDataParser.getTotalUsersByMemType(memType);
    }

    /**
     * Number of the user's newest record: the record count while the memory is not full, the
     * ring position of the newest record once it is.
     */
    public int getPersonIndex(int user) {
        return personIndex[user];
    }

    public void setPersonIndex(int user, int index) {
        personIndex[user] = index;
    }

    /**
     * Whether the user's memory has wrapped (every slot holds a record).
     */
    public boolean getPersonFull(int user) {
        return personFull[user];
    }

    public void setPersonFull(int user, boolean full) {
        personFull[user] = full;
    }
}
