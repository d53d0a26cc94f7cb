/*
 * Runs Bluetooth LE device discovery as a lazily created singleton and reports its progress as
 * numbered messages to a caller-supplied Handler. setContext and setHandler must be called before
 * startCommunication, which checks for an adapter and then either asks for Bluetooth to be turned
 * on or calls doDiscovery. prepareBluetoothAdapter builds the scan callback, which keeps devices
 * whose names match the filter, one per address, and sends 1004 messages according to the
 * discovery mode. doDiscovery starts the scan and a 12-second timeout that stops it. clearData and
 * cancelDiscovery end a scan early, sharing the scan, found and running flags with the callback
 * and timeout.
 */
package com.norvefen.android.bt.le;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fromtw.android.tools.ScanRecord;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.interfaces.IBlueToothCommunication;

import java.util.ArrayList;
import java.util.Vector;

public class BlueToothLeCommunication implements IBlueToothCommunication {

	protected static final String TAG = "H&L-BaseLib-BlueTooth";

	// Debugging
	protected static final boolean D = true;

	// Global Variables
	// 手機內建藍芽
	private static BluetoothManager bluetoothManager;
	/**
	 * Static and fetched lazily from bluetoothManager, so every use of the instance shares the
	 * same adapter once it has been obtained.
	 */
	protected static BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Built by prepareBluetoothAdapter; doDiscovery, clearData, cancelDiscovery and the timeout
	 * runnable pass this reference to startLeScan and stopLeScan.
	 */
	private static BluetoothAdapter.LeScanCallback mLeScanCallback;
	public static BlueToothLeCommunication aBlueToothLeCommunication = null;
	protected Context aContext = null;
	protected boolean bRun = false;
	private Handler mHandler;
	/**
	 * Devices accepted during the current scan, unique by address; startCommunication, doDiscovery
	 * and clearData empty it.
	 */
	protected ArrayList<BTInfo> aOnlineDeviceList = new ArrayList<BTInfo>();
	protected ArrayList<BTInfo> aOneOnlineDeviceList = new ArrayList<BTInfo>();
	protected BTInfo aBTInfo = null;
	/**
	 * Set by the scan callback in modes 1001 and 1002; the scan timeout reads it to decide whether
	 * to report 1007.
	 */
	protected boolean bDeviceFound = false;
	private boolean isDiscovering = false;
	private boolean bCancelDiscovery = false;
	/**
	 * Substrings matched against device names; while it is null, filterFoundBTDevice rejects every
	 * device.
	 */
	private Vector<String> aFilter = null; // 過濾手錶名字,如:681TC
	private Runnable mScanTimeoutRunnable = null;

    private static Handler stopScanHandler;

	private BlueToothLeCommunication() {

	}

	/**
	 * The Handler is created on the thread of the first call, so that thread needs a Looper.
	 */
	public static BlueToothLeCommunication getInstance() {
		if (aBlueToothLeCommunication == null) {
			aBlueToothLeCommunication = new BlueToothLeCommunication();
			stopScanHandler = new Handler();
		}
		return aBlueToothLeCommunication;
	}

	@Override
	public void setContext(Context context) {
		this.aContext = context;
		// Must come before isBlueToothReady or startCommunication, since both read
		// bluetoothManager to get the adapter.
		bluetoothManager = (BluetoothManager) aContext.getSystemService(Context.BLUETOOTH_SERVICE);
	}

