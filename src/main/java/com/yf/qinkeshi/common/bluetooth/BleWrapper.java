package com.yf.qinkeshi.common.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.yf.qinkeshi.event.BleReadValueEvent;
import com.yf.qinkeshi.event.BluetoothConfigEvent;
import com.yf.qinkeshi.event.BluetoothReadEvent;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import de.greenrobot.event.EventBus;

/**
 * One screen's BLE link to a gateway or mattress, on Android's own BLE API: LE scan (each
 * advertisement goes to the UI callback's uiDeviceFound), one GATT connection, its services
 * cached once discovered, notifications, reads and writes.
 * <p>
 * Results go out on EventBus:
 * <ul>
 * <li>BluetoothConfigEvent(true) once the services are discovered and cached;
 * BluetoothConfigEvent(false) when discovery fails or the link drops.</li>
 * <li>BluetoothReadEvent for each notification from the reply characteristic fff4. The device's
 * reply frame is [result code][data...]: value is the code as a decimal string ("0" success,
 * "6" learned ID, ...), data the bytes after it, timesTamp the time it arrived
 * ("yyyy-MM-dd HH:mm:ss"), cmdType the first byte (command code) of the last frame this wrapper
 * wrote. Only "value" and "data" are read by the screens; the split of the frame into a one-byte
 * code and its data is the plainest reading of how they read them.</li>
 * <li>BleReadValueEvent after a successful read (requestCharacteristicValue); subscribers read the
 * characteristic's getValue() themselves.</li>
 * </ul>
 */
public class BleWrapper {

    private static final String TAG = BleWrapper.class.getSimpleName();
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String REPLY_UUID = "0000fff4-0000-1000-8000-00805f9b34fb";

    private final Activity mParent;
    private final BleWrapperUiCallbacks mUiCallback;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothGatt mBluetoothGatt = null;
    private String mDeviceAddress = null;
    private volatile boolean mConnected = false;
    private volatile List<BluetoothGattService> mBluetoothGattServices = null;
    private volatile int mLastCmdType = 0;

    public BleWrapper(Activity parent, BleWrapperUiCallbacks callback) {
        this.mParent = parent;
        this.mUiCallback = callback != null ? callback : new BleWrapperUiCallbacks.Null();
        findAdapter();
    }

    private void findAdapter() {
        BluetoothManager manager = (BluetoothManager) mParent.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
    }

    /**
     * Whether the phone has Bluetooth and it is switched on.
     */
    public boolean isBtEnabled() {
        if (mBluetoothAdapter == null) {
            findAdapter();
        }
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * Looks up the Bluetooth adapter again. False when the phone has none.
     */
    public boolean initialize() {
        findAdapter();
        return mBluetoothAdapter != null;
    }

    public void startScanning() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.startLeScan(mDeviceFoundCallback);
        }
    }

    public void stopScanning() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mDeviceFoundCallback);
        }
    }

    /**
     * Starts connecting to the device with this address ("AA:BB:CC:DD:EE:FF"); the result comes
     * as BluetoothConfigEvent. False when it cannot even start: no adapter, Bluetooth off, or not
     * a valid address.
     */
    public boolean connect(String deviceAddress) {
        if (mBluetoothAdapter == null || deviceAddress == null || !mBluetoothAdapter.isEnabled()
                || !BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
            return false;
        }
        if (mBluetoothGatt != null && deviceAddress.equals(mDeviceAddress)) {
            // same device as last time: reuse the GATT object
            return mBluetoothGatt.connect();
        }
        close();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(deviceAddress);
        mDeviceAddress = deviceAddress;
        mBluetoothGatt = device.connectGatt(mParent, false, mGattCallback);
        return mBluetoothGatt != null;
    }

    /**
     * Drops the link; BluetoothConfigEvent(false) follows.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Releases the GATT object at once, without any event.
     */
    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        mBluetoothGatt = null;
        mConnected = false;
        mBluetoothGattServices = null;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * The services found on the connected device, or null before they are discovered.
     */
    public List<BluetoothGattService> getCachedServices() {
        return mBluetoothGattServices;
    }

    public List<BluetoothGattCharacteristic> getCharacteristicsForService(BluetoothGattService service) {
        return service.getCharacteristics();
    }

    /**
     * Switches notifications of a characteristic on or off, locally and in its 0x2902 descriptor.
     */
    public void setNotificationForCharacteristic(BluetoothGattCharacteristic ch, boolean enabled) {
        if (mBluetoothGatt == null || ch == null) {
            return;
        }
        if (!mBluetoothGatt.setCharacteristicNotification(ch, enabled)) {
            Log.w(TAG, "setCharacteristicNotification failed for " + ch.getUuid());
        }
        BluetoothGattDescriptor descriptor = ch.getDescriptor(CCCD);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public void writeDataToCharacteristic(BluetoothGattCharacteristic ch, byte[] dataToWrite) {
        if (mBluetoothGatt == null || ch == null || dataToWrite == null) {
            return;
        }
        if (dataToWrite.length > 0) {
            mLastCmdType = dataToWrite[0] & 0xFF;
        }
        ch.setValue(dataToWrite);
        mBluetoothGatt.writeCharacteristic(ch);
    }

    /**
     * Reads the characteristic; BleReadValueEvent follows when the value has arrived.
     */
    public void requestCharacteristicValue(BluetoothGattCharacteristic ch) {
        if (mBluetoothGatt == null || ch == null) {
            return;
        }
        mBluetoothGatt.readCharacteristic(ch);
    }

    private final BluetoothAdapter.LeScanCallback mDeviceFoundCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            mUiCallback.uiDeviceFound(device, rssi, scanRecord);
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnected = true;
                if (!gatt.discoverServices()) {
                    EventBus.getDefault().post(new BluetoothConfigEvent(false));
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnected = false;
                EventBus.getDefault().post(new BluetoothConfigEvent(false));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mBluetoothGattServices = gatt.getServices();
                EventBus.getDefault().post(new BluetoothConfigEvent(true));
            } else {
                EventBus.getDefault().post(new BluetoothConfigEvent(false));
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                EventBus.getDefault().post(new BleReadValueEvent());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
            if (!REPLY_UUID.equalsIgnoreCase(ch.getUuid().toString())) {
                return;
            }
            byte[] frame = ch.getValue() == null ? new byte[0] : ch.getValue();
            BluetoothReadEvent event = new BluetoothReadEvent();
            event.setCmdType(mLastCmdType);
            event.setValue(frame.length > 0 ? String.valueOf(frame[0] & 0xFF) : "");
            event.setData(frame.length > 1 ? Arrays.copyOfRange(frame, 1, frame.length) : new byte[0]);
            event.setTimesTamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            EventBus.getDefault().post(event);
        }
    };
}
