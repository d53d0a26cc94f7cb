package com.yf.smblib.listener;

/**
 * Tap on a day chart of {@link com.yf.smblib.smbChart.SmbDayChart}: the minute that was touched and the
 * mattress state of that minute.
 */
public interface SmbClickListener {

    /**
     * @param timeMillis start of the touched minute (epoch ms)
     * @param state      0 no body, 1 in bed, 2 body move, 3 device offline
     *                   (see the STATE_ constants of {@link com.yf.smblib.domain.SMBPerMinuteRecord})
     */
    void onClick(long timeMillis, int state);
}
