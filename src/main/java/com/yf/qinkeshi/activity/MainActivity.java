/*
 * Main screen shown after login. It loads the logged-in user's concern persons and turns each one
 * into a health-data page in the ViewPager. When online and not yet synced it first merges the
 * server list into the local database, then always reads back from the database. The steps are
 * chained through EventBus: onCreate posts SearchDevDataEvent, a background handler fetches or
 * loads the list, GetLocalCpTask posts MainActCpListEvent, that handler rebuilds the fragments and
 * posts DevDataEvent(1), which binds the adapter and page indicator. Alongside this it keeps
 * unread-message badges current, starts push, camera, speech and upgrade setup off the main
 * thread, and drives a heartbeat for the intranet call-system WebSocket with handler messages 14
 * and 15.
 */
package com.yf.qinkeshi.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.videogo.openapi.EZOpenSDK;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.cpm.CpActivity;
import com.yf.qinkeshi.activity.cpm.MainActHealthDataFrag;
import com.yf.qinkeshi.activity.dm.AllAddedQksDevActivity;
import com.yf.qinkeshi.activity.dm.DeviceManagerActivity;
import com.yf.qinkeshi.activity.ri.VGCallIncomingActivity;
import com.yf.qinkeshi.activity.setting.SettingActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.adapter.MainViewPagerAdapter;
import com.yf.qinkeshi.common.CpManager;
import com.yf.qinkeshi.common.ECSService;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.common.ObjPools;
import com.yf.qinkeshi.common.PutJPushRegIdThread;
import com.yf.qinkeshi.common.ShareDialog;
import com.yf.qinkeshi.common.callSystem.WebSocketManager;
import com.yf.qinkeshi.common.callSystemIntranet.StartCsWsRunnable;
import com.yf.qinkeshi.common.callSystemIntranet.exception.WebSocketNullException;
import com.yf.qinkeshi.common.callSystemIntranet.service.KeepLiveMusicService;
import com.yf.qinkeshi.common.callSystemIntranet.webSocket.WebSocketManagerIntranet;
import com.yf.qinkeshi.config.SysConfig;
import com.yf.qinkeshi.domain.ConcernPerson;
import com.yf.qinkeshi.domain.DevIdTypeMap;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.JpushMsgNumber;
import com.yf.qinkeshi.domain.ManufactDevMap;
import com.yf.qinkeshi.domain.User;
import com.yf.qinkeshi.domain.VGCallInfo;
import com.yf.qinkeshi.domain.callSystemIntranet.Identity;
import com.yf.qinkeshi.event.CallSystemEvent;
import com.yf.qinkeshi.event.CpOptionsEvent;
import com.yf.qinkeshi.event.DevDataEvent;
import com.yf.qinkeshi.event.FinishEvent;
import com.yf.qinkeshi.event.IdentityWsStateEvent;
import com.yf.qinkeshi.event.JPushEvent;
import com.yf.qinkeshi.event.NetStateChangeEvent;
import com.yf.qinkeshi.event.SearchDevDataEvent;
import com.yf.qinkeshi.event.VGEvent;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.iaparam.ECSParam;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.AppUtils;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.DrawableUtils;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.GsonUtil;
import com.yf.qinkeshi.util.InternetHelper;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.util.UpdataApk;
import com.yf.qinkeshi.util.ttsUtils.TTSService;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.qinkeshi.view.DraggableFlagView;
import com.yf.qinkeshi.view.IndicatorView;
import com.yf.qinkeshi.view.materialdesign.utils.Utils;
import com.zbar.lib.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.WebSocket;

import org.codehaus.jackson.type.TypeReference;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements the draggable-badge listener so onFlagDismiss runs when a badge is dragged away. The
 * EventBus onEvent* methods below receive the events this screen posts itself as well as events
 * from other screens.
 */
public class MainActivity extends BaseActivity implements DraggableFlagView.OnDraggableFlagViewListener{

	/**关注人列表标识**/
	public static final String CONCERN_PERSON = "concernPerson";
	
	/**家人人数**/
	public static final int FAMILY_NUMBER = 0;
	
	/**健康建议人数**/
	public static final int HEAL_NUMBER = 1;
	
	/**网络中断*/
	private static final int NET_BROKEN = 1;
	
	public static final int AGAIN_CONNECT_FAMILY = 3;
	
	/**
	 * Application context. onCreate assigns it before initWidget, which builds the button
	 * drawables from it, so that order must be kept.
	 */
	private Context _context;
	
	private MainViewPagerAdapter _mainViewPagerAdapter;
	
	@FindView(R.id.vp_main)
	private ViewPager vp_main;
	
	/**
	 * Refilled on every MainActCpListEvent in sorted order. Index i is the person shown on
	 * ViewPager page i, which is why _curPostion is used to index it.
	 */
	private List<ConcernPerson> _concernPersonList = new ArrayList<ConcernPerson>();

	/**
	 * One fragment per concern person, in the same order as _concernPersonList. It is created
	 * empty in initFragmentList, then cleared and refilled. The same list object is handed to the
	 * ViewPager adapter.
	 */
	private List<MainActHealthDataFrag> _fragmentList;
	
	@FindView(R.id.btn_main_careperson)
	private Button btn_main_careperson;
	
	/**消息中心**/
	@FindView(R.id.btn_msessage_center)
	private Button btn_msessage_center;
	
	@FindView(R.id.btn_main_telenursing)
	private Button btn_telenursing;
	
	@FindView(R.id.iv_msg)
	private ImageView iv_msg;
	
	/**系统通知信息**/
	@FindView(R.id.dfv_all_msg)
	private DraggableFlagView dfv_all_msg;
	
	@FindView(R.id.dfv_alarm_msg)
	private DraggableFlagView dfv_alarm_msg;;
	
	/**点击更多的恢复键**/
	@FindView(R.id.ll_recover)
	private LinearLayout ll_recover;
	
	@FindView(R.id.iv_electric_bed)
	private ImageView iv_electric_bed;
	
	/**
	 * Read from preferences using the session id as key. It filters the local ConcernPerson
	 * queries and is stamped onto persons newly saved from the server.
	 */
	private String _uid;
	
	/**
	 * Inflated lazily on the first showAddDevicePop call and reused after that. Its content view
	 * is kept in popupView.
	 */
	private PopupWindow _pWindow;
	
	private View popupView;
	
	private TitleBuilderUtil _titleBuilderUtil;
	
