// Stand-in for the EZVIZ Wi-Fi configuration SDK's callback (com.ezviz.sdk.configwifi.common):
// progress (onInfo, codes of EZConfigWifiInfoEnum) and failure (onError, codes of
// EZConfigWifiErrorEnum) of a configuration, called on the main thread.
package com.ezviz.sdk.configwifi.common;

public abstract class EZConfigWifiCallback {

    public void onInfo(int code, String message) {
    }

    public void onError(int code, String description) {
    }
}
