package com.yf.smblib.listener;

import com.yf.smblib.domain.SMBPerMinuteRecord;

/**
 * Turns the raw reply fetched by {@link com.yf.smblib.fragment.SmbRealTimeStateFragment} into the latest
 * per-minute record. Called on the main thread.
 */
public interface SmbRealTimeStateRequestListener {

    /**
     * @param apiJson the reply of the fetch function as it came (null or empty when the fetch failed)
     * @return the record to show, or null when there is none
     */
    SMBPerMinuteRecord convert(String apiJson);
}
