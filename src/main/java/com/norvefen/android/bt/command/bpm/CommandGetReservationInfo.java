/*
 * Asks the device for its three reservation times with a single ASCII '0' byte and returns the raw
 * reply through the callback handler. getData buffers up to 20 bytes. Once at least ten have
 * arrived and the first is ASCII '1', it sends message 2031. handleTimeout sends 2032 if nothing
 * finished within 1200 ms. parseValuesHexData then turns the delivered bytes into a
 * ReservationInfo.
 */
package com.norvefen.android.bt.command.bpm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.command.BTCommand;
import com.norvefen.android.bt.command.BTCommands;
import com.norvefen.tools.bp.BPRawDataParser;
import com.norvefen.tools.bp.ReservationInfo;

import java.util.Arrays;

/**
 * BPM 獲得本機預約資料<P>
 * 1. one byte command pass, came back data parse using parseValuesHexData<P>
 * 2. The result data object such as ReservationInfo<P>
 */
public class CommandGetReservationInfo extends BTCommands
{
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	
	protected int iDataLength = 0;
	protected byte [] byteData = new byte[20];
	
	public CommandGetReservationInfo()
	{
		super();
		
		byte [] getUID = {(byte)'0'};
		
		BTCommand aCmd = new BTCommand();
      	aCmd.setCommandString(getUID);
		this.addCommand(aCmd);
		
		if(D) Log.i(TAG, "CommandRemoteStarting cmd = " + BPRawDataParser.getHex(getUID, getUID.length));
		this.setTimeout(1200);
		initData();
	}
	

	private void initData()
	{
		iDataLength = 0;
		byteData = new byte[20];
	}
	
	@Override
	public void setCallBackHandler(Handler callBackHandler)
	{
		mCallBackHandler = callBackHandler;
	}

	@Override
	public void getData(int oneByte, Object uuid)
	{
		if(uuid != null && !uuid.toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb")) return;
		{
			iDataLength++;
			if(iDataLength > byteData.length) return;
			byteData[iDataLength - 1] = (byte)oneByte;
			
			// Ten bytes is the minimum parseValuesHexData reads (indexes 0 through 9). A reply
			// that starts with anything other than '1' never completes here.
			if(iDataLength >= 0x0A && !bFinished && byteData[0] == '1')
			{
				if(mCallBackHandler != null)
				{
					Message msg = mCallBackHandler.obtainMessage(2031, 1, -1);
					Bundle bundle = new Bundle();
					bundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength)); 
					bundle.putParcelable("BTInfo", aBTInfo);
					msg.setData(bundle);
					mCallBackHandler.sendMessage(msg);
					
					// Completion is marked only inside the handler check, so without a handler the
					// command stays open until handleTimeout closes it.
					bFinished = true;
				}
			}
			
		}
	}
	
	/**
	 * Reads three slots, each a flag byte followed by hour and minute, at offsets 1, 4 and 7, and
	 * fills reservation slots 1 to 3. A flag of 0x01 yields an HHMM string, so hour 7 and minute
	 * 30 become "0730"; any other flag yields "FFFF". The array needs at least ten bytes, or
	 * indexing throws ArrayIndexOutOfBoundsException.
	 */
	public static ReservationInfo parseValuesHexData(byte [] data) 
	{
		 ReservationInfo info = new ReservationInfo();
		 Log.i(TAG, "CommandGetReservationInfo parseValuesHexData byte 1 = " + data[1]);
		 if(data[1] == 0x01)
		 {
			 String sh = "";
			 String sm = "";
			 // Values below 10 get a leading zero so the hour and minute each keep two digits.
			 sh = data[2] < 10 ? "0" + data[2] : "" + data[2];
			 sm = data[3] < 10 ? "0" + data[3] : "" + data[3];
			 info.setReservationTime(1, sh + sm);
		 }
		 else
		 {
			 info.setReservationTime(1, "FFFF");
		 }
		 
		 
		 if(data[4] == 0x01)
		 {
			 String sh = "";
			 String sm = "";
			 sh = data[5] < 10 ? "0" + data[5] : "" + data[5];
			 sm = data[6] < 10 ? "0" + data[6] : "" + data[6];
			 info.setReservationTime(2, sh + sm);
		 }
		 else
		 {
			 info.setReservationTime(2, "FFFF");
		 }
		 
		 if(data[7] == 0x01)
		 {
			 String sh = "";
			 String sm = "";
			 sh = data[8] < 10 ? "0" + data[8] : "" + data[8];
			 sm = data[9] < 10 ? "0" + data[9] : "" + data[9];
			 info.setReservationTime(3, sh + sm);
		 }
		 else
		 {
			 info.setReservationTime(3, "FFFF");
		 }
		 
		return info;
	}
	
	
	@Override
	public boolean isDataTransferingCompleted()
	{
		return bFinished;
	}

	@Override
	public void sendExtraCommands(Object info)
	{
	}

	@Override
	public void setBTInfo(BTInfo aInfo)
	{
		this.aBTInfo = aInfo;	
	}

	@Override
	public BTInfo getBTInfo()
	{
		return this.aBTInfo;
	}

	@Override
	public void handleTimeout()
	{
		if(!bFinished)
		{
			if(mCallBackHandler != null)
			{
				Message msg = mCallBackHandler.obtainMessage(2032, 1, -1);
				Bundle bundle = new Bundle();
				bundle.putParcelable("BTInfo", aBTInfo);
				msg.setData(bundle);
				mCallBackHandler.sendMessage(msg);
			}
			bFinished = true;
	    }
	}
}
