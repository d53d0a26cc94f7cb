package com.yf.qinkeshi.domain;

/**
 * One video channel of a camera, from the channelInfo list of getEzDeviceInfo (parsed with
 * Jackson). The player is opened on a channel number.
 */
public class EzChannelInfoVo {
    private int channelNo;

    public EzChannelInfoVo() {
    }

    public int getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }
}
