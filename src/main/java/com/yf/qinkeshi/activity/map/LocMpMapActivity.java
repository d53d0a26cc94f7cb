/*
 * Shows one device's last known position on a Baidu map and lets the user phone the number that
 * came with the launching intent. onCreate reads the device id and number, checks permissions,
 * loads the cached coordinates from SharedPreUtil and draws them at once. When the map finishes
 * loading, a background task asks the server for the latest location. onEventMainThread takes
 * location pushes, converts them to Baidu coordinates, caches them and redraws the marker. The
 * flags _isOnlyShow, _isFirstLocation and _isInfoWindowShowing are shared by these paths and
 * decide whether markers are fixed, whether the camera moves and whether a marker tap opens or
 * closes the info window.
 */
package com.yf.qinkeshi.activity.map;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.domain.JkezParam;
import com.yf.qinkeshi.domain.JkezPushMsg;
import com.yf.qinkeshi.event.JkezPushMsgEvent;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.GPSUtil;
import com.yf.qinkeshi.util.GsonUtil;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.qinkeshi.view.NormalDialog;

public class LocMpMapActivity extends BaseActivity 
{
	//百度地图通信权限
	private static final int BAIDU_READ_PHONE_STATE = 100;
	//定位权限
    private static final int BAIDU_ACCESS_COARSE_LOCATION=101;
    private static final int BAIDU_ACCESS_FINE_LOCATION=102;
    //SD读取权限
    private static final int BAIDU_READ_EXTERNAL_STORAGE=103;
    //SD写入权限
    private static final int BAIDU_WRITE_EXTERNAL_STORAGE=104;

	/**
	 * Coordinate type requested from the location client; pushed GPS points are converted into the
	 * same system by GPSUtil.gps84_To_bd09 before drawing.
	 */
	private static final String BAIDU_COORDINATE_SYSTEM="bd09ll";
	/**
	 * Keys for the Bundle attached to each device marker; getReverseGeoCode reads the rsptime
	 * entry back to put the report time above the address.
	 */
	private static final String MARKER_BUNDLE_DEV_ID="devId";
    private static final String MARKER_BUNDLE_RSP_TIME="rsptime";

	/**
	 * Preference keys; the lat/lng keys are stored per device id, while the rsptime entry is a
	 * single value with no device id.
	 */
	private static final String SP_KEY_RSP_TIME="rsptime";
	private static final String SP_KEY_MARKER_LAT="latitude";
    private static final String SP_KEY_MARKER_LNG="longitude";

    private MapView mapView;
	private BaiduMap _baiduMap;
	private LocationClient _locationClient;
	/**
	 * Receives results only after initLocation registers it with the location client.
	 */
	private BDLocationListener _bdLocationListener = new MyLocationListener();
    private String _devId=null;
    private String _mobile=null;
    /**
     * True until markerLocation has centred the camera once; later markers are drawn without
     * moving the view.
     */
    private boolean _isFirstLocation = true;
    /**
     * Show-only mode: the marker is fixed, the call button is shown and the my-location control
     * and centre pin image are hidden.
     */
    private boolean _isOnlyShow =false;

    private NormalDialog _normalDialog=null;

    // 消息类型：定位
    public static final int MSG_TYPE_UPDATE_LOC = 0x01;
    /**
     * Vertical offset passed to the InfoWindow so the address popup sits apart from the marker
     * point.
     */
    private static final int POPUP_WINDOW_OFFSET=-90;

    private Marker _marker;
	private Button btn_ok;
	private LinearLayout ll_my_location;
    /**
     * Last cached position and report time, read in initVariable; showLastLoc and onMapLoaded
     * treat a value of zero or below as no cached position.
     */
    private double _lastLat;
    private double _lastLng;
    private String _lastRsptime;

