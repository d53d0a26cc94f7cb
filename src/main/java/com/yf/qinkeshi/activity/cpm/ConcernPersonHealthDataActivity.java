/*
 * Shows the health data of one concern person, passed as the "cp" parcelable extra, and closes at
 * once if that extra is missing. On create it parses the person's device JSON into a static list,
 * picks out the id of each known device type, fills the title bar and avatar, and shows the main
 * health-data fragment. A tap on a device item posts an EventBus event for that device type, and
 * the matching onEventMainThread handler opens a detail activity carrying the person, the stored
 * device id and the item's data. The mattress id and device list are static, so other screens read
 * them through the static getters until the next onCreate replaces them.
 */
package com.yf.qinkeshi.activity.cpm;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.sleep.SleepReportActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.adapter.ConcernPersonHealthDataAdapter;
import com.yf.qinkeshi.common.CpManager;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.DevIdTypeMap;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.HealthData.DisplayHealthData;
import com.yf.qinkeshi.event.AttachDeviceEvent.NoDevAttchedEvent;
import com.yf.qinkeshi.event.CpOptionsEvent.CpBLEScaleDataEvent;
import com.yf.qinkeshi.event.CpOptionsEvent.CpBloodGlucoseMeterDataEvent;
import com.yf.qinkeshi.event.CpOptionsEvent.CpHamnatodynamometerDataEvent;
import com.yf.qinkeshi.event.CpOptionsEvent.CpHealthDataEvent;
import com.yf.qinkeshi.event.CpOptionsEvent.CpInfraThermoDataEvent;
import com.yf.qinkeshi.event.CpOptionsEvent.CpMattressDataEvent;
import com.yf.qinkeshi.event.DevDataEvent.EmptyDataEvent;
import com.yf.qinkeshi.event.DeviceOptionsEvent.ConnectToServerFailedEvent;
import com.yf.qinkeshi.event.EnvironmentDetectingEvent;
import com.yf.qinkeshi.event.FinishEvent;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.ImageLoaderDisOptionsUitls;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.CircleImage;
import com.yf.qinkeshi.view.CustomTextView;
import com.yf.qinkeshi.view.NormalDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.ex.DbException;

public class ConcernPersonHealthDataActivity extends BaseActivity implements OnClickListener,OnItemClickListener{

	@FindView(R.id.btn_push_health_data)private Button btn_push_health_data;
	@FindView(R.id.tv_cp_relationship)private CustomTextView tv_cp_relationship;
	@FindView(R.id.icon_cp)private CircleImage icon_cp;
	
	@FindView(R.id.ll_hamnatodynamometer)private LinearLayout ll_hamnatodynamometer;
	@FindView(R.id.ll_blood_glucose_meter)private LinearLayout ll_blood_glucose_meter;
	@FindView(R.id.ll_oximeter)private LinearLayout ll_oximeter;
	@FindView(R.id.ll_mattress)private LinearLayout ll_mattress;
	@FindView(R.id.ll_smart_bracelet)private LinearLayout ll_smart_bracelet;
	@FindView(R.id.ll_nursing_bed)private LinearLayout ll_nursing_bed;
	@FindView(R.id.ll_ble_scale)private LinearLayout ll_ble_scale;
	@FindView(R.id.ll_infra_thermo)private LinearLayout ll_infra_thermo;
	@FindView(R.id.ll_environment_detecting_instrument)private LinearLayout ll_environment_detecting_instrument;
	
