/*
 * Reads stored blood pressure records from a monitor's memory over NFC and turns them into
 * BPRecord lists. Callers either pass a BPHeader, from which memory type, current user, full flag,
 * record index and base year are unpacked, or pass those values directly; both paths dispatch on
 * the tag technology to an NfcA or NfcV reader. The NfcA path gathers raw block bytes and hands
 * them to BPRawDataParser, while the NfcV path reads 32-block windows and decodes each 8-byte
 * record itself. The only shared state is the lazily created single instance.
 */
package com.norvefen.android.bpm.nfc;

import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.util.Log;

import com.fromtw.android.tools.HexToInteger;
import com.norvefen.android.bpm.WrongUserException;
import com.norvefen.android.nfc.NfcValue;
import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.bp.BPRawDataParser;
import com.norvefen.tools.bp.BPRecord;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;

public class NfcBpmValue {
    protected static final String TAG = "H&L-BaseLib-NFC";
    /**
     * Created on the first getInstance call and reused afterwards; the header-based overloads
     * below also call through it.
     */
    private static NfcBpmValue aInstance = null;

    private NfcBpmValue() {

    }

    public static NfcBpmValue getInstance() {
        if (aInstance == null) {
            aInstance = new NfcBpmValue();
        }
        return aInstance;
    }

