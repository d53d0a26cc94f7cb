/*
 * Builds a five-byte command that sets one of three reservation slots to an hour and minute taken
 * from a four-digit string, then waits three seconds for the device's 'Z' reply. A 'Z' among the
 * first two reply bytes posts 2009, and a timeout posts 2010, each with the slot number as arg1.
 * Whichever comes first sets bFinished and blocks the other.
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
import java.util.Calendar;

public class CommandTimeReservation extends BTCommands {

	protected static final boolean D = true;
	protected static final String TAG = "H&L-BaseLib-BlueTooth"; 
	protected int iDataLength = 0;
	protected byte[] byteData = null;
	protected byte[] byteCmd = null;
	public static final int RESERVATION_1 = 1;
	public static final int RESERVATION_2 = 2;
	public static final int RESERVATION_3 = 3;
	
	private int iTimeZone = 0;
	@SuppressWarnings("unused")
	private CommandTimeReservation(){};
	public CommandTimeReservation(int iZone,String strTime) throws ReservationFormatException{
		
		// Rejects "0000" and slots outside 1 to 3 before anything is built; a null strTime throws
		// NullPointerException here. A string shorter than four characters, or text that parseInt
		// rejects, fails below with StringIndexOutOfBoundsException or NumberFormatException.
		if (strTime.equals("0000") || iZone > 3 || iZone < 1) {
			// simple illegal reservation format verify
			bFinished = true;
			throw new ReservationFormatException();
		}
		iTimeZone = iZone;
		BTCommand aBTCommand = new BTCommand();
		byteCmd = new byte[5];
		byteCmd[0] = (byte) 0xAA;
		Calendar.getInstance();
		byteCmd[1] = (byte)  0x01;
		// For slots 1 to 3 the mask leaves the value unchanged, so slot 2 gives 0x02.
		byteCmd[2] = (byte) ((byte) iZone & 0x03);			
		// Example: "0730" yields hour byte 7 and minute byte 30.
		byteCmd[3] = (byte) Integer.parseInt(strTime.substring(0,2));	// hour
		byteCmd[4] = (byte) Integer.parseInt(strTime.substring(2,4));	// minute
		
		if (D) Log.i(TAG, "CommandRemoteStarting cmd = " + BPRawDataParser.getHex(byteCmd, byteCmd.length));
		aBTCommand.setCommandString(byteCmd);
		addCommand(aBTCommand);
		setTimeout(3000);	// 3 sec
		initData();		
	}

	private void initData() {
		iDataLength = 0;
		byteData = new byte[2];	
	}

	@Override
	public void setCallBackHandler(Handler mHandler) {
		mCallBackHandler = mHandler;
	}

	@Override
	public void getData(int bit, Object extra) {
		if (extra != null && !extra.toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb")) {
			return;
		}
		iDataLength++;

		// Only two reply bytes are stored; a 'Z' arriving after them is ignored.
		if (iDataLength > byteData.length) return;

		byteData[iDataLength - 1] = (byte) bit;

		if (!bFinished) {
			if (((byte) bit) == (byte) 'Z') {
				// Get data				
				if (mCallBackHandler != null) {
					Message mMsg = mCallBackHandler.obtainMessage(2009, iTimeZone, -1);
					Bundle bData = new Bundle();
					bData.putByteArray("Data", Arrays.copyOf(byteData, iDataLength)); 
					bData.putParcelable("BTInfo", aBTInfo);
					mMsg.setData(bData);
					mCallBackHandler.sendMessage(mMsg);
				}
				bFinished = true;
			} 
		}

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
		return aBTInfo;
	}

	@Override
	public void handleTimeout() {	
		if (!bFinished) {
			if (mCallBackHandler != null) {
				Message mMsg = mCallBackHandler.obtainMessage(2010, iTimeZone, -1);
				Bundle bData = new Bundle();
				bData.putParcelable("BTInfo", aBTInfo);
				mMsg.setData(bData);
				mCallBackHandler.sendMessage(mMsg);
			}
			bFinished = true;
		}
	}

	@Override
	public void sendExtraCommands(Object object) {
	}
}
