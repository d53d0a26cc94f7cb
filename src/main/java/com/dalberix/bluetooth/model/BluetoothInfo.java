package com.dalberix.bluetooth.model;

import com.inuker.bluetooth.library.search.SearchResult;

/**
 * The name and address (as BluetoothDevice.getAddress() gives it, "AA:BB:CC:DD:EE:FF") of a
 * device the engine saw or connected to.
 */
public class BluetoothInfo {

    private final String name;
    private final String mac;

    public BluetoothInfo(SearchResult result) {
        this.name = result.getName();
        this.mac = result.getAddress();
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }
}
