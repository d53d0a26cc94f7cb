package com.yf.smblib.domain.chartModel;

import java.util.List;

/**
 * The data of the 24-hour pie drawn by
 * {@link com.yf.smblib.smbChartHandler.SmbSleepDurationPieChartHandler}: the span the whole pie stands for,
 * and the coloured spans inside it.
 */
public class SleepTimePieDuration {

    /** Epoch ms at the top of the pie (0°). */
    private long startTime;
    /** Epoch ms where the pie closes (360°). */
    private long endTime;
    private List<SleepDuration> sleepDurationList;

    public SleepTimePieDuration() {
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /** The list that was set (not a copy); null until one is set. */
    public List<SleepDuration> getSleepDurationList() {
        return sleepDurationList;
    }

    public void setSleepDurationList(List<SleepDuration> sleepDurationList) {
        this.sleepDurationList = sleepDurationList;
    }

    /** One coloured span of the pie. */
    public static class SleepDuration {
        /** Epoch ms. */
        public long startTime;
        /** Epoch ms. */
        public long endTime;
        /** ARGB colour of the span. */
        public int pieColor;

        public SleepDuration() {
        }
    }
}
