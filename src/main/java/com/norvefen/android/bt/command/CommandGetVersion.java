/*
 * Sends the single command "BT:V" and gathers up to 20 reply bytes. From the 10th byte on, a 0x42
 * followed by 0x54 ends the transfer and posts the bytes with code 2003. A timeout of 1500 ms
 * posts code 2004 instead. parseValuesHexData turns the posted bytes into a FirmwareVersion
 * holding them as text.
 */
package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.tools.FirmwareVersion;

import java.util.Arrays;

public class CommandGetVersion extends BTCommands {
	protected static final String  TAG="H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;


	protected int iDataLength = 0;
	/**
	 * Bytes after the 20th are counted but not stored, so a reply whose end pair falls past byte
	 * 20 is never detected and ends by timeout.
	 */
	protected byte[] byteData = new byte[20];

	public CommandGetVersion(){
		BTCommand aTCommand1 = new BTCommand();
		aTCommand1.setCommandString("BT:V".getBytes());
		
		addCommand(aTCommand1);
		
		setTimeout(1500);
		initData();
	}
	private void initData() {
		iDataLength = 0;
		byteData = new byte[20];
		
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
		// For example, 0x42 at byte 11 and 0x54 at byte 12 end the transfer and give a 12-byte
		// Data array.
		if(iDataLength >= 10 && !bFinished)
		{


			if((byte)iData == (byte)0x54
					&&
					byteData[iDataLength - 2] == (byte)0x42 )
			{
				if(mCallBackHandler != null)
				{
					Message msg = mCallBackHandler.obtainMessage(2003,1,-1);
					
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

	/**
	 * Decodes the whole array, end bytes included, with the platform default charset.
	 */
	public static FirmwareVersion parseValuesHexData(byte[] byteData) {

		FirmwareVersion aFirmwareVersion = new FirmwareVersion(); 
		aFirmwareVersion.setVersionInfo(new String(byteData));
		return aFirmwareVersion;
	}

	@Override
	public boolean isDataTransferingCompleted() {
		return bFinished;
	}
	public void sendExtraCommands(Object data) {
		
	}
	public void setBTInfo(BTInfo aBTInfo) {
		this.aBTInfo = aBTInfo;
	}
	public BTInfo getBTInfo() {
		return aBTInfo;
	}
	/**
	 * If the end pair never came, posts code 2004 with only BTInfo and marks the command finished.
	 */
	@Override
	public void handleTimeout() {
		if(!bFinished)
		{

			if(mCallBackHandler != null)
			{
				Message msg = mCallBackHandler.obtainMessage(2004,1,-1);
				
				Bundle bundle = new Bundle ();
				bundle.putParcelable("BTInfo", aBTInfo);
				msg.setData(bundle);
		        
				mCallBackHandler.sendMessage(msg);
			}

			bFinished = true;
		}
	}

}
