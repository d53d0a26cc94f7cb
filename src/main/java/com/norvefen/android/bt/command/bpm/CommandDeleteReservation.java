/*
 * Builds a five-byte request that clears reservation data for one user zone or for all of them,
 * then waits for a short reply. The constructor queues the request and sets a 3000 ms timeout.
 * getData stores up to two reply bytes and reports success through the callback handler when an
 * 0x5A byte arrives; handleTimeout reports failure if none did. Both paths set bFinished, and once
 * it is set neither path sends again.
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

import java.util.Arrays;

public class CommandDeleteReservation extends BTCommands
{
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	
	protected int iDataLength = 0;
	protected byte [] byteData = null;
	protected byte [] byteCmd = null;
	protected int iUserZone = 0x00;

	public CommandDeleteReservation(int iUZ)
	{
		super();
      	
		BTCommand aCmd = new BTCommand();
		
		// The layout is 0xAA, 0xFF, a zone byte, then two zero bytes. A zone of 0 (ALL_DELETED)
		// becomes 0x0F; any other value keeps only its low two bits, so 2 gives 0x02 and 5 gives
		// 0x01.
		byteCmd = new byte[5];
		byteCmd[0] = (byte)0xAA;
		byteCmd[1] = (byte)0xFF;
		iUserZone = iUZ;
		if(iUZ == 0x00) byteCmd[2] = 0x0F;
		else byteCmd[2] = (byte)((byte)iUZ & 0x3);	
		byteCmd[3] = 0x00;
		byteCmd[4] = 0x00;
      	if(D) Log.i(TAG, "CommandRemoteStarting cmd = " + BPRawDataParser.getHex(byteCmd, byteCmd.length));
		
		aCmd.setCommandString(byteCmd);
		this.addCommand(aCmd);
		
		this.setTimeout(3000);
		initData();
	}
	/**
	 * Queues no command and sets no timeout, so outside callers must use the zone constructor.
	 */
	private CommandDeleteReservation()
	{
		
	}

	private void initData()
	{
		iDataLength = 0;
		byteData = new byte[2];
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
			// The counter keeps growing past the two-byte buffer, so later bytes are neither
			// stored nor able to trigger completion.
			if(iDataLength > byteData.length) return;
			byteData[iDataLength - 1] = (byte)oneByte;
			
			if(bFinished) return;
			if((byte)oneByte == (byte)0x5A)
			{
				if(mCallBackHandler != null)
				{
					// arg1 carries the zone as the caller passed it, not the masked byte that was
					// sent.
					Message msg = mCallBackHandler.obtainMessage(2021, this.iUserZone, -1);
					Bundle bundle = new Bundle();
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
	public boolean isDataTransferingCompleted()
	{
		return bFinished;
	}
	public static final int RESERVATION_1_DELETE = 1;
	public static final int RESERVATION_2_DELETE = 2;
	public static final int RESERVATION_3_DELETE = 3;
	public static final int ALL_DELETED = 0;
	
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
				Message msg = mCallBackHandler.obtainMessage(2022, this.iUserZone, -1);
				Bundle bundle = new Bundle();
				bundle.putParcelable("BTInfo", aBTInfo);
				msg.setData(bundle);
				mCallBackHandler.sendMessage(msg);
			}
			bFinished = true;
	    }
	}
	
	@Override
	public void sendExtraCommands(Object info)
	{
	}
}
