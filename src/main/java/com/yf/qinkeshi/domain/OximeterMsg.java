/*
 * Carries one oximeter reading together with the device and gateway strings it came with; every
 * field is a mutable property set and read through plain accessors, with no validation or derived
 * values.
 */
package com.yf.qinkeshi.domain;

public class OximeterMsg {

    /**
     * Protected rather than private, so subclasses and classes in this package can read or write
     * it directly without going through setTime.
     */
    protected long time;
	private String devType;
	private String gwId;
	private String gwType;

    /**
     * 血氧
     */
    private short spo;

    /**
     * 脉率
     */
    private short pulseRate;

    /**
     * 信号质量
     */
    private byte signal;

    /**
     * 电量
     */
    private byte elec;

    public short getSpo() {
        return spo;
    }

    public void setSpo(short spo) {
        this.spo = spo;
    }

    public short getPulseRate() {
        return pulseRate;
    }

    public void setPulseRate(short pulseRate) {
        this.pulseRate = pulseRate;
    }

    /**
     * Signal and elec are signed bytes, so a raw value above 127 cast into them reads back
     * negative here.
     */
    public byte getSignal() {
        return signal;
    }

    public void setSignal(byte signal) {
        this.signal = signal;
    }

    public byte getElec() {
        return elec;
    }

    public void setElec(byte elec) {
        this.elec = elec;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

	public String getGwId() {
		return gwId;
	}

	public void setGwId(String gwId) {
		this.gwId = gwId;
	}

	public String getGwType() {
		return gwType;
	}

	public void setGwType(String gwType) {
		this.gwType = gwType;
	}
}
