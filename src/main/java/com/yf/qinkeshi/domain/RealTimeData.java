/*
 * Holds an oximeter message and a temperature stick message side by side; both references start
 * null and stay null until their setters are called.
 */
package com.yf.qinkeshi.domain;

/**
 *  设备实时数据
 */
public class RealTimeData {

    private OximeterMsg oximeterMsg;

    private TemperatureStickMsg temperatureStickMsg;


    public OximeterMsg getOximeterMsg() {
        return oximeterMsg;
    }

    public void setOximeterMsg(OximeterMsg oximeterMsg) {
        this.oximeterMsg = oximeterMsg;
    }

    public TemperatureStickMsg getTemperatureStickMsg() {
        return temperatureStickMsg;
    }

    public void setTemperatureStickMsg(TemperatureStickMsg temperatureStickMsg) {
        this.temperatureStickMsg = temperatureStickMsg;
    }
}
