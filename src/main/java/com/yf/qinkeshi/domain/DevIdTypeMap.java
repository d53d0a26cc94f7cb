package com.yf.qinkeshi.domain;

/**
 * One device attached to a care person: its id and its type (a Device nested-class simple name
 * such as "Mattress"). A care person's devId text and the attach/deattach requests carry a JSON
 * array of these, [{"devId":..,"devType":..}], read and written with Gson or Jackson.
 */
public class DevIdTypeMap {
    public String devId;
    public String devType;

    public DevIdTypeMap() {
    }

    public DevIdTypeMap(String devId, String devType) {
        this.devId = devId;
        this.devType = devType;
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

    @Override
    public String toString() {
        return "DevIdTypeMap{" +
                "devId='" + devId + '\'' +
                ", devType='" + devType + '\'' +
                '}';
    }

    /**
     * One care person a device is attached to. A device's cpId text is a JSON array of these,
     * [{"cid":..,"cpName":..}].
     */
    public static class AttachedCpInfo {
        public String cid;
        public String cpName;

        public AttachedCpInfo() {
        }

        public AttachedCpInfo(String cid, String cpName) {
            this.cid = cid;
            this.cpName = cpName;
        }

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public String getCpName() {
            return cpName;
        }

        public void setCpName(String cpName) {
            this.cpName = cpName;
        }
    }
}
