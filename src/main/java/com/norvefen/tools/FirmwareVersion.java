package com.norvefen.tools;

/**
 * The version text a device answers to "BT:V" (CommandGetVersion.parseValuesHexData).
 */
public class FirmwareVersion {

    private String versionInfo;

    public FirmwareVersion() {
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }
}
