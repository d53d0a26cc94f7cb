/*
 * Sends the one-byte 0xAC request and collects a live blood-pressure reply of at most nine bytes,
 * whose form is set by its first byte. A first byte of 0x55 leads to a full reading, delivered as
 * message 2028. A first byte of 0x56 leads to a two-byte reply, delivered as 2029. handleTimeout
 * sends 2030 if neither form completes. getBPRecord turns the delivered bytes into a record by
 * delegating to CommandRemoteStarting.
 */
package com.norvefen.android.bt.command.bpm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.command.BTCommand;
import com.norvefen.android.bt.command.BTCommands;
import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.bp.BPRawDataParser;
import com.norvefen.tools.bp.BPRecord;

import java.util.Arrays;

/**********************************************************
 * 量測中的即時血壓值<br>
 * Status byte 0x55 -> COMMAND_STATUS_55, 0x56 -> COMMAND_STATUS_56<br>
 * The raw data is returned in the bundle as "Data";<br>
 * parse it using getBPRecord<br>
 */
public class CommandGetRealTimeRecord extends BTCommands
{
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	
	protected int iDataLength = 0;
	protected byte [] byteData = null;
	protected byte [] byteCmd = null;
	
	public CommandGetRealTimeRecord()
	{
		super();
		
		BTCommand aCmd = new BTCommand();
		byteCmd = new byte[1];
		byteCmd[0] = (byte)0xAC;
		
      	if(D) Log.i(TAG, "CommandRemoteStarting cmd = " + BPRawDataParser.getHex(byteCmd, byteCmd.length));
      	
		aCmd.setCommandString(byteCmd);
		this.addCommand(aCmd);
		
		
		this.setTimeout(1000); // timeout 1 s
		initData();
	}
	
	/**
	 * These are decimal labels for iCommandStatus, not the byte values 0x55 and 0x56.
	 */
	public static final int COMMAND_STATUS_55 = 55;
	public static final int COMMAND_STATUS_56 = 56;

	/**
	 * Set only from the first byte. If that byte is neither 0x55 nor 0x56 it stays 0, nothing
	 * completes, and only the timeout ends the command.
	 */
	private int iCommandStatus = 0; // equals to COMMAND_STATUS_*
	private void initData()
	{
		iDataLength = 0;
		byteData = new byte[9];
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

			if(bFinished) return;
			// Only the first byte selects the form, so 0x55 or 0x56 arriving later is stored as
			// plain data.
			if ((byte)oneByte == (byte)0x55 && iDataLength == 0x01)
			{
                iCommandStatus = COMMAND_STATUS_55;
			}
			else if ((byte)oneByte == (byte)0x56 && iDataLength == 0x01)
			{
				iCommandStatus = COMMAND_STATUS_56;
			}

			// Reply length depends on byteData[1] read unsigned. Values up to 0x3C take the short
			// form, so 0x20 ends at 7 bytes and 0x50 ends at 9.
			if(iCommandStatus == COMMAND_STATUS_55 &&
					((iDataLength == 7 && (0x00FF & byteData[1]) <= 0x3C) 
					|| (iDataLength == 9 && (0x00FF & byteData[1]) > 0x3C)))
			{
				if(mCallBackHandler != null)
				{
					Message msg = mCallBackHandler.obtainMessage(2028, 1, -1);
					Bundle bundle = new Bundle();
					bundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength)); 
					bundle.putParcelable("BTInfo", aBTInfo);
					msg.setData(bundle);
					mCallBackHandler.sendMessage(msg);
				}
				
				bFinished = true;
			}
		    else if(iCommandStatus == COMMAND_STATUS_56 && iDataLength == 0x02)
			{
				if(mCallBackHandler != null)
				{
					Message msg = mCallBackHandler.obtainMessage(2029, 1, -1);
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
	
	public static BPRecord getBPRecord(byte [] data) throws DataFormatException
	{
		return CommandRemoteStarting.getBPRecord(data);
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
				Message msg = mCallBackHandler.obtainMessage(2030, 1, -1);
				Bundle bundle = new Bundle();
				bundle.putParcelable("BTInfo", aBTInfo);
				msg.setData(bundle);
				mCallBackHandler.sendMessage(msg);
			}				
			bFinished = true;
		}
	}
}