	@Override
	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * 檢查藍牙是否存在，不暗亮藍芽
	 * 
	 * @return
	 */
	@Override
	public boolean isBlueToothReady() {
		if (mBluetoothAdapter == null) {
			try {
				// If setContext was never called, bluetoothManager is null; the resulting
				// exception is caught here and the method reports false.
				mBluetoothAdapter = bluetoothManager.getAdapter();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		if (mBluetoothAdapter == null)
			return false;
		else
			return true;
	}

	/**
	 * 檢查藍牙是否存在且可用
	 * 
	 * @return
	 */
	private boolean prepareBluetoothAdapter() {
		if (D) {
			Log.d(TAG, "prepareBluetoothAdapter");
		}

		if (mBluetoothAdapter == null) {
			try {
				mBluetoothAdapter = bluetoothManager.getAdapter(); // Get
																	// BLE
																	// Adapter
				if (D) {
					Log.d(TAG, "prepareBLEAdapter");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mBluetoothAdapter == null) {
			// 藍牙 adapter 錯誤
			mHandler.obtainMessage(1005).sendToTarget();
			return false;
		}
		
	       //連接狀態Callback
	       mLeScanCallback =
	                new BluetoothAdapter.LeScanCallback() {
	        	@Override
	            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

    				// Devices with a null name are dropped by the filter check below.
    				if(device == null) return;
    				
                    Log.i(TAG, "LeScanCallback called,device="+device+",rssi="+rssi);
	             	 ScanRecord.parseScanRecord(scanRecord);
    		    	if (filterFoundBTDevice(device.getName())) {
						BTInfo aBTInfo = new BTInfo();
						aBTInfo.setDeviceAddress(device.getAddress());
						aBTInfo.setDeviceName(device.getName());
						aBTInfo.setType(BluetoothDevice.DEVICE_TYPE_LE);
						boolean bNewDevice = true;
						// Addresses are compared case-insensitively, so one device seen again in
						// later scan results is not added twice.
						for (BTInfo aInfo : aOnlineDeviceList) {
							Log.i(TAG,
									"aInfo=" + aInfo.getDeviceAddress()
											+ ",aBTInfo="
											+ aBTInfo.getDeviceAddress());
							if (aInfo.getDeviceAddress().equalsIgnoreCase(
									aBTInfo.getDeviceAddress())) {
								bNewDevice = false;
							}
						}
						if (bNewDevice) {
							aOnlineDeviceList.add(aBTInfo);

							// 1002: 連線到所有搜尋到的設備
							if (iDefaultDiscoveryMode == 1002) {
								bDeviceFound = true;
								Message aMsg = mHandler
										.obtainMessage(1004);
								Bundle aBundle = new Bundle();

								// Each 1004 message carries a one-item list of its own with the new device.
								aOneOnlineDeviceList = new ArrayList<BTInfo>();
								aOneOnlineDeviceList.add(aBTInfo);

								aBundle.putParcelableArrayList("ONLINE_DEVICE_LIST",
										aOneOnlineDeviceList);
								aMsg.setData(aBundle);
								mHandler.sendMessage(aMsg);

							// 1001: 連線找到的第一台設備
							} else if (iDefaultDiscoveryMode == 1001) {
								// In mode 1001 the list reaches size 1 only on the first accepted
								// device, so only that device is reported. Later devices are still
								// added to the list but send no message.
								if (aOnlineDeviceList.size() == 1) {
									Message aMsg = mHandler
											.obtainMessage(1004);
									Bundle aBundle = new Bundle();

									aBundle.putParcelableArrayList(
											"ONLINE_DEVICE_LIST",
											new ArrayList<BTInfo>(aOnlineDeviceList));
									aMsg.setData(aBundle);
									mHandler.sendMessage(aMsg);
								}
								bDeviceFound = true;
							}
						}
					}
	            }

	        };
	
		return true;
	}

	/**
	 * 目前thread狀態
	 * 
	 * @return
	 */
	@Override
	public boolean isRunning() {
		return bRun;
	}

	/**
	 * 停止藍牙通訊
	 */
	@Override
	public void stopCommunication() {
		if (D)
			Log.d(TAG, "stopBTCommunication()");
		
		clearData();
		
		// Message 10002 tells the handler that communication has stopped.
		mHandler.obtainMessage(10002).sendToTarget();
		bRun = false;
	}

	/**
	 * 開始藍牙通訊
	 * 
	 * @throws Exception
	 */
	@Override
	public void startCommunication() throws Exception {

		// Both context and handler are needed: the context for the adapter, the handler for every
		// status message.
		if (aContext == null || mHandler == null) {
			throw new Exception("context or handler cannot be null");
		}

		// A second start while bRun is true does nothing, so it never restarts a scan that is
		// already running.
		if (isRunning()) {
			return;
		}

		aOnlineDeviceList.clear();

		if (D)
			Log.d(TAG, "startBTCommunication()");
		
		// Set before the adapter check; if the check fails, stopCommunication clears it again.
		bRun = true;
		
		// 檢查藍牙是否有開啟
		if (!prepareBluetoothAdapter()) {
			stopCommunication();
		} else {
		    // When the adapter is off, no scan starts here and bRun is cleared, so a later start
		    // scans once the adapter is on.
		    if( !mBluetoothAdapter.isEnabled() )
		    {
				// 詢問使用者是否開啟藍芽裝置
				mHandler.obtainMessage(1006).sendToTarget();
				// Message 1006 goes out before enable() is called. bRun is then cleared, so the
				// caller must start again once the adapter is on.
				mBluetoothAdapter.enable();
				bRun = false;
		    }
		    else {
				doDiscovery();
			
				// Message 10001 reports that scanning has started.
				mHandler.obtainMessage(10001).sendToTarget();
		    }
		}
	}


	protected void clearData() {

        // Reset BluetoothGlobal service to prepare to start
        bRun = false;
        
		bDeviceFound = false;
		
		if (aOnlineDeviceList != null)
			aOnlineDeviceList.clear();

		// The scan is stopped only if one is running; the pending 12-second timeout is removed
		// below, so it cannot fire after the data is cleared.
		if (isDiscovering)
			mBluetoothAdapter.stopLeScan(mLeScanCallback);

		isDiscovering = false;

		if (mScanTimeoutRunnable != null)
			mHandler.removeCallbacks(mScanTimeoutRunnable);

		bCancelDiscovery = true;
	}

	/**
	 * 檢查是否為藍芽搜尋模式
	 * 
	 * @return
	 */
	@Override
	public boolean isDiscovering() {
		return isDiscovering;
	}

	/**
	 * 取消搜尋
	 */
	@Override
	public void cancelDiscovery() {

		if (mBluetoothAdapter != null) {
			bCancelDiscovery = true;
			// 移除尚未送出的「找不到設備」訊息
			mHandler.removeMessages(1007);
		}

		// 停止搜尋設備會影響現行的連線狀態
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				
				if (D)
					Log.d(TAG, "cancelDiscovery()");
				bRun = true;

				isDiscovering = false;
			}
		}, 10);

	}

