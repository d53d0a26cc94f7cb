package com.yf.smblib.domain.chartModel;

/**
 * A time span shaded over the day charts of {@link com.yf.smblib.smbChart.SmbDayChart}
 * (e.g. the hours before bed time and after get-up time).
 */
public class TimeMask {

    /** ARGB colour of the shade. */
    private int color;
    /** Epoch ms. */
    private long maskStartTime;
    /** Epoch ms. */
    private long maskEndTime;

    public TimeMask() {
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public long getMaskStartTime() {
        return maskStartTime;
    }

    public void setMaskStartTime(long maskStartTime) {
        this.maskStartTime = maskStartTime;
    }

    public long getMaskEndTime() {
        return maskEndTime;
    }

    public void setMaskEndTime(long maskEndTime) {
        this.maskEndTime = maskEndTime;
    }
}
