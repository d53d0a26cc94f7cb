/*
 * A mutable parameter holder with public fields; unset strings stay null and configWifi stays
 * false.
 */
package com.yf.qinkeshi.config;

/**
 * 萤石摄像头添加/配网参数
 */
public class EzCameraConfig {
    //设备序列号
    public String deviceSerial;
    //设备验证码
    public String password;
    //设备型号
    public String model;
    //是否需要配置网络
    public boolean configWifi;
    //路由器Wi-Fi
    public String routerWifiSsid;
    /**
     * Password for routerWifiSsid.
     */
    public String routerWifiPwd;
    //设备热点
    public String hotSpot;
    /**
     * Password for hotSpot.
     */
    public String hotSpotPwd;
}
