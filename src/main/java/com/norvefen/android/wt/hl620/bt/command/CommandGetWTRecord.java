/*
 * Reads one response from a connected device byte by byte and reports the outcome to a callback
 * Handler. getData accepts only bytes tagged with one characteristic UUID, or untagged ones. It
 * stores them in an 18-byte buffer and chooses the result from the first and sixth bytes and the
 * length so far. A leading 0x56, or a 0x33 frame with a second byte above 9, is sent as failure
 * 2040. A frame whose sixth byte is 0x55 is sent as result 2039 once 17 bytes have arrived, and
 * handleTimeout sends 2041 if neither has happened. The caller can turn the result bytes into a
 * WTRecord with getWTRecord.
 */
package com.norvefen.android.wt.hl620.bt.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fromtw.android.tools.HexToInteger;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.command.BTCommands;
import com.norvefen.tools.wt.hl620.WTRecord;

import java.util.Arrays;

public class CommandGetWTRecord extends BTCommands {

	protected static final String TAG = "H&L-BaseLib-BlueTooth";

	// Debugging
	protected static final boolean D = true;

	/**
	 * Records which kind of frame is arriving: 33 from a leading 0x33 byte, 55 from 0x55 as the
	 * sixth byte. It stays 0 until one of those is seen.
	 */
	private int iCommandStatus;

	public static final int COMMAND_STATUS_33 = 33;
	public static final int COMMAND_STATUS_55 = 55;


	protected int iDataLength = 0;
	protected byte[] byteData = null;
	
	protected byte[] byteCmd = null;

	public CommandGetWTRecord() {
		
		if (D)
			Log.i(TAG, "CommandGetWTRecord cmd = null");
				
		// 60000 is the limit after which handleTimeout reports 2041 unless a result was already
		// sent.
		setTimeout(60000);
		initData();
	}

	private void initData() {

		iDataLength = 0;

	    // The longest frame this class handles is 17 bytes, so one slot is spare.
	    byteData = new byte[18];
	}
	
	@Override
	public void setCallBackHandler(Handler handler) {
		mCallBackHandler = handler;
	}

	@Override
	public void getData(int iData, Object o) {

		// Bytes from any other characteristic are ignored, and so are their counts; a null tag is
		// accepted.
		if (o != null && !o.toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb")) {
			return;
		}

		iDataLength++;
		// The count keeps growing past the buffer size, so once it passes 18, every later byte is
		// dropped.
		if (iDataLength > byteData.length) {
			return;
		}

		byteData[iDataLength - 1] = (byte) iData;
		
		if (!bFinished) {

			// A 0x56 first byte is a failure at once; without a callback handler it is not marked
			// finished.
			if (byteData[0] == (byte) 0x56 && iDataLength == 1) {
				if (mCallBackHandler != null) {
					Message aMsg = mCallBackHandler
							.obtainMessage(2040, 1, -1);
					Log.i(TAG, "BlueToothGlobal.MESSAGE_STATUS_WT_HL620_FAIL, data="
							+ HexToInteger.getHexToString(Arrays.copyOf(
									byteData, iDataLength)));
					Bundle aBundle = new Bundle();
					aBundle.putByteArray("Data",
							Arrays.copyOf(byteData, iDataLength));
					aBundle.putParcelable("BTInfo", aBTInfo);
					aMsg.setData(aBundle);
					mCallBackHandler.sendMessage(aMsg);
					
					iDataLength = 0;
					bFinished = true;
				}
			} else if (byteData[0] == (byte) 0x33 && iDataLength == 1) {
				iCommandStatus = COMMAND_STATUS_33;
			} else if (byteData[iDataLength - 1] == (byte) 0x55 && iDataLength == 6) {
				iCommandStatus = COMMAND_STATUS_55;
			}
			
			if (iCommandStatus == COMMAND_STATUS_33 && iDataLength == 5) {

				// For example, after 33 0A xx xx xx the second byte is 10, above 9, so 2040 is
				// sent; a second byte of 09 lets bytes keep arriving.
				if ((byteData[1] & 0xFF) > 0x09) {
					if (mCallBackHandler != null) {
						Message aMsg = mCallBackHandler
								.obtainMessage(
										2040,
										1, -1);
						Log.i(TAG, "BlueToothGlobal.MESSAGE_STATUS_WT_HL620_FAIL, data="
								+ HexToInteger.getHexToString(Arrays.copyOf(
										byteData, iDataLength)));
						Bundle aBundle = new Bundle();
						aBundle.putByteArray("Data",
								Arrays.copyOf(byteData, iDataLength));
						aBundle.putParcelable("BTInfo", aBTInfo);
						aMsg.setData(aBundle);
						mCallBackHandler.sendMessage(aMsg);
						
						iDataLength = 0;
						bFinished = true;
					}
				}
				
			} else if (iCommandStatus == COMMAND_STATUS_55 && iDataLength == 17) {

				if (mCallBackHandler != null) {
					Message aMsg = mCallBackHandler
							.obtainMessage(2039, 1, -1);
					Log.i(TAG, "BlueToothGlobal.MESSAGE_STATUS_WT_HL620, data="
							+ HexToInteger.getHexToString(Arrays.copyOf(
									byteData, iDataLength)));
					Bundle aBundle = new Bundle();
					aBundle.putByteArray("Data",
							Arrays.copyOf(byteData, iDataLength));
					aBundle.putParcelable("BTInfo", aBTInfo);
					aMsg.setData(aBundle);
					mCallBackHandler.sendMessage(aMsg);
					
					// The count is reset, but because bFinished is now true, later bytes are
					// stored without sending any further message.
					iDataLength = 0;
					bFinished = true;
				}
			}
		}
	}
	
	
	/**
	 * 取得使用者的資料
	 * @param aData
	 * @return
	 * @throws Exception
	 */
	public static WTRecord getWTRecord(final byte[] aData) throws Exception {
		
		// Parsing of the 17-byte "Data" array is left entirely to WTRecord.calculateWTRecord.
		return WTRecord.calculateWTRecord(aData);
	}

	@Override
	public boolean isDataTransferingCompleted() {
		return bFinished;
	}

	@Override
	public void setBTInfo(BTInfo aBTInfo) {
		this.aBTInfo = aBTInfo;

	}

	@Override
	public BTInfo getBTInfo() {
		return this.aBTInfo;
	}

	@Override
	public void handleTimeout() {
		// A timeout after a result has been sent is ignored. Otherwise the command is marked
		// finished even without a callback handler, so nothing later can report a result.
		if (!bFinished) {
			if (mCallBackHandler != null) {
				Message aMsg = mCallBackHandler
						.obtainMessage(2041,
								1, -1);
				Bundle aBundle = new Bundle();
				aBundle.putParcelable("BTInfo", aBTInfo);
				aMsg.setData(aBundle);
				mCallBackHandler.sendMessage(aMsg);
			}
			bFinished = true;
		}
	}

	@Override
	public void sendExtraCommands(Object oExtraCommands) {
		
	}
}
