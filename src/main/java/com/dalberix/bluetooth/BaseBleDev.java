/*
 * Abstract base for a device handler: the engine creates one after connecting and hands it the
 * client and characteristic, and parse receives the raw bytes.
 */
package com.dalberix.bluetooth;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.search.SearchResult;

import java.util.UUID;

/**
 * 说明：解析蓝牙设备传输过来的数据基类
 */
public abstract class BaseBleDev {

    public abstract void bleHandle(BluetoothClient mClient, SearchResult device, UUID service, UUID character);

    public abstract void parse(byte[] value);

}
