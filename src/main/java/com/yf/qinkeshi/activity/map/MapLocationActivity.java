/*
 * Shows a device's location on a Baidu map and, outside read-only mode, lets the user pick a new
 * position and upload it for the device named by the "devId" extra. onCreate reads the "OnlyShow"
 * and "devId" extras, asks for GPS and runtime permissions, then wires widgets and map listeners.
 * Once the map loads, GetAllDeviceLocationInfoTask fetches the stored location: read-only mode
 * turns each record into a marker whose icon follows the device state, while edit mode moves the
 * map there and lets a marker follow the map centre, falling back to the phone's own fix when
 * nothing is stored. The OK button uploads only after a BLE scan, started on every resume, has
 * seen a device whose name contains the device id; the scan callback reports that to the main
 * thread through the handler. The position to upload is shared through _marker, set by first
 * placement, a successful reverse geocode or a marker drag.
 */
package com.yf.qinkeshi.activity.map;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.common.bluetooth.BleWrapper;
import com.yf.qinkeshi.common.bluetooth.BleWrapperUiCallbacks;
import com.yf.qinkeshi.domain.DevExtraInfo;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.view.NormalDialog;

import java.util.ArrayList;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;

/**
 * Read-only mode never creates the BLE wrapper or the location client, so code that can run in
 * that mode either null-checks them or returns early.
 */
public class  MapLocationActivity extends Activity {

    /**
     * 无状态，刚上电情况下，可以先判断并回复无状态
     */
    public static final int NO_EVENT = 0;

    /**
     * 在床
     */
    public static final int IN_BED = 1;

    /**
     * 离床
     */
    public static final int OFF_BED = 2;
    /**
     * 体动
     */
    public static final int BODY_MOVE = 3;

    /**
     * 翻身
     */
    public static final int TURN_OVER = 4;


    /**
     * 下线
     */
    public static final int DEV_OFF_LINE = 5;

    /**
     * 上线
     */
    public static final int DEV_ON_LINE = 6;

    /**
     * 离床超时
     */
    public static final int FAll_OFF_BED = 7;

    /**
     * 心率报警
     */
    public static final int HEART_RATE_ALERT = 8;

    /**
     * 泡泡窗口偏移量
     */
    private static final int POPUP_WINDOW_OFFSET = -90;

    /**
     * 百度地图
     */
    private MapView mapView;

    /**
     * 百度地图
     */
    private BaiduMap _baiduMap;

    /**
     * Recreated by each initLocation call after the previous client is stopped, stopped again in
     * onPause, and never created in read-only mode.
     */
    private LocationClient _locationClient;

    /**
     * One listener instance is registered on every client that initLocation creates; its fixes
     * drive moveMap.
     */
    private BDLocationListener _bdLocationListener = new MyLocationListener();

    /**
     * Request codes for the five runtime permissions asked one at a time in checkAllMapPermission;
     * onRequestPermissionsResult matches these values, and each of them leads to the same granted
     * or denied toast.
     */
    private static final int BAIDU_READ_PHONE_STATE = 100;
    private static final int BAIDU_ACCESS_COARSE_LOCATION = 101;
    private static final int BAIDU_ACCESS_FINE_LOCATION = 102;
    private static final int BAIDU_READ_EXTERNAL_STORAGE = 103;
    private static final int BAIDU_WRITE_EXTERNAL_STORAGE = 104;

    /**
     * 百度经纬度坐标系
     */
    private static final String BAIDU_COORDINATE_SYSTEM = "bd09ll";
    /**
     * Hidden in read-only mode; its click runs the upload checks in clickListener.
     */
    private Button btn_ok;

    /**
     * 启动蓝牙的请求id
     */
    private static final int ENABLE_BT_REQUEST_ID = 1;
    /**
     * 扫描超时（毫秒）
     */
    private static final long SCANNING_TIMEOUT = 10000;
    /**
     * Created only by configBle, so it stays null in read-only mode; the OK button that uses it
     * without a null check is hidden in that mode.
     */
    private BleWrapper _bleWrapper = null;

    /**
     * 设备ID
     */
    private String _devId = null;

