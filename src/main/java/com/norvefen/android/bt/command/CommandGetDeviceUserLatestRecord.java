/*
 * Sends "BT:9" and then "BT:" plus a zone, and collects the reply into a 2100-byte buffer with the
 * same per-byte flow as getData elsewhere. In auto mode, when the 30th byte arrives, the header is
 * parsed to learn the device's current user, and the second command is replaced so that it names
 * that user. An F7 F8 pair after byte 287 posts the collected bytes with code 2026. A header parse
 * error posts code 7, and a timeout posts code 2027. getLatestRecords parses the posted array and
 * keeps only the last record.
 */
package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fromtw.android.tools.ByteUtils;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.HeadDataParser;
import com.norvefen.tools.bg.BGHeader;
import com.norvefen.tools.bg.BGRawDataParser;
import com.norvefen.tools.bg.BGValues;
import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.bp.BPRawDataParser;
import com.norvefen.tools.bp.BPValues;

import java.util.Arrays;

public class CommandGetDeviceUserLatestRecord extends BTCommands {
	protected static final String  TAG="H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	
	protected boolean bRun = false;
	protected int iDataLength = 0;
	protected byte[] byteData = null;
	/**
	 * False by default, in which case the zone given to the constructor or to setUserZone is used
	 * unchanged.
	 */
	private boolean bAutoFetchDataAccrodingToDeviceCurrentUser = false;

	public CommandGetDeviceUserLatestRecord(String strUserZone){
		BTCommand aTCommand1 = new BTCommand();
		aTCommand1.setCommandString("BT:9".getBytes());
		// The delay after the first command is 1200 ms here, and the zone string is never parsed
		// to an int.
		aTCommand1.setDelayTime(1200);
		
		
		addCommand(aTCommand1);
		
		BTCommand aTCommand2 = new BTCommand();
		aTCommand2.setCommandString(("BT:" + strUserZone).getBytes());
		
		addCommand(aTCommand2);
		
		setTimeout(9000);
		initData();
	}
	public CommandGetDeviceUserLatestRecord() {
		this("0");
	}
	
	/**
	 * Replaces only the bytes of the second command. The buffer, timeout and finished state are
	 * left as they are.
	 */
	public void setUserZone(String strUserZone)
	{
		this.getCommandList().get(1).setCommandString(("BT:" + strUserZone).getBytes());
	}
	
	private void initData() {
		bRun = false;
		iDataLength = 0;
		byteData = new byte[2100];
		
	}

	public boolean isDataTransferingCompleted() {

		return bFinished;
	}
	
	/**
	 * Reads the user from a parsed BP header. Any other header type gives 0, and a malformed
	 * header throws DataFormatException.
	 */
	private int getDeviceCurrentUser(byte[] byteData) throws DataFormatException{
		Object aBPHeader = CommandGetDeviceUserLatestRecord.parseHeaderHexData(byteData);
		if(aBPHeader instanceof BPHeader){
			return ((BPHeader)aBPHeader).getCurrentUser();}
		return 0;
	}
	
	public void setFectDataAccordingToDeviceCurrentUser(boolean bAutoFecthDataAccrodingToDeviceCurrentUser)
	{
		bAutoFetchDataAccrodingToDeviceCurrentUser = bAutoFecthDataAccrodingToDeviceCurrentUser;
	}
	public boolean getFectDataAccordingToDeviceCurrentUser()
	{
		return bAutoFetchDataAccrodingToDeviceCurrentUser;
	}
	
