/*
 * Server endpoints and name-based rules that decide which scanned devices get connected, which
 * characteristic is read, and which handler class parses it. All three rules use the same
 * case-sensitive substring test on the device name.
 */
package com.dalberix.bluetooth;

import com.inuker.bluetooth.library.search.SearchResult;
import com.dalberix.bluetooth.bpm.BPMInfo;
import com.dalberix.bluetooth.bpm.YuWellBPMInfo;

import java.util.UUID;

public class Constant {

    public static final UUID YUWELL_NOTIFY_UUID = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");
    private static final int PORT = 8080;
    private static final String SERVICE = "http://www.cloud.example";
    public static final String URL = SERVICE + ":" + PORT;
    public static final String CHECK_URL = URL + "/ECSServer/sdk/existIds";

    /**
     * Public and non-final, so changing it at runtime changes all three lookups.
     */
    public static String BPM_DEV_NAME_CONTAINS = "Yuwell";


    /**
     * True when the name contains BPM_DEV_NAME_CONTAINS; the engine connects only to devices for
     * which this holds.
     */
    public static boolean isIllegalDev(SearchResult device) {
        if (device.getName().contains(BPM_DEV_NAME_CONTAINS)) {
            return true;
        }
        return false;
    }


    public static UUID getCharacterUUID(SearchResult searchResult) {
        UUID uuid = null;
        if (searchResult.getName().contains(Constant.BPM_DEV_NAME_CONTAINS)) {
            uuid = Constant.YUWELL_NOTIFY_UUID;
        }
        return uuid;
    }

    /**
     * Returns YuWellBPMInfo for matching names and null for all others, in which case the engine
     * skips handling.
     */
    public static Class<? extends BPMInfo> getDevTypeClass(String deviceName) {
        if (deviceName.contains(BPM_DEV_NAME_CONTAINS)) {
            return YuWellBPMInfo.class;
        }
        return null;
    }

}