    /**
     * 异步消息监视器
     */
    private Handler handler = new Handler() {
        // handleMessage runs on the thread that created the handler, which for an activity field
        // initializer is the main thread, so the found flag and toast are handled there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only BLE_SUCCESS_FOUND_DEV is acted on; the scan timeout arrives as a posted
            // Runnable, not as a message.
            if (msg.what == BLE_SUCCESS_FOUND_DEV) {
                _isFoundDev = true;
                T.showShort(getApplicationContext(), getResources().getString(R.string.ble_success_found_dev));
            }
        }
    };

    /**
     * 成功搜到设备
     */
    private static final int BLE_SUCCESS_FOUND_DEV = 0;
    /**
     * True until the first markerLocation call, which is the only one that recentres the map and
     * stores its marker in _marker.
     */
    private boolean _isFirstLocation = true;
    /**
     * Read from the "OnlyShow" extra; true means display only, with no BLE, no location client and
     * no upload.
     */
    private boolean _isOnlyShow = false;
    /**
     * Cleared at the start of every scan in scanBleDev, set by the handler when the device is
     * seen, and checked before an upload.
     */
    private boolean _isFoundDev = false;
    /**
     * The marker whose position the OK button uploads; null until markerLocation, a successful
     * reverse geocode in moveMap, or the end of a drag sets it.
     */
    private Marker _marker;
    /**
     * Bundle key under which markerLocation stores the device id; the marker click listener reads
     * it back as popup text.
     */
    private static final String MARKER_BUNDLE_DEV_ID = "devId";
    /**
     * Loading dialog shown in onMapLoaded and dismissed when the fetch task finishes, and again in
     * onDestroy.
     */
    private NormalDialog _normalDialog = null;

    /**
     * sleep monitoring base
     * 超出范围
     */
    private static final int DEFAULT_SMB_STATE = -1;

    /**
     * 浮动定位
     */
    private LinearLayout ll_my_location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialised before the layout holding the MapView is inflated.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_map_location);
        // The extras must be read before initWidget, which branches on _isOnlyShow; initVariable
        // must come after initWidget because it uses mapView, btn_ok and ll_my_location found
        // there.
        this._isOnlyShow = getIntent().getBooleanExtra("OnlyShow", false);
        this._devId = getIntent().getStringExtra("devId");
        this.checkAllMapPermission();
        this.initWidget();
        this.initVariable();
    }

    /**
     * In read-only mode the OK button, the my-location control and the fixed centre marker image
     * are hidden and no BLE wrapper is made; otherwise BLE is configured and the user is asked to
     * switch Bluetooth on if it is off.
     */
    private void initWidget() {
        mapView = (MapView) findViewById(R.id.mapView);
        this.btn_ok = (Button) findViewById(R.id.btn_ok);
        ImageView imgvMarker = (ImageView) findViewById(R.id.imgv_marker);
        this.ll_my_location = (LinearLayout) findViewById(R.id.ll_my_location);
        if (this._isOnlyShow) {
            this.btn_ok.setVisibility(View.GONE);
            ll_my_location.setVisibility(View.GONE);
            imgvMarker.setVisibility(View.GONE);
        } else {
            this.configBle();
        }
    }

    private void initVariable() {
        this._normalDialog = new NormalDialog(this);
        _baiduMap = mapView.getMap();
        //设置为普通地图模式
        _baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // widgetListener attaches listeners to btn_ok and ll_my_location, so it relies on
        // initWidget having found them.
        this.widgetListener();
    }

    /**
     * Starts a fresh location client that reports bd09ll coordinates with GPS allowed; each fix
     * reaches MyLocationListener and moves the map. It does nothing in read-only mode, and
     * stopping the old client first keeps a repeated tap on the my-location control from leaving
     * two clients running.
     */
    private void initLocation() {
        if (this._isOnlyShow) return;
        if (_locationClient != null) {
            _locationClient.stop();
        }
        _locationClient = new LocationClient(this.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        //返回的定位结果是百度经纬度，默认值gcj02
        option.setCoorType(BAIDU_COORDINATE_SYSTEM);
        //打开gps
        option.setOpenGps(true);
        _locationClient.requestLocation();
        _locationClient.setLocOption(option);
        _locationClient.registerLocationListener(_bdLocationListener);
        _locationClient.start();
    }

    private void configBle() {
        // The callback accepts a scanned device whose non-blank name contains _devId, e.g. a name
        // "ABC-123" matches devId "123"; it then stops the scan and reports through the handler
        // instead of setting the flag itself.
        this._bleWrapper = new BleWrapper(this, new BleWrapperUiCallbacks.Null() {
            @Override
            public void uiDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
                super.uiDeviceFound(device, rssi, scanRecord);
                if (device != null && !EcsStringUtils.isNullorWhiteSpace(device.getName())
                        && device.getName().contains(_devId)) {
                    _bleWrapper.stopScanning();
                    handler.sendEmptyMessage(BLE_SUCCESS_FOUND_DEV);
                }
            }
        });
        this.enableBle();
    }

    private void enableBle() {
        // Asks the system to switch Bluetooth on only when it is off; nothing happens here when it
        // is already on.
        if (!this._bleWrapper.isBtEnabled()) {
            Intent enableAdapter = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableAdapter, ENABLE_BT_REQUEST_ID);
        }
    }

    /**
     * Each call clears the found flag and reinitialises the wrapper before scanning, so a device
     * seen in an earlier scan has to be seen again; the timeout is armed before scanning starts,
     * so every scan has a stop scheduled.
     */
    private void scanBleDev() {
        this._isFoundDev = false;
        this._bleWrapper.close();
        this._bleWrapper.initialize();
        this.addScaningTimeout();
        this._bleWrapper.startScanning();
    }

    /**
     * 添加扫描超时消息
     */
    private void addScaningTimeout() {
        Runnable stopRunnable = new Runnable() {
            @Override
            public void run() {
                // A timeout that fires while no wrapper exists does nothing.
                if (_bleWrapper == null) return;
                _bleWrapper.stopScanning();
            }
        };
        // An earlier scan's timeout would cut this scan short.
        handler.removeCallbacksAndMessages(this);
        // Posted with the activity as token so the removal above can find it; the found-device
        // message is sent without a token and is not removed by that call.
        handler.postAtTime(stopRunnable, this, SystemClock.uptimeMillis() + SCANNING_TIMEOUT);
    }

    /**
     * 设备定位，有需要可以设置闪烁显示。
     *
     * @param latitude
     * @param longitude
     */

    private void markerLocation(String devId, int state, double latitude, double longitude) {
        // Adds one device marker tagged with its id for the click popup. The icon follows the
        // state: OFF_BED gives the off-bed icon; IN_BED, TURN_OVER and BODY_MOVE share the on-bed
        // icon; DEV_OFF_LINE gives the offline icon; any other value, e.g. DEV_ON_LINE or
        // HEART_RATE_ALERT, gives the default icon.
        LatLng llCircle = new LatLng(latitude, longitude);
        Bundle bundle = new Bundle();
        bundle.putString(MARKER_BUNDLE_DEV_ID, devId);
        MarkerOptions circleMarkerOpt = new MarkerOptions()
                .extraInfo(bundle)
                .position(llCircle)
                .zIndex(9)
                .period(10);
        BitmapDescriptor mapIcon = null;
        switch (state) {
            case OFF_BED:
                mapIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_off_bed);
                break;
            case IN_BED:
            case TURN_OVER:
            case BODY_MOVE:
                mapIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_on_bed);
                break;
            case DEV_OFF_LINE:
                mapIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_offline);
                break;
            default:
                mapIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
                break;
        }
        circleMarkerOpt.icon(mapIcon);
        // Markers can be dragged only outside read-only mode.
        if (this._isOnlyShow) {
            circleMarkerOpt.draggable(false);
        } else {
            circleMarkerOpt.draggable(true);
        }
        circleMarkerOpt.animateType(MarkerOptions.MarkerAnimateType.grow);
        Marker marker = (Marker) _baiduMap.addOverlay(circleMarkerOpt);
        // Only the first marker placed recentres the map at zoom 16 and becomes _marker; later
        // devices are added without moving the view.
        if (_isFirstLocation) {
            this._marker = marker;
            LatLng latlng = new LatLng(latitude, longitude);
            MapStatus mapStatus = new MapStatus.Builder().target(latlng).zoom(16).build();
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
            _baiduMap.setMapStatus(mapStatusUpdate);
            this._isFirstLocation = false;
        }
    }

    private void widgetListener() {
        // Registers every map and widget listener; the map-loaded callback is the one that starts
        // the server fetch.
        this._baiduMap.setOnMarkerDragListener(this.markerDragListener);
        btn_ok.setOnClickListener(this.clickListener);
        ll_my_location.setOnClickListener(this.clickListener);
        _baiduMap.setOnMarkerClickListener(this.markerClickListener);
        _baiduMap.setOnMapLoadedCallback(this.mapLoadedCallback);
    }

    /**
     * 移动结束时中心点是目标，故只要响应移动结束就可以了
     */
    private void moveMap(LatLng centerLoc) {
        // Drops a marker at the target and animates the map there at zoom 17. The listener below
        // then keeps that marker under the map centre after each pan, so the user positions the
        // device by moving the map rather than the marker.
        MarkerOptions markerOptions = new MarkerOptions()
                .position(centerLoc)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.translate));
        Marker marker = (Marker) _baiduMap.addOverlay(markerOptions);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(centerLoc, 17);
        _baiduMap.animateMapStatus(mapStatusUpdate);
        // Each call installs a new status-change listener bound to the marker this call created.
        _baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // When a pan ends, the marker jumps to the new centre, and a reverse geocode of
                // that point decides whether it becomes the upload target.
                marker.setPosition(mapStatus.target);
                GeoCoder geoCoder = GeoCoder.newInstance();
                ReverseGeoCodeOption reverseGeoCodeOption
                        = (new ReverseGeoCodeOption()).location(mapStatus.target);
                geoCoder.reverseGeoCode(reverseGeoCodeOption);
                geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                    @Override
                    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                    }

                    @Override
                    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                        // A non-blank address makes this marker _marker; on failure _marker keeps
                        // its old value and only a toast is shown. The geocoder is destroyed after
                        // its single reply.
                        if (!EcsStringUtils.isNullorWhiteSpace(reverseGeoCodeResult.getAddress())) {
                            _marker = marker;
                        } else {
                            T.showShort(getApplicationContext(), "获取地址失败");
                        }
                        geoCoder.destroy();
                    }
                });
            }
        });
    }


    /**
     * 检查百度地图的权限
     */
    private void checkAllMapPermission() {
        //检查GPS是否打开。
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // If the GPS provider is off, the user is sent to the location settings screen; the
        // permission checks below run either way.
        boolean ok = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!ok) {
            T.showShort(getApplicationContext(), "未打开位置开关");
            //打开位置开关
            Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(locationIntent, 0);
        }
        // Each permission is requested on its own with its own code, so each answer comes back
        // through a separate onRequestPermissionsResult call.
        this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE, BAIDU_READ_PHONE_STATE);
        this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION, BAIDU_ACCESS_COARSE_LOCATION);
        this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION, BAIDU_ACCESS_FINE_LOCATION);
        this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE, BAIDU_READ_EXTERNAL_STORAGE);
        this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, BAIDU_WRITE_EXTERNAL_STORAGE);
    }


    /**
     * Below API 23 nothing is requested, as permissions are granted at install; the inner
     * one-argument checkSelfPermission is the platform Activity method, not this overload.
     */
    private void checkSelfPermission(String permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                MapLocationActivity.this.requestPermissions(
                        new String[]{permission},
                        requestCode);
            }
        }
    }

    /**
     * A grantResult of 0 equals PackageManager.PERMISSION_GRANTED, so only a grant shows the
     * opened message.
     */
    private void checkPermissionResp(int grantResult) {
        //不为0，说明用户关闭了权限。给用户进行提示。
        if (grantResult == 0) {
            T.showShort(getApplicationContext(), getResources().getString(R.string.permission_open));
        } else {
            T.showShort(getApplicationContext(), getResources().getString(R.string.permission_close));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //请求被取消时结果为空
        if (grantResults.length == 0) {
            return;
        }
        // All five codes are handled the same way, reading only the first result because each
        // request carried one permission; unknown codes are ignored.
        switch (requestCode) {
            case BAIDU_READ_PHONE_STATE:
                checkPermissionResp(grantResults[0]);
                break;
            case BAIDU_ACCESS_COARSE_LOCATION:
                checkPermissionResp(grantResults[0]);
                break;
            case BAIDU_ACCESS_FINE_LOCATION:
                checkPermissionResp(grantResults[0]);
                break;
            case BAIDU_READ_EXTERNAL_STORAGE:
                checkPermissionResp(grantResults[0]);
                break;
            case BAIDU_WRITE_EXTERNAL_STORAGE:
                checkPermissionResp(grantResults[0]);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
        // A new BLE scan starts on every resume outside read-only mode, so returning from the
        // Bluetooth or settings screen clears the found flag and scans again.
        if (!this._isOnlyShow) {
            this.scanBleDev();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) mapView.onPause();
        // The location client is stopped here but not restarted on resume; a new fix needs
        // initLocation again, through the my-location control or the fetch fallback.
        if (_locationClient != null) {
            this._locationClient.stop();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this._normalDialog != null) {
            this._normalDialog.dismiss();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }

        // The wrapper is null in read-only mode, hence the check before closing it.
        if (this._bleWrapper != null) {
            this._bleWrapper.close();
        }
    }

    /**
     * Fetches stored location records for the single device _devId, sent as a one-element JSON
     * array together with the login session id. Any exception yields null, which onPostExecute
     * reports as a load error.
     */
    private class GetAllDeviceLocationInfoTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(_devId);
                return ECSService2.obtainDeviceLocInfos(LoginActivity.getSessionId(), jsonArray.toString());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            // The loading dialog shown in onMapLoaded is dismissed first, on every outcome.
            _normalDialog.dismiss();
            if (EcsStringUtils.isNullorWhiteSpace(json)) {
                T.showShort(getApplicationContext(), getResources().getString(R.string.err_get_date));
                return;
            }
            //转换数据之前先判断是否可以执行。
            RetTemplate retTemplate = RetTemplate.jacksonToRetTemplate(json);
            // The reply is parsed loosely first to check that retCode is "success", then parsed
            // again into the typed list; a failed typed parse leaves retTemplate2 null and takes
            // the error branch below.
            if (retTemplate != null && "success".equals(retTemplate.getRetCode())) {
                RetTemplate<ArrayList<DevExtraInfo>> retTemplate2 = null;
                try {
                    retTemplate2 = JacksonUtil.getObjMapperInst().readValue(json,
                            new TypeReference<RetTemplate<ArrayList<DevExtraInfo>>>() {
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (retTemplate2 != null && retTemplate2.getRetValue() != null) {
                    // An empty list means nothing is stored, so the map falls back to the phone's
                    // own fix; in read-only mode initLocation returns at once and only the toast
                    // remains.
                    if (retTemplate2.getRetValue().size() == 0) {
                        T.showShort(getApplicationContext(), getResources().getString(R.string.no_dev_location_info));
                        initLocation();
                        return;
                    }
                    for (DevExtraInfo devExtraInfo : retTemplate2.getRetValue()) {
                        // Read-only mode places a state marker for each record; edit mode calls
                        // moveMap for each, adding a centre-following marker per record.
                        if (_isOnlyShow) {
                            markerLocation(devExtraInfo.getDevId(), devExtraInfo.getState(),
                                    devExtraInfo.getLatitude(), devExtraInfo.getLongitude());
                        } else {
                            LatLng centerLang = new LatLng(devExtraInfo.getLatitude(),
                                    devExtraInfo.getLongitude());
                            moveMap(centerLang);
                        }
                    }
                } else {
                    T.showShort(getApplicationContext(), getResources().getString(R.string.err_get_date));
                    initLocation();
                }
            } else {
                // A non-success retCode only shows the error, without the location fallback used
                // when the list is missing.
                T.showShort(getApplicationContext(),
                        getResources().getString(R.string.err_get_date));
            }
        }
    }

    /**
     * 更新位置信息
     */
    private class UpdateLocationTask extends AsyncTask<String, Void, String> {

        /**
         * params[0] is the latitude and params[1] the longitude, both decimal strings made by
         * String.valueOf in the OK click handler.
         */
        @Override
        protected String doInBackground(String... params) {
            return ECSService2.uploadDeviceLocationInfo(LoginActivity.getSessionId(), _devId, params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            // A blank reply or any retCode other than "success" shows the same upload-failed
            // toast.
            if (EcsStringUtils.isNullorWhiteSpace(json)) {
                T.showShort(getApplicationContext(), getResources().getString(R.string.err_upload_location_info));
                return;
            }
            //转换数据之前先判断是否可以执行。
            RetTemplate retTemplate = RetTemplate.jacksonToRetTemplate(json);
            if (retTemplate != null && "success".equals(retTemplate.getRetCode())) {
                T.showShort(getApplicationContext(), getResources().getString(R.string.success_upload_location_info));
            } else {
                T.showShort(getApplicationContext(),
                        getResources().getString(R.string.err_upload_location_info));
            }
        }
    }

    /**
     * Receives fixes from the client started in initLocation.
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onConnectHotSpotMessage(String s, int i) {
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            //定位时间
            String time = location.getTime();
            int locType = location.getLocType();

            double latitude = location.getLatitude();    //获取纬度信息
            double longitude = location.getLongitude();    //获取经度信息
            LatLng centerLang = new LatLng(latitude, longitude);

            // Only offline, network and GPS fixes move the map. Every other location type shows the fix
            // time and the type code instead.
            if (locType == BDLocation.TypeOffLineLocation) {
                moveMap(centerLang);
            } else if (locType == BDLocation.TypeNetWorkLocation || locType == BDLocation.TypeGpsLocation) {
                moveMap(centerLang);
            } else {
                T.showShort(getApplicationContext(), time + " 错误码：" + locType);
            }
        }
    }

    private BaiduMap.OnMarkerDragListener markerDragListener
            = new BaiduMap.OnMarkerDragListener() {

        @Override
        public void onMarkerDrag(Marker marker) {
        }

        @Override
        public void onMarkerDragStart(Marker marker) {
            // Hiding the info window at drag start keeps a popup from staying at the marker's old
            // spot.
            _baiduMap.hideInfoWindow();
        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            // The dragged marker becomes the upload target, so the OK button sends where it was
            // dropped.
            _marker = marker;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_ok:
                    // Upload needs, in order: Bluetooth on (otherwise the enable dialog is shown
                    // and nothing else runs), the device seen in the current scan, a chosen
                    // marker, and a non-blank device id; only then is the marker position sent.
                    if (!_bleWrapper.isBtEnabled()) {
                        Intent enableAdapter = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableAdapter, ENABLE_BT_REQUEST_ID);
                        return;
                    }
                    if (!_isFoundDev) {
                        T.showShort(getApplicationContext(), getResources().getString(R.string.ble_timeout_found_dev));
                        return;
                    }
                    double latitude = 39.963175, longitude = 116.400244;
                    if (_marker != null) {
                        latitude = _marker.getPosition().latitude;
                        longitude = _marker.getPosition().longitude;
                    } else {
                        T.showShort(getApplicationContext(), getResources().getString(R.string.no_location));
                        return;
                    }

                    if (EcsStringUtils.isNullorWhiteSpace(_devId)) {
                        T.showShort(getApplicationContext(), getResources().getString(R.string.err_dev_id_null));
                        return;
                    }
                    (new UpdateLocationTask()).execute(String.valueOf(latitude), String.valueOf(longitude));

                    break;
                case R.id.ll_my_location:
                    // The my-location control restarts the phone's location client, whose next fix
                    // moves the map and adds a marker.
                    initLocation();
                    break;
            }
        }
    };

    BaiduMap.OnMapLoadedCallback mapLoadedCallback = new BaiduMap.OnMapLoadedCallback() {
        @Override
        public void onMapLoaded() {
            // The server fetch starts only once the map has loaded, so markers and camera moves
            // apply to a ready map; the dialog stays up until the task's onPostExecute.
            _normalDialog.showLoadingDialog2();
            (new GetAllDeviceLocationInfoTask()).execute();
            //设置放大缩小控件在右下角
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels;     // 屏幕宽度（像素）
            int height = metric.heightPixels;   // 屏幕高度（像素）
            Point point1 = new Point();
            point1.set(width, height);
            mapView.setZoomControlsPosition(point1);
        }
    };

    BaiduMap.OnMarkerClickListener markerClickListener
            = new BaiduMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            // Shows a popup Button carrying the marker's device id, placed at the marker and
            // offset by POPUP_WINDOW_OFFSET. Markers from moveMap carry no devId bundle; any
            // exception while building the popup is printed, and the click is reported as handled
            // by returning true.
            try {
                Button button = new Button(getApplicationContext());
                button.setBackgroundResource(R.drawable.popup);
                button.setTextColor(Color.BLACK);
                String value = marker.getExtraInfo().getString(MARKER_BUNDLE_DEV_ID);
                button.setText(value);
                LatLng ll = new LatLng(marker.getPosition().latitude,
                        marker.getPosition().longitude);
                InfoWindow infoWindow = new InfoWindow(button, ll, POPUP_WINDOW_OFFSET);
                _baiduMap.showInfoWindow(infoWindow);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
    };

}
