package com.yf.smblib.commom.cardio;

import java.util.List;

/**
 * Progress of the live waveform stream of {@link com.yf.smblib.fragment.CardioChartFragment}.
 * Every call arrives on the main thread.
 */
public interface RequestCallBack {

    /** The server answered that the device has no live data now (or no device is set). */
    void noData();

    /** The server could not be reached or sent nothing within the read timeout. */
    void timeOut();

    /** The stream was stopped by {@code CardioChartFragment.stopRequest()}. */
    void stopRequest();

    /**
     * One frame of samples arrived.
     *
     * @param samples the frame's samples, in order
     * @param code    the frame's channel: {@code CardioChartFragment.CODE_HEART} (1) or
     *                {@code CardioChartFragment.CODE_BREATH} (2)
     */
    void success(List<Integer> samples, int code);
}
