/*
 * Sends a two-byte command built from 0x40 and a caller-given standby value, then waits for one
 * reply byte. A first byte of 0x41 posts code 2035 with that byte. Otherwise nothing completes
 * until the 800 ms timeout posts code 2036.
 */
package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.tools.bp.BPRawDataParser;

import java.util.Arrays;

public class CommandSetBTStandByTime extends BTCommands {
	protected static final String  TAG="H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;


	protected int iDataLength = 0;
	protected byte[] byteData = null;
	protected byte[] byteCmd = null;
	/**
	 * Being private, the no-argument constructor means every instance is built with a standby byte
	 * and a queued command.
	 */
	private CommandSetBTStandByTime ()
	{

	}

	public CommandSetBTStandByTime(byte aByteScreenOnToAdvertiseSec){
		BTCommand aTCommand1 = new BTCommand();
		
		/* 0x40 = Set BT Standby Time, followed by the standby time byte */
		byteCmd = new byte[2];
		byteCmd[0] = (byte)0x40;
		byteCmd[1] = aByteScreenOnToAdvertiseSec;
		if(D)Log.i(TAG,"CommandSetBTStandByTime cmd = "+BPRawDataParser.getHex(byteCmd,byteCmd.length));

		
		aTCommand1.setCommandString(byteCmd);
		
		addCommand(aTCommand1);
		
		// Allows 800 ms for the reply.
		setTimeout(800);
		initData();
	}
	private void initData() {
		iDataLength = 0;
		// The buffer holds one byte, so only the first reply byte is stored and checked. Later
		// bytes are counted and dropped.
		byteData = new byte[1];
		
	}
	public void setCallBackHandler(Handler handler) {
		 
		mCallBackHandler = handler;
	}
	public void getData(int iData, Object objUUID) {
		if(objUUID != null){
			if(!objUUID.toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb"))
				return;
		}
		
		iDataLength++;
		if(iDataLength > byteData.length) {

			return;
		
		}
		byteData[iDataLength - 1] = (byte) (iData);
		if(!bFinished)
		{


			// Completes only when that first byte is 0x41. Any other first byte leaves the command
			// waiting for the timeout.
			if((byte)iData == (byte)0x41)
			{
				if(mCallBackHandler != null)
				{
					Message msg = mCallBackHandler.obtainMessage(2035,1,-1);
					
					Bundle bundle = new Bundle ();
					bundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));
					bundle.putParcelable("BTInfo", aBTInfo);
					msg.setData(bundle);
			        
					mCallBackHandler.sendMessage(msg);
				}
				bFinished = true;
			}
		}

		
		
		
	}

	@Override
	public boolean isDataTransferingCompleted() {
		return bFinished;
	}
	public void setBTInfo(BTInfo aBTInfo) {
		this.aBTInfo = aBTInfo;
	}
	public BTInfo getBTInfo() {
		return aBTInfo;
	}
	/**
	 * Posts code 2036 with only BTInfo if 0x41 was never seen, then marks the command finished.
	 */
	@Override
	public void handleTimeout() {
		if(!bFinished)
		{
			if(mCallBackHandler != null)
			{
				Message msg = mCallBackHandler.obtainMessage(2036,1,-1);
				
				Bundle bundle = new Bundle ();
				bundle.putParcelable("BTInfo", aBTInfo);
				msg.setData(bundle);
		        
				mCallBackHandler.sendMessage(msg);
			}
			bFinished = true;
		}
	}
	@Override
	public void sendExtraCommands(Object data) {
		
	}
}
