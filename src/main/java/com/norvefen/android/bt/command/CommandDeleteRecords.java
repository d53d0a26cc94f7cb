/*
 * Sends a two-byte delete request (0xA9 followed by the zone value) and waits for a five-byte
 * reply from the 0000fff4 characteristic. The constructor queues the command, sets a 3000 ms
 * timeout and sizes the reply buffer. getData then stores the bytes one at a time. When the fifth
 * byte is 'Y', it sends a message with what 2007 and the zone as arg1, carrying the reply bytes
 * and BTInfo. Otherwise handleTimeout later sends what 2008. The bFinished flag is checked by both
 * paths, so at most one of the two messages is sent.
 */
package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.tools.bp.BPRawDataParser;

import java.util.Arrays;

public class CommandDeleteRecords extends BTCommands{
	protected final static String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	

	/**
	 * data transfer format:
	 * Offset | 	length 	| Content	| Description
	 * 0-3	|	4		| Check Sum	|	Check Sum
	 * 4	|	1 		| Stx or Nak| 0x59='Y' means success, 0x15='Nak' means failed
	 * */
	protected int iDataLength = 0;
	protected byte[] byteData = null;
	protected byte[] byteCmd = null;
	
	/**
	 * Echoed as arg1 of both result messages so the receiver can tell which zone a reply belongs
	 * to.
	 */
	protected int iUserZone = 0;
	
	public static final int ALL_DELETED = 0;
	public static final int USER_1_DELETE = 1;
	public static final int USER_2_DELETE = 2;
	public static final int USER_3_DELETE = 3;
	
    private CommandDeleteRecords()
    {
    	
    }
    
	/**Constructor
	 * @param iUserZone is the zone to be deleted,Possible Value: ALL_DELETED, USER_1_DELETE, USER_2_DELETE, USER_3_DELETE 
	 * */
	public CommandDeleteRecords(int iUserZone)
	{
		this.iUserZone = iUserZone;
		BTCommand c = new BTCommand();
		byteCmd   = new byte[2];
		byteCmd[0] = (byte)0xA9;
    	// The zone is narrowed to a single byte, so ALL_DELETED through USER_3_DELETE go out as
    	// 0x00 to 0x03.
    	byteCmd[1] = (byte)iUserZone;
		if(D)Log.i(TAG,"CommandRemoteStarting cmd = " + BPRawDataParser.getHex(byteCmd, byteCmd.length));
    	c.setCommandString(byteCmd);
    	this.addCommand(c);
    	setTimeout(3000);
        initData();       
	}
	
	
	private void initData()
	{
		iDataLength = 0;
		// Five bytes match the reply layout: four checksum bytes, then the status byte.
		byteData = new byte[5];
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
		// Bytes tagged with any other characteristic are ignored; a null tag is accepted as a
		// reply byte.
		if(mData != null && !mData.toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb")) return;
		iDataLength += 1;
		// Bytes past the fifth are counted but not stored, so a longer reply cannot overrun the
		// buffer or trigger completion a second time.
		if(iDataLength > byteData.length)return;
		byteData[iDataLength-1] = (byte)iData;
		// Only a 'Y' at offset 4 completes. A Nak never completes, so a
		// failure is reported only through the timeout.
		if(!this.bFinished && iDataLength == byteData.length &&
			  (byteData[iDataLength-1]== (byte)'Y'))
	    {			
			if(mCallBackHandler != null)
			{					
			     // arg1 carries the zone and arg2 is unused (-1).
			     Message msg = mCallBackHandler.obtainMessage(2007,iUserZone,-1);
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


	@Override
	public void handleTimeout() {
		// Skipped once the success message has gone out, so a late timeout never reports failure
		// after success.
		if(!bFinished)
		{
			if(mCallBackHandler != null)
			{
				Message msg = mCallBackHandler.obtainMessage(2008,iUserZone,-1);
			     Bundle bundle = new Bundle();
		    	 bundle.putParcelable("BTInfo", aBTInfo);
		    	 msg.setData(bundle);		
		         mCallBackHandler.sendMessage(msg);	
			}
			bFinished = true;
		}			
	}

}