	/**
	 * 開啟藍芽搜尋
	 */
	@Override
	public void doDiscovery() {

		// Each scan starts with an empty list and no device found, so a device seen in an earlier
		// scan is reported again.
		bDeviceFound = false;
		aOnlineDeviceList.clear();

		if (mBluetoothAdapter != null) {
			// 如果已經在搜尋模式中，則先取消搜尋
			if (isDiscovering()) {
				mHandler.removeMessages(1007);
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				isDiscovering = false;
			}

			// 等待100毫秒，讓取消搜尋的動作完成
			try {
				// Blocks the calling thread for 100 ms whenever an adapter exists, even if no scan
				// was running.
				Thread.sleep(100);
			} catch (Exception e) {

			}
		}

		if (D)
			Log.d(TAG, "doDiscovery()");
		bRun = true;

		// 開始搜尋藍芽
		try {
			// Removing the previous timeout keeps it from stopping this new scan early.
			if (mScanTimeoutRunnable != null)
				mHandler.removeCallbacks(mScanTimeoutRunnable);
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			isDiscovering = true;
			
            // Each scan posts one of these; a new scan or clearData removes the pending one, so
            // it fires 12 s after the start of the current scan.
            mScanTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                	//Handler to stop scanning after 12 seconds
                    
                    isDiscovering = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
	                Log.i(TAG, "device found?"+bDeviceFound);
	                // The 1007 message is delayed 100 ms, so a cancelDiscovery made in that window
	                // can still remove it.
	                if (!bDeviceFound) {
	    				Message aMsg = mHandler.obtainMessage(1007);
	    				mHandler.sendMessageDelayed(aMsg, 100);
	    			}
	                // Message 1011 marks the end of the scan in every case, whether or not a
	                // device was found.
	                mHandler.obtainMessage(1011).sendToTarget();
                }
            };
            mHandler.postDelayed(mScanTimeoutRunnable, 12000L);		
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 過濾藍牙名字
	 * 
	 * @param vFilter
	 */
	@Override
	public void setBlueToothDeviceNameFilter(Vector<String> vFilter) {
		this.aFilter = vFilter;
	}

	/**
	 * 過濾藍牙名字
	 * 
	 * @param name
	 * @return
	 */
	private boolean filterFoundBTDevice(String name) {

		boolean bPass = false;

		if (name != null && aFilter != null) {

			for (String aFound : aFilter) {
				// This is a substring test: with filter {"681TC"}, the name "HL-681TC-01" passes
				// and "HL-620" does not.
				if (name.indexOf(aFound) != -1) {
					bPass = true;
					break;
				}
			}
		}

		return bPass;
	}

	/**
	 * 搜尋藍牙的模式
	 * 1002 連線到所有搜尋到的設備
	 * 1001 連線找到的第一台設備
	 */
	private int iDefaultDiscoveryMode = 1001;
	
	/**
	 * 設定搜尋藍牙的模式
	 * 
	 * @param iDiscoveryMode
	 */
	@Override
	public void setDiscoveryMode(int iDiscoveryMode) {
		// Any int is stored. Values other than 1001 and 1002 make the callback collect devices
		// without sending 1004 or setting bDeviceFound, so every scan ends with 1007.
		iDefaultDiscoveryMode = iDiscoveryMode;
	}

	/**
	 * 取得目前的連線模式
	 * 
	 * @return
	 */
	@Override
	public int getDiscoveryMode() {
		return iDefaultDiscoveryMode;
	}

	/**
	 * These pairing options have fixed return values, and their setters store nothing.
	 */
	@Override
	public boolean getAutoPair() {
		return false;
	}

	@Override
	public boolean getSkipIfNotPaired() {
		return false;
	}

	@Override
	public void useBLEonly(boolean bBLEonly) {
	}

	@Override
	public void setAutoPair(boolean bAutoPair) {
	}

	@Override
	public void setSkipIfNotPaired(boolean bSkipIfNotPaired) {
	}
}
