/*
 * Downloads the device's stored measurement memory as one byte stream and hands it to the callback
 * handler once it is complete. The constructor queues "BT:9" with a 1400 ms delay, then "BT:0",
 * and sets a 22000 ms timeout. On the 25th byte getData reads the user count and the records per
 * user, and from them derives the expected total size. It writes "BT:1" or "BT:2" when an 0xF7
 * 0xF8 pair ends the first or second user block. The final pair, at or past the total size,
 * delivers message 2044; otherwise handleTimeout delivers 2045.
 */
package com.norvefen.android.bt.command.bpm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bpm.NoBTWriterException;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.command.BTCommand;
import com.norvefen.android.bt.command.BTCommands;
import com.norvefen.tools.bp.BPRawDataParser;

import java.util.Arrays;

/**
 * 獲得全部的登錄記錄 <br>
 * Command: "BT:9" <br>
 * 1. 取登錄記錄訊息, 并解析出有幾個用戶, <br>
 *    每個用戶有幾個記錄; <br>
 *    using BPRawDataParser.getTotalUsersByMemType(int iRestData) <br>
 *    using BPRawDataParser.getMaxRecordByMemType(int iRestData) <br>
 */
public class CommandGetDeviceAllRecords extends BTCommands
{
	protected static final String TAG = "H&L-BaseLib-BlueTooth";
	protected static final boolean D = true;
	
	protected boolean bRun = false;
	protected int iDataLength = 0;
	protected byte [] byteData = null;
	
	protected int iTotalUsers = 1;
    protected int iMaxRecords = 0;
	/**
	 * Placeholder size, used only until the 25th byte replaces it with the real one.
	 */
	protected int iTotalSize = 32 + 255;
	
	public CommandGetDeviceAllRecords()
	{
		super();
      	
		BTCommand aCmd = new BTCommand();
      	aCmd.setCommandString("BT:9".getBytes());
      	aCmd.setDelayTime(1400);
		this.addCommand(aCmd);
		
		BTCommand bCmd = new BTCommand();
		bCmd.setCommandString("BT:0".getBytes());
		this.addCommand(bCmd);	
		
		this.setTimeout(22000);
		initData();
	}

	private void initData()
	{
		bRun = false;
		iDataLength = 0;
		byteData = new byte[2048];
	}
	@Override
	public boolean isDataTransferingCompleted()
	{
		return bFinished;
	}

	@Override
	public void getData(int oneByte, Object uuid)
	{
		if(uuid != null && !uuid.toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb")) return;
		{
			iDataLength++;
			// Bytes past the 2048-byte buffer are counted but not stored.
			if(iDataLength > byteData.length) return;
			
			byteData[iDataLength - 1] = (byte)oneByte;
			
			// Byte index 22 holds the memory type in its low five bits.
			if(iDataLength == 25) // get usrinfo
			{
			  iTotalUsers = BPRawDataParser.getTotalUsersByMemType(byteData[22] & 0x1F);			
			  iMaxRecords = BPRawDataParser.getMaxRecordByMemType(byteData[22] & 0x1F);
			  // Example: 2 users with 60 records each give 32 + 32 + 960 - 8 = 1016 bytes.
			  iTotalSize =  32 + 16 * iTotalUsers + iTotalUsers * iMaxRecords * 8 - 8;
			  if(D) Log.i(TAG, "iTotalUsers=" + iTotalUsers + ",iMaxRecords=" + iMaxRecords + ",totalsize=" + iTotalSize);
			}
			
			// end of the first user's block: request the second user
			if(iTotalUsers == 2 || iTotalUsers == 3)
			{		
			  // Window for the end of the first user block. With 60 records it runs from 520 up to
			  // 1016 bytes, and the last two bytes received must be 0xF7 then 0xF8.
			  if(iDataLength >= (8 * iMaxRecords) + 40 
			  && iDataLength < (8 * 2 * iMaxRecords) + 56)
			  {
			   
				  if(!bFinished && (byte)oneByte == (byte)0xF8 
					 && byteData[iDataLength - 0x02] == (byte)0xF7)
			     {
				     if(D) Log.d(TAG, "BT:1");	
				     try {
				    	 // A failed write ends the command at once, since the remaining blocks
				    	 // will never arrive.
				    	 aBTChat.write("BT:1".getBytes()); 
		             } catch (NoBTWriterException e) {
					   e.printStackTrace();
					   handleTimeout();
		             }	
		        		
		          }// end if  				  
			   }// end if 
			}// end if 	

			// end of the second user's block: request the third user
			if(iTotalUsers == 3)
			{		
			  // Window for the end of the second block. For 3 users with 60 records it runs from
			  // 1016 up to the total of 1512.
			  if(iDataLength >= (8 * 2 * iMaxRecords) + 56 
			  && iDataLength < iTotalSize )
			  {
			   
				   if(!bFinished && (byte)oneByte == (byte)0xF8 
						  && byteData[iDataLength - 0x02] == (byte)0xF7)
			      {
				     if(D) Log.d(TAG, "BT:2");	
				     try {
				    	 aBTChat.write("BT:2".getBytes()); 
		             } catch (NoBTWriterException e) {
					   e.printStackTrace();
					   handleTimeout();
		             }	    		
		          }// end if  				  
			   }// end if 
			}// end if 	

		    // Completion needs both the expected size and the same 0xF7 0xF8 pair, so a pair found
		    // inside an earlier window only triggers the next request.
		    if(iDataLength >= iTotalSize)
		    {	
		    	if(!bFinished && ((byte)oneByte == (byte)0xF8 && byteData[iDataLength - 0x02] == (byte)0xF7))
		        {
		       
		    		 if(mCallBackHandler != null)
			    	 {
			    		 Message msg = mCallBackHandler.obtainMessage(2044, 1, -1);
			    		 Bundle bundle = new Bundle();
			    		 bundle.putByteArray("Data", Arrays.copyOf(byteData, iDataLength));
			    		 bundle.putParcelable("BTInfo", this.aBTInfo);
			    		 msg.setData(bundle);
			    		 mCallBackHandler.sendMessage(msg);
			    	 }
			    	 bFinished = true;
		        }// end reading completed			  
		    }// end if 
		}
	}

	@Override
	public void sendExtraCommands(Object info)
	{
	}

	@Override
	public void setCallBackHandler(Handler callBackHandler)
	{
		mCallBackHandler = callBackHandler;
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
				Message msg = mCallBackHandler.obtainMessage(2045, 1, -1);
				Bundle bundle = new Bundle();
				bundle.putParcelable("BTInfo", aBTInfo);
				msg.setData(bundle);
				mCallBackHandler.sendMessage(msg);
			}
	        bFinished = true;
	    }		
	}
}