	public final static int FRAG_MAIN_CP_HEALTH_DATA = 0;
	public final static int FRAG_CARDIO_CHART = 4;
	/**
	 * Index of the fragment on screen; -1 means none has been shown yet, which makes the first
	 * replaceFragment call add instead of hide and show.
	 */
	public int current_frag = -1;
	private MainCpHealthDataFrag mainCpHealthDataFrag;
	private TitleBuilderUtil _titleBuilderUtil;
	private Gson _gson = ObjPools.getGson();
	private ArrayList<ECSParam.DevLatestData> _pmValueList;
	private ArrayList<DisplayHealthData> _healthDataList = new ArrayList<>();
	private ConcernPerson _cp;
	private String _cpId;
	private NormalDialog _normalDialog;
	private String _bleScaleId;
	/**
	 * Keys are the simple names of the Device inner classes, except the bracelet, which uses the
	 * literal "SmartBracelet", the same string onItemClick compares against.
	 */
	private HashMap<String, LinearLayout> _linearLayoutMap = new HashMap<String, LinearLayout>();
	/**
	 * Starts true and is set back to true in onPause; while it is true, NoDevAttchedEvent shows no
	 * toast.
	 */
	private boolean _isFirstLoadData = true;
	/**
	 * Static so getMattressId works without an instance; it is cleared in onCreate so a person
	 * with no mattress does not keep the previous person's id.
	 */
	private static String _smbDevId;
	private String _smbDevType;
	/**
	 * If parsing throws, the assignment in onCreate is skipped and this keeps whatever list an
	 * earlier onCreate stored.
	 */
	private static ArrayList<DevIdTypeMap> _devInfoList;
	private String _hamnatodynamometerId;
	private String _infraThermoId;

	private void initLinearLayoutMap() {
		_linearLayoutMap.put(Device.Hamnatodynamometer.class.getSimpleName(), ll_hamnatodynamometer);
		_linearLayoutMap.put(Device.BloodGlucoseMeter.class.getSimpleName(), ll_blood_glucose_meter);
		_linearLayoutMap.put(Device.Oximeter.class.getSimpleName(), ll_oximeter);
		_linearLayoutMap.put(Device.IAQT.class.getSimpleName(), ll_environment_detecting_instrument);
		_linearLayoutMap.put(Device.Mattress.class.getSimpleName(), ll_mattress);
		_linearLayoutMap.put("SmartBracelet", ll_smart_bracelet);
		_linearLayoutMap.put(Device.NursingBed.class.getSimpleName(), ll_nursing_bed);
		_linearLayoutMap.put(Device.BLEScale.class.getSimpleName(), ll_ble_scale);
		_linearLayoutMap.put(Device.InfraThermo.class.getSimpleName(), ll_infra_thermo);
	}
	
	public static String getMattressId(){
		return _smbDevId;
	}
	
	public static ArrayList<DevIdTypeMap> getDevInfoList(){
		return _devInfoList;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.care_person_health_data_activity);
		_cp = getIntent().getParcelableExtra("cp");
		if(_cp == null){
			this.finish();
			return;
		}
		_cpId = _cp.getCid();
		// Age and gender both 0 are treated as not filled in, so the stored record is loaded in
		// the background to correct the avatar icon.
		if(_cp.getAge() == 0 && _cp.getGender() == 0){
			new GetLocalCpTask().execute(_cpId);
		}
		_smbDevId = null;
		try{
			// The person's device field holds a JSON array of device id and type pairs.
			_devInfoList = _gson.fromJson(_cp.getDevId(), new TypeToken<ArrayList<DevIdTypeMap>>(){}.getType());
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Must run after the parse above because it only reads _devInfoList.
		getDevId();
		initWidget();
		initLinearLayoutMap();
		listen();
		// With current_frag still -1 there is no last fragment, so the main fragment is added to
		// the container.
		replaceFragment(FRAG_MAIN_CP_HEALTH_DATA, false, true);
	}

