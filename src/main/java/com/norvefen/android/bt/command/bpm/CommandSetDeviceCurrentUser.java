/*
 * Sends a two-byte command that selects the device's current user, then waits up to two seconds.
 * The outcome goes to the callback handler with the user index as arg1: 2037 when the reply holds
 * 0xA6 or 'g', and 2038 on timeout. Either outcome sets bFinished, so the other one is not posted
 * afterwards.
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

public class CommandSetDeviceCurrentUser extends BTCommands {

	protected static final boolean D = true;
	protected static final String TAG = "H&L-BaseLib-BlueTooth"; 
	protected int iDataLength = 0;
	protected byte[] byteData = null;
	protected byte[] byteCmd = null;
	protected int iCurrentUser = 0;
	
	/**
	 * The private no-argument constructor makes callers supply a user index.
	 */
	@SuppressWarnings("unused")
	private CommandSetDeviceCurrentUser() {};
	
	public CommandSetDeviceCurrentUser(int iUser){
		BTCommand aBTCommand = new BTCommand();
		byteCmd = new byte[2];
		byteCmd[0] = (byte) 0xA5;
		
		iCurrentUser = iUser;
		// User indices 0, 1 and 2 map to second bytes 0x04, 0x08 and 0x0C; the index is also kept
		// for the reply messages.
		if (iCurrentUser == 0) {
			byteCmd[1] = (byte) 0x04;
		} else if (iCurrentUser == 1) {
			byteCmd[1] = (byte) 0x08;				
		} else if (iCurrentUser == 2) {
			byteCmd[1] = (byte) 0x0C;				
		}
		if (D) Log.i(TAG, "CommandSetDeviceCurrentUser cmd = " + BPRawDataParser.getHex(byteCmd, byteCmd.length));
		aBTCommand.setCommandString(byteCmd);
		addCommand(aBTCommand);
		setTimeout(2000);	// 2 sec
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

		// Only the first two reply bytes are stored. Later ones are counted but dropped before the
		// 0xA6/'g' check, so a terminating byte in position three or later is never seen.
		if (iDataLength > byteData.length) return;

		byteData[iDataLength - 1] = (byte) bit;

		if (!bFinished) {
			if (((byte) bit) == (byte) 0xA6 || ((byte) bit) == (byte) 'g') {
				// Get data				
				if (mCallBackHandler != null) {
					Message mMsg = mCallBackHandler.obtainMessage(2037, iCurrentUser, -1);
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
				Message mMsg = mCallBackHandler.obtainMessage(2038, iCurrentUser, -1);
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
