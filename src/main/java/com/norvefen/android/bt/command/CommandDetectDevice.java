/*
 * Sends the ASCII command "BT:9" to ask the device for its header and collects up to 35 reply
 * bytes from the 0000fff4 characteristic. When the terminating pair 0xF7 0xF8 arrives, getData
 * waits iCompleteTime and parses the bytes into a DeviceType. It then sends what 2011 with that
 * DeviceType and the BTInfo. If no terminator arrives within 3000 ms, handleTimeout sends what
 * 2012 instead. Both paths check and set bFinished, so at most one result message goes out. The
 * static converters can also be applied to header bytes obtained elsewhere.
 */
package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fromtw.android.tools.ByteUtils;
import com.norvefen.android.DeviceType;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.HeadDataParser;
import com.norvefen.tools.bg.BGHeader;
import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.thermo.IrHeader;

import java.util.Arrays;

/**Task to detect the connected device type.
 * */
public class CommandDetectDevice extends BTCommands {
	protected final static String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	
	protected boolean bRun = false;
	protected int iDataLength = 0;
	protected byte[] byteData = null;
	private int iCompleteTime = 500; // delay in ms before reporting the detection result
	/**
	 * Constructor
	 * 
	 * */
	public CommandDetectDevice()
	{
		BTCommand c = new BTCommand();
		c.setCommandString("BT:9".getBytes());
		addCommand(c);
		if(D)Log.i(TAG,"CommandDetectDevice cmd = BT:9" );
		setTimeout(3000);
		initData();
	}
	
	private void initData()
	{
		bRun = false;
		iDataLength = 0;
		// A 35-byte buffer bounds the reply. Bytes beyond it are dropped, and a reply that has not
		// ended by then can only finish through the timeout.
		byteData = new byte[35];
	}

	@Override
	public boolean isDataTransferingCompleted() {
		return bFinished;
	}

	
	@Override
	public void getData(int iData, Object mBTCommArg) {
		if(mBTCommArg != null && !mBTCommArg.toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb"))return;
		iDataLength += 1;
		if(iDataLength > byteData.length)return;
		// The byte is stored before the end test, which reads this byte and the one before it. The
		// test also requires more than 28 bytes, so a 0xF7 0xF8 pair earlier in the header does
		// not end the read.
		byteData[iDataLength-1] = (byte)iData;
		// header data ends with 0xF7 0xF8
		if(iDataLength > 28 
				&& !bFinished
				&& byteData[iDataLength-1]== (byte)0xF8 
				&& byteData[iDataLength-2]== (byte)0xF7
				)
		{
			if(mCallBackHandler != null)
			{
				try {
					// The sleep blocks whichever thread is delivering bytes for 500 ms before
					// parsing. An interrupt only cuts the wait short and is swallowed.
					Thread.sleep(this.iCompleteTime);
				} catch (Exception e) {
				}
				// arg1 is fixed at 1 here and in the timeout message.
				Message msg = mCallBackHandler.obtainMessage(2011,1,-1);
			     Bundle bundle = new Bundle();
			     DeviceType aDeviceType = convertHexDataToDeviceType(Arrays.copyOf(byteData, iDataLength));
			     bundle.putParcelable("DeviceType",aDeviceType);
			     bundle.putParcelable("BTInfo", aBTInfo);
		    	 msg.setData(bundle);		
		         mCallBackHandler.sendMessage(msg);		
			}
			
			// Set even when no handler is registered, so a later timeout cannot report failure.
			bFinished = true;
		}
	}

	@Override
	public void setCallBackHandler(Handler h) 
	{
		mCallBackHandler = h;
	}

	@Override
	public void sendExtraCommands(Object mBTCommArg) {
	}
	
    public static DeviceType parseHeaderHexData(byte[] byteData)
    {
    	return convertHexDataToDeviceType(byteData);
    }
    
    
	/**
	 * Passes a slice starting at offset 8 to HeadDataParser and maps the header class to type
	 * codes: 1 for BPHeader, 2 for BGHeader and 5 for IrHeader. A DataFormatException is printed
	 * and leaves header null. That case yields NONE with -1 for current user, total users and max
	 * records, rather than an exception. A header of any other class returns the DeviceType with
	 * none of the four setters called.
	 */
	public static DeviceType convertHexDataToDeviceType(byte[] byteData)
	{
		HeadDataParser parser = HeadDataParser.getInstance();
		Object header = null;
		DeviceType aDeviceType = new DeviceType();
		try {
			header = parser.parseHeaderHexData(ByteUtils.subbytes(byteData, 8, 24));
		} catch (DataFormatException e) {
			e.printStackTrace();
		}
		if(header == null)
		{
			aDeviceType.setDeviceType(DeviceType.NONE);
			// default values for unknown device type
			aDeviceType.setCurrentUser(-1);
			aDeviceType.setTotalUsers(-1);
			aDeviceType.setMaxRecordsPerUser(-1);			
		}
		else if(header instanceof BPHeader)
		{
			aDeviceType.setDeviceType(1);
			aDeviceType.setCurrentUser(((BPHeader) header).getCurrentUser());
			aDeviceType.setMaxRecordsPerUser(((BPHeader) header).getMaxRecordsPerUser());
			aDeviceType.setTotalUsers(((BPHeader) header).getTotalUsers());
		}
		else if(header instanceof BGHeader)
		{
			aDeviceType.setDeviceType(2);
			aDeviceType.setCurrentUser(0);//BG default set as 0
			aDeviceType.setTotalUsers(1);
			aDeviceType.setMaxRecordsPerUser(((BGHeader) header).getRecords());
		}
		else if(header instanceof IrHeader)
		{
			aDeviceType.setDeviceType(5);
			aDeviceType.setCurrentUser(0);//IR default set as 0
			aDeviceType.setTotalUsers(1);
			aDeviceType.setMaxRecordsPerUser(10);//IR Max records is 10;
		}
		return aDeviceType;
	}
	

	/**
	 * 設定藍芽傳遞資訊
	 */
	@Override
	public void setBTInfo(BTInfo info) {
		aBTInfo = info;
	}


	/**
	 * 取得藍芽傳遞資訊
	 */
	@Override
	public BTInfo getBTInfo() 
	{
		return aBTInfo;
	}

	@Override
	public void handleTimeout() {
		// Does nothing if the detection result was already sent.
		if(!bFinished)
		{
			if(mCallBackHandler != null)
			{
				Message msg = mCallBackHandler.obtainMessage(2012,1,-1);
			     Bundle bundle = new Bundle();
		    	 bundle.putParcelable("BTInfo", aBTInfo);
		    	 msg.setData(bundle);		
		         mCallBackHandler.sendMessage(msg);	
			}
			bFinished = true;
		}			
	}

}
