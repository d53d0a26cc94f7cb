// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library), which no registry serves: a small
// working replacement on Android's own BluetoothAdapter / BluetoothGatt, with only the members the
// app calls (com.dalberix.bluetooth, SmbRealTimeDataFragment).
package com.inuker.bluetooth.library.connect.options;

public class BleConnectOptions {

    private final int connectTimeout;

    private BleConnectOptions(Builder builder) {
        this.connectTimeout = builder.connectTimeout;
    }

    /**
     * Milliseconds a connection (link plus service discovery) may take before it counts as failed.
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    public static class Builder {
        private int connectTimeout = 30000;

        public Builder setConnectTimeout(int timeout) {
            this.connectTimeout = timeout;
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }
    }
}
