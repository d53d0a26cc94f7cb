/*
 * Encodes and decodes the fixed 10-byte header that goes ahead of each chunk of a transferred
 * file: bytes 0-3 hold the file id, bytes 4-7 the chunk sequence number and bytes 8-9 the chunk
 * length. The byte-array constructor reads this layout and toByte writes it back, both through
 * ByteUtils.
 */
package com.yf.qinkeshi.domain;

import com.yf.qinkeshi.util.ByteUtils;

public class TransFileChunkHeader {
    public static final int HEADERLEN = 10; // 头的长度
    int fileId; // 文件id
    int seq; // 文件块的顺序号
    /**
     * As a signed short, the length can hold at most 32767.
     */
    short len; // 块的长度

    public  TransFileChunkHeader() {

    }

    /**
     * Reads only the first 10 bytes, so a longer array is accepted, but an array shorter than 10
     * makes System.arraycopy throw.
     */
    public TransFileChunkHeader(byte[] data) {// data长度为10
        byte[] fileIdBytes = new byte[4];
        System.arraycopy(data, 0, fileIdBytes, 0, 4);
        fileId = ByteUtils.byte2int(fileIdBytes);
        byte[] seqBytes = new byte[4];
        System.arraycopy(data, 4, seqBytes, 0, 4);
        seq = ByteUtils.byte2int(seqBytes);

        byte[] lenBytes = new byte[2];
        System.arraycopy(data, 8, lenBytes, 0, 2);
        len = ByteUtils.byte2short(lenBytes);
    }
    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setLen(short len) {
        this.len = len;
    }

    public short getLen() {
        return len;
    }

    public byte[] toByte() {
        byte[] result = new byte[HEADERLEN];
        byte[] fileIdBytes = ByteUtils.int2byte(fileId);
        byte[] seqBytes = ByteUtils.int2byte(seq);
        byte[] lenBytes = ByteUtils.short2byte(len);

        System.arraycopy(fileIdBytes, 0, result, 0, 4);
        System.arraycopy(seqBytes, 0, result, 4, 4);
        System.arraycopy(lenBytes, 0, result, 8, 2);
        return result;
    }

    /**
     * Computes the same 10 as HEADERLEN from the widths of the three fields.
     */
    public static int getHeadLen() {
        return 4 + 4 + 2;
    }


}
