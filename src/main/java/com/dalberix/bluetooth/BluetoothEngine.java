/*
 * Singleton that drives all BLE work through one BluetoothClient, so initBle must run before any
 * scan or connect call. registerDev asks a server which MACs are allowed and stores the answer in
 * registerMacs. startScanBleDev connects to allowed Yuwell-named devices and hands the matching
 * characteristic to a BaseBleDev handler. listenBroadcast instead decodes AOJ-20A temperature
 * advertisements without connecting. Both modes share isScanning and the static _callBack, restart
 * their search while isScanning holds, and run until stopScanBleDev.
 */
package com.dalberix.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.BluetoothContext;
import com.inuker.bluetooth.library.beacon.Beacon;
import com.inuker.bluetooth.library.beacon.BeaconItem;
import com.inuker.bluetooth.library.beacon.BeaconParser;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.dalberix.bluetooth.model.BluetoothInfo;
import com.dalberix.bluetooth.tg.TemperatureGun;
import com.dalberix.bluetooth.utils.HttpUtils;
import com.dalberix.bluetooth.utils.VerifyUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BluetoothEngine {

    private static String TAG = BluetoothEngine.class.getSimpleName();

    /**
     * Created eagerly; the private constructor leaves this as the only instance.
     */
    public static BluetoothEngine INSTANCE = new BluetoothEngine();

    private BluetoothEngine() {
    }

    /**
     * Assigned only in initBle; every scan, stop and connect path dereferences it.
     */
    private BluetoothClient mClient;

    /**
     * Shared by both scan modes, so a start call while either mode runs only swaps the callback;
     * search callbacks read it to decide whether to restart.
     */
    private volatile boolean isScanning;

    /**
     * Allowlist that checkDevice matches by exact, case-sensitive string equality against scanned
     * addresses.
     */
    private Set<String> registerMacs = Collections.synchronizedSet(new HashSet<String>());


    /**
     * Devices picked for connection, keyed by address; cleared at each scan start and used by the
     * status listener to resolve a MAC back to its SearchResult.
     */
    private Map<String, SearchResult> scanDevices = new HashMap<>();

    /**
     * Devices whose link reported connected; stopScanBleDev disconnects each one.
     */
    private Map<String, SearchResult> connectedDev = new HashMap<>();


    /**
     * Set to true on the first call and cleared again only by registerFailed.
     */
    private boolean isRegister = false;


    public void initBle(Application app) {
        mClient = new BluetoothClient(app);
        BluetoothContext.set(app);
        mClient.registerBluetoothStateListener(new BluetoothStateListener() {
            @Override
            public void onBluetoothStateChanged(boolean openOrClosed) {
            }
        });
    }

    /**
     * Runs only once per process once a check completes: isRegister is reset only after a failed
     * check, so later calls return without doing anything.
     */
    public void registerDev(List<String> macs, RegisterDevCallBack registerDevCallBack) {
        // Set before the thread starts, so repeat calls made while a check is still in flight
        // return at once.
        if (isRegister) return;
        isRegister = true;
        // Network work runs off the caller's thread, and registerDevCallBack.result is called on
        // this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder sb = new StringBuilder();
                    // Entries that VerifyUtil.isMac rejects are skipped; two valid entries A and B
                    // build "A-B-", which becomes "A-B" once the dash is trimmed.
                    for (String mac : macs) {
                        if (!VerifyUtil.isMac(mac)) continue;
                        sb.append(mac.toUpperCase());
                        sb.append("-");
                    }
                    // Drops the trailing "-". With no valid MAC the builder is empty, this throws,
                    // and the outer catch reports the failure.
                    sb.deleteCharAt(sb.length() - 1);
                    // Request body is a JSON object with the single key "mac".
                    Map<String, Object> map = new HashMap<>();
                    Gson gson = new Gson();
                    map.put("mac", sb.toString());
                    String r = HttpUtils.post(Constant.CHECK_URL, gson.toJson(map));
                    try {
                        Type type = new TypeToken<List<String>>() {
                        }.getType();
                        // The response must be a JSON array of MAC strings.
                        List<String> unRegist = gson.fromJson(r, type);
                        // Gson yields null for an empty response, so that case takes the same
                        // failure path as malformed JSON.
                        if (unRegist == null) {
                            throw new JsonSyntaxException("empty response");
                        }
                        // Every input missing from the reply counts as failed, including entries
                        // skipped as invalid and null entries; for inputs [a, b] and a reply
                        // ["A"], fail is [b].
                        List<String> fail = new ArrayList<String>();
                        for (String macTemp : macs) {
                            // Matched in upper case, as sent in the request.
                            int i = macTemp == null ? -1 : unRegist.indexOf(macTemp.toUpperCase());
                            if (i == -1) {
                                fail.add(macTemp);
                            }
                        }
                        if (registerDevCallBack != null) {
                            registerDevCallBack.result(fail);
                        }
                        if (unRegist != null) {
                            // The reply is stored as returned, not upper-cased, so later scan
                            // matches depend on the server's casing.
                            registerMacs.addAll(unRegist);
                        }
                    } catch (JsonSyntaxException e) {
                        Log.e(TAG, "设备验证失败,请检查网络连接");
                        // Reports every input as failed and clears isRegister so the caller can
                        // retry.
                        registerFailed(macs, registerDevCallBack);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "设备验证失败,请检查网络连接");
                    e.printStackTrace();
                    registerFailed(macs, registerDevCallBack);
                }
            }
        }).start();
    }

    /**
     * Hands the callback a copy of the inputs, or an empty list when macs is null.
     */
    private void registerFailed(List<String> macs, RegisterDevCallBack registerDevCallBack) {
        isRegister = false;
        if (registerDevCallBack != null) {
            registerDevCallBack.result(macs == null ? new ArrayList<String>() : new ArrayList<String>(macs));
        }
    }

    /**
     * Replaces the single static listener that both scan modes and the connect listener read.
     */
    public synchronized void setCallBack(BluetoothCallBack bluetoothCallBack) {
        BluetoothEngine._callBack = bluetoothCallBack;
    }

    /**
     * Adds MACs directly, with no server check and no case conversion.
     */
    public synchronized void addRegistDev(List<String> macs) {
        this.registerMacs.addAll(macs);
    }


    //提供给外部的接口，开始扫描ble设备
    public synchronized void startScanBleDev(BluetoothCallBack bluetoothCallBack) {
        // The callback is replaced even when a scan is already running, so the newest caller takes
        // over all events.
        BluetoothEngine._callBack = bluetoothCallBack;
        if (isScanning) return;
        scanDevices.clear();
        isScanning = true;
        // A 5000 ms LE search repeated up to 100 times; onSearchStopped then keeps starting new
        // rounds while isScanning is true.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(5000, 100).build();
        mClient.search(request, searchResponse);
    }


    public synchronized void listenBroadcast(BluetoothCallBack call) {
        BluetoothEngine._callBack = call;
        if (isScanning) return;
        scanDevices.clear();
        isScanning = true;
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(5000, 100).build();
        // Same search as startScanBleDev, but results go to searchResponse2.
        mClient.search(request, searchResponse2);
    }


    //主动停止扫描方法
    public synchronized void stopScanBleDev() {
        if (!isScanning) return;
        // Cleared before disconnecting, so the status listener treats the disconnects that follow
        // as final and does not reconnect.
        isScanning = false;
        _callBack = null;
        mClient.stopSearch();
        Iterator<String> iterator = connectedDev.keySet().iterator();
        while (iterator.hasNext()) {
            mClient.disconnect(iterator.next());
        }
    }

    /**
     * Handler for startScanBleDev: it reports discoveries and connects to allowed Yuwell devices.
     */
    private SearchResponse searchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {

        }

        @Override
        public void onDeviceFounded(SearchResult device) {

            synchronized (BluetoothEngine.class) {
                if (_callBack != null) {
                    // Every discovered device is reported, whether it is registered or not.
                    _callBack.onDeviceFound(new BluetoothInfo(device));
                }

                if (checkDevice(device)) {

                    System.out.println(device.getName() + ",,,," + device.getAddress());

                    // Each address is added once per scan, so discovery starts at most one connect
                    // for it; later reconnects come from mConnectStatusListener.
                    if (Constant.isIllegalDev(device) && !scanDevices.containsKey(device.getAddress())) {
                        scanDevices.put(device.getAddress(), device);
                        connectBPM(device);
                    }
                }
            }
        }

        @Override
        public void onSearchStopped() {
            // A new round starts after each one stops, so scanning continues until stopScanBleDev
            // runs.
            if (isScanning) {
                SearchRequest request = new SearchRequest.Builder()
                        .searchBluetoothLeDevice(5000, 1).build();
                mClient.search(request, searchResponse);
            }
        }

        @Override
        public void onSearchCanceled() {
        }
    };

    /**
     * A public static field shared by both modes and cleared by stopScanBleDev, so every use first
     * checks it for null.
     */
    public static BluetoothCallBack _callBack;


    /**
     * Handler for listenBroadcast: it decodes temperature-gun advertisements and never connects.
     */
    private SearchResponse searchResponse2 = new SearchResponse() {
        @Override
        public void onSearchStarted() {

        }

        @Override
        public void onDeviceFounded(SearchResult device) {

            synchronized (BluetoothEngine.class) {
                if (_callBack != null) {
                    _callBack.onDeviceFound(new BluetoothInfo(device));
                }
                // Exact, case-sensitive match on the advertised name.
                if ("AOJ-20A".equals(device.getName())) {

                    TemperatureGun gun = new TemperatureGun();

                    gun.setMac(device.getAddress());
                    gun.setName(device.getName());

                    Beacon beacon = new Beacon(device.scanRecord);
                    // Each manufacturer-specific item, type 0xFF, overwrites the gun's fields, and
                    // TGData still fires once per advertisement.
                    for (BeaconItem item : beacon.mItems) {
                        if (item.type == 0xFF) {//自定义类型
                            // The reads below consume 1+2+1+2+1 = 7 bytes, so shorter items are
                            // skipped.
                            if (item.bytes == null || item.bytes.length < 7) {
                                continue;
                            }
                            BeaconParser parser = new BeaconParser(item);
                            // The parser reads in order: byte 0, bytes 1-2, byte 3 as the times
                            // value, bytes 4-5, and byte 6 as the mode.
                            byte companyType = parser.readByte();

                            short uuid = parser.readShort();

                            byte degTimes = parser.readByte();
                            gun.setTimes(degTimes);

                            // Bytes 4-5 are read big-endian: 0x0E,0x74 gives 3700, then "37.00",
                            // then "37.0".
                            int degree = ((item.bytes[4] & 0xFF) << 8) | item.bytes[5] & 0xFF;
                            String tempDeg = String.valueOf(degree);
                            // Below 1000 the value has fewer than four digits and the degree stays
                            // unset; longer values keep only their first four digits.
                            if (tempDeg.length() >= 4) {
                                gun.setDegree(String.format(java.util.Locale.US, "%.1f", Float.valueOf(tempDeg.substring(0, 2) + "." + tempDeg.substring(2, 4))));
                            }

                            // Consumes bytes 4-5 so the next readByte lands on the mode byte.
                            short lowest = parser.readShort();

                            byte type = parser.readByte();
                            // Mode values 1 to 4 set a description; any other value leaves tmm
                            // unset.
                            switch (type) {
                                case 0x01:
                                    gun.setTmm("成人额温模式");
                                    break;
                                case 0x02:
                                    gun.setTmm("儿童额温模式");
                                    break;
                                case 0x03:
                                    gun.setTmm("耳温模式");
                                    break;
                                case 0x04:
                                    gun.setTmm("物温模式");
                                    break;
                            }
                        }
                    }
                    // Copied once so the null check and the call see the same listener.
                    BluetoothCallBack cb = _callBack;
                    if (cb != null) {
                        // Fires for every AOJ-20A advertisement, even one with no valid item, when
                        // the gun holds only its MAC and name.
                        cb.TGData(gun);
                    }
                }
            }
        }

        public void onSearchCanceled() {

        }

        @Override
        public void onSearchStopped() {
            if (isScanning) {
                SearchRequest request = new SearchRequest.Builder()
                        .searchBluetoothLeDevice(5000, 1).build();
                mClient.search(request, searchResponse2);
            }
        }
    };

    //判断蓝牙是否打开
    public boolean isOpenBle() {

        //手机自身蓝牙是否打开
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }


    /**
     * Starts a connect attempt, counting it against the device's retry allowance.
     */
    private void connectBPM(SearchResult device) {
        if (!device.canRetry()) {
            // Once retries are used up, the device leaves scanDevices, so disconnects no longer
            // reconnect it and a later discovery can add it again.
            scanDevices.remove(device.getAddress());
            return;
        }
        int connectStatus = mClient.getConnectStatus(device.getAddress());

        // 2：已连接，1：连接中
        if (connectStatus == 2 || connectStatus == 1) {
            return;
        }

        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectTimeout(10 * 1000)
                .build();
        // Counted before connecting; retryInit resets the count once a connected status arrives.
        device.addRetry();
        mClient.registerConnectStatusListener(device.getAddress(), mConnectStatusListener);
        mClient.connect(device.getAddress(), options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile data) {
                // The target characteristic is picked from the device name; with no match nothing
                // is handled.
                UUID character = Constant.getCharacterUUID(device);
                if (character == null) return;

                // 0：请求成功
                if (code == 0) {
                    // Each service offering the target characteristic triggers its own bleHandle
                    // call and a new handler instance.
                    for (BleGattService service : data.getServices()) {
                        UUID uuid_service = service.getUUID();
                        List<BleGattCharacter> characters = service.getCharacters();
                        for (BleGattCharacter c : characters) {
                            UUID uuid_c = c.getUuid();
                            if (uuid_c.equals(character)) {
                                bleHandle(device, uuid_service, uuid_c);
                            }
                        }
                    }
                }
            }
        });
    }

    private void indicate(SearchResult device, UUID service, UUID character) {
    }

    private void bleHandle(SearchResult device, UUID uuid_service, UUID uuid_c) {
        try {
            // A fresh handler is built by reflection through its no-argument constructor on each
            // call; a failure to create or cast it is printed and swallowed.
            Class bpmInfo = Constant.getDevTypeClass(device.getName());
            if (bpmInfo == null) return;

            ((BaseBleDev) bpmInfo.newInstance()).bleHandle(mClient, device, uuid_service, uuid_c);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status 16 records the connection and resets retries; status 32 reconnects while a scan is
     * running.
     */
    private final BleConnectStatusListener mConnectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            try {
                // 16：已连接，32：已断开
                if (status == 16) {
                    SearchResult searchResult = scanDevices.get(mac);
                    // MACs not in scanDevices, for example after a new scan cleared it, are
                    // ignored.
                    if (searchResult == null) {
                        return;
                    }
                    if (_callBack != null) {
                        _callBack.connectSuccess(new BluetoothInfo(scanDevices.get(mac)));
                    }
                    connectedDev.put(mac, searchResult);
                    searchResult.retryInit();
                } else if (status == 32) {
                    if (!isScanning) {
                        // After stopScanBleDev only the bookkeeping is dropped.
                        connectedDev.remove(mac);
                        return;
                    }
                    SearchResult searchResult = connectedDev.get(mac);
                    // The device never reached connected, so it is retried silently through
                    // scanDevices, with no disConnect event.
                    if (searchResult == null) {
                        searchResult = scanDevices.get(mac);
                        if (searchResult != null) {
                            connectBPM(searchResult);
                        }
                    } else {
                        if (_callBack != null) {
                            _callBack.disConnect(new BluetoothInfo(searchResult));
                        }
                        connectedDev.remove(mac);
                        // A device that was connected is reported lost, then reconnected within
                        // its retry limit.
                        connectBPM(searchResult);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Exact string lookup, so a scanned address in a different case is not matched.
     */
    private boolean checkDevice(SearchResult device) {
        if (registerMacs.contains(device.getAddress())) {
            return true;
        }
        return false;
    }

}
