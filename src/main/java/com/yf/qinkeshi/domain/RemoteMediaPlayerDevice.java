package com.yf.qinkeshi.domain;

import java.io.Serializable;

/**
 * The remote media player the user added (its id, password and nickname, as typed on the add
 * remote device screen). SharedPreUtil keeps it Java-serialized in the preferences.
 */
public class RemoteMediaPlayerDevice implements Serializable {
    private static final long serialVersionUID = 1L;

    private String devId;
    private String password;
    private String nickName;

    public RemoteMediaPlayerDevice() {
    }

    public RemoteMediaPlayerDevice(String devId, String password, String nickName) {
        this.devId = devId;
        this.password = password;
        this.nickName = nickName;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
