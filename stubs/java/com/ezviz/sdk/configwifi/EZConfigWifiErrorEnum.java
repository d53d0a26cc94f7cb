// Stand-in for the EZVIZ Wi-Fi configuration SDK's error codes (com.ezviz.sdk.configwifi).
package com.ezviz.sdk.configwifi;

public enum EZConfigWifiErrorEnum {
    /** The device did not join the network in time. */
    CONFIG_TIMEOUT(200, "configuration timed out"),
    /** The configuration could not reach the device (phone not on Wi-Fi, or device hotspot not joined). */
    CAN_NOT_SEND_CONFIGURATION_TO_DEVICE(201, "cannot send the configuration to the device"),
    /** The app lacks the location permission needed to join the device's hotspot. */
    MAY_LACK_LOCATION_PERMISSION(202, "location permission may be missing"),
    /** The device rejected the verify code. */
    WRONG_DEVICE_VERIFY_CODE(203, "wrong device verify code");

    public final int code;
    public final String description;

    EZConfigWifiErrorEnum(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
