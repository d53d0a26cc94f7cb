package com.yf.qinkeshi.domain.callSystemIntranet;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A caller identity (e.g. a nurse station) of the intranet call system, as identityList pages
 * them (parsed with Jackson): its id (uid), name, the account that has chosen it (blank while
 * unused), its password and the alarm devices it looks after. The identity the user chose is
 * kept as the only row of the local Identity table, with userId naming the app user.
 */
@Table(name = "Identity")
public class Identity<T extends BaseWLAlarmDevice> {
    @Column(name = "uid", isId = true, autoGen = false)
    private String uid;
    @Column(name = "name")
    private String name;
    @Column(name = "account")
    private String account;
    @Column(name = "password")
    private String password;
    @Column(name = "userId")
    private String userId;

    private List<T> baseWLAlarmDeviceList;

    public Identity() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<T> getBaseWLAlarmDeviceList() {
        return baseWLAlarmDeviceList;
    }

    public void setBaseWLAlarmDeviceList(List<T> baseWLAlarmDeviceList) {
        this.baseWLAlarmDeviceList = baseWLAlarmDeviceList;
    }
}
