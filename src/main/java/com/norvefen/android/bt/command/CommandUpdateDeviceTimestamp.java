/*
 * Builds a seven-byte command from 0xA1 and the current local year, month, day, hour, minute and
 * second, one byte each, taken once at construction. It then waits up to five reply bytes for
 * 0x66. That byte posts the bytes received so far with code 2005, and a 3000 ms timeout posts code
 * 2006.
 */
package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.tools.bp.BPRawDataParser;

import java.util.Arrays;
import java.util.Calendar;

public class CommandUpdateDeviceTimestamp extends BTCommands {
	protected static final String  TAG="H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;


	protected int iDataLength = 0;
	protected byte[] byteData = null;
	protected byte[] byteCmd = null;
	public CommandUpdateDeviceTimestamp()
	{
		BTCommand aTCommand1 = new BTCommand();
		
		byteCmd = new byte[7];
		byteCmd[0] = (byte)0xA1;
		// Calendar.getInstance uses the default time zone and locale, so the fields are local time
		// at the moment the object is created, not when it is sent.
		Calendar aCalendar = Calendar.getInstance();
		/* the year is sent as an offset from 2000 */
		byteCmd[1] = (byte)(aCalendar.get(Calendar.YEAR) - 2000); 
		// Calendar.MONTH counts from 0, so the first month is sent as 1.
		byteCmd[2] = (byte)(aCalendar.get(Calendar.MONTH) + 1);
		byteCmd[3] = (byte)(aCalendar.get(Calendar.DAY_OF_MONTH )); 
		// HOUR_OF_DAY gives 0 to 23.
		byteCmd[4] = (byte)(aCalendar.get(Calendar.HOUR_OF_DAY));
		byteCmd[5] = (byte)(aCalendar.get(Calendar.MINUTE)); 
		byteCmd[6] = (byte)(aCalendar.get(Calendar.SECOND));
		if(D)Log.i(TAG,"CommandUpdateDeviceTimestamp cmd = "+BPRawDataParser.getHex(byteCmd,byteCmd.length));
		
		aTCommand1.setCommandString(byteCmd);
		
		addCommand(aTCommand1);
		
		// Allows 3000 ms for the 0x66 reply.
		setTimeout(3000);
		initData();
	}
	private void initData() {
		iDataLength = 0;
		// Only the first five reply bytes are stored and checked for 0x66.
		byteData = new byte[5];
		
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


			// Any of the first five bytes equal to 0x66 ends the transfer. For example, 0x66 as
			// the third byte gives a three-byte Data array with all three bytes.
			if((byte)iData == (byte)0x66)
			{
				if(mCallBackHandler != null)
				{
					Message msg = mCallBackHandler.obtainMessage(2005,1,-1);
					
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
	 * Posts code 2006 with only BTInfo if 0x66 never arrived, then marks the command finished.
	 */
	@Override
	public void handleTimeout() {
		if(!bFinished)
		{
			if(mCallBackHandler != null)
			{
				Message msg = mCallBackHandler.obtainMessage(2006,1,-1);
				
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
