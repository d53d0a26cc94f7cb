/*
 * Application entry point that sets up process-wide services once, in onCreate: the xUtils
 * framework, the image loader, the crash handler, the camera SDK and crash reporting. It then
 * turns system connectivity broadcasts into EventBus NetStateChangeEvent posts. It also holds
 * static flags and connection settings that the rest of the app reads and writes directly through
 * static fields or getters and setters. A lazily created NotificationManager is used to cancel the
 * download notification by its fixed ID.
 */
package com.yf.qinkeshi.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDexApplication;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;
import com.tencent.bugly.crashreport.CrashReport;
import com.videogo.openapi.EZOpenSDK;
import com.yf.qinkeshi.event.NetStateChangeEvent;

import de.greenrobot.event.EventBus;

import org.xutils.x;

public class MyApp extends  MultiDexApplication {

	public static final int ADD_TYPE_DEFAULT 		= 3;	// 默认的初始添加设备类型
	public static final int ADD_TYPE_BLUETOOTH 		= 1;	// 蓝牙框框界面
	public static final int ADD_TYPE_QR 			= 2;	// 扫描二维码弹框
	public static final int ADD_TYPE_ADDED_SETTING	= 4;	// 添加好后的设置
	
	public static boolean _isOnlyOneDev;
	public static boolean _isSendingNow;
	public static int RESULT_CALL_SYSTEM_STATE = -1;

	private NotificationManager mNotificationManager;
    private Notification mNotification;
    private static boolean _isIPCNewVer;

	private RemoteViews cur_down_view;
	public static final int NOTIFICATION_DOWN_ID = 1394959714;
	public static MyApp app;
	public static boolean isActive = false;
	// 延迟响应按键（开灯、关灯、调色）毫秒数
	public static final int BULB_OPERATION_DELAY_1500_MS = 1500;
	
	public static boolean isTurnOnIntranetWs = false;
	public static String _intranet_CsIp;
	public static int _intranet_CsPort;
	private static boolean WS_STATE;
	public static boolean isWsState() {
		return WS_STATE;
	}

	public static void setWsState(boolean ws_state) {
		WS_STATE = ws_state;
	}
	//socket 连接状态
	private static boolean _wsConnectState;
	public static boolean getWsConnectState() {
		return _wsConnectState;
	}
	public static void setWsConnectState(boolean ws_connect_state) {
		_wsConnectState = ws_connect_state;
	}
	
	public static boolean IS_IDENTITY_USED;
	public static boolean isIPCNewVer() {
		return _isIPCNewVer;
	}
	public static void setIsIPCNewVer(boolean isIPCNewVer) {
		MyApp._isIPCNewVer = isIPCNewVer;
	}
	
	public static int _addDevType;

	@Override
	public void onCreate() {	
		// Set before anything else, so code started during init can already use the static
		// MyApp.app as its Context.
		app = this;
		super.onCreate();

		x.Ext.init(this);
		isActive = true;
		
        // Memory cache entries are capped at 480x800 pixels and held weakly; the disk cache is 10
        // * 1024 * 1024 = 10485760 bytes. Three loader threads run at priority 5 - 2 = 3, below
        // normal, so decoding yields to the UI.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCacheExtraOptions(480, 800) // default = device screen dimensions
                .memoryCache(new WeakMemoryCache())//缓存方式
                .diskCacheExtraOptions(480, 800, null)
                .diskCacheSize(10 * 1024 * 1024)  
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .build();
        
        ImageLoader.getInstance().init(configuration);// 初始化ImageLoader
        
        L.writeLogs(false);
        L.writeDebugLogs(false);
        
		CrashHandler.getInstance().init(this.getApplicationContext());
		
		/////////萤石云//////////
		EZOpenSDK.enableP2P(false); // 关闭P2P直连功能
        EZOpenSDK.initLib(this, "YOUR_EZVIZ_APP_KEY");

		/////////bugly//////////
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

		// Network changes reach the screens as NetStateChangeEvent.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The connectivity broadcast is sticky, so registering delivers the current state
				// at once; skipping that first delivery means events are only posted for real
				// changes.
				if (!isInitialStickyBroadcast()) {
					EventBus.getDefault().post(new NetStateChangeEvent());
				}
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public NotificationManager getNotificationManager(){
        // Created on first use and reused afterwards.
        if(mNotificationManager == null){
            mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    public void showNotification(){
    }

    public void hideDownNotification(){
    	// Goes through the getter, so cancelling works even if no notification manager has been
    	// fetched yet.
    	mNotificationManager = getNotificationManager();
	    mNotificationManager.cancel(NOTIFICATION_DOWN_ID);
    }

    public void hideNotification(){
    }
}
