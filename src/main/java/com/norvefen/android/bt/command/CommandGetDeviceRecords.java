/*
 * Sends a two-step request, first "BT:9" and then "BT:" plus a user zone, and gathers the bytes
 * that come back into a 2048-byte buffer. getData receives one byte per call. When byte 25 arrives
 * it either takes the user the device reports in byte 8 (auto mode) or writes the requested user
 * into byte 8. Once more than 287 bytes are in, the pair F7 F8 ends the transfer and the bytes are
 * posted to the callback handler. If that never happens, handleTimeout posts a failure message
 * instead. bFinished ensures at most one of the two posts. The static parsers then cut the header
 * and the record bytes out of the posted array.
 */
package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fromtw.android.tools.ByteUtils;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.HeadDataParser;
import com.norvefen.tools.bg.BGHeader;
import com.norvefen.tools.bg.BGRawDataParser;
import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.bp.BPRawDataParser;

import java.util.Arrays;

public class CommandGetDeviceRecords extends BTCommands {
	protected static final String  TAG="H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	
	protected boolean bRun = false;
	/**
	 * Counts every byte accepted by getData, including bytes past the end of the buffer that are
	 * dropped. It is also the length of the array handed to the callback.
	 */
	protected int iDataLength = 0;
	protected byte[] byteData = null;
	/**
	 * When true, the zone the device reports at byte 25 replaces the requested one. When false,
	 * the requested zone is written into byte 8 of the buffer.
	 */
	private boolean bAutoFetchDataAccrodingToDeviceCurrentUser= false;
	/**
	 * Only the values 0, 1 and 2 change byte 8 in getData. Any other value leaves that byte as
	 * received.
	 */
	protected int iCurrentUser = 0;
	
	/**
	 * A non-numeric zone makes this constructor throw from Integer.parseInt, because unlike the
	 * setters it does not catch that.
	 */
	public CommandGetDeviceRecords(String strUserZone){
		BTCommand aTCommand1 = new BTCommand();
		aTCommand1.setCommandString("BT:9".getBytes());
		aTCommand1.setDelayTime(1400);
		
		addCommand(aTCommand1);
		
		iCurrentUser = Integer.parseInt(strUserZone);
		
		BTCommand aTCommand2 = new BTCommand();
		aTCommand2.setCommandString(("BT:" + strUserZone).getBytes());
		
		addCommand(aTCommand2);
		
		// Allows 9000 ms for the whole exchange, and initData provides an empty 2048-byte buffer.
		setTimeout(9000);
		initData();
	}
	
	public CommandGetDeviceRecords() {
		this("0");
	}
	
	/**
	 * Rewrites only the second command in place. If parsing fails, the old iCurrentUser is kept
	 * but the command still gets the raw string. If the command list has no index 1, the failure
	 * is logged, not thrown.
	 */
	private void setInternalUserZone(String strUserZone){
		try {
			iCurrentUser = Integer.parseInt(strUserZone);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			this.getCommandList().get(1).setCommandString(("BT:" + strUserZone).getBytes());
		} catch (Exception e1) {
			if(D) Log.w(TAG,"this command(CommandGetDeviceRecords) had been used before , please re-allocate a new object and setInternalUserZone must use before aBlueToothDeviceConnection.sendCommand ");
		}
	}
	/**
	 * Rebuilds both commands from scratch, sets the timeout again and discards any bytes already
	 * received. bFinished is not reset, so an instance that has finished stays finished.
	 */
	public void setUserZone(String strUserZone)
	{
		try {
			iCurrentUser = Integer.parseInt(strUserZone);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			this.getCommandList().clear();
			
			BTCommand aTCommand1 = new BTCommand();
			aTCommand1.setCommandString("BT:9".getBytes());
			aTCommand1.setDelayTime(1400);
			
			addCommand(aTCommand1);
			
			BTCommand aTCommand2 = new BTCommand();
			aTCommand2.setCommandString(("BT:" + strUserZone).getBytes());
			
			addCommand(aTCommand2);
			
			setTimeout(9000);
			initData();
		} catch (Exception e1) {
			if(D) Log.w(TAG,"this command(CommandGetDeviceRecords) had been used before , please re-allocate a new object and setUserZone must use before aBlueToothDeviceConnection.sendCommand ");
		}
	}
	public void setFectDataAccordingToDeviceCurrentUser(boolean bAutoFecthDataAccrodingToDeviceCurrentUser)
	{
		bAutoFetchDataAccrodingToDeviceCurrentUser = bAutoFecthDataAccrodingToDeviceCurrentUser;
	}
	public boolean getFectDataAccordingToDeviceCurrentUser()
	{
		return bAutoFetchDataAccrodingToDeviceCurrentUser;
	}
	private void initData() {
		bRun = false;
		iDataLength = 0;
		byteData = new byte[2048];
		
	}

	public boolean isDataTransferingCompleted() {

		return bFinished;
	}

	/**
	 * Maps 0x00, 0x10 and 0x20 to users 0, 1 and 2. Any other value in byte 8 also gives 0.
	 */
	private int getDeviceCurrentUser(byte[] byteData) {
		int iCurrentUser = 0;
		if( (byteData[8]& 0x00FF) == 0x00){
			iCurrentUser = 0;
		}else if( (byteData[8]&0x00FF) == 0x10){
			iCurrentUser = 1;
		}else if( (byteData[8] & 0x00FF) == 0x20){
			iCurrentUser = 2;
		}
		return iCurrentUser;
	}
	
