// Stand-in for Android-BluetoothKit (com.inuker.bluetooth.library), which no registry serves: a small
// working replacement on Android's own BluetoothAdapter / BluetoothGatt, with only the members the
// app calls (com.dalberix.bluetooth, SmbRealTimeDataFragment).
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * LE search, connection, service discovery and indications. Every answer and listener call
 * arrives on the main thread.
 */
public class BluetoothClient {

    /** getConnectStatus values */
    public static final int STATUS_DISCONNECTED = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_CONNECTED = 2;

    /** BleConnectStatusListener values */
    public static final int STATUS_DEVICE_CONNECTED = 16;
    public static final int STATUS_DEVICE_DISCONNECTED = 32;

    /** response codes */
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;

    /** Client Characteristic Configuration descriptor */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context mContext;
    private final Handler mMain = new Handler(Looper.getMainLooper());

    private final List<BluetoothStateListener> mStateListeners = new ArrayList<BluetoothStateListener>();
    private BroadcastReceiver mStateReceiver;

    private final Map<String, List<BleConnectStatusListener>> mStatusListeners = new HashMap<String, List<BleConnectStatusListener>>();
    private final Map<String, Connection> mConnections = new HashMap<String, Connection>();

    private Search mSearch;

    public BluetoothClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    // ---------------------------------------------------------------- Bluetooth on/off

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        if (!mStateListeners.contains(listener)) {
            mStateListeners.add(listener);
        }
        if (mStateReceiver == null) {
            mStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_OFF) {
                        return;
                    }
                    for (BluetoothStateListener l : new ArrayList<BluetoothStateListener>(mStateListeners)) {
                        l.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                    }
                }
            };
            mContext.registerReceiver(mStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    // ---------------------------------------------------------------- search

    /**
     * Runs the request's tasks one after the other. A search already running is cancelled first.
     * Each pass lasts its duration even while Bluetooth is off (nothing is found then), so a
     * caller that searches again on onSearchStopped retries at that pace.
     */
    public void search(SearchRequest request, SearchResponse response) {
        stopSearch();
        final Search search = new Search(request, response);
        mSearch = search;
        response.onSearchStarted();
        search.nextPass();
    }

    public void stopSearch() {
        Search search = mSearch;
        mSearch = null;
        if (search != null) {
            search.stopPass();
            search.response.onSearchCanceled();
        }
    }

    private class Search implements BluetoothAdapter.LeScanCallback, Runnable {
        final SearchResponse response;
        final List<SearchRequest.Task> tasks;
        int taskIndex = 0;
        int passesDone = 0;
        boolean scanning = false;

        Search(SearchRequest request, SearchResponse response) {
            this.response = response;
            this.tasks = request.getTasks();
        }

        void nextPass() {
            while (taskIndex < tasks.size() && passesDone >= tasks.get(taskIndex).times) {
                taskIndex++;
                passesDone = 0;
            }
            if (taskIndex >= tasks.size()) {
                mSearch = null;
                response.onSearchStopped();
                return;
            }
            passesDone++;
            BluetoothAdapter adapter = adapter();
            if (adapter != null && adapter.isEnabled()) {
                scanning = adapter.startLeScan(this);
            }
            mMain.postDelayed(this, tasks.get(taskIndex).duration);
        }

        void stopPass() {
            mMain.removeCallbacks(this);
            if (scanning) {
                scanning = false;
                BluetoothAdapter adapter = adapter();
                if (adapter != null) {
                    adapter.stopLeScan(this);
                }
            }
        }

        /** end of a pass */
        @Override
        public void run() {
            if (mSearch != this) {
                return;
            }
            stopPass();
            nextPass();
        }

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    if (mSearch == Search.this) {
                        response.onDeviceFounded(new SearchResult(device, rssi, scanRecord));
                    }
                }
            });
        }
    }

    // ---------------------------------------------------------------- connection

    /**
     * @return STATUS_CONNECTED once the device is connected and its services are known,
     * STATUS_CONNECTING while that is under way, else STATUS_DISCONNECTED
     */
    public int getConnectStatus(String mac) {
        Connection c = mConnections.get(mac);
        return c == null ? STATUS_DISCONNECTED : c.status;
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = mStatusListeners.get(mac);
        if (list == null) {
            list = new ArrayList<BleConnectStatusListener>();
            mStatusListeners.put(mac, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /**
     * Posted, like every answer, so a listener never runs inside the call that caused it.
     */
    private void fireStatus(final String mac, final int status) {
        List<BleConnectStatusListener> list = mStatusListeners.get(mac);
        if (list == null) {
            return;
        }
        for (final BleConnectStatusListener l : new ArrayList<BleConnectStatusListener>(list)) {
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    l.onConnectStatusChanged(mac, status);
                }
            });
        }
    }

    private void answer(final BleConnectResponse response, final int code, final BleGattProfile profile) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(code, profile);
            }
        });
    }

    /**
     * Connects and discovers the services. The response gets 0 and the services, or -1 when the
     * link fails, drops before discovery ends, or the options' timeout passes first; registered
     * status listeners get 16 on success and 32 on failure or a later drop. A device already
     * connected answers at once.
     */
    public void connect(final String mac, BleConnectOptions options, final BleConnectResponse response) {
        Connection existing = mConnections.get(mac);
        if (existing != null) {
            if (existing.status == STATUS_CONNECTED) {
                answer(response, REQUEST_SUCCESS, existing.profile());
            } else {
                existing.pending.add(response);
            }
            return;
        }
        BluetoothAdapter adapter = adapter();
        if (adapter == null || !adapter.isEnabled()) {
            answer(response, REQUEST_FAILED, null);
            fireStatus(mac, STATUS_DEVICE_DISCONNECTED);
            return;
        }
        final Connection c = new Connection(mac);
        c.pending.add(response);
        mConnections.put(mac, c);
        c.gatt = adapter.getRemoteDevice(mac).connectGatt(mContext, false, c.callback);
        // Only the options' connect timeout is used here, and it covers the connection and the
        // service discovery together. The library's BleConnectOptions also carry connect and
        // discovery retry counts and a separate discovery timeout, which the library applies. This
        // stub ignores them, so a link failure or failed discovery ends the attempt at once with
        // -1 instead of being retried.
        mMain.postDelayed(c.timeout, options.getConnectTimeout());
    }

    public void disconnect(String mac) {
        Connection c = mConnections.get(mac);
        if (c != null) {
            c.end();
        }
    }

    /**
     * Switches on indications of a characteristic of a connected device (its 0x2902 descriptor is
     * written with the indication value) and then passes every value it sends to the response.
     */
    public void indicate(String mac, UUID service, UUID character, BleNotifyResponse response) {
        Connection c = mConnections.get(mac);
        if (c == null || c.status != STATUS_CONNECTED) {
            response.onResponse(REQUEST_FAILED);
            return;
        }
        BluetoothGattService s = c.gatt.getService(service);
        BluetoothGattCharacteristic ch = s == null ? null : s.getCharacteristic(character);
        if (ch == null || !c.gatt.setCharacteristicNotification(ch, true)) {
            response.onResponse(REQUEST_FAILED);
            return;
        }
        c.notifyResponses.put(key(service, character), response);
        BluetoothGattDescriptor d = ch.getDescriptor(CCCD);
        if (d == null) {
            response.onResponse(REQUEST_SUCCESS);
            return;
        }
        d.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        c.descriptorResponses.put(key(service, character), response);
        if (!c.gatt.writeDescriptor(d)) {
            c.descriptorResponses.remove(key(service, character));
            response.onResponse(REQUEST_FAILED);
        }
    }

    private static String key(UUID service, UUID character) {
        return service + "/" + character;
    }

    private class Connection {
        final String mac;
        BluetoothGatt gatt;
        int status = STATUS_CONNECTING;
        final List<BleConnectResponse> pending = new ArrayList<BleConnectResponse>();
        final Map<String, BleNotifyResponse> notifyResponses = new HashMap<String, BleNotifyResponse>();
        final Map<String, BleNotifyResponse> descriptorResponses = new HashMap<String, BleNotifyResponse>();

        Connection(String mac) {
            this.mac = mac;
        }

        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (status == STATUS_CONNECTING) {
                    end();
                }
            }
        };

        BleGattProfile profile() {
            List<BleGattService> services = new ArrayList<BleGattService>();
            for (BluetoothGattService s : gatt.getServices()) {
                List<BleGattCharacter> chars = new ArrayList<BleGattCharacter>();
                for (BluetoothGattCharacteristic ch : s.getCharacteristics()) {
                    chars.add(new BleGattCharacter(ch.getUuid()));
                }
                services.add(new BleGattService(s.getUuid(), chars));
            }
            return new BleGattProfile(services);
        }

        /** Closes the link and tells whoever waits or listens. Main thread. */
        void end() {
            if (mConnections.get(mac) != this) {
                return;
            }
            mConnections.remove(mac);
            mMain.removeCallbacks(timeout);
            status = STATUS_DISCONNECTED;
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
            List<BleConnectResponse> waiting = new ArrayList<BleConnectResponse>(pending);
            pending.clear();
            for (BleConnectResponse r : waiting) {
                answer(r, REQUEST_FAILED, null);
            }
            fireStatus(mac, STATUS_DEVICE_DISCONNECTED);
        }

        void servicesReady() {
            if (mConnections.get(mac) != this || status != STATUS_CONNECTING) {
                return;
            }
            mMain.removeCallbacks(timeout);
            status = STATUS_CONNECTED;
            fireStatus(mac, STATUS_DEVICE_CONNECTED);
            BleGattProfile profile = profile();
            List<BleConnectResponse> waiting = new ArrayList<BleConnectResponse>(pending);
            pending.clear();
            for (BleConnectResponse r : waiting) {
                answer(r, REQUEST_SUCCESS, profile);
            }
        }

        final BluetoothGattCallback callback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt g, final int st, final int newState) {
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mConnections.get(mac) != Connection.this) {
                            return;
                        }
                        if (newState == BluetoothProfile.STATE_CONNECTED && st == BluetoothGatt.GATT_SUCCESS) {
                            if (!gatt.discoverServices()) {
                                end();
                            }
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED
                                || st != BluetoothGatt.GATT_SUCCESS) {
                            end();
                        }
                    }
                });
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, final int st) {
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        if (st == BluetoothGatt.GATT_SUCCESS) {
                            servicesReady();
                        } else {
                            end();
                        }
                    }
                });
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int st) {
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothGattCharacteristic ch = descriptor.getCharacteristic();
                        BleNotifyResponse r = descriptorResponses.remove(
                                key(ch.getService().getUuid(), ch.getUuid()));
                        if (r != null) {
                            r.onResponse(st == BluetoothGatt.GATT_SUCCESS ? REQUEST_SUCCESS : REQUEST_FAILED);
                        }
                    }
                });
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic ch) {
                final byte[] value = ch.getValue() == null ? new byte[0] : ch.getValue().clone();
                final UUID service = ch.getService().getUuid();
                final UUID character = ch.getUuid();
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        BleNotifyResponse r = notifyResponses.get(key(service, character));
                        if (r != null) {
                            r.onNotify(service, character, value);
                        }
                    }
                });
            }
        };
    }
}
