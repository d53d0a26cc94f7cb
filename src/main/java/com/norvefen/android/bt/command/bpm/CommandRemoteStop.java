/*
 * Builds the single-byte 0xA3 command with a 1200 ms timeout. It discards every byte it receives,
 * and nothing in this class sets bFinished. handleTimeout posts no message.
 * CommandRemoteStarting.sendExtraCommands also writes this command's bytes directly to the chat.
 */
package com.norvefen.android.bt.command.bpm;

import android.os.Handler;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.command.BTCommand;
import com.norvefen.android.bt.command.BTCommands;
import com.norvefen.tools.bp.BPRawDataParser;

public class CommandRemoteStop extends BTCommands{
	protected static final boolean D = true;
	protected static final String TAG = "H&L-BaseLib-BlueTooth"; 
	protected int iDataLength = 0;
	protected byte[] byteData = null;

	protected byte[] byteCmd = null;
	
	public CommandRemoteStop(){
		BTCommand aBTCommand = new BTCommand();
		byteCmd = new byte[1];
		byteCmd[0] = (byte) 0xA3;
		if (D) Log.i(TAG, "CommandRemoteStarting cmd = " + BPRawDataParser.getHex(byteCmd, byteCmd.length));
		aBTCommand.setCommandString(byteCmd);
		addCommand(aBTCommand);
		setTimeout(1200);
	}

	@Override
	public void setCallBackHandler(Handler mHandler) {
		mCallBackHandler = mHandler;
	}

	@Override
	public void getData(int bit, Object extra) {
		// Bytes from the expected source pass this filter but are then discarded as well.
		if (extra != null && !extra.toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb")) {
			return;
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
		// not send error message when this command time out
	}

	@Override
	public void sendExtraCommands(Object object) {
	}
}