    /**
     * Sends one fixed command frame and only prints the reply length; any exception is printed and
     * swallowed, so the caller gets no sign of failure.
     */
    public void writeData(NfcV aNfcV) {
        try {
            byte[] aCmdByte = {0x0A, 0x21, (byte) 0xFE, 0x01, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x5A};
            byte[] aResponse = aNfcV.transceive(aCmdByte);
            System.out.println("Run writeData,response length=" + aResponse.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUUID(Tag aTag) {
        byte[] uuid = aTag.getId();
        return HexToInteger.getHexToString(uuid);
    }

    /**
     * Returns null rather than throwing when the technology is neither NfcV nor NfcA, so callers
     * must check the result.
     */
    public ArrayList<BPRecord> getDataObjectAccrodingToDeviceDefaultUser(TagTechnology aTagTech, BPHeader aHeader) throws WrongUserException, Exception {
        if (aTagTech instanceof NfcV) {
            return getDataObjectAccrodingToDeviceDefaultUser((NfcV) aTagTech, aHeader);
        } else if (aTagTech instanceof NfcA) {
            return getDataObjectAccrodingToDeviceDefaultUser((NfcA) aTagTech, aHeader);
        } else {
            return null;
        }
    }

    /**
     * The header's current user picks the full flag and record index and is also the user that is
     * read, so the header must already describe the user whose data is wanted.
     */
    public ArrayList<BPRecord> getDataObjectAccrodingToDeviceDefaultUser(NfcV aNfcV, BPHeader aHeader) throws WrongUserException, Exception {
        boolean mode = aHeader.getPersonFull(aHeader.getCurrentUser());
        int recordCnt = aHeader.getPersonIndex(aHeader.getCurrentUser());
        return NfcBpmValue.getInstance().getDataObject(aNfcV, aHeader.getMemType(), aHeader.getCurrentUser(), recordCnt, mode, aHeader.getBaseYear());
    }

    public ArrayList<BPRecord> getDataObjectAccrodingToDeviceDefaultUser(NfcA aNfcA, BPHeader aHeader) throws WrongUserException, Exception {
        boolean mode = aHeader.getPersonFull(aHeader.getCurrentUser());
        int recordCnt = aHeader.getPersonIndex(aHeader.getCurrentUser());
        return NfcBpmValue.getInstance().getDataObject(aNfcA, aHeader.getMemType(), aHeader.getCurrentUser(), recordCnt, mode, aHeader.getBaseYear());
    }

    public ArrayList<BPRecord> getDataObject(TagTechnology aTagTech, int aMemoryType, int aUser, int aRecordCnt, boolean mode, int aBaseYear) throws WrongUserException, Exception {
        if (aTagTech instanceof NfcV) {
            return getDataObject((NfcV) aTagTech, aMemoryType, aUser, aRecordCnt, mode, aBaseYear);
        } else if (aTagTech instanceof NfcA) {
            return getDataObject((NfcA) aTagTech, aMemoryType, aUser, aRecordCnt, mode, aBaseYear);
        } else {
            return null;
        }
    }

    public ArrayList<BPRecord> getDataObject(NfcA aNfcA, int aMemoryType, int aUser, int aRecordCnt, boolean mode, int aBaseYear) throws WrongUserException, Exception {
        // The parser's per-type maximum is used only when mode is true; otherwise the caller's
        // record count decides how many blocks are read.
        int max_record_cnt = BPRawDataParser.getMaxRecordByMemType(aMemoryType);
        byte[] aCmdByte = {(byte) 0x51, 0x00};
        int start_block = 1;
        // A start block of -1 marks a user the memory type does not support; type 5 keeps the
        // default 31 for user 2 and type 7 keeps 41 for user 1.
        int user1_start_block = 41;
        int user2_start_block = 31;
        if (0 == aMemoryType) {
            user1_start_block = -1; //disable
            user2_start_block = -1; //disable
            max_record_cnt = (mode) ? max_record_cnt : aRecordCnt;
        } else if (1 == aMemoryType) {
            user1_start_block = 46;
            user2_start_block = -1; //disable
            max_record_cnt = (mode) ? max_record_cnt : aRecordCnt;
        } else if (2 == aMemoryType) {
            user1_start_block = -1; //disable
            user2_start_block = -1; //disable
            max_record_cnt = (mode) ? max_record_cnt : aRecordCnt;
        } else if (3 == aMemoryType) {
            user1_start_block = 25;
            user2_start_block = -1; //disable
            max_record_cnt = (mode) ? max_record_cnt : aRecordCnt;
        } else if (4 == aMemoryType) {
            user1_start_block = 31;
            user2_start_block = -1; //disable
            max_record_cnt = (mode) ? max_record_cnt : aRecordCnt;
        } else if (5 == aMemoryType) {
            max_record_cnt = (mode) ? max_record_cnt : aRecordCnt;
            user1_start_block = 16;
        } else if (6 == aMemoryType) {
            max_record_cnt = (mode) ? max_record_cnt : aRecordCnt;
            user1_start_block = 21;
            user2_start_block = 41;
        } else if (7 == aMemoryType) {
            user2_start_block = 81;
            max_record_cnt = (mode) ? max_record_cnt : aRecordCnt;
        } else if (8 == aMemoryType) {
            user2_start_block = -1; //disable
            user1_start_block = 61;
            max_record_cnt = (mode) ? max_record_cnt : aRecordCnt;
        } else {
            // An unknown memory type zeroes every start block and the record count, so no user id
            // is rejected.
            start_block = 0;
            user1_start_block = 0;
            user2_start_block = 0;
            max_record_cnt = 0;
        }

        int start_block_offset = 0;
        // A user id other than 0, 1 or 2 matches no branch and keeps offset 0 instead of raising
        // an error.
        if (aUser == 0) {
            start_block_offset = start_block;
        } else if (aUser == 1) {
            start_block_offset = user1_start_block;
        } else if (aUser == 2) {
            start_block_offset = user2_start_block;
        } else {
            //error user id
        }
        if (start_block_offset == -1) {
            throw new WrongUserException("wrong blood pressure monitor user setting");
        }

        // Holds every reply byte; ByteBuffer.put throws BufferOverflowException once more than
        // 2000 bytes arrive.
        ByteBuffer bb = ByteBuffer.allocate(2 * 1000);
        Log.d(TAG, "NfcBpmValue offset = " + start_block_offset);

        // data_size counts all reply bytes. The loop starts one block before the user's start
        // block and makes max_record_cnt / 8 + 1 reads, each block number going into the second
        // command byte; start block 1 with 40 records reads blocks 0 through 5.
        int data_size = 0;
        //read data from NfcA
        for (int i = start_block_offset - 1; i < (max_record_cnt / 8) + start_block_offset; i++) {
            aCmdByte[1] = (byte) i;
            byte[] block_data = aNfcA.transceive(aCmdByte);
            Log.d(TAG, "block bye size=" + block_data.length);
            data_size = data_size + block_data.length;
            for (int y = 0; y < block_data.length; y++) {
                bb.put(block_data[y]);
            }
        }

        // The same NfcValue.copy result is built again for the parser below, so the log shows the
        // bytes that are parsed.
        Log.d(TAG, "NfcBpmValue data size = " + data_size + ",string = " + NfcValue.getHexToString(NfcValue.copy(bb.array(), 16, data_size)));
        // The parser gets a fresh header built from the parameters, not the caller's header, so
        // only these five values reach it.
        BPHeader aHeader = new BPHeader();
        aHeader.setMemType(aMemoryType);
        aHeader.setCurrentUser(aUser);
        aHeader.setBaseYear(aBaseYear);
        aHeader.setPersonFull(aUser, mode);
        aHeader.setPersonIndex(aUser, aRecordCnt);

        Log.d(TAG, "NfcBpmValue BPHeader memtype=" + aHeader.getMemType() + ",current user = " + aHeader.getCurrentUser() + ",base year =" + aHeader.getBaseYear() + ",Personal full=" + aHeader.getPersonFull(aHeader.getCurrentUser()) + ",personal index=" + aHeader.getPersonIndex(aHeader.getCurrentUser()));
        return BPRawDataParser.getInstance().parseValuesHexData(aHeader, NfcValue.copy(bb.array(), 16, data_size)).getRecordList();
    }

    /**
     * Reads the user's records straight from NfcV memory and decodes them here without
     * BPRawDataParser; the full-memory record counts per type are fixed in this method, and each
     * record spans two 4-byte blocks.
     */
    public ArrayList<BPRecord> getDataObject(NfcV aNfcV, int aMemoryType, int aUser, int aRecordCnt, boolean mode, int aBaseYear) throws WrongUserException, DataFormatException {

        // Bytes 2 and 3 carry the window's first block number low byte first, and byte 4 is the
        // block count field, set to 0x1f before the reads.
        byte[] aReqCmdByte = {(byte) 0x0A, (byte) 0x23, 0x00, 0x00, 0x01};
        int start_block = 4;
        int user1_start_block = -1;
        int user2_start_block = -1;
        int max_record = 60;

        // Each type sets the full-memory record count and the user 1 and user 2 start blocks; a -1
        // left in place rejects that user below.
        if (0 == aMemoryType) {
            max_record = (mode) ? 99 : aRecordCnt;
        } else if (1 == aMemoryType) {
            max_record = (mode) ? 90 : aRecordCnt;
            user1_start_block = 184;
        } else if (2 == aMemoryType) {
            max_record = (mode) ? 60 : aRecordCnt;
        } else if (3 == aMemoryType) {
            max_record = (mode) ? 48 : aRecordCnt;
            user1_start_block = 100;
        } else if (4 == aMemoryType) {
            max_record = (mode) ? 60 : aRecordCnt;
            user1_start_block = 124;
        } else if (5 == aMemoryType) {
            max_record = (mode) ? 30 : aRecordCnt;
            user1_start_block = 64;
            user2_start_block = 124;
        } else if (6 == aMemoryType) {
            max_record = (mode) ? 40 : aRecordCnt;
            user1_start_block = 84;
            user2_start_block = 164;
        } else if (7 == aMemoryType) {
            max_record = (mode) ? 80 : aRecordCnt;
            user1_start_block = 164;
            user2_start_block = 324;
        } else if (8 == aMemoryType) {
            user1_start_block = 244;
            max_record = (mode) ? 120 : aRecordCnt;
        } else {
            // With max_record 0 the span below is 0, so max_block stays 0, the record loop never
            // runs and an empty list comes back.
            start_block = 0;
            user1_start_block = 0;
            user2_start_block = 0;
            max_record = 0;
        }

        ArrayList<BPRecord> record_list = new ArrayList<BPRecord>();
        // As in the NfcA path, a user id outside 0 to 2 keeps offset 0 and reads from block 0.
        int start_block_offset = 0;
        if (aUser == 0) {
            start_block_offset = start_block;
        } else if (aUser == 1) {
            start_block_offset = user1_start_block;
        } else if (aUser == 2) {
            start_block_offset = user2_start_block;
        } else {
            //error user id
        }

        // Every exception, the WrongUserException below included, is caught here, printed and
        // passed on to the caller; errors of other types reach it as a DataFormatException.
        try {
            if (start_block_offset == -1) {
                throw new WrongUserException("wrong blood pressure monitor user setting");
            }

            // read_block is the index of the 32-block window holding the start block; start block
            // 100 gives window 3, blocks 96 to 127.
            int read_block = (start_block_offset / 32);
            // Turned into a block count, since every record spans two blocks.
            max_record = max_record * 2;
            int max_block = ((start_block_offset - (read_block * 32)) + max_record) / 32;
            int division = (start_block_offset - ((start_block_offset / 32) * 32)) + max_record;
            int quotient = division / 32;
            // The span from the window start is the in-window position plus the record blocks, and
            // one window is added whenever that span is positive, even when it ends on a window
            // edge: start block 4 with 99 records gives 4 + 198 = 202, 202 / 32 = 6, plus one
            // makes 7 windows, blocks 0 to 223.
            if ((division - quotient) > 0) {
                max_block = max_block + 1;
            }

            aReqCmdByte[4] = 0x1f;
            // Each window appends its reply minus the first byte; at 32 blocks of 4 bytes that is
            // 128 bytes, so 2300 bytes hold 17 windows, and the full-memory spans above need at
            // most 9 (type 8, user 1).
            ByteBuffer bb = ByteBuffer.allocate(100 * 23);
            for (int i = 0; i < max_block; i++) {
                // wrap returns the block number big-endian, so index 1 is the low byte sent first;
                // window 10 starts at block 320, 0x0140, sent as 0x40 then 0x01.
                byte[] block_offset = wrap((short) ((read_block + i) * 32));
                aReqCmdByte[2] = block_offset[1];
                aReqCmdByte[3] = block_offset[0];
                byte[] block_data = aNfcV.transceive(aReqCmdByte);
                // skip the response flag byte
                for (int y = 1; y < block_data.length; y++) {
                    bb.put(block_data[y]);
                }
            }
            // Byte position of the start block in the buffer, which begins at the window start
            // with 4 bytes per block; start block 100 gives (100 - 96) * 4 = 16.
            int memory_block_offset = start_block_offset - (32 * (start_block_offset / 32));
            memory_block_offset = memory_block_offset * 4;
            int multiRead = 0;
            // k counts blocks in steps of two, so there is one pass per record and record n starts
            // at byte memory_block_offset + 8n.
            for (int k = 0; k < max_record; k += 2) {
                byte[] bytetmp = new byte[9];
                for (int y = 1; y < 9; y++) {
                    // Copies the record's 8 bytes into bytetmp[1..8]; index 0 stays unused so the
                    // byte numbers below match positions within the record.
                    bytetmp[y] = bb.get((memory_block_offset - 1) + (k * 4) + y);
                }

                // bytes 5-7 hold the decimal digits of systolic and diastolic values
                int txt_sys_index_0 = Integer.parseInt(HexToInteger.getHexToString(bytetmp[5]).substring(0, 1)) * 100;
                // The high nibble of byte 5 is the systolic hundreds digit and its low nibble the
                // diastolic hundreds, while bytes 6 and 7 give systolic and diastolic tens and
                // units: 0x10, 0x25, 0x80 give 125 over 80. A nibble that is not a decimal digit
                // makes parseInt throw NumberFormatException, which ends as a DataFormatException.
                int txt_dia_index_0 = Integer.parseInt(HexToInteger.getHexToString(bytetmp[5]).substring(1, 2)) * 100;
                int txt_sys_index_1 = Integer.parseInt(HexToInteger.getHexToString(bytetmp[6]).substring(0, 1)) * 10;
                int txt_sys_index_2 = Integer.parseInt(HexToInteger.getHexToString(bytetmp[6]).substring(1, 2));
                int txt_dia_index_1 = Integer.parseInt(HexToInteger.getHexToString(bytetmp[7]).substring(0, 1)) * 10;
                int txt_dia_index_2 = Integer.parseInt(HexToInteger.getHexToString(bytetmp[7]).substring(1, 2));

                BPRecord aRecord = new BPRecord();
                //set date
                int oYear = ((bytetmp[1] >> 4) & 0xf);
                // The high nibble of byte 1 is a year offset and the low nibble the month, so the
                // month is always 0 to 15.
                int oMonth = ((bytetmp[1]) & 0xf);
                String sMonth = (oMonth < 10) ? "0" + oMonth : "" + oMonth;
                // Byte 2 is the day, read as a signed byte, so values above 127 turn negative and
                // fail the day check.
                int oDay = bytetmp[2];
                String sDay = (oDay < 10) ? "0" + oDay : "" + oDay;
                if (aBaseYear != -1) {
                    // With a base year the year is 2000 + base + offset; base 10 with offset 3
                    // gives 2013.
                    oYear = 2000 + aBaseYear + oYear;
                } else {
                    // Without one, the month and day are set on the current date; if that lands in
                    // the future the record is taken as last year's, otherwise as this year's.
                    Calendar aCal = Calendar.getInstance();
                    aCal.set(Calendar.MONTH, oMonth - 1);
                    aCal.set(Calendar.DAY_OF_MONTH, oDay);
                    if (aCal.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
                        oYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
                    } else {
                        oYear = Calendar.getInstance().get(Calendar.YEAR);
                    }

                }
                //set time
                int oHour = ((bytetmp[3] >> 4) & 0x0f);
                // Byte 3 packs flags in its high nibble and a 12-hour clock hour in its low
                // nibble.
                int oTmpHour = ((bytetmp[3]) & 0x0f);
                // Bit 7 of byte 3 marks afternoon: 0x83 gives 15 and 12 stays 12, while without
                // the bit 12 becomes 0 and other hours stay as they are.
                if ((oHour & 8) == 8) {
                    oHour = (oTmpHour != 12) ? oTmpHour + 12 : oTmpHour;
                } else {
                    if (oTmpHour == 12) {
                        oHour = 0;
                    } else {
                        oHour = oTmpHour;
                    }
                }
                String sHour = (oHour < 10) ? "0" + oHour : "" + oHour;
                int oMin = bytetmp[4];
                String sMin = (oMin < 10) ? "0" + oMin : "" + oMin;
                // Bit 4 of byte 3 becomes the IHB flag, and bits 5 and 6 form the multi-read pair
                // tested below.
                int oIHB = (bytetmp[3] >> 4) & 0x01;
                int oMulRead = (bytetmp[3] >> 5) & 0x01;
                int oMulReadSub = (bytetmp[3] >> 6) & 0x01;
                // With bit 5 clear and bit 6 set no branch matches, so multiRead stays 0.
                multiRead = 0;
                if (oMulRead == 1 && oMulReadSub == 1) {
                    multiRead = 2;
                } else if (oMulRead == 1 && oMulReadSub == 0) {
                    multiRead = 1;
                } else if (oMulRead == 0 && oMulReadSub == 0) {
                    multiRead = 0;
                }

                aRecord.setMultiRead(multiRead);
                aRecord.setIHB(oIHB);
                aRecord.setDate("" + oYear + sMonth + sDay);
                aRecord.setTime(sHour + ":" + sMin);
                aRecord.setSystolic(txt_sys_index_0 + txt_sys_index_1 + txt_sys_index_2);
                aRecord.setDiastolic(txt_dia_index_0 + txt_dia_index_1 + txt_dia_index_2);
                // Byte 8 is the pulse, masked so values above 127 stay positive.
                aRecord.setPulse(bytetmp[8] & 0xFF);
                aRecord.setMemo("");
                aRecord.setUserID("" + aUser);

                // Checks run after the record is filled but before it is added, and any failure
                // ends the whole read, so the caller gets no partial list; month 0, day 0, hour 24
                // and minute 60 still pass.
                if (oMonth > 12 || oMonth < 0) {
                    throw new DataFormatException("month error");
                } else if (oDay > 31 || oDay < 0) {
                    throw new DataFormatException("day error");
                } else if (oHour > 24 || oHour < 0) {
                    throw new DataFormatException("hour error");
                } else if (oMin > 60 || oMin < 0) {
                    throw new DataFormatException("min error");
                }

                record_list.add(aRecord);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof WrongUserException) {
                throw (WrongUserException) e;
            }
            if (e instanceof DataFormatException) {
                throw (DataFormatException) e;
            }
            throw new DataFormatException("" + e);
        }


        return record_list;
    }

    private byte convert1Byte(short longV) {
        return ByteBuffer.allocate(1).putShort(longV).array()[0];
    }

    /**
     * ByteBuffer writes big-endian by default, so index 0 holds the high byte and index 1 the low
     * byte.
     */
    private byte[] wrap(short longV) {
        return ByteBuffer.allocate(2).putShort(longV).array();
    }
}
