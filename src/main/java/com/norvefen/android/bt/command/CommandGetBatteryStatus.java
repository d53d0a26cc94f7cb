/*
 * Sends the single byte 0xB1 to ask for battery status. The first reply byte from the 0000fff4
 * characteristic is forwarded to the callback handler as what 2049. If nothing arrives within 1500
 * ms, what 2050 is sent instead. Both paths check and set bFinished, so at most one of these
 * messages goes out.
 */
package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norvefen.android.bt.BTInfo;

import java.util.Arrays;

/**
 * Task to query the battery status of the connected device.
 * */
public class CommandGetBatteryStatus extends BTCommands {
	protected final static String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	

	protected int iDataLength = 0;
	/**
	 * The constructor calls initData, which replaces this 20-byte array with a one-byte buffer, so
	 * only one reply byte is ever kept.
	 */
	protected byte[] byteData = new byte[20];

    
	/**
	 * Constructor
	 * 
	 * */
	public CommandGetBatteryStatus()
	{
		BTCommand c = new BTCommand();
		c.setCommandString(new byte[]{(byte)0xB1});
		addCommand(c);
		setTimeout(1500);
		initData();
	}
	
	private void initData()
	{
		iDataLength = 0;
		byteData = new byte[1];
	}

	@Override
	public void sendExtraCommands(Object mBTCommArg) {
	}
	

	@Override
	public boolean isDataTransferingCompleted() {
		return bFinished;
	}


	/**
	 * Receives the single status byte and reports it to the callback handler.
	 * @param iData
	 * @param mBTCommArg
	 */
	@Override
	public void getData(int iData, Object mBTCommArg) 
	{
		if(mBTCommArg != null && !mBTCommArg.toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb"))return;
		iDataLength += 1;
		// Bytes after the first are counted but neither stored nor reported.
		if(iDataLength > byteData.length)return;
		byteData[iDataLength-1] = (byte)iData;
    	// iDataLength is at least 1 here, so the first stored byte always completes the command.
    	if(iDataLength >= 1  && !this.bFinished)
		{
			if(mCallBackHandler != null)
			{
				Message msg = mCallBackHandler.obtainMessage(2049,1,-1);
		        Bundle bundle = new Bundle();
		        bundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));
		        bundle.putParcelable("BTInfo", aBTInfo);
		        msg.setData(bundle);	
		        mCallBackHandler.sendMessage(msg);  
			}
			// Set even without a handler, which stops the timeout from reporting failure
			// afterwards.
			this.bFinished = true;
		}
	}

	@Override
	public void setCallBackHandler(Handler h) {
		mCallBackHandler = h;
		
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
		// Does nothing if the status byte was already reported.
		if(!bFinished)
		{
			if(mCallBackHandler != null)
			{
				Message msg = mCallBackHandler.obtainMessage(2050,1,-1);
			     Bundle bundle = new Bundle();
		    	 bundle.putParcelable("BTInfo", aBTInfo);
		    	 msg.setData(bundle);		
		         mCallBackHandler.sendMessage(msg);	
			}
			bFinished = true;
		}	
	}

}