    /**
     * Toggled by marker clicks and cleared when a drag starts, so a second tap on the marker hides
     * the popup instead of geocoding again.
     */
    private boolean _isInfoWindowShowing=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialised before setContentView, because the layout inflates a MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_locmp_map);

		// Set before initWidget and initVariable, which both branch on it.
		_isOnlyShow =true;
		_devId = getIntent().getStringExtra("devId");
		_mobile = getIntent().getStringExtra("mobile");

		checkAllMapPermission();
		initWidget();
		initVariable();

		// Runs last because it needs the map from initVariable and the cached coordinates it
		// loaded.
		showLastLoc();
	}

	private void initWidget() {
		mapView = (MapView) findViewById(R.id.mapView);

		btn_ok = (Button) findViewById(R.id.btn_ok);
		ImageView imgf_marker = (ImageView) findViewById(R.id.imgv_marker);
		ll_my_location = (LinearLayout) this.findViewById(R.id.ll_my_location);


		// Only the show-only branch is handled; otherwise the widgets keep their layout defaults.
		if(_isOnlyShow){
            btn_ok.setVisibility(View.VISIBLE);
            ll_my_location.setVisibility(View.GONE);
            imgf_marker.setVisibility(View.GONE);
		}
	}

	private void initVariable()
    {
        // The report time is not keyed by device, so it holds whatever rsptime onEventMainThread
        // stored most recently.
        _lastRsptime = SharedPreUtil.getInstance(MyApp.app).getString(SP_KEY_RSP_TIME);
        _lastLat = SharedPreUtil.getInstance(MyApp.app).getLoc(SP_KEY_MARKER_LAT,_devId);
        _lastLng = SharedPreUtil.getInstance(MyApp.app).getLoc(SP_KEY_MARKER_LNG,_devId);

		 _normalDialog = new NormalDialog(this);
		// The map has to exist before widgetListener attaches listeners to it.
		_baiduMap = mapView.getMap();
		_baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        widgetListener();
	}

	private void initLocation()
    {
        // Returns at once in show-only mode, so the location client is built and started only when
        // the flag is false.
        if(_isOnlyShow)
        {
            return;
        }
		_locationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setCoorType(BAIDU_COORDINATE_SYSTEM);
		option.setOpenGps(true);
		_locationClient.requestLocation();
		_locationClient.setLocOption(option);
		_locationClient.registerLocationListener(_bdLocationListener);

		// 启动定位
		_locationClient.start();
	}
	
	/**
	 * 定位SDK监听函数
	 */
	private class MyLocationListener implements BDLocationListener
    {
		@Override
		public void onReceiveLocation(BDLocation bdLocation)
        {
			String time = bdLocation.getTime();
			int locType = bdLocation.getLocType();
			double latitude = bdLocation.getLatitude();
			double longitude = bdLocation.getLongitude();
			LatLng point = new LatLng(latitude, longitude);
			
			// Only GPS, network and offline fixes move the map; every other type is shown to the
			// user as a toast with its time and type code.
			switch (locType)
            {
			case BDLocation.TypeGpsLocation:
			case BDLocation.TypeNetWorkLocation:
			case BDLocation.TypeOffLineLocation:
				moveMap(point);
				break;

			default:
				T.showShort(getApplicationContext(), time + " 错误码：" + locType);
				break;
			}
		}

        @Override
        public void onConnectHotSpotMessage(String s, int i){

        }
    }

    private void showLastLoc(){
        // Both coordinates must be positive, so a missing cache entry that reads as 0 leaves the
        // map empty until the server or a push supplies a position.
        if(_lastLat>0&&_lastLng>0){
            if(_normalDialog!=null) _normalDialog.dismiss();
            if(_isOnlyShow){
                markerLocation(_devId,_lastRsptime,_lastLat,_lastLng);
            }else{
                moveMap(new LatLng(_lastLat,_lastLng));
            }
        }
    }

    private void markerLocation(String devId, String rsptime, double lat, double lng)
    {
        // Clearing first removes earlier overlays, so after this call the device marker is the
        // only overlay on the map.
        _baiduMap.clear();
        LatLng point = new LatLng(lat, lng);
        Bundle maklerInfo = new Bundle();
        maklerInfo.putString(MARKER_BUNDLE_DEV_ID, devId);
        maklerInfo.putString(MARKER_BUNDLE_RSP_TIME, rsptime);
		MarkerOptions mo = new MarkerOptions().extraInfo(maklerInfo)
				.position(point).zIndex(9).period(10);
		mo.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.map_locmp));
        // The marker can be dragged only outside show-only mode; markerDragListener then keeps
        // _marker pointing at the dragged marker.
        if (_isOnlyShow) {
            mo.draggable(false);
        } else {
            mo.draggable(true);
        }
		// 生长动画
		mo.animateType(MarkerOptions.MarkerAnimateType.grow);
		Marker marker = (Marker) _baiduMap.addOverlay(mo);

        // Only the first marker centres the map at zoom 16 and is kept in _marker; e.g. a later
        // push redraws the marker but leaves the view where the user has panned it.
        if(_isFirstLocation)
        {
            _marker = marker;
            LatLng ll = new LatLng(lat, lng);
            MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                    .target(ll).zoom(16).build());
            //设置地图中心点以及缩放级别
            _baiduMap.setMapStatus(u);
            _isFirstLocation = false;
        }
    }

	private void widgetListener()
    {
        _baiduMap.setOnMarkerDragListener(markerDragListener);
        btn_ok.setOnClickListener(clickListener);
        ll_my_location.setOnClickListener(clickListener);
        _baiduMap.setOnMarkerClickListener(markerClickListener);
        _baiduMap.setOnMapLoadedCallback(mapLoadedCallback);
	}

	/**
	 * Shared by the call button and the my-location control, dispatched on the clicked view's id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
    {
		
		@Override
		public void onClick(View view)
        {
			switch (view.getId())
            {
			case R.id.btn_ok:
                 showCallDialog();
				break;
				
			case R.id.ll_my_location:
				initLocation();
				break;

			default:
				break;
			}
		}
	};

	private void showCallDialog()
    {
        // The positive button carries the cancel label and only closes the dialog; the negative
        // button carries the call label and dials _mobile.
        final CustomDialog callDialog = new CustomDialog.Builder(this).getDialog();
        callDialog.setTitle(getResources().getString(R.string.menu_call_out));
        callDialog.setMessage(_mobile);
        callDialog.setPositiveButton(getResources().getString(R.string.cancel),
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        callDialog.dismiss();
                    }
                });
        callDialog.setNegativeButton(getResources().getString(R.string.call_locmp),
				new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
                    {
						call(_mobile);
                        callDialog.dismiss();
					}
				});
        callDialog.getNegativeButton().setTextColor(getResources().getColor(R.color.green_qinkeshi));
		callDialog.show();
	}

	private void call(String phone){
		// ACTION_CALL with a tel: URI places the call directly rather than opening the dialer for
		// confirmation.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));  
		startActivity(intent);
	}

	BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener()
    {
		@Override
		public boolean onMarkerClick(final Marker marker)
        {
			// Exceptions are caught and printed, and the click is still reported as handled.
			try
            {
                // A tap while the popup is open just hides it; a tap while it is closed starts a
                // reverse geocode, and the popup appears only when that result arrives.
                if(_isInfoWindowShowing){
                    _baiduMap.hideInfoWindow();
                    _isInfoWindowShowing=false;
                }else{
                    getReverseGeoCode(marker);
                }
			} catch (Exception e)
            {
				e.printStackTrace();
			}
			return true;
		}
	};

	private BaiduMap.OnMarkerDragListener markerDragListener = new BaiduMap.OnMarkerDragListener()
    {
		public void onMarkerDrag(Marker marker)
        {
            // 拖拽中
		}

		public void onMarkerDragEnd(Marker marker)
        {
			_marker = marker;
		}

		public void onMarkerDragStart(Marker marker)
        {
			// Hides any open popup so it does not stay at the marker's old position during the
			// drag.
			_baiduMap.hideInfoWindow();
			_isInfoWindowShowing = false;
		}
	};

    BaiduMap.OnMapLoadedCallback mapLoadedCallback = new BaiduMap.OnMapLoadedCallback()
    {
        @Override
        public void onMapLoaded()
        {
            // The loading dialog is shown only when there is no cached position on screen; a
            // cached marker drawn by showLastLoc needs no spinner.
            if(!(_lastLat>0) || !(_lastLng>0))
            {
                _normalDialog.showLoadingDialog2();
            }
            // A new server request runs each time the map reports it has loaded.
            new GetAllDeviceLocationInfoTask().execute();
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            //调整缩放控件的位置
            Point mPoint = new Point();
            // The zoom controls are given the screen's full width and height as their position,
            // placing them at the bottom-right corner of the display.
            mPoint.set(dm.widthPixels, dm.heightPixels);
            mapView.setZoomControlsPosition(mPoint);
        }
    };

	private void getReverseGeoCode(final Marker marker)
    {
		// The marker position is copied into a new LatLng that both the request and the InfoWindow
		// use.
		final LatLng ptCenter = new LatLng(marker.getPosition().latitude,
				marker.getPosition().longitude);

		final GeoCoder solution = GeoCoder.newInstance();
		solution.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
		solution.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
					@Override
					public void onGetGeoCodeResult(GeoCodeResult result) {
					}

					@Override
					public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
						// The geocoder is released as soon as a result arrives, before the null
						// check, so it is released on failure too.
						solution.destroy();
						if (result == null || result.getAddressDetail() == null) {
							return;
						}
						ReverseGeoCodeResult.AddressComponent ac = result.getAddressDetail();
						// Address parts are joined with no separator, e.g. province, city,
						// district, street and number run together as one string.
						String address = ac.province + ac.city + ac.district
								+ ac.street + ac.streetNumber;

						Button btn = new Button(getApplicationContext());
						btn.setBackgroundResource(R.drawable.popup);
						btn.setTextColor(Color.BLACK);
                        String rsptime = marker.getExtraInfo().getString(MARKER_BUNDLE_RSP_TIME);
                        String addressany = rsptime+"\n"+ address;
						// When the marker has a non-blank report time the popup shows it on the
						// first line and the address on the second; otherwise only the address.
						btn.setText(!EcsStringUtils.isNullorWhiteSpace(rsptime)?addressany:address);
						InfoWindow infoWindow = new InfoWindow(btn, ptCenter,
								POPUP_WINDOW_OFFSET);
						_baiduMap.showInfoWindow(infoWindow);
						_isInfoWindowShowing=true;
					}
				});
	}

	/**
	 * Handles a location push: any loading dialog is closed first, even if the push is later
	 * ignored.
	 */
	public void onEventMainThread(JkezPushMsgEvent msgEvent)
    {
        try{
            if(_normalDialog!=null)_normalDialog.dismiss();

            // The push payload is parsed with its param typed as a location parameter, which is
            // cast back to LocParam below.
            JkezPushMsg jkezPushMsg = GsonUtil.fromJson(msgEvent.getData(),JkezPushMsg.class, JkezParam.LocParam.class);
            if(jkezPushMsg == null) return;

            //检查设备id是否与主界面的id一致，否则返回
            if(!_devId.equals(jkezPushMsg.getDevid()))return;

            JkezParam.LocParam p = (JkezParam.LocParam)jkezPushMsg.getParam();
            if(p==null) return;

            //当前设备坐标转换,把回执里的位置信息存入表中
            double[] latlng=	GPSUtil.gps84_To_bd09(p.getLat(),p.getLng());
            // The converted values are cached before drawing, so showLastLoc can redraw this
            // position on the next launch.
            SharedPreUtil.getInstance(MyApp.app).putString(MARKER_BUNDLE_RSP_TIME,jkezPushMsg.getRsptime());
            SharedPreUtil.getInstance(MyApp.app).putLoc(SP_KEY_MARKER_LAT,_devId, latlng[0]);
            SharedPreUtil.getInstance(MyApp.app).putLoc(SP_KEY_MARKER_LNG,_devId, latlng[1]);

            if(_isOnlyShow){
                markerLocation(_devId,jkezPushMsg.getRsptime(),latlng[0],latlng[1]);
            }else{
                moveMap(new LatLng(latlng[0],latlng[1]));
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

	private void moveMap(LatLng point){
		// Each call adds a new marker with the translate drawable; earlier ones are not removed
		// here.
		MarkerOptions ooA = new MarkerOptions()
		.position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.translate));
		final Marker locmpMarker = (Marker) _baiduMap.addOverlay(ooA);
		//设置地图中心点以及缩放级别
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(point, 17);
		_baiduMap.animateMapStatus(u);
		// Replaces any earlier status listener, so only the most recently added marker follows
		// later pans and zooms.
		_baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
				
			}
			
			@Override
			public void onMapStatusChangeFinish(final MapStatus mapStatus) {
				// At the end of every pan or zoom the marker is moved to the new map centre, then
				// the centre is reverse geocoded.
				locmpMarker.setPosition(mapStatus.target);

				GeoCoder solution = GeoCoder.newInstance();
				solution.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target));
				solution.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
							@Override
							public void onGetGeoCodeResult(GeoCodeResult result) {
							}
							@Override
							public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
								String address = result.getAddress();
								// _marker is updated to this marker only when the centre resolves
								// to a non-blank address; otherwise a failure toast is shown.
								if(!EcsStringUtils.isNullorWhiteSpace(address))
                                {
                                    _marker=locmpMarker;
								}else{
									T.showShort(getApplicationContext(), "获取地址失败");
								}
							}
						});
			}
			
			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
				
			}
		});
	}

    private void checkAllMapPermission(){
        //判断GPS打开情况
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // If the GPS provider is off the user is sent to the location settings; the permission
        // checks below run straight away without waiting for that screen to return.
        boolean isLm = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isLm) {
            T.showShort(getApplicationContext(), "未打开位置开关");
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent,0);
        }
        // 检查权限
        checkSelfPermission(Manifest.permission.READ_PHONE_STATE,BAIDU_READ_PHONE_STATE);
        checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION,BAIDU_ACCESS_COARSE_LOCATION);
        checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION,BAIDU_ACCESS_FINE_LOCATION);
        checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE,BAIDU_READ_EXTERNAL_STORAGE);
        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,BAIDU_WRITE_EXTERNAL_STORAGE);
    }

    private void checkSelfPermission(String permission,int requestCode){
        // Runtime permission checks apply from API 23; on older versions permissions are granted
        // at install and nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // This one-argument call resolves to the Activity's own checkSelfPermission, not this
            // two-argument helper.
            if (checkSelfPermission(permission)!= PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{permission},
                        requestCode);
            }
        }
    }

    private void checkPermissionResp(int grantResult)
    {
        if (grantResult == PackageManager.PERMISSION_GRANTED)
        {
            T.showShort(getApplicationContext(), getResources().getString(R.string.permission_open));
        } else
        {
            // Permission Denied
            T.showShort(getApplicationContext(),getResources().getString(R.string.permission_close));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[]permissions,@NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty results come back when the permission request is interrupted; there is then
        // nothing to report.
        if (grantResults.length == 0) return;
        // Every known request code gets the same granted or denied toast, based on the first and
        // only result.
        switch (requestCode)
        {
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

            default:
                break;
        }
    }

	@Override	
	protected void onResume(){
		super.onResume();
        if(mapView!=null) mapView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
        if(mapView!=null) mapView.onPause();
        // The location client exists only after initLocation has run, hence the null check.
        if(_locationClient!=null) _locationClient.stop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        if(_normalDialog!=null) _normalDialog.dismiss();
        // The MapView lifecycle calls mirror the activity's onResume, onPause and onDestroy, as
        // the map SDK expects.
        if(mapView!=null) mapView.onDestroy();
	}

    private class GetAllDeviceLocationInfoTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... arg0)
        {
            String resp = null;
            try
            {
                // Any exception from the service call is printed and becomes a null response,
                // which onPostExecute reports as a data error.
                resp = ECSService2.getLatestLocMp(LoginActivity.getSessionId(),_mobile,_devId,1);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String resp)
        {
            super.onPostExecute(resp);
            // A blank response, an unparsable response and a failed return code all show an error
            // toast and dismiss the loading dialog opened in onMapLoaded.
            if(EcsStringUtils.isNullorWhiteSpace(resp))
            {
                T.showShort(getApplicationContext(), getResources().getString(R.string.err_get_date));
                _normalDialog.dismiss();
                return;
            }

            RetTemplate jkezRetTemplate=RetTemplate.jacksonToRetTemplate(resp);
            if (jkezRetTemplate == null)
            {
                T.showShort(getApplicationContext(),getResources().getString(R.string.err_get_date));
                _normalDialog.dismiss();
                return;
            }

            // Only a return code of exactly "success" counts as success; on success the method
            // does nothing further, and the loading dialog stays open until a location push or
            // onDestroy closes it.
            if (!"success".equals(jkezRetTemplate.getRetCode()))
            {
                // Fail reasons 400, 600, 601 and 602 each have their own message; any other code
                // falls back to the general data error message.
                switch (jkezRetTemplate.getFailReason())
                {
                    case 400:
                        T.showShort(getApplicationContext(),getString(R.string.jkez_err_400));
                        break;
                    case 600:
                        T.showShort(getApplicationContext(), getString(R.string.jkez_err_600));
                        break;
                    case 601:
                        T.showShort(getApplicationContext(), getString(R.string.jkez_err_601));
                        break;
                    case 602:
                        T.showShort(getApplicationContext(), getString(R.string.jkez_err_602));
                        break;
                    default:
                        T.showShort(getApplicationContext(),getResources().getString(R.string.err_get_date));
                        break;
                }
                _normalDialog.dismiss();
                return;
            }
        }
    }
}