	/**
	 * Shared holder of the message-center and alarm counts. It is set in initWidget, and the event
	 * handlers return early while it is still null.
	 */
	private JpushMsgNumber _jpushMsgNumber;;
	
	private ShareDialog _shareDialog;
	
	/**此关注人列表，是否需要从服务器获取*/
	private boolean _needGetCpFromServer = true;
	
	@FindView(R.id.tv_indicator)
	private TextView tv_indicator;
	
	@FindView(R.id.id_indicator)
	private IndicatorView _indicatorView;
	
	@FindView(R.id.iv_ws_connect_state)
	private ImageView iv_ws_connect_state;
	
	private Message showTipMessage;
	
	private TTSService ttsService;
	
	//当前显示的fragment的下标
	private int _curPostion;
	
	/**
	 * Created on first use by upgrateAPP and reused on later calls.
	 */
	private UpdataApk _updateApk;
	
	private DbManager _dbManager;
	
    /**
     * Bound to the main thread so EleBedThread can show a toast from its background thread.
     * Message 0 means the selected device cannot be used as an electric bed.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                T.showShort(getApplicationContext(), R.string.not_support_electric_bed);
            }
        };
    };
    
	/**
	 * The order of setup matters. Preferences and the user are read first, the layout is set, and
	 * _context, _handler and _uid are assigned before the widgets, the push thread and the list
	 * load that depend on them start.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(MainActivity.this); 
		_dbManager = DBManagerUtil.getDBInstance();
		User _user = SharedPreUtil.getInstance(getApplicationContext()).getUser();
		// Camera token fetch and speech setup involve network and engine work, so they run on
		// their own thread. The main thread does not wait for them.
		InitThread _initThread = new InitThread(_user);
		_initThread.start();
		// Stores the user name statically; shareQQ later hashes it into the share link.
		SharedPreUtil.setUserName(_user.getUserName());
		/**加载主程序布局*/
		setContentView(R.layout.main);
		_context = getApplicationContext();
		boolean needJumpToPushMsgAct = getIntent().getBooleanExtra("jump_to_pushmsg_act", false);
		// Must exist before JPushInitThread starts, because that thread posts NET_BROKEN to it
		// when offline.
		_handler = new MainHandler(this);
		
