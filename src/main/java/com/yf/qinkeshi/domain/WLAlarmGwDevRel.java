/*
 * Maps one row of the WLAlarmGwDevRel table through xUtils annotations, linking a gateway id to a
 * device id together with a gateway role. Unlike WLAlarmGwDev, it stores the ids as strings
 * instead of device objects.
 */
package com.yf.qinkeshi.domain;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "WLAlarmGwDevRel")
public class WLAlarmGwDevRel {
    /**
     * Primary key generated on insert (autoGen), so neither constructor sets it and it reads 0 on
     * an object that has not been saved yet.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "gwId")
    private String gwId;    // gw标识
    @Column(name = "devId")
    private String devId;   // 设备Id
    @Column(name = "gwRole")
    private int gwRole; // 网关角色

    public WLAlarmGwDevRel() {

    }

    public WLAlarmGwDevRel(String gwId, String devId, int gwRole) {
        this.gwId = gwId;
        this.devId = devId;
        this.gwRole = gwRole;
    }

    public int getId() {
        return id;
    }

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getGwRole() {
        return gwRole;
    }

    public void setGwRole(int gwRole) {
        this.gwRole = gwRole;
    }

    @Override
    public String toString() {
        return "WLAlarmGwDevRel{" +
                "id=" + id +
                ", gwId='" + gwId + '\'' +
                ", devId='" + devId + '\'' +
                ", gwRole=" + gwRole +
                '}';
    }
}
