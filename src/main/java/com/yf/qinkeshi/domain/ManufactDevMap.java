package com.yf.qinkeshi.domain;

/**
 * What the maker recorded for a device when it was made, as getManufactDev returns it (parsed
 * with Gson) and as getEzDeviceInfo's devIdInfo carries it (Jackson): its type, MAC address
 * (bytes; a JSON int array), the verify password of a camera, and functionCode, a bit set of
 * the device's functions (0x40: drives an electric bed).
 */
public class ManufactDevMap {
    private String type;
    private byte[] macAddr;
    private String password;
    private int functionCode;

    public ManufactDevMap() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public byte[] getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(byte[] macAddr) {
        this.macAddr = macAddr;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getFunctionCode() {
        return functionCode;
    }

    public void setFunctionCode(int functionCode) {
        this.functionCode = functionCode;
    }
}
