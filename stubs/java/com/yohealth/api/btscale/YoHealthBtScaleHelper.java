// Stand-in for the YoHealth body-composition scale SDK (com.yohealth.api.btscale), which no
// registry serves. A plain stand-in written from what NBleScaleDataActivity calls: it listens to
// the scale's BLE advertisements through Android's own LE scan and reports what they carry to the
// listener, on the main thread. Only the members the app calls.
package com.yohealth.api.btscale;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Reads a scale named "YoHealth" from its advertisements. The scale puts its reading in the
 * manufacturer-specific AD structure (type 0xFF), whose data is:
 * <pre>
 * [0..1]   company id, low byte first (reported once per start through getFactory, as 4 hex digits)
 * [2]      flags: bit 0 set when the reading is stable
 * [3]      measurement number (a new number for each weighing)
 * [4..5]   weight in 0.01 kg, high byte first
 * stable readings go on (21 bytes in all), values high byte first:
 * [6..7]   impedance, ohm
 * [8..9]   body fat %, tenths
 * [10..11] muscle %, tenths
 * [12..13] water %, tenths
 * [14..15] bone mass kg, tenths
 * [16..17] visceral fat, tenths
 * [18..19] BMR, kcal
 * [20]     body age, years
 * </pre>
 * BMI is worked out here from the weight and the height given to the constructor (0 when the
 * height is 0). A stable reading is reported once per measurement number; every unstable one goes
 * to realtimeData. A manufacturer structure too short for its flags goes to error.
 */
public class YoHealthBtScaleHelper {

    public interface OnYoWeightListener {
        void error(String message);

        void getFactory(String factory);

        void realtimeData(int number, float weight);

        void stableData(int number, int impedance, float weight, float bmi, float fat, float muscle,
                        float water, float bone, float visceralFat, int bodyAge, int bmr);
    }

    private static final String SCALE_NAME = "YoHealth";

    private final Context mContext;
    private final int mHeight;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private OnYoWeightListener mListener;
    private BluetoothAdapter mAdapter;
    private boolean mScanning = false;
    private boolean mFactoryReported = false;
    private int mLastStableNumber = -1;

    /**
     * @param height cm (BMI is worked out from it)
     * @param age    years; the scale reports its own values, so age and gender are not used here
     * @param gender as the app stores it
     */
    public YoHealthBtScaleHelper(Context context, int height, int age, int gender) {
        this.mContext = context;
        this.mHeight = height;
    }

    public void setOnYoWeightListener(OnYoWeightListener listener) {
        this.mListener = listener;
    }

    public void init() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = manager == null ? null : manager.getAdapter();
    }

    public void start() {
        if (mAdapter == null || !mAdapter.isEnabled()) {
            report(new Runnable() {
                @Override
                public void run() {
                    mListener.error("bluetooth is not available");
                }
            });
            return;
        }
        mFactoryReported = false;
        mLastStableNumber = -1;
        mScanning = mAdapter.startLeScan(mScanCallback);
    }

    public void stop() {
        if (mScanning && mAdapter != null) {
            mAdapter.stopLeScan(mScanCallback);
        }
        mScanning = false;
    }

    private void report(Runnable r) {
        if (mListener != null) {
            mMain.post(r);
        }
    }

    private final BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String name = device.getName();
            byte[] manufacturer = null;
            int i = 0;
            while (scanRecord != null && i < scanRecord.length) {
                int len = scanRecord[i] & 0xFF;
                if (len == 0 || i + 1 + len > scanRecord.length) {
                    break;
                }
                int type = scanRecord[i + 1] & 0xFF;
                byte[] data = new byte[len - 1];
                System.arraycopy(scanRecord, i + 2, data, 0, len - 1);
                if (type == 0xFF) {
                    manufacturer = data;
                } else if (name == null && (type == 0x09 || type == 0x08)) {
                    name = new String(data);
                }
                i += len + 1;
            }
            if (!SCALE_NAME.equals(name) || manufacturer == null) {
                return;
            }
            onScaleData(manufacturer);
        }
    };

    private void onScaleData(final byte[] d) {
        if (d.length < 6) {
            report(new Runnable() {
                @Override
                public void run() {
                    mListener.error("scale data too short: " + d.length + " bytes");
                }
            });
            return;
        }
        if (!mFactoryReported) {
            mFactoryReported = true;
            final String factory = String.format("%02X%02X", d[1] & 0xFF, d[0] & 0xFF);
            report(new Runnable() {
                @Override
                public void run() {
                    mListener.getFactory(factory);
                }
            });
        }
        final boolean stable = (d[2] & 0x01) == 1;
        final int number = d[3] & 0xFF;
        final float weight = u16(d, 4) / 100f;
        if (!stable || d.length < 21) {
            report(new Runnable() {
                @Override
                public void run() {
                    mListener.realtimeData(number, weight);
                }
            });
            return;
        }
        if (number == mLastStableNumber) {
            return;
        }
        mLastStableNumber = number;
        final int impedance = u16(d, 6);
        final float fat = u16(d, 8) / 10f;
        final float muscle = u16(d, 10) / 10f;
        final float water = u16(d, 12) / 10f;
        final float bone = u16(d, 14) / 10f;
        final float visceral = u16(d, 16) / 10f;
        final int bmr = u16(d, 18);
        final int bodyAge = d[20] & 0xFF;
        float meters = mHeight / 100f;
        final float bmi = mHeight > 0 ? Math.round(weight / (meters * meters) * 10) / 10f : 0f;
        report(new Runnable() {
            @Override
            public void run() {
                mListener.stableData(number, impedance, weight, bmi, fat, muscle, water, bone, visceral, bodyAge, bmr);
            }
        });
    }

    private static int u16(byte[] d, int at) {
        return ((d[at] & 0xFF) << 8) | (d[at + 1] & 0xFF);
    }
}