	private void initWidget() {
		_titleBuilderUtil = new TitleBuilderUtil(this);
		_titleBuilderUtil.setLeftImageView(R.drawable.b_left)
		.setMidTitle(getResources().getString(R.string.cp_health_data))
		.setRightImageView(R.drawable.img_home)
		.setRightOnclickListener(this)
		.setLeftOnclickListener(this);
		if(!TextUtils.isEmpty(_cp.getHeadPortrait())){
			ImageLoader.getInstance().displayImage(_cp.getHeadPortrait(), icon_cp, ImageLoaderDisOptionsUitls.getUserIconDisOptions(R.drawable.account_icon));
		}else{
			icon_cp.setImageResource(CpManager.getCpAgeIcon(_cp.getAge(),_cp.getGender()));
		}
		tv_cp_relationship.setText(_cp.getConcernPersonName());
		_normalDialog = new NormalDialog(this);
	}
	
	
	/**
	 * Copies each device's id into the field for its type; when two entries share a type, the
	 * later one wins.
	 */
	private void getDevId(){
		if(_devInfoList == null){
			return;
		}
		for(DevIdTypeMap devIdTypeMap : _devInfoList){
			if(devIdTypeMap.devType.equals(Device.Mattress.class.getSimpleName())){
				_smbDevId = devIdTypeMap.devId;
				_smbDevType = devIdTypeMap.devType;
			}
			else if(devIdTypeMap.devType.equals(Device.Hamnatodynamometer.class.getSimpleName())){
				_hamnatodynamometerId = devIdTypeMap.devId;
			}else if(devIdTypeMap.devType.equals(Device.IAQT.class.getSimpleName())){
			}else if(devIdTypeMap.devType.equals(Device.BLEScale.class.getSimpleName())){
				_bleScaleId = devIdTypeMap.devId;
			}else if(devIdTypeMap.devType.equals(Device.InfraThermo.class.getSimpleName())){
				_infraThermoId = devIdTypeMap.devId;
			}
		}
		
	}