	public void getData(int iData, Object objUUID) {
		
		if(objUUID != null){
			if(!objUUID.toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb"))
				return;
		}
		iDataLength++;
		if(iDataLength > byteData.length) {

			return;}
		byteData[iDataLength - 1] = (byte) (iData);
		// By this point the header bytes that parseHeaderHexData reads from offset 8 are in the
		// buffer. For example, a header that reports user 2 turns the second command into "BT:2".
		if(bAutoFetchDataAccrodingToDeviceCurrentUser && iDataLength == 30) //wait for the 30th byte of datas
		{
			int iDeviceCurrentUser = 0;
				try {
					iDeviceCurrentUser = getDeviceCurrentUser(byteData);
				} catch (DataFormatException e ) {
					// A parse failure posts code 7 with the exception text as Data and marks the
					// command finished, so the end check below no longer posts 2026.
					Message msg = mCallBackHandler.obtainMessage(7,1,-1);
					
					Bundle bundle = new Bundle ();
					
					bundle.putByteArray("Data", e.getMessage().getBytes());
					bundle.putParcelable("BTInfo", aBTInfo);
					msg.setData(bundle);
			        
					mCallBackHandler.sendMessage(msg);
					bFinished = true;
				} 
				
				// The old second command is removed and the new one is appended, so the list keeps
				// two commands with the new one last.
				aCommandList.remove(1);
				
				BTCommand aTCommand2 = new BTCommand();
				aTCommand2.setCommandString(("BT:"+iDeviceCurrentUser).getBytes());
				addCommand(aTCommand2);
		}
		

		
		
		// The same end rule applies: at least 288 bytes, then 0xF8 directly after 0xF7.
		if(iDataLength > 287 && !bFinished)
		{
			
			if((byte)iData == (byte)0xF8
					&&
					byteData[iDataLength - 2] == (byte)0xF7 )
			{
				if(mCallBackHandler != null)
				{
					Message msg = mCallBackHandler.obtainMessage(2026,1,-1);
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
	public void setCallBackHandler(Handler handler) {
		 
		mCallBackHandler = handler;
	}

	public void sendExtraCommands(Object data) {
		
	}
	/**
	 * Takes the last entry of the parsed record list as the latest record. A null or empty BP list
	 * returns null. For example, three parsed records return the third.
	 */
	public static Object getLatestRecords(Object aHeaderDataParserProvider,byte[] data) throws DataFormatException {
		
		if(aHeaderDataParserProvider instanceof BPHeader){
			BPValues aBPValues = BPRawDataParser.getInstance().parseValuesHexData((BPHeader)aHeaderDataParserProvider, ByteUtils.subbytes(data, 40, data.length-8));
			if(aBPValues != null && aBPValues.getRecordList() != null && aBPValues.getRecordList().size() > 0)
				return aBPValues.getRecordList().get(aBPValues.getRecordList().size()-1);
			else
				return null;
		}else if(aHeaderDataParserProvider instanceof BGHeader){
			// The BG slice runs from 40 up to 40 plus six bytes per record, the same bounds used
			// in CommandGetDeviceRecords.
			BGValues aBGValues = BGRawDataParser.getInstance().parseValuesHexData((BGHeader)aHeaderDataParserProvider, ByteUtils.subbytes(data, 40, ((BGHeader)aHeaderDataParserProvider).getRecords()*6 + 40));
			if(aBGValues.getRecordList().size() > 0)
				return aBGValues.getRecordList().get(aBGValues.getRecordList().size() - 1);
			return null;
		}
		return null;
	}
	public static Object parseHeaderHexData(byte[] byteData) throws DataFormatException {
		return HeadDataParser.getInstance().parseHeaderHexData(ByteUtils.subbytes(byteData, 8, 24));
	}
	public void setBTInfo(BTInfo aBTInfo) {
		this.aBTInfo = aBTInfo;
	}
	public BTInfo getBTInfo() {
		return aBTInfo;
	}
	
	/**
	 * A timeout before completion posts code 2027 with only BTInfo and marks the command finished.
	 */
	@Override
	public void handleTimeout() {
		if(!bFinished)
		{

			if(mCallBackHandler != null)
			{
				Message msg = mCallBackHandler.obtainMessage(2027,1,-1);
				
				Bundle bundle = new Bundle ();
				bundle.putParcelable("BTInfo", aBTInfo);
				msg.setData(bundle);
		       
				mCallBackHandler.sendMessage(msg);
			}
			bFinished = true;
		}
	}
	
}
