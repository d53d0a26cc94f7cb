package com.norvefen.android.bt.interfaces;

import android.content.Context;
import android.os.Handler;

import java.util.Vector;

/**
 * A way of finding the library's devices (BlueToothLeCommunication is the BLE one). Progress is
 * reported to the handler as message codes.
 */
public interface IBlueToothCommunication {

    void setContext(Context context);

    void setHandler(Handler handler);

    boolean isBlueToothReady();

    boolean isRunning();

    void stopCommunication();

    void startCommunication() throws Exception;

    boolean isDiscovering();

    void cancelDiscovery();

    void doDiscovery();

    void setBlueToothDeviceNameFilter(Vector<String> filter);

    /**
     * 1001 reports only the first device found, 1002 every device found.
     */
    void setDiscoveryMode(int mode);

    int getDiscoveryMode();

    boolean getAutoPair();

    boolean getSkipIfNotPaired();

    void useBLEonly(boolean bleOnly);

    void setAutoPair(boolean autoPair);

    void setSkipIfNotPaired(boolean skipIfNotPaired);
}
