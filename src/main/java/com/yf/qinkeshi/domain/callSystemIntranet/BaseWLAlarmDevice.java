package com.yf.qinkeshi.domain.callSystemIntranet;

import java.io.Serializable;

import org.xutils.db.annotation.Column;

/**
 * What every wireless alarm device of the intranet call system has: its id (uid) and display
 * name. Each kind of device says its sub type and MAC address bytes itself. Identities list
 * their devices as subclasses of this (JSON parsed with Jackson).
 */
public abstract class BaseWLAlarmDevice implements Serializable {
    @Column(name = "uid", isId = true, autoGen = false)
    private String uid;
    @Column(name = "devName")
    private String devName;

    public BaseWLAlarmDevice() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public abstract int getSubType();

    public abstract byte[] getMac();
}
