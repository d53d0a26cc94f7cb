package com.norvefen.android.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bpm.NoBTWriterException;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.HeadDataParser;
import com.norvefen.tools.bg.BGRawDataParser;
import com.norvefen.tools.bg.BGRecord;
import com.norvefen.tools.bp.BPRawDataParser;
import com.norvefen.tools.bp.BPValues;

import java.util.Arrays;

/***
 * Task to get device latest record. <br>
 * */
public class CommandGetDeviceLatestRecord extends BTCommands {
	protected final static String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	

	protected int iDataLength = 0 ,iTotalDataLength = 0;
	protected byte[] byteData = null;
	protected byte[] byteCmd = null;
	
	/**
	 * Sends "BT:9", then 0xAE. The expected reply length is 41 unless a header byte changes it.
	 */
	public CommandGetDeviceLatestRecord()
	{
		byteCmd   = new byte[1];
    	byteCmd[0] = (byte)0xAE;
    	// 0xAE requests the latest record including the avg record
		if(D)Log.i(TAG,"CommandGetDeviceLatestRecord get lastest (include avg record) cmd = " + BPRawDataParser.getHex(byteCmd, byteCmd.length));
  	
		BTCommand detectCmdc = new BTCommand();
		detectCmdc.setCommandString("BT:9".getBytes());
		detectCmdc.setDelayTime(1200);
		this.addCommand(detectCmdc);
		
		// This command sits at index 1 of the list. getData rewrites it at that index.
		BTCommand c = new BTCommand();
    	c.setCommandString(byteCmd);
    	this.addCommand(c);
    	setTimeout(6000);
		initData();
		iTotalDataLength = 41;
		
	}
	
	private void initData()
	{
		iDataLength = 0;
		// 65 is the largest expected length (the 0xAD case). A 66th byte takes the timeout path.
		byteData = new byte[65];
	}

	@Override
	public void setCallBackHandler(Handler h)
	{
		mCallBackHandler = h;
	}

	protected int iDeviceType = 99;
	@Override
	public void getData(int iData, Object mData) {
		if(mData != null && !mData.toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb") ) return;
		iDataLength += 1;
		if(iDataLength > byteData.length)
		{
			// Must run before bFinished is set, because handleTimeout posts 2043 only while
			// unfinished.
			handleTimeout();
			bFinished = true;
			return;
		}
		
		byteData[iDataLength-1] = (byte) iData;

		// the 9th byte tells the device type
		if(iDataLength == 9)
		{
			// Byte 9 (index 8) is the first header byte after the 8 leading bytes. Type 2 expects
			// 40 bytes.
			iDeviceType = HeadDataParser.checkDeviceTypeByFirstByte(byteData[8]&0xff);
			if(D)Log.i(TAG,"device type=" + iDeviceType);
			if(iDeviceType == 2)
			{
				byteCmd   = new byte[1];
		    	byteCmd[0] = (byte)0xAE;
		    	this.getCommandList().get(1).setCommandString(byteCmd);
		    	iTotalDataLength = 40;
		    	if(D)Log.i(TAG,"BGM , command changed to 0xAE");
			}
			
		}else if(iDataLength==33 || iDataLength==34 || iDataLength==35)
		{
			// For type 1, 0xAE at byte 33 raises the expected length to 42.
			if(iDataLength == 33 && (byteData[iDataLength-1] ==(byte) 0xAE) && (iDeviceType == 1))
			{
				iTotalDataLength = 42;
			}
			// 0xFF at byte 33, 34 or 35 posts 2048 with the partial data and returns before the
			// length check.
			if((byteData[iDataLength-1] &0xFF )== 0xFF)
			{
				Message msg = mCallBackHandler.obtainMessage(2048,iDeviceType,-1);
			    Bundle bundle = new Bundle();
		    	bundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));
		    	bundle.putParcelable("BTInfo", aBTInfo);
		    	msg.setData(bundle);		
		        mCallBackHandler.sendMessage(msg);
		        this.bFinished = true;
		        return;
			}
		}
		
		// BP device with zone test result 0x08 switches to command 0xAD
		if(iDataLength == 23
			)
		{
			
			// Low five bits of byte 23. For example, 0x28 & 0x1F = 0x08.
			int result = byteData[22]&0x1f;
			if(result == (byte)0x08
				&& iDeviceType == 1
				)
			{
				byteCmd   = new byte[1];
		    	byteCmd[0] = (byte)0xAD;
		    	this.getCommandList().get(1).setCommandString(byteCmd);
		    	// Equals the buffer size, so the full 0xAD reply fits.
		    	iTotalDataLength = 65;
				if(D)Log.i(TAG,"BPM , command changed to 0xAD");
			}				
		}
		
				
		// Exact match only. A length skipped by the 0xFF return never reaches this point.
		if(iDataLength == iTotalDataLength)
	    {
			if(mCallBackHandler != null)
			{
				Message msg = mCallBackHandler.obtainMessage(2042,iDeviceType,-1);
			    Bundle bundle = new Bundle();
		    	bundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));
		    	bundle.putParcelable("BTInfo", aBTInfo);
		    	msg.setData(bundle);		
		        mCallBackHandler.sendMessage(msg);	
		        /**
		         * erase the last measurement data after all data read
		         * */
		        byte[] byteData = {(byte)0xA8};
		        try 
				{
					try {
						Thread.sleep(900);
					} catch (InterruptedException e) {
						// An interrupt is logged and the write still goes out.
						e.printStackTrace();
					}
		        	
					aBTChat.write(byteData);
				} catch (NoBTWriterException e) {
					e.printStackTrace();
				}
		        if(D)Log.d(TAG,"get latest record command finished!write 0xA8 to erase last measurement data");
			}
			bFinished = true;
	    } 
	}

	@Override
	public void sendExtraCommands(Object mBTCommArg) {
		
	}
	
	/**
	 * Parses the latest blood pressure record from the device data.
	 * @param <b>byteData</b> is the data from the device <br>
	 * @return {@link BPValues}  for the blood pressure value<br>
	 * @throws DataFormatException if any data check failed during the parse <br>
	 */
	public static BPValues getBPRecords(byte[] byteData) throws DataFormatException
	{
		return BPRawDataParser.getInstance().convertToDeviceLatestRecord(byteData);
	}
	
	
	/**
	 * Parses the raw byte array from the device,and get the information inside the record<br>
	 * @param <b>byteData</b> is the data from the device <br>
	 * @return {@link BGRecord} which includes the latest blood glucose meter record information<br>
	 * @throws DataFormatException if any data check failed during the parse <br>
	 */	
	public static BGRecord getBGRecord(byte[] byteData) throws DataFormatException
	{
		return BGRawDataParser.getInstance().convertToDeviceLatestRecord(byteData);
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
		if(!bFinished)
		{
			if(mCallBackHandler != null)
			{
				// arg1 is always 1 here, not the detected device type.
				Message msg = mCallBackHandler.obtainMessage(2043,1,-1);
			     Bundle bundle = new Bundle();
		    	 bundle.putParcelable("BTInfo", aBTInfo);
		    	 msg.setData(bundle);		
		         mCallBackHandler.sendMessage(msg);	
			}
			bFinished = true;
		}		
	}

}
