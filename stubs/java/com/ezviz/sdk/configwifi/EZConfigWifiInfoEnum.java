// Stand-in for the EZVIZ Wi-Fi configuration SDK's progress codes (com.ezviz.sdk.configwifi).
package com.ezviz.sdk.configwifi;

public enum EZConfigWifiInfoEnum {
    /** The Wi-Fi name and password are being sent to the device. */
    CONNECTING_SENT_CONFIGURATION_TO_DEVICE(100, "sending the configuration to the device"),
    /** The device has joined the Wi-Fi network. */
    CONNECTED_TO_WIFI(101, "the device joined the Wi-Fi network"),
    /** The device has reached the camera cloud. */
    CONNECTED_TO_PLATFORM(102, "the device reached the cloud");

    public final int code;
    public final String description;

    EZConfigWifiInfoEnum(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