		_uid = SharedPreUtil.getInstance(getApplicationContext()).getString(LoginActivity.getSessionId());
		// Forces the first list load after login to sync with the server before reading the
		// database.
		_needGetCpFromServer = true;
		initWidget();
		initFragmentList();
		// Starts the concern-person load chain. onEventAsync receives this on a background thread.
		EventBus.getDefault().post(new SearchDevDataEvent());
		PutJPushRegIdThread jpushThread = new PutJPushRegIdThread();
		jpushThread.start();
		JPushInitThread jpushInitThread = new JPushInitThread(this);
		jpushInitThread.start();
		/**如果是推送点击通知，则进入消息中心界面**/
		if (needJumpToPushMsgAct) {
			startActivity(PushMsgActivity.class);
		}
		// Shows the guide overlay, but only on the first launch, as tracked by a preference flag.
		showMask();
		Intent service = new Intent(this, KeepLiveMusicService.class);
		// From Android 8.0 (API 26), services cannot be started with startService while the app is
		// in the background. startForegroundService is used instead, and the service must then
		// call startForeground.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			_context.startForegroundService(service);
		}
		else {
			_context.startService(service);;
		}
		upgrateAPP();
		
		
		//开启内网连接ws，广播获取地址
		new Thread(new InitCallSystemWsIntranetRunnable()).start();
		showTipMessage = Message.obtain();
		showTipMessage.what = 0;
		
		
	}
	
	/**
	 * Reads the intranet call-system switch into MyApp.isTurnOnIntranetWs. When the switch is on,
	 * it arms the 12 s timeout (message 14) before starting discovery, so if no "1000"
	 * confirmation arrives in time, the handler closes the socket and retries. handler was created
	 * on the main thread, so message 14 is handled there even though it is sent from this thread.
	 */
	private class InitCallSystemWsIntranetRunnable implements Runnable {

		@Override
		public void run() {
			MyApp.isTurnOnIntranetWs = SharedPreUtil.getInstance(getApplicationContext()).getBoolean("intranet_call_system_state");
			
			if (MyApp.isTurnOnIntranetWs) {
				handler.sendEmptyMessageDelayed(14, 12000);
				new Thread(new StartCsWsRunnable(MainActivity.this)).start();
			}
		}
		
	}
	
	/**
	 * Runs initEzCamera and then initTts one after the other, off the main thread.
	 */
	private class InitThread extends Thread {

		private User user;
		
		public InitThread(User user) {
			this.user = user;
		}
		
		@Override
		public void run() {
			super.run();
			initEzCamera();
			initTts();
		}
		
	}
	
	/**
	 * 初始化萤石摄像头
	 */
	private void initEzCamera() {
		String sessionId = LoginActivity.getSessionId();
		String str = ECSService2.getEzToken(sessionId);
		// Parsed into the raw RetTemplate class, so getRetValue is only assumed to be a String by
		// the declared type.
		RetTemplate<String> retTemp = JacksonUtil.json2Obj(str, RetTemplate.class);
		if (retTemp != null && retTemp.success()) {
			EZOpenSDK.getInstance().setAccessToken(retTemp.getRetValue());
			EZOpenSDK.getInstance().openLoginPage();
		}
	}
	
	/**
	 * 初始化语音服务
	 */
	private void initTts() {
		ttsService = TTSService.getTtsService(this);
		ttsService.initTts();
	}
	
	/**
	 * 检查并下载新版本
	 */
	private void upgrateAPP() {
		if(_updateApk == null){
			_updateApk = new UpdataApk(this);
		}
		_updateApk.downloadApk(true);
	}
	
	/**
	 * 展示蒙版
	 */
	public void showMask() {
		if(!SharedPreUtil.getInstance(getApplicationContext()).getBoolean("mainActivity")){
			AppUtils.showMask(MainActivity.this, R.drawable.main_mask);
			SharedPreUtil.getInstance(MainActivity.this).putBoolean("mainActivity", true);
		}
	}

	/**
	 * 设置消息中心数量，以及报警消息数量
	 * @param centerMsgCount
	 * @param alarmMsgCount
	 */
	public void setMsgCount(int centerMsgCount, int alarmMsgCount) {
		if(_titleBuilderUtil != null){
			_titleBuilderUtil.setDraggableFlagViewCount(0);
		}
		
		if(centerMsgCount == 0){
			dfv_all_msg.setVisibility(View.GONE);
			
		}
		else{
			dfv_all_msg.setVisibility(View.VISIBLE);
		}
		
		if(alarmMsgCount == 0){
			dfv_alarm_msg.setVisibility(View.GONE);
		}
		else{
			dfv_alarm_msg.setVisibility(View.VISIBLE);
			dfv_alarm_msg.setMainMsgCount(alarmMsgCount);
		}
	}
	
	/**
	 * Bubble dragging is disabled on all three badges. The title bar uses the scan icon on the
	 * left and the "more" icon on the right. Every clickable view shares clickListener, which
	 * dispatches by view id.
	 */
	public void initWidget() {
		int drawableWidth;
		_jpushMsgNumber = JpushMsgNumber.getJpushMsgNumber();
		dfv_all_msg.setBubbleEnable(false);
		dfv_alarm_msg.setBubbleEnable(false);
		ll_recover.setVisibility(View.GONE);
		
		_titleBuilderUtil = new TitleBuilderUtil(MainActivity.this, R.id.main_bar);
		_titleBuilderUtil.setLeftImageView(R.drawable.ic_scan).setMidTitle(getResources().getString(R.string.main_view))
		.setRightImageView(R.drawable.main_more_selector).setTitleColor(Color.BLACK).setTitleRes(R.color.actionbar_res_color)
		.setLeftOnclickListener(clickListener).setRightOnclickListener(clickListener);
		_titleBuilderUtil.getDraggableFlagView().setBubbleEnable(false);
		_titleBuilderUtil.getDraggableFlagView().setOnClickListener(clickListener);
		
		// Both badges stay hidden until GetUnreadMsgCountTask, started from onResume, supplies
		// real counts.
		setMsgCount(0, 0);
		
		// 60 dp converted to pixels; used as both width and height of every button icon.
		drawableWidth = Utils.dpToPx(60, getResources());
		
		StateListDrawable telenursingDrawable = DrawableUtils.setBgStatus(_context, R.drawable.ic_main_telenursing, R.drawable.ic_main_telenursing_pressed);
		// setCompoundDrawables draws a drawable using the bounds already set on it, so each
		// drawable needs setBounds first or it will not show at the intended size.
		telenursingDrawable.setBounds(0, 0, drawableWidth, drawableWidth);
		btn_telenursing.setCompoundDrawables(null, telenursingDrawable, null, null);
		
		// Uses the same image for the normal and pressed states, so this button has no pressed
		// look.
		StateListDrawable messageCenterDrawable = DrawableUtils.setBgStatus(_context, R.drawable.ic_main_message_center, R.drawable.ic_main_message_center);
		messageCenterDrawable.setBounds(0, 0, drawableWidth, drawableWidth);
		
		StateListDrawable carepersonDrawable = DrawableUtils.setBgStatus(_context, R.drawable.ic_main_careperson, R.drawable.ic_main_careperson_pressed);
		carepersonDrawable.setBounds(0, 0, drawableWidth, drawableWidth);
		
		btn_main_careperson.setCompoundDrawables(null, carepersonDrawable, null, null);
		
		btn_msessage_center.setCompoundDrawables(null, messageCenterDrawable, null, null);
		
		btn_main_careperson.setOnClickListener(clickListener);
		btn_telenursing.setOnClickListener(clickListener);
		btn_msessage_center.setOnClickListener(clickListener);
		iv_ws_connect_state.setOnClickListener(clickListener);
		iv_msg.setOnClickListener(clickListener);
		dfv_all_msg.setOnClickListener(clickListener);
		dfv_alarm_msg.setOnClickListener(clickListener);
		iv_electric_bed.setOnClickListener(clickListener);
	}
	
	/**
	 * An offscreen limit of 3 keeps up to three pages on each side of the current one alive, so
	 * swiping between nearby persons does not rebuild their fragments.
	 */
	public void initFragmentList() {
		_fragmentList = new ArrayList<MainActHealthDataFrag>();
		vp_main.setOffscreenPageLimit(3);
	}
	
	//消息提示被拖动消除时，清空消息中心数量并取消通知
	@Override
	public void onFlagDismiss(DraggableFlagView view) {
		_jpushMsgNumber.setCenterMsgCount(0);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(10);
	}

	/**
	 * One listener serves every button, badge and title icon, dispatching on the clicked view's
	 * id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_main_careperson:
				startActivity(CpActivity.class);
				break;
			case R.id.btn_main_telenursing:
				startActivity(SettingActivity.class);
				break;
			// Opening the message center from this button or badge clears both counts locally
			// until the next server refresh.
			case R.id.dfv_all_msg:
			case R.id.btn_msessage_center:
				Intent pushMsgIntent = new Intent(MainActivity.this, PushMsgActivity.class);
				pushMsgIntent.putExtra("is_view_alarm_msg", false);
				startActivity(pushMsgIntent);
				_jpushMsgNumber.setCenterMsgCount(0);
				_jpushMsgNumber.setAlarmMsgCount(0);
				setMsgCount(_jpushMsgNumber.getCenterMsgCount(), _jpushMsgNumber.getAlarmMsgCount());
				break;
			case R.id.iv_left:
				Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
				intent.putExtra("function_type", 1);
				startActivity(intent);
				break;
			case R.id.iv_right:
				if(!isPopWinShowing()){
					showAddDevicePop(v);
				}
				break;
			// Opens the message center on the alarm view. Only the center count is cleared here;
			// the alarm count stays until the next server refresh or clear event.
			case R.id.dfv_alarm_msg:
			case R.id.iv_msg:
			case R.id.dfv_main:
				pushMsgIntent = new Intent(MainActivity.this, PushMsgActivity.class);
				pushMsgIntent.putExtra("is_view_alarm_msg", true);
				startActivity(pushMsgIntent);
				_jpushMsgNumber.setCenterMsgCount(0);
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(10);
				setMsgCount(_jpushMsgNumber.getCenterMsgCount(), _jpushMsgNumber.getAlarmMsgCount());
				
				break;
			case R.id.iv_ws_connect_state:
				showCurrentIdentity();
				break;
			// An empty person list gives 0 >= 0 at position 0, so this path shows the no-device
			// toast instead of indexing into the list.
			case R.id.iv_electric_bed:
				if(_curPostion >= _concernPersonList.size()) {
					T.showShort(getApplicationContext(), R.string.no_bound_dev);
					return;
				}
				//遍历当前关注人绑定的设备
				ConcernPerson currentCp = _concernPersonList.get(_curPostion);
				String devIdStr = currentCp.getDevId();
				Gson _gson = ObjPools.getGson();
				// The person's devId field holds a JSON array of DevIdTypeMap entries. Gson
				// returns null for a null string, which is handled as "no device bound".
				ArrayList<DevIdTypeMap> devIdMapList = _gson.fromJson(devIdStr, new TypeToken<ArrayList<DevIdTypeMap>>() {}.getType());
				if(devIdMapList == null) {
					T.showShort(getApplicationContext(), R.string.no_bound_dev);
					return;
				}
				String dayuDevId = null;
				String cameraGatewayDevId = null;
				// If several devices share a type, the last one in the array wins. A camera
				// gateway is optional, but a Mattress device is required.
				for(DevIdTypeMap devTypeMap : devIdMapList) {
					String devType = devTypeMap.getDevType();
					if(devType.equals(Device.Mattress.class.getSimpleName())) {
						dayuDevId = devTypeMap.devId;
					}
					else if(devType.equals(Device.CameraGateway.class.getSimpleName())) {
						cameraGatewayDevId = devTypeMap.devId;
					}
				}
				if(dayuDevId == null) {
					T.showShort(getApplicationContext(), R.string.no_bound_dev);
					return;
				}
				// The capability check is a network call, so it runs on EleBedThread rather than
				// in the click handler.
				new EleBedThread(dayuDevId, cameraGatewayDevId).start();
				break;
			}
		}
	};
	
	/**
	 * Looks up the manufacturer record of the mattress device. It opens ElectricBedActivity only
	 * when bit 0x40 of the function code is set. For example, 0x41 & 0x40 = 0x40 opens the screen,
	 * while 0x3F & 0x40 = 0 shows the "not supported" toast. Every failure path (no response, a
	 * "fail" or other non-success code, no value) posts message 0 to mHandler.
	 */
	class EleBedThread extends Thread {
		String devId;
		String cameraId;

		public EleBedThread(String devId, String cameraDevId) {
			this.devId = devId;
			this.cameraId = cameraDevId;
		}

		@Override
		public void run() {
			String sessionId = LoginActivity.getSessionId();
			String retStrInfo = ECSService2.getManufactDev(sessionId, devId);
			RetTemplate<ManufactDevMap> manufactDev = null;
			Gson _gson = ObjPools.getGson();
			manufactDev = _gson.fromJson(retStrInfo, new TypeToken<RetTemplate<ManufactDevMap>>() {}.getType());
			if (manufactDev == null) {
				mHandler.sendEmptyMessage(0);
				return;
			}
			String retCode = manufactDev.getRetCode();
			if ("fail".equals(retCode)) {
				mHandler.sendEmptyMessage(0);
				return;
			}
			if (!"success".equals(retCode)) {
				mHandler.sendEmptyMessage(0);
				return;
			}
			ManufactDevMap retValue = manufactDev.getRetValue();
			if (retValue == null) {
				mHandler.sendEmptyMessage(0);
				return;
			}
			int functionCode = retValue.getFunctionCode();
			// 判断是否是电动床
			if ((functionCode & 0x40) == 0x40) {
				Intent intent = new Intent(MainActivity.this, ElectricBedActivity.class);
				intent.putExtra("dev_id", devId);
				// Passes the camera gateway id, which may be null when no gateway is bound.
				intent.putExtra("ez_serial", cameraId);
				startActivity(intent);
			}
			else {
				mHandler.sendEmptyMessage(0);
				return;
			}
		}
	}
	
	private boolean isPopWinShowing(){
		if(_pWindow != null && _pWindow.isShowing()){
			return true;
		}
		return false;
	}
	
	/**
	 * 显示添加设备
	 * 
	 * @param view
	 *            ,参照物
	 */
	private void showAddDevicePop(final View view) {

		if (isPopWinShowing()) {
			return;
		}

		if (_pWindow == null) {
			popupView = LayoutInflater.from(this).inflate(
					R.layout.add_devices_pop, null);
			_pWindow = new PopupWindow(popupView,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		_pWindow.setFocusable(true);
		_pWindow.setBackgroundDrawable(new BitmapDrawable());

		// 创建动画效果
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		alphaAnimation.setDuration(200);
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f,
				1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(200);
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(scaleAnimation);

		popupView.setAnimation(animationSet);

		int[] location = new int[2];
		view.getLocationInWindow(location);

		// Measuring with UNSPECIFIED gives the popup content its natural size before it is shown,
		// so its width is known for the offset.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		_pWindow.getContentView().measure(w, h);

		// Right-aligns the popup with its anchor. showAsDropDown places the popup's left edge at
		// the anchor's left edge plus offX. For a 300 px popup and a 96 px anchor, offX = -204, so
		// both right edges line up.
		int offX = -_pWindow.getContentView().getMeasuredWidth()
				+ view.getWidth();
		int offY = view.getPaddingBottom();

		/**点击更多，恢复键显示**/
		ll_recover.setVisibility(View.VISIBLE);
		_pWindow.showAsDropDown(view, offX, offY);
		// The recover view shown just before is hidden again however the popup closes.
		_pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				ll_recover.setVisibility(View.GONE);
			}
		});

		LinearLayout llSacanner = (LinearLayout) popupView
				.findViewById(R.id.ll_scanner_add);
		LinearLayout llShare = (LinearLayout) popupView
				.findViewById(R.id.layout_share);
		LinearLayout llAdded = (LinearLayout) popupView
				.findViewById(R.id.ll_added_dev);
		LinearLayout llMsgCenter = (LinearLayout) popupView
				.findViewById(R.id.ll_msg_center);
		LinearLayout llManualAdd = (LinearLayout) popupView
				.findViewById(R.id.ll_manual_add);
		
		
		DraggableFlagView flagView = (DraggableFlagView) popupView.findViewById(R.id.dfv_pop_msg);
		flagView.setBubbleEnable(false);
		// The popup's badge follows only the message-center count.
		if(_jpushMsgNumber.getCenterMsgCount() > 0){
			flagView.setVisibility(View.VISIBLE);
		}
		else{
			flagView.setVisibility(View.GONE);
		}

		llAdded.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_pWindow.dismiss();
				startActivity(AllAddedQksDevActivity.class);
			}
		});

		llMsgCenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		llSacanner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_pWindow.dismiss();
				Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
				intent.putExtra("function_type", 1);
				startActivity(intent);
			}
		});
		llManualAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the next screen before dismissing; the other items dismiss first, but the
				// order has no effect on the result.
				startActivity(DeviceManagerActivity.class);
				_pWindow.dismiss();
			}
		});
		llShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/**隐藏pwindow**/
				_pWindow.dismiss();
				// A new dialog is built for each share tap and kept in _shareDialog so its cancel
				// button can dismiss it.
				_shareDialog = new ShareDialog(MainActivity.this);
				_shareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						_shareDialog.dismiss();
					}
				});
				_shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Each dialog item is a map whose "ItemText" entry is its display label.
						// The switch matches the four Chinese labels exactly; any other label only
						// shows the toast.
						HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position); 
						String shareTag = (String) map.get("ItemText");
						Toast.makeText(MainActivity.this, shareTag, Toast.LENGTH_SHORT).show();
						switch(shareTag){
						case "微信好友":
							shareFriends();
							break;
						case "朋友圈":
							shareMoments();
							break;
						case "QQ":
							shareQQ();
							break;
						case "新浪微博":
							shareSina();
							break;
						}
					}
				});
			}
		});
	}
	
	/**
	 * 分享朋友圈
	 */
	private void shareMoments() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle("分享");
		sp.setText("这是示例APP");
		sp.setUrl("http://www.share-app.example");
		Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
		wechatMoments.share(sp);
	}

	/**
	 * 分享到朋友
	 */
	private void shareFriends() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle("分享");
		sp.setText("这是示例APP");
		sp.setUrl("http://www.share-app.example");
		Platform mPlatform = ShareSDK.getPlatform(Wechat.NAME);

		mPlatform.share(sp);
	}
	
	/**
	 * 分享到QQ
	 */
	private void shareQQ() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setShareType(Platform.SHARE_TEXT);
		sp.setTitle("分享");
		sp.setText("这是我的健康数据");
		String md5_16bytes = EcsEncryptor.md5_16bytes(EcsEncryptor.md5_16bytes(SharedPreUtil.getUserName()));
		
		long[] smbSearchTime = AppUtils.obtainSmbDataSearchTime();
		if(_curPostion >= _concernPersonList.size()) {
			return;
		}
		sp.setTitleUrl(SysConfig.UP_URL + "healthShare/heathData.jsp?userName="
				+ md5_16bytes
				+ "&cpId="
				+ _concernPersonList.get(_curPostion).getCid()
				+ "&time=" + smbSearchTime[0]);
		Platform mPlatform = ShareSDK.getPlatform(QQ.NAME);

		mPlatform.share(sp);
	}

	/**
	 * 分享到新浪微博
	 */
	private void shareSina() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText("这是示例APP http://www.share-app.example");
		Platform mPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);

		mPlatform.share(sp);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		new GetUnreadMsgCountTask().execute();
		/**同步通讯ws连接状态**/
		boolean wsConnectState = MyApp.getWsConnectState();
		if (wsConnectState) {
			iv_ws_connect_state.setBackgroundResource(R.drawable.call_system_online);
		}
		else {
			iv_ws_connect_state.setBackgroundResource(R.drawable.call_system_offline);
		}
	}
	
	/**
	 * Fetches unread counts in the background. A missing or unparsable response, or a "fail" code,
	 * yields null, and onPostExecute then leaves the current counts and badges unchanged.
	 */
	class GetUnreadMsgCountTask extends AsyncTask<Void, Void, ECSParam.UnreadJPushMsgCount> {

		@Override
		protected ECSParam.UnreadJPushMsgCount doInBackground(Void... params) {
			String sessionId = LoginActivity.getSessionId();
			String str = ECSService.getUnreadJPushMsgCount(sessionId);
			BgsRetCode toObj = BgsRetCode.toBgsRetCode(str);
			if(toObj == null || "fail".equals(toObj.getRetCode())){
				return null;
			}
			ECSParam.UnreadJPushMsgCount obj = GsonUtil.json2Obj(toObj.getRetValue(), ECSParam.UnreadJPushMsgCount.class);
			return obj;
		}
		
		@Override
		protected void onPostExecute(ECSParam.UnreadJPushMsgCount result) {
			if(result == null){
				return;
			}
			if(null == _jpushMsgNumber){
				return;
			}
			// The server counts replace the in-memory ones rather than being added to them.
			_jpushMsgNumber.setAlarmMsgCount(result.getAlarmMsgCount());
			_jpushMsgNumber.setCenterMsgCount(result.getUnreadMsgCount());
			setMsgCount(_jpushMsgNumber.getCenterMsgCount(), _jpushMsgNumber.getAlarmMsgCount());
		};
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	final CustomDialog isExit = new CustomDialog.Builder(MainActivity.this).getDialog();
	    	isExit.setTitle(getResources().getString(R.string.system_message));
	    	isExit.setMessage(getResources().getString(R.string.sure_to_exit));
	    	isExit.setPositiveButton(getResources().getString(R.string.OK), new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			EventBus.getDefault().post(new FinishEvent(FinishEvent.FINISH_ALL));
	    			finish();
	    			isExit.dismiss();
	    		}
	    	});
	    	isExit.setNegativeButton(getResources().getString(R.string.Cancel), new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			isExit.dismiss();
	    		}
	    	});
	    	isExit.getNegativeButton().setTextColor(getResources().getColor(R.color.actionbar_res_color));
	    	isExit.show();
	    }
		return false;
	}
	
	@Override
	public void onEventMainThread(FinishEvent finishEven) {
		int finishType = finishEven.getFinishType();
		if (FinishEvent.FINISH_ALL == finishType) {
			//断开同步通讯ws
			WebSocket webSocket = WebSocketManager.getWsManager().getWebSocket();
			if(webSocket != null) {
				WebSocketManager.getWsManager().disconnectWs(webSocket);
			}
			//断开host广播通讯
			try {
				WebSocket wsIntranet = WebSocketManagerIntranet.getWsManager().getWebSocket();
				if(wsIntranet != null) {
					WebSocketManagerIntranet.getWsManager().disconnectWs(wsIntranet);
				}
			} catch (WebSocketNullException e) {
				e.printStackTrace();
			}
			
			if (ttsService != null) {
				ttsService.release();
			}
			/**置空登录人的sessionId**/
			LoginActivity.setSessionId(null);
			ShareSDK.stopSDK(MainActivity.this);
			finish();
		} else if (FinishEvent.FINISH_GO_BACK_HOME == finishType) {
			finishEven.getFinishType()  ;
		}
	}
	
	/**
	 * EventBus delivers this on a background thread. A net state of 0 (offline), or a list already
	 * synced in this session, reads straight from the database; otherwise the server sync runs
	 * first.
	 */
	public void onEventAsync(SearchDevDataEvent searchDevDataEvent) {
		
		if (getNetState(getApplicationContext()) == 0 
				|| !_needGetCpFromServer) {
			new GetLocalCpTask().execute(_uid);
		}				
		else {		
			getCpListFromServer();
		}
	}
	
	/**
	 * Merges the server list into local rows for _uid. Local persons missing on the server are
	 * deleted, matching ones get their fields overwritten, and server-only ones are inserted with
	 * gid "root" and the current uid. For example, local {A, B} and server {B, C} gives A deleted,
	 * B updated and C inserted. true reloads from the database and clears _needGetCpFromServer;
	 * false shows a network error and leaves the flag set, so the next SearchDevDataEvent tries
	 * the server again.
	 */
	private void getCpListFromServer() {
		Observable.just(LoginActivity.getSessionId()).subscribeOn(Schedulers.io())
		.observeOn(Schedulers.io())
		.map(new Func1<String, Boolean>() {

			@Override
			public Boolean call(String sessionId) {
				// The session id is read again here; the value emitted by just() is not used.
				sessionId = LoginActivity.getSessionId();
				String str = ECSService2.getConcernPerson(sessionId);
				try {
					// The first parse only checks the result code; the second one below reads the
					// typed person list.
					RetTemplate retTemp = RetTemplate.jacksonToRetTemplate(str);
					if(retTemp == null || !"success".equals(retTemp.getRetCode())){
						return false;
					}
					RetTemplate<ArrayList<ConcernPerson>> cpList = null;
					try {
						cpList = JacksonUtil.getObjMapperInst().readValue(str,
								new TypeReference<RetTemplate<ArrayList<ConcernPerson>>>() {});
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(cpList != null && cpList.getRetValue() != null){
						List<ConcernPerson> findAll = DBManagerUtil.getDBInstance().selector(ConcernPerson.class).where("uid", "=", _uid).findAll();
						if(findAll != null && findAll.size() > 0){
							Map<String, ConcernPerson> serverCpMap= new HashMap<>();
							for (ConcernPerson cp : cpList.getRetValue()) {
								serverCpMap.put(cp.getCid(), cp);
							}
							// The server entries remain reachable through serverCpMap, so emptying
							// the returned list loses nothing the merge needs.
							cpList.getRetValue().clear();
							Iterator<ConcernPerson> iterator = findAll.iterator();
							while(iterator.hasNext()){
								ConcernPerson localCp = iterator.next();
								if(!serverCpMap.containsKey(localCp.getCid())){
									DBManagerUtil.getDBInstance().delete(localCp);
									// Removing from the iterator only shrinks the in-memory query
									// result; the database row was deleted on the line above.
									iterator.remove();
								}
								else{
									localCp.setConcernPersonName(serverCpMap.get(localCp.getCid()).getConcernPersonName());
									localCp.setBirth(serverCpMap.get(localCp.getCid()).getBirth());
									localCp.setAge(serverCpMap.get(localCp.getCid()).getAge());
									localCp.setGender(serverCpMap.get(localCp.getCid()).getGender());
									localCp.setDevId(serverCpMap.get(localCp.getCid()).getDevId());
									localCp.setHeight(serverCpMap.get(localCp.getCid()).getHeight());
									localCp.setComment(serverCpMap.get(localCp.getCid()).getComment());
									localCp.setHeadPortrait(serverCpMap.get(localCp.getCid()).getHeadPortrait());
									localCp.setContact(serverCpMap.get(localCp.getCid()).getContact());
									DBManagerUtil.getDBInstance().saveOrUpdate(localCp);
									
									// After this, serverCpMap holds only persons that have no
									// local row, which the loop below inserts.
									serverCpMap.remove(localCp.getCid());
									iterator.remove();
								}
							}
							Set<Map.Entry<String, ConcernPerson>> entrySet = serverCpMap.entrySet();
							for (Map.Entry<String, ConcernPerson> entry : entrySet) {
								entry.getValue().setGid("root");
								entry.getValue().setUid(_uid);
								DBManagerUtil.getDBInstance().saveOrUpdate(entry.getValue());
							}
							serverCpMap.clear();
						}
						else{
							// With no local rows, every server person is inserted with the same
							// gid and uid stamping.
							for (ConcernPerson cp : cpList.getRetValue()) {
								cp.setGid("root");
								cp.setUid(_uid);
								DBManagerUtil.getDBInstance().saveOrUpdate(cp);
							}
						}
						return true;
					}
					else{
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		}).observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Action1<Boolean>() {

			@Override
			public void call(Boolean result) {
				if(result){
					new GetLocalCpTask().execute(_uid);
					_needGetCpFromServer = false;
				}
				else{
					T.showShort(getApplicationContext(), R.string.err_net);
				}
			}
		});
	}
	
	/**
	 * 异步获取本地关注人列表
	 * **/
	class GetLocalCpTask extends AsyncTask<String, Void, ArrayList<ConcernPerson>>{
		/**
		 * params[0] is the uid. A null query result or an exception yields ObjPools._emptyArrList,
		 * so onPostExecute always receives a non-null list.
		 */
		@Override
		protected ArrayList<ConcernPerson> doInBackground(String... params) {
			List<ConcernPerson> currentCpList;
			try {
				currentCpList = DBManagerUtil.getDBInstance().selector(ConcernPerson.class)
				.where("uid", "=", params[0]).findAll();
				if(currentCpList == null){
					return ObjPools._emptyArrList;
				}
				else{
					return (ArrayList<ConcernPerson>) currentCpList;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ObjPools._emptyArrList;
		}
		
		@Override
		protected void onPostExecute(ArrayList<ConcernPerson> result) {
			// Sorted with the CpManager comparator before posting, so page order follows that
			// comparator rather than database order.
			Collections.sort(result, CpManager.getConcernPersonComparable());
			EventBus.getDefault().post(new CpOptionsEvent.MainActCpListEvent(result));
		}
	}
	
	/**
	 * 本地关注人列表加载完成后调用
	 * @param mainActCpListEvent
	 */
	public void onEventMainThread(CpOptionsEvent.MainActCpListEvent mainActCpListEvent) {
		// The persons are copied into _concernPersonList first, so clearing the event's list at
		// the end does not lose them.
		ArrayList<ConcernPerson> cpList = mainActCpListEvent.getCpList();
		if (cpList == null) {
			T.showShort(getApplicationContext(), R.string.err_net);
			return;
		}
		_concernPersonList.clear();
		
		for (ConcernPerson cp : cpList) {
			_concernPersonList.add(cp);
		}
		
		int _cptSize = _concernPersonList.size();
		// The fragments are rebuilt in the same order as the persons, so page i shows
		// _concernPersonList.get(i).
		_fragmentList.clear();
		for (int i = 0; i < _cptSize; i++) {
			MainActHealthDataFrag mainActHealthDataFrag = new MainActHealthDataFrag();
			Bundle data = new Bundle();
			data.putParcelable(CONCERN_PERSON, _concernPersonList.get(i));
			mainActHealthDataFrag.setArguments(data);
			_fragmentList.add(mainActHealthDataFrag);
		}
		// Adapter binding happens in the DevDataEvent handler that this post triggers.
		EventBus.getDefault().post(new DevDataEvent(1));
		cpList.clear();
	}
	
	/**
	 * Only action 1 is handled. The adapter is created on the first load; later loads swap in the
	 * list and notify the adapter. Up to 10 pages use the dot indicator, and more than 10 switch
	 * to the text indicator, so 12 persons start at "1/12".
	 */
	public void onEventMainThread(DevDataEvent devDataEvent) {

		int action = devDataEvent.getAction();
		if (action == 1) {
			if(_mainViewPagerAdapter == null){
				_mainViewPagerAdapter = new MainViewPagerAdapter(
						getSupportFragmentManager(), _fragmentList);
				vp_main.setAdapter(_mainViewPagerAdapter);
			}
			else{
				_mainViewPagerAdapter.setFragmentList(_fragmentList);
				_mainViewPagerAdapter.notifyDataSetChanged();
			}
			
			vp_main.addOnPageChangeListener(onPageChangeListener);
			
			if(_fragmentList.size() <= 10){
				/**显示默认指示器**/
				_indicatorView.setViewPager(vp_main);
				_indicatorView.setVisibility(View.VISIBLE);
				tv_indicator.setVisibility(View.INVISIBLE);
			}
			else{
				/**显示自己写的指示器**/
				tv_indicator.setText(1 + "/" + _fragmentList.size());
				_indicatorView.setVisibility(View.INVISIBLE);
				tv_indicator.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 收到来电时，打开来电界面
	 * **/
	public void onEventMainThread(VGEvent.VGCallEvent vgCallEvent){
		// Opens the incoming-call screen, passing the message content and call info in a Bundle
		// under the "vgcall" extra.
		VGCallInfo vgCallInfo = vgCallEvent.getVgCallInfo();
		Bundle bundle = new Bundle();
		bundle.putCharSequence("vg_call_msg_content", vgCallEvent.getMsgContent());
		bundle.putParcelable("vg_call_info", vgCallInfo);
		Intent _intent = new Intent(MainActivity.this, VGCallIncomingActivity.class);
		_intent.putExtra("vgcall", bundle);
		startActivity(_intent);
	}
	
	@Override
	public void onEventMainThread(NetStateChangeEvent newNetState) {
		// super handles the event first and updates _netState; a non-zero state then registers the
		// push id with the server again.
		super.onEventMainThread(newNetState);
		if (_netState != 0) {
			PutJPushRegIdThread jpushThread = new PutJPushRegIdThread();
			jpushThread.start();
		}
	}
	
	/**
	 * 
	 * 接收到推送后发送给MainActivity的信号,动态更新消息中心的信息数量
	 * **/
	public void onEventMainThread(JPushEvent.MainSmbJpushMsgEvent smbJpushMsgEvent) {
		// A new push triggers a fresh count from the server rather than adding to the local
		// counts.
		if (null == _jpushMsgNumber) {
			return;
		}
		new GetUnreadMsgCountTask().execute();
	}
	
	/**消息中心中删除 或者 清空 消息之后，发送的通知**/
	public void onEventMainThread(JPushEvent.ClearMainSmbJpushMsgEvent event) {
		if (null == _jpushMsgNumber) {
			return;
		}
		// "alarm_msg" resets the alarm count; any other type resets both counts. The badges are
		// then redrawn from the stored counts.
		String clearMsgType = event.getClearMsgType();
		if("alarm_msg".equals(clearMsgType)){
			_jpushMsgNumber.setAlarmMsgCount(0);
		}
		else{
			_jpushMsgNumber.setAlarmMsgCount(0);
			_jpushMsgNumber.setCenterMsgCount(0);
		}
		setMsgCount(_jpushMsgNumber.getCenterMsgCount(), _jpushMsgNumber.getAlarmMsgCount());
	}
	
	/**
	 * Heartbeat handling for the intranet socket, using handler messages 14 (timeout) and 15 (send
	 * heartbeat). On "1000" the connection is confirmed, the 12 s timeout restarts and a heartbeat
	 * goes out at once. On "1001" the heartbeat was answered, so the timeout is cancelled and the
	 * next heartbeat is queued 5 s later. On "1002" (closed) the icon goes offline, and while the
	 * intranet switch is off both timers stop.
	 */
	public void onEventMainThread(CallSystemEvent.CallSystemHBEvent callSystemHBEvent) {
		String eventType = callSystemHBEvent.getEventType();
		//收到服务器的广播确认
		if("1000".equals(eventType)){
			iv_ws_connect_state.setBackgroundResource(R.drawable.call_system_online);
			// Marks the call system as confirmed. The timeout branch of handler sets this back to
			// -1 when it starts discovery again.
			MyApp.RESULT_CALL_SYSTEM_STATE = 1001;
			handler.removeMessages(14);
			handler.sendEmptyMessageDelayed(14, 12000);
			handler.sendEmptyMessage(15);
		}
		else if ("1001".equals(eventType)){
			iv_ws_connect_state.setBackgroundResource(R.drawable.call_system_online);
			handler.removeMessages(14);
			handler.sendEmptyMessageDelayed(15, 5000);
		}
		else if ("1002".equals(eventType)) {
			iv_ws_connect_state.setBackgroundResource(R.drawable.call_system_offline);
			if (!MyApp.isTurnOnIntranetWs) {
				handler.removeMessages(14);
				handler.removeMessages(15);
			}
		}
	}
	
	/**
	 * Created with the activity on the main thread, so both heartbeat messages run there. Case 15
	 * drops any queued heartbeat, arms the 12 s timeout, then sends the heartbeat JSON. If no
	 * socket exists, nothing is sent, so the timeout fires and triggers reconnection. Case 14
	 * marks the connection offline and closes the socket. While no identity is in use and the
	 * intranet switch is on, it restarts discovery (unless the activity is finishing) and re-arms
	 * itself every 12 s until a "1000" confirmation arrives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			/**发送心跳**/
			case 15:
				handler.removeMessages(15);
				RetTemplate<String> retTemplate = new RetTemplate<>("1001", "1001");
				handler.sendEmptyMessageDelayed(14, 12000);
				WebSocket hbSocket = WebSocketManagerIntranet.getWsManager().getWebSocket();
				if(hbSocket != null){
					hbSocket.send(GsonUtil.obj2Json(retTemplate));
				}
				break;
			/**心跳超时，断开并重新广播寻址**/
			case 14:
				iv_ws_connect_state.setBackgroundResource(R.drawable.call_system_offline);
				MyApp.setWsConnectState(false);
				if(WebSocketManagerIntranet.getWsManager().getWebSocket() != null){
					WebSocketManagerIntranet.getWsManager().getWebSocket().close(1001, null);
				}
				if(!MyApp.IS_IDENTITY_USED && MyApp.isTurnOnIntranetWs) {
					if(!isFinishing()) {
						Log.i(new Date().toString() + " WebSocket", "重新唤起广播寻址");
						MyApp.RESULT_CALL_SYSTEM_STATE = -1;
						new Thread(new StartCsWsRunnable(MainActivity.this)).start();
					}
					handler.sendEmptyMessageDelayed(14, 12000);
				}
				break;
			}
		};
	};
	
	/**展示当前使用的身份**/
	private void showCurrentIdentity() {
		Observable.just("").subscribeOn(Schedulers.io())
		.map(new Func1<String, Identity>() {

			@Override
			public Identity call(String ss) {
				try {
					return DBManagerUtil.getDBInstance().findFirst(Identity.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}).observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Action1<Identity>() {

			@Override
			public void call(Identity identity) {
				if(identity == null) {
					T.showShort(getApplicationContext(), getString(R.string.no_identity));;
				}
				else {
					showIdentityDialog(identity.getName());
				}
			}
		});
	}
	
	/**
	 * 显示当前身份对话框
	 * @param identityName 身份名称
	 */
	public void showIdentityDialog(String identityName) {
		// A single OK button that only closes the dialog.
		final CustomDialog isExit = new CustomDialog.Builder(this).getDialog();
		isExit.setTitle(getResources().getString(R.string.prompt_info));
		isExit.setMessage(getString(R.string.current_identity) + identityName);
		isExit.setPositiveButton(getResources().getString(R.string.OK), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isExit.dismiss();
			}
		});
		isExit.show();
	}
	
	/**
	 * Setting IS_IDENTITY_USED stops the timeout branch of handler from restarting discovery.
	 * removeAllStickyEvents clears every sticky event on the default bus, not just identity
	 * events. State "-2002" drops the Identity table and stops both heartbeat timers; any other
	 * state shows the code with a refusal message.
	 */
	public void onEventMainThread(IdentityWsStateEvent identityWsStateEvent) {
		MyApp.IS_IDENTITY_USED = true;
		EventBus.getDefault().removeAllStickyEvents();
		String identityState = identityWsStateEvent.getIdentityState();
		/**只要提示身份不可用**/
		if ("-2002".equals(identityState)) {
			try {
				_dbManager.dropTable(Identity.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			handler.removeMessages(14);
			handler.removeMessages(15);
			T.showShort(getApplicationContext(), "该身份正在使用中");
		}
		else {
			T.showShort(getApplicationContext(), identityState + "远程连接被拒绝");
		}
	}
	
	/**
	 * Assigned in onCreate before JPushInitThread starts. It receives NET_BROKEN from that thread.
	 */
	public MainHandler _handler;
	/**
	 * When the network is up, it resumes push if it was stopped, initializes it and keeps at most
	 * 5 notifications. When offline, it posts NET_BROKEN to the activity's MainHandler instead.
	 */
	static class JPushInitThread extends Thread {

		private WeakReference<MainActivity> weakReference;
		
		private MainActivity _mainActivity;
		
		public JPushInitThread(MainActivity mainActivity) {
			weakReference = new WeakReference<MainActivity>(mainActivity);
			_mainActivity = weakReference.get();
		}

		@Override
		public void run() {
			super.run();
			
			try {
				if(null == _mainActivity){
					return;
				}
				if (InternetHelper.getNetState(MyApp.app) != 0) {
					if (JPushInterface.isPushStopped(MyApp.app)) {
						JPushInterface.resumePush(MyApp.app);
					}
					JPushInterface.setDebugMode(false);
					JPushInterface.init(MyApp.app);
					JPushInterface.setLatestNotificationNumber(MyApp.app, 5);
				}
				else{
					Message msg = Message.obtain();
					msg.what = NET_BROKEN;
					_mainActivity._handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Created in onCreate on the main thread, so its messages are handled there. Only NET_BROKEN
	 * is acted on, by showing the check-network toast.
	 */
	static class MainHandler extends Handler {
		
		WeakReference<MainActivity> weakReference;
		MainActivity mainActivity;
		
		public MainHandler(MainActivity mainActivity) {
			weakReference = new WeakReference<MainActivity>(mainActivity);
			this.mainActivity = weakReference.get();
		}
		
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case NET_BROKEN:
				T.showShort(mainActivity, R.string.net_broken_please_check_and_try_again);
				break;
			}
		}
	}
	
	/**
	 * Tracks the current page for the electric-bed button and QQ sharing. The text indicator is
	 * updated only when there are more than 10 pages; position 4 of 12 shows "5/12".
	 */
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			_curPostion = position;
			if(_fragmentList.size() > 10){
				/**显示自己写的指示器**/
				tv_indicator.setText((position + 1) + "/" + _fragmentList.size());
			}
			
			
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	
	/**
	 * Stops both heartbeat messages so handler no longer touches this activity's views after it is
	 * destroyed, then logs out of the camera SDK.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeMessages(14);
		handler.removeMessages(15);
		EZOpenSDK.getInstance().logout();
	}
	
}
