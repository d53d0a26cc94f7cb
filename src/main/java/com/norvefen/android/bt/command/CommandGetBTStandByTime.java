/*
 * Sends the single byte 'C' and waits up to 800 ms for a two-byte standby-time reply from the
 * 0000fff4 characteristic. When the second byte arrives and the first is 'D', getData sends what
 * 2033 with both bytes and the BTInfo. Otherwise handleTimeout sends what 2034. getBTStandByTime
 * extracts the code from the second byte of that reply.
 */
package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.tools.bp.BPRawDataParser;

import java.util.Arrays;

/**
 * 向連接的藍牙設備詢問其待命時間
 */
public class CommandGetBTStandByTime extends BTCommands 
{
	protected final static String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	

	protected int iDataLength = 0;
	protected byte[] byteData = null;
	protected byte[] byteCmd = null;
	
	/**Constructor
	 * */
	public CommandGetBTStandByTime()
	{
		BTCommand c = new BTCommand();
		byteCmd   = new byte[1];
    	byteCmd[0] = 'C';
		if(D)Log.i(TAG,"CommandGetBTStandByTime cmd = " + BPRawDataParser.getHex(byteCmd, byteCmd.length));
    	c.setCommandString(byteCmd);
    	this.addCommand(c);
    	setTimeout(800);
        initData();       
	}
	
	
	private void initData()
	{
		iDataLength = 0;
		// Two bytes: the 'D' marker and the value byte. Anything more is dropped by the length
		// check.
		byteData = new byte[2];
	}

	@Override
	public void setCallBackHandler(Handler h)
	{
		mCallBackHandler = h;
	}

	@Override
	public void sendExtraCommands(Object mBTCommArg) {
	}

	@Override
	public void getData(int iData, Object mData) {
		if(mData != null && !mData.toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb")) return;
		iDataLength += 1;
		if(iDataLength > byteData.length)return;
		byteData[iDataLength-1] = (byte)iData;
		Log.i(TAG,"CommandGetVersion length=" + iDataLength +",data=" + iData);
		// With a two-byte buffer, this test can only pass when the second byte arrives, and it
		// then checks the first byte for 'D'. A reply starting with any other byte never completes
		// and ends through the timeout.
		if(!this.bFinished && 
			 iDataLength > 1
			 &&  byteData[iDataLength-2]== (byte)'D'
			)
	    {			
			if(mCallBackHandler != null)
			{					
			     Message msg = mCallBackHandler.obtainMessage(2033,1,-1);
			     Bundle bundle = new Bundle();
		    	 bundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));
		    	 bundle.putParcelable("BTInfo", aBTInfo);
		    	 msg.setData(bundle);		
		         mCallBackHandler.sendMessage(msg);				
			}
			bFinished = true;			
    	}		
	}

	@Override
	public boolean isDataTransferingCompleted() {
		return bFinished;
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
	
	/**
	 * Returns the standby time code held in the lower 4 bits of the second byte.
	 * @param data the response data from the device
	 * @return the standby time code
	 */
	public static int getBTStandByTime(byte[] data)
	{
		// Example: a second byte of 0x35 gives 0x35 & 0x0F = 5, and the upper four bits are
		// discarded. The array must hold at least two bytes, as the 2033 payload does.
		int hex = data[1] & 0x0F;
		return hex;
	}


	@Override
	public void handleTimeout() {
		// Skipped once the 2033 message has been sent.
		if(!bFinished)
		{
			if(mCallBackHandler != null)
			{
				Message msg = mCallBackHandler.obtainMessage(2034,1,-1);
			     Bundle bundle = new Bundle();
		    	 bundle.putParcelable("BTInfo", aBTInfo);
		    	 msg.setData(bundle);		
		         mCallBackHandler.sendMessage(msg);	
			}
			bFinished = true;
		}		
	}
}
