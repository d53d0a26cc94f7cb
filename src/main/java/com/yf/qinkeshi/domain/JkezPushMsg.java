/*
 * Generic envelope for a pushed message: header fields for account, message type, time, device id,
 * device type and channel, plus a param payload whose type T the receiver chooses. Every field is
 * private with plain accessors, and there is no argument constructor and no check, so unset
 * strings read as null and type reads as 0.
 */
package com.yf.qinkeshi.domain;

public class JkezPushMsg<T> {
    private String mo;//帐号
    private int type;//消息类型
    private String rsptime;//发生时间
    private String devid;//设备id
    private String devType;//设备类型
    private String channel;//推送渠道
    private T param;

    public T getParam() {
        return param;
    }

    public void setParam(T param) {
        this.param = param;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDevid() {
        return devid;
    }

    public void setDevid(String devid) {
        this.devid = devid;
    }

    public String getMo() {
        return mo;
    }

    public void setMo(String mo) {
        this.mo = mo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public String getRsptime() {
        return rsptime;
    }

    public void setRsptime(String rsptime) {
        this.rsptime = rsptime;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }
}