	public void getData(int iData, Object objUUID) {
		
		// A null UUID is accepted. Otherwise only bytes from the characteristic with exactly this
		// UUID string (case ignored) are counted.
		if(objUUID != null){
			if(!objUUID.toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb"))
				return;
		}
		// The counter is increased before the bounds check, so the 2049th byte and all later ones
		// are counted but not stored.
		iDataLength++;
		if(iDataLength > byteData.length) {


			return;}
		byteData[iDataLength - 1] = (byte) (iData);
		/* current User        byteData[8]    0x00 ----> Individual 0    0x10  ---->  Individual 1    0x20  ---->  Individual 2 */

	
		if(iDataLength == 25 && ((byteData[8]&0x00FF) == 0x00 || (byteData[8]&0x00FF) == 0x10 || (byteData[8]&0x00FF) == 0x20)){	

		  // This branch runs only when the 25th byte arrives and byte 8 holds one of the three
		  // user codes. For example, 0x10 in auto mode sets iCurrentUser to 1 and the second
		  // command to "BT:1".
		  if(bAutoFetchDataAccrodingToDeviceCurrentUser ){
	                   iCurrentUser = getDeviceCurrentUser(byteData);
	                   setInternalUserZone("" + iCurrentUser);
		   }
		  else {
			   // Outside auto mode, byte 8 is overwritten with the code of the requested user, so
			   // the delivered header shows that user.
			   if( iCurrentUser == 0 )
				     byteData[8] = 0x00;
			   else if ( iCurrentUser == 1 )
				     byteData[8] = 0x10;
			   else if ( iCurrentUser == 2 )
				      byteData[8] = 0x20;
		   }
		}
		
		// The end check starts only from the 288th byte, so an F7 F8 pair that appears earlier
		// does not end the transfer.
		if(iDataLength > 287 && !bFinished)
		{
			
			if((byte)iData == (byte)0xF8
					&&
					byteData[iDataLength - 2] == (byte)0xF7 )
			{
				if(mCallBackHandler != null)
				{
					// The message code is 2001. arg1 is first set to 1 and then replaced with
					// 1001, and arg2 stays -1.
					Message msg = mCallBackHandler.obtainMessage(2001,1,-1);
					msg.arg1 = 1001;
					
					Bundle bundle = new Bundle ();
					
					// The copy holds exactly the bytes received, end pair included. For example,
					// F7 F8 as bytes 299 and 300 gives a 300-byte array.
					bundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));
					bundle.putParcelable("BTInfo", aBTInfo);
					msg.setData(bundle);
			        
					mCallBackHandler.sendMessage(msg);
				}
				// Setting this stops further end checks and keeps handleTimeout from posting.
				bFinished = true;
				
			}
		}


	}

	@Override
	public void setCallBackHandler(Handler handler) {
		 
		mCallBackHandler = handler;
	}

	public void sendExtraCommands(Object data) {
		
	}
	
	/**
	 * Record values start at offset 40 of the posted array. For BP the slice bound is
	 * data.length-8. For BG it is 40 plus six bytes per record, so 10 records give 100. Any other
	 * header type returns null.
	 */
	public static Object parseValuesHexData(Object aHeaderDataParserProvider,byte[] data) throws DataFormatException {
		if(aHeaderDataParserProvider instanceof BPHeader){
			return BPRawDataParser.getInstance().parseValuesHexData((BPHeader)aHeaderDataParserProvider, ByteUtils.subbytes(data, 40, data.length-8));
		}else if(aHeaderDataParserProvider instanceof BGHeader){
			return BGRawDataParser.getInstance().parseValuesHexData((BGHeader)aHeaderDataParserProvider, ByteUtils.subbytes(data, 40, ((BGHeader)aHeaderDataParserProvider).getRecords()*6 + 40));
		}
		return null;
	}

	/**
	 * Takes the header from offset 8 with 24 as the second bound and leaves its type (BP or BG) to
	 * HeadDataParser.
	 */
	public static Object parseHeaderHexData(byte[] byteData) throws DataFormatException {
		return HeadDataParser.getInstance().parseHeaderHexData(ByteUtils.subbytes(byteData, 8, 24));
	}

	@Override
	public void setBTInfo(BTInfo aBTInfo) {
		this.aBTInfo = aBTInfo;
	}
	@Override
	public BTInfo getBTInfo() {
		return aBTInfo;
	}
	/**
	 * If the end pair never came, posts code 6 carrying only BTInfo and marks the command
	 * finished, so a late end pair is ignored.
	 */
	@Override
	public void handleTimeout() {
		if(!bFinished)
		{

			if(mCallBackHandler != null)
			{
				Message msg = mCallBackHandler.obtainMessage(6,1,-1);
				
				Bundle bundle = new Bundle ();
				bundle.putParcelable("BTInfo", aBTInfo);
				msg.setData(bundle);
		        
				mCallBackHandler.sendMessage(msg);
			}

			bFinished = true;
		}
	}

}
