package com.yf.qinkeshi.cons;

/**
 * 萤石摄像头操作:添加设备,或以某种方式给设备配网
 */
public enum EzOperator {
    //添加设备
    ADD,
    //Smart配网
    CONFIG_WIFI_SMART,
    //热点(AP)配网
    CONFIG_HOT_SPOT,
    //声波配网
    CONFIG_WIFI_SOUND_WAVE
}
