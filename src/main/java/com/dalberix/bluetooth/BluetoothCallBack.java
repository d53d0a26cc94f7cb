/*
 * Listener for engine events: devices found, connections made or lost, and decoded readings from a
 * blood pressure monitor or a temperature gun.
 */
package com.dalberix.bluetooth;

import com.dalberix.bluetooth.bpm.BPMInfo;
import com.dalberix.bluetooth.model.BluetoothInfo;
import com.dalberix.bluetooth.tg.TemperatureGun;

/**
 * 蓝牙设备监听者
 */
public interface BluetoothCallBack {

    void onDeviceFound(BluetoothInfo bluetoothInfo);

    void connectSuccess(BluetoothInfo bluetoothInfo);


    void disConnect(BluetoothInfo bluetoothInfo);

    /**
     * 接收到数据
     *
     * @param bpmInfo
     */
    void BPMData(BPMInfo bpmInfo);

    /**
     * 接收到数据
     *
     * @param gun
     */
    void TGData(TemperatureGun gun);

}
