/*
 * Links an IPC device, identified by ipcId, ipcType and ipcMac, to an attached device that has its
 * own id, type and MAC bytes, all held as plain public fields with no checks.
 */
package com.yf.qinkeshi.domain;

/**
 * Ipc 设备绑定
 */
public class IPCDevBind {
    public String ipcId ;          //IPC deviceID
    public byte[] ipcMac;         // IPC deviceMAC
    public String ipcType ;        // ipc device type
    public String devId ;          // 设备 deviceID
    public String devType ;        // 设备type
    public byte[] devMac ;        // 设备MAC

    public IPCDevBind() {
    }

    /**
     * Sets only devMac, leaving every other field null.
     */
    public IPCDevBind(byte[] devMac) {
        this.devMac = devMac;
    }

    /**
     * Takes five of the six values and leaves ipcType null, as setIPCAttachDevInfo also does, so
     * ipcType must be set separately. Both store the byte arrays by reference, so later changes to
     * a caller's array show up in this object.
     */
    public IPCDevBind(String ipcId, byte[] ipcMac, String devId, String devType, byte[] devMac) {
        this.ipcId = ipcId;
        this.devType = devType;
        this.devId = devId;
        this.devMac = devMac;
        this.ipcMac = ipcMac;
    }

    /**
     * Makes the same assignments as the five-argument constructor, so an existing instance can be
     * rebound without creating a new one.
     */
    public void setIPCAttachDevInfo(String ipcId, byte[] ipcMac, String devId, String devType, byte[] devMac) {
        this.ipcId = ipcId;
        this.devType = devType;
        this.devId = devId;
        this.devMac = devMac;
        this.ipcMac = ipcMac;
    }

    public String getIpcId() {
        return ipcId;
    }

    public void setIpcId(String ipcId) {
        this.ipcId = ipcId;
    }

    public byte[] getIpcMac() {
        return ipcMac;
    }

    public void setIpcMac(byte[] ipcMac) {
        this.ipcMac = ipcMac;
    }

    public String getIpcType() {
        return ipcType;
    }

    public void setIpcType(String ipcType) {
        this.ipcType = ipcType;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public byte[] getDevMac() {
        return devMac;
    }

    public void setDevMac(byte[] devMac) {
        this.devMac = devMac;
    }
}