	private void listen() {
		btn_push_health_data.setOnTouchListener(listen);
		btn_push_health_data.setOnClickListener(this);
		tv_cp_relationship.setOnClickListener(this);
		icon_cp.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			back();
			break;
		case R.id.iv_right:
			EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_GO_BACK_HOME));
			break;
		case R.id.tv_cp_relationship:
			Intent intent2 = new Intent(this, EditCarePersonMainActivity.class);
            intent2.putExtra("cp", _cp);
            startActivity(intent2);
            finish();
			break;
		}
	}
	
	/**
	 * Shrinks the push button to 95% on press and restores it on release; returning false lets the
	 * click still reach onClick.
	 */
	private View.OnTouchListener listen=new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				btn_push_health_data.setScaleX(0.95f);
				btn_push_health_data.setScaleY(0.95f);
				break;

			case MotionEvent.ACTION_UP:
				btn_push_health_data.setScaleX(1.0f);
				btn_push_health_data.setScaleY(1.0f);
				break;
			}

			return false;
		}
	};
	
	@Override
	protected void onPause() {
		Log.e(getClass().getSimpleName(), getClass().getSimpleName() + "...onPause.....");
		super.onPause();
		_isFirstLoadData = true;
	}
	
	/**
	 * From any fragment other than the main one, resets the title to name plus label and returns
	 * to the main fragment; on the main fragment it closes the screen.
	 */
	public void back() {
		if (current_frag != FRAG_MAIN_CP_HEALTH_DATA) {
			_titleBuilderUtil.setMidTitle(_cp.getConcernPersonName() + getResources().getString(R.string.cp_health_data));
			replaceFragment(FRAG_MAIN_CP_HEALTH_DATA, true, true);
		}
		else {
			this.finish();
		}
	}
	
	/**
	 * Example: on the main fragment with forceReplace false this returns false, so a non-forced
	 * request is dropped; from any other fragment, or when forced, it returns true.
	 */
	public boolean isReplace(boolean forceReplace) {
		if (forceReplace || current_frag != FRAG_MAIN_CP_HEALTH_DATA) {
			return true;
		}
		return false;
	}

	public void replaceFragment(int frag, boolean isAnim, boolean forceReplace) {
		// Asking for the fragment already on screen does nothing, even when forced.
		if (frag == current_frag) {
			return;
		}
		if (!isReplace(forceReplace)) {
			return;
		}
		// Only index 0 gives a fragment, so for -1 lastFragment is null and the new fragment is
		// simply added.
		Fragment lastFragment = newFragInstance(current_frag);
		Fragment newFragment = newFragInstance(frag);
		try {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			// Fade is the default; moving between the main fragment and the cardio chart overrides
			// it with a slide in the matching direction.
			if (isAnim) {
				transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
				if (frag == FRAG_MAIN_CP_HEALTH_DATA) {
					if (current_frag == FRAG_CARDIO_CHART) {
						transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					}
				} else if (frag == FRAG_CARDIO_CHART) {
					if (current_frag == FRAG_MAIN_CP_HEALTH_DATA || current_frag == -1) {
						transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
			}
			if (lastFragment == null) {
				transaction.add(R.id.fragContainer, newFragment);
			} else {
				// Fragments are hidden, never removed, so returning to one reuses the existing
				// instance and its state via show.
				if(lastFragment != newFragment){
					if(!newFragment.isAdded()){
						transaction.hide(lastFragment).add(R.id.fragContainer, newFragment);
					}else{
						transaction.hide(lastFragment).show(newFragment);
					}
				}
			}
			// Set before commit, so a failure in the commit below is logged but current_frag
			// already names the new fragment.
			current_frag = frag;
			// commitAllowingStateLoss avoids the exception a plain commit throws after state is
			// saved, and executePendingTransactions applies the change immediately instead of
			// later.
			transaction.commitAllowingStateLoss();
			manager.executePendingTransactions();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("my", "replaceFrag error--main");
		}
	}
	
	/**
	 * The main fragment is created once, lazily, with the person in its arguments; later calls
	 * return that same instance.
	 */
	public Fragment newFragInstance(int frag) {
		Bundle bundle = new Bundle();
		Fragment fg = null;
		switch (frag) {
		case FRAG_MAIN_CP_HEALTH_DATA:
			fg = mainCpHealthDataFrag;
			if (mainCpHealthDataFrag == null) {
				mainCpHealthDataFrag = new MainCpHealthDataFrag();
				fg = mainCpHealthDataFrag;
				bundle.putParcelable("cp", _cp);
				fg.setArguments(bundle);
			}
			break;
		default:
			break;
		}
		return fg;
	}
	
	/**
	 * 关注的人的健康数据选项事件
	 * @param cpHealthDateEvent
	 */
	public void onEventMainThread(CpHealthDataEvent cpHealthDateEvent){
		String strTarget = cpHealthDateEvent.getTarget();
		boolean forceReplace = cpHealthDateEvent.getIsEnforce();
		// Only a target equal to the main fragment's simple name is acted on, with the event's own
		// force flag.
		if(strTarget.equals(MainCpHealthDataFrag.class.getSimpleName())){
			replaceFragment(FRAG_MAIN_CP_HEALTH_DATA, true, forceReplace);
		}
	}
	
	/**
	 * 智能床垫事件
	 * @param cpMattressDataEvent
	 */
	public void onEventMainThread(CpMattressDataEvent cpMattressDataEvent){
		DisplayHealthData displayHealthData = cpMattressDataEvent.getDisplayHealthData();
		Intent intent=new Intent(this,SleepReportActivity.class);
		Bundle bundle = new Bundle();
		// Id and type come from getDevId and are null when the person has no mattress entry.
		intent.putExtra("device_id", _smbDevId);
		intent.putExtra("device_type", _smbDevType);
		intent.putExtra("cp_health_data", displayHealthData);
		intent.putExtra("cpName", _cp.getConcernPersonName());
		bundle.putString("cpId", _cp.getCid());
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * 手握力计事件
	 * @param cpHamnatodynamometerDataEvent
	 */
	public void onEventMainThread(CpHamnatodynamometerDataEvent cpHamnatodynamometerDataEvent){
		DisplayHealthData displayHealthData = cpHamnatodynamometerDataEvent.getDisplayHealthData();
		Intent intent = new Intent(this, CurrentHamnatodynamometerDataActivity.class);
		intent.putExtra("hamnatodynamometer_id", _hamnatodynamometerId);
		intent.putExtra("cp_health_data", displayHealthData);
		intent.putExtra("cp", _cp);
		startActivity(intent);
	}
	
	/**
	 * 血糖仪事件
	 * @param cpBloodGlucoseMeterDataEvent
	 */
	public void onEventMainThread(CpBloodGlucoseMeterDataEvent cpBloodGlucoseMeterDataEvent){
		Intent intent = new Intent(this, CurrentBloodGlucoseMeterDataActivity.class);
		intent.putExtra("cp_health_data", cpBloodGlucoseMeterDataEvent.getDisplayHealthData());
		intent.putExtra("cp", _cp);
		startActivity(intent);
	}
	
	public void onEventMainThread(CpInfraThermoDataEvent cpInfraThermoDataEvent){
		Intent intent = new Intent(this, CurrentInfraThermoDataActivity.class);
		intent.putExtra("device_id", _infraThermoId);
		intent.putExtra("cp", _cp);
		startActivity(intent);
	}
	
	public void onEventMainThread(CpBLEScaleDataEvent cpBLEScaleDataEvent){
		DisplayHealthData displayHealthData = cpBLEScaleDataEvent.getDisplayHealthData();
		// Data flagged as nearby BLE data opens the nearby-scale screen; anything else, including
		// null data, opens the standard scale screen.
		if(displayHealthData != null && displayHealthData.isNearBleData){
			Intent intent = new Intent(this, CurrentNearScaleDataActivity.class);
			intent.putExtra("ble_scale_id", _bleScaleId);
			intent.putExtra("cp_health_data", displayHealthData);
			intent.putExtra("cp", _cp);
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, CurrentBLEScaleDataActivity.class);
			intent.putExtra("ble_scale_id", _bleScaleId);
			intent.putExtra("cp_health_data", displayHealthData);
			intent.putExtra("cp", _cp);
			startActivity(intent);
		}
	}
	
	/**
	 * 环境检测仪选项事件
	 * @param environmentDetectingEvent
	 */
	public void onEventMainThread(EnvironmentDetectingEvent environmentDetectingEvent){
		Intent intent = new Intent(this, AirQualityActivity.class);
		// Reads entries 0, 1 and 2 as temperature, humidity and PM, so the list needs at least
		// three entries in that order.
		intent.putExtra("temperature", environmentDetectingEvent.get_ediDataList().get(0).getValue());
		intent.putExtra("humidity", environmentDetectingEvent.get_ediDataList().get(1).getValue());
		intent.putExtra("pm", environmentDetectingEvent.get_ediDataList().get(2).getValue());
		startActivity(intent);
	}
	
	/**
	 * 服务器超时
	 * @param type
	 */
	public void onEventMainThread(ConnectToServerFailedEvent type){
		// The server-busy toast is shown only when the dialog is on screen.
		if (_normalDialog != null && _normalDialog.isShowing()) {
			_normalDialog.dismiss();
			T.showShort(getApplicationContext(), R.string.server_busy);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on any fragment other than the main one is consumed here and returns to the main
		// fragment, as back() does; on the main fragment the default handling runs.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (current_frag != FRAG_MAIN_CP_HEALTH_DATA) {
					_titleBuilderUtil.setMidTitle(_cp.getConcernPersonName() + getResources().getString(R.string.cp_health_data));
					replaceFragment(FRAG_MAIN_CP_HEALTH_DATA, true, true);
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	public void onEventMainThread(EmptyDataEvent emptyCallbackEvent){
		// Empty-data events carry the hash code of the activity they belong to; events for other
		// instances are ignored.
		if(emptyCallbackEvent.getActHashCode() != this.hashCode()){
			return;
		}
		T.showShort(getApplicationContext(), R.string.err_data);
	}
	
	public void onEventMainThread(NoDevAttchedEvent noDevAttchedEvent){
		if(_isFirstLoadData){
			return;
		}
    	T.showShort(getApplicationContext(), R.string.no_bound_device);
	}
	
	/**
	 * 获取某一类型设备的健康数据
	 * @param devType
	 * @return
	 */
	private DisplayHealthData getOneTypeDevData(String devType){
		// Returns the first entry whose type matches, or null when the list is empty or has no
		// match; that null is then passed into the posted events.
		if(_healthDataList == null || _healthDataList.size() == 0){
			return null;
		}
		for(DisplayHealthData displayHealthData : _healthDataList){
			if(displayHealthData.getDevType().equals(devType)){
				return displayHealthData;
			}
		}
		return null;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The device type comes from the list's adapter, not from the tapped row, so every row of
		// one list leads to the same type.
		String strDevType = ((ConcernPersonHealthDataAdapter)parent.getAdapter()).getDevType();
		DisplayHealthData displayHealthData = getOneTypeDevData(strDevType);
		if (strDevType.equals(Device.Hamnatodynamometer.class.getSimpleName())){
			EventBus.getDefault().post(new CpHamnatodynamometerDataEvent(displayHealthData));
		} else if (strDevType.equals(Device.BloodGlucoseMeter.class.getSimpleName())){
			EventBus.getDefault().post(new CpBloodGlucoseMeterDataEvent(displayHealthData));
		} else if (strDevType.equals(Device.Oximeter.class.getSimpleName())) {

		} else if (strDevType.equals(Device.IAQT.class.getSimpleName())) {
			// Without environment values nothing is posted and an air-quality error toast is
			// shown.
			if(_pmValueList != null){
				EnvironmentDetectingEvent environmentDetectingEvent = new EnvironmentDetectingEvent();
				environmentDetectingEvent.set_ediDataList(_pmValueList);
				EventBus.getDefault().post(environmentDetectingEvent);
			}else{
				T.showShort(getApplicationContext(), R.string.err_aqi);
			}
		} else if (strDevType.equals(Device.Mattress.class.getSimpleName())) {
			// For the mattress list only position 1 posts an event; position 0 does nothing.
			if(position == 0){
				
			}else if(position == 1){
				EventBus.getDefault().post(new CpMattressDataEvent(displayHealthData));
			}
		} else if (strDevType.equals("SmartBracelet")) {
			
		} else if (strDevType.equals(Device.NursingBed.class.getSimpleName())) {
			
		} else if (strDevType.equals(Device.BLEScale.class.getSimpleName())) {
			EventBus.getDefault().post(new CpBLEScaleDataEvent(displayHealthData));
		} else if (strDevType.equals(Device.InfraThermo.class.getSimpleName())) {
			EventBus.getDefault().post(new CpInfraThermoDataEvent(displayHealthData));
		}
	}
	
	/**
	 * Looks up the stored person by the session's user id and the given cid, returning null on a
	 * database error or no match; on success it copies age and gender into _cp and redraws the
	 * avatar, which changes only when there is no head portrait URL.
	 */
	class GetLocalCpTask extends AsyncTask<String, Void, ConcernPerson>{

		@Override
		protected ConcernPerson doInBackground(String... params) {
			try {
			String sessionId = SharedPreUtil.getInstance(getApplicationContext()).getString(LoginActivity.getSessionId());
			return DBManagerUtil.getDBInstance().selector(ConcernPerson.class).where("uid", "=", sessionId).and("cid", "=", params[0]).findFirst();
			} catch (DbException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ConcernPerson cp) {
			if(cp == null){
				return;
			}
			_cp.setAge(cp.getAge());
			_cp.setGender(cp.getGender());
			if(!TextUtils.isEmpty(_cp.getHeadPortrait())){
				ImageLoader.getInstance().displayImage(_cp.getHeadPortrait(), icon_cp, ImageLoaderDisOptionsUitls.getUserIconDisOptions(R.drawable.account_icon));
			}else{
				icon_cp.setImageResource(CpManager.getCpAgeIcon(_cp.getAge(),_cp.getGender()));
			}
		}
		
	}
}
