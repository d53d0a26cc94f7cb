/*
 * Runs a remote-start measurement session. The constructor queues the single byte 0xA0 with a
 * two-minute timeout, and getData then consumes the reply one byte at a time. The first byte must
 * be 'P', which is reported as message 2013. Each later byte belongs to a short frame whose first
 * letter picks a status, and those frames yield live readings (2015), a ten-byte result (2016),
 * reports 2017 to 2020, or a timeout (2014), each posted to the callback handler with BTInfo
 * attached. Frames that end the session set bFinished, and some of them answer the device with
 * 0xAB.
 */
package com.norvefen.android.bt.command.bpm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fromtw.android.tools.HexToInteger;
import com.norvefen.android.bpm.NoBTWriterException;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.command.BTCommand;
import com.norvefen.android.bt.command.BTCommands;
import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.bp.BPRawDataParser;
import com.norvefen.tools.bp.BPRecord;

import java.util.Arrays;

public class CommandRemoteStarting extends BTCommands{
	protected static final boolean D = true;
	protected static final String TAG = "H&L-BaseLib-BlueTooth"; 
	protected int iDataLength = 0;
	protected byte[] byteData = null;
    
	/**
	 * Position within the current real-time frame, counted from 1; it is reset to 1 when a frame
	 * would overrun its length, so byteRealTimeData never needs more than ten bytes.
	 */
	protected int iRealTimeDataLength = 0;
	protected byte[] byteRealTimeData = null;
	protected int iRealTimeValue = 0;

	protected byte[] byteCmd = null;
	protected int iUserZone = 0;
	
	// define command status
	public static final int COMMAND_STATUS_ZERO = 0;
	public static final int COMMAND_STATUS_52 = 52;
	public static final int COMMAND_STATUS_53 = 53;
	public static final int COMMAND_STATUS_54 = 54;
	public static final int COMMAND_STATUS_55 = 55;
	public static final int COMMAND_STATUS_56 = 56;
	public static final int COMMAND_STATUS_57 = 57;
	public static final int COMMAND_STATUS_67 = 67;
	/**
	 * Set from the first byte of each frame: 'T' gives 54, 'U' 55, 'V' 56, 'W' 57, 'g' 67, 'S' 53
	 * and anything else zero; it decides how the rest of that frame is read.
	 */
	protected int iCommandStatus = 0;
	
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_SKIP = 1;
	/**
	 * Becomes STATUS_SKIP when a 'T' frame's digits cannot be used, which suppresses that frame's
	 * reading; it returns to normal when the next frame starts.
	 */
	protected int iStatus = STATUS_NORMAL;		
	
	private boolean bReturnRealTimeMeasurementData = true;
	
	public CommandRemoteStarting(){
		BTCommand aBTCommand = new BTCommand();
		byteCmd = new byte[1];
		byteCmd[0] = (byte) 0xA0;
		if (D) Log.i(TAG, "CommandRemoteStarting cmd = " + BPRawDataParser.getHex(byteCmd, byteCmd.length));
		aBTCommand.setCommandString(byteCmd);
		addCommand(aBTCommand);
		setTimeout(120000);	// 2min
		initData();
	}
	
	private void initData() {
		iDataLength = 0;
		iRealTimeDataLength = 0;
		byteData = new byte[1];
		byteRealTimeData = new byte[10];
		iRealTimeValue = 0;
	}

	@Override
	public void setCallBackHandler(Handler mHandler) {
		mCallBackHandler = mHandler;
	}

	@Override
	public void getData(int bit, Object extra) {
		// A null extra is accepted; any other source whose text differs from this identifier,
		// ignoring case, is dropped before it is counted.
		if (extra != null && !extra.toString().equalsIgnoreCase("0000fff4-0000-1000-8000-00805f9b34fb")) {
			return;
		}
		// After a finishing frame or the timeout, further bytes are not even counted.
		if (bFinished) return; 		
		
		iDataLength++;
		
		// real-time data is only accepted after the 'P' acknowledgement
		if ((iDataLength > 1) && (byteData[0] != (byte) 'P')) return;
		if (iDataLength > 1) {
			iRealTimeDataLength++;
			// Frames other than 'U' hold at most three bytes and a 'U' frame ten, so the byte that
			// would overrun starts a new frame at position 1 with cleared status. Example: 'T',
			// d1, d2 fill positions 1 to 3; the next byte becomes position 4, is reset to 1 and is
			// read as a new frame letter.
			if ((iCommandStatus != COMMAND_STATUS_55) && (iRealTimeDataLength > 3)) {
				iRealTimeDataLength = 1;
				iRealTimeValue = 0;
				iCommandStatus = COMMAND_STATUS_ZERO;
				iStatus = STATUS_NORMAL;
			} else if ((iCommandStatus == COMMAND_STATUS_55) && (iRealTimeDataLength > 10)) {
				iRealTimeDataLength = 1;
				iRealTimeValue = 0;
				iCommandStatus = COMMAND_STATUS_ZERO;
				iStatus = STATUS_NORMAL;				
			}
			byteRealTimeData[iRealTimeDataLength - 1] = (byte) bit;
			// Worked example: if the second byte's hex text parses to 1 and the third's to 25, the
			// reading is 1 * 100 + 25 = 125; a second byte above 3, or text that is not a decimal
			// number, marks the frame as skipped.
			if (iCommandStatus == COMMAND_STATUS_54) {
				// Measured value
				if ((iRealTimeDataLength == 2) && ((byteRealTimeData[iRealTimeDataLength - 1] & 0xFF) > 3)) {
					iStatus = STATUS_SKIP;
				} else if (iRealTimeDataLength == 2) {
					try {
						iRealTimeValue = Integer.parseInt(HexToInteger.getHexToString(byteRealTimeData[iRealTimeDataLength - 1])) * 100;
					} catch (NumberFormatException ex) {
						Log.e(TAG, "not integer", ex);
						iStatus = STATUS_SKIP;
					}
				}
				if (iRealTimeDataLength == 3) {
					try {
						iRealTimeValue = iRealTimeValue + Integer.parseInt(HexToInteger.getHexToString(byteRealTimeData[iRealTimeDataLength - 1]));
					} catch (NumberFormatException ex) {
						Log.e(TAG, "not integer", ex);
						iStatus = STATUS_SKIP;
					}
				}
				
				// Only a complete, unskipped frame is reported, with the reading under "Data".
				if ((iRealTimeDataLength == 3) && (iStatus == STATUS_NORMAL) && bReturnRealTimeMeasurementData) {
					Message mMsg = mCallBackHandler.obtainMessage(2015, 1, -1);
					Bundle bData = new Bundle();
					bData.putInt("Data", iRealTimeValue); 
					bData.putParcelable("BTInfo", aBTInfo);
					mMsg.setData(bData);
					mCallBackHandler.sendMessage(mMsg);
				}
			}
			if (iCommandStatus == COMMAND_STATUS_55) {
				// The whole ten-byte frame, starting with 'U', goes into the bundle for the
				// receiver to decode.
				if (iRealTimeDataLength == 10) {
					// get device result
					Message mMsg = mCallBackHandler.obtainMessage(2016, 1, -1);
					Bundle bData = new Bundle();
					bData.putByteArray("Data", Arrays.copyOf(byteRealTimeData, iRealTimeDataLength)); 
					bData.putParcelable("BTInfo", aBTInfo);
					mMsg.setData(bData);
					mCallBackHandler.sendMessage(mMsg);
					// send message here to device
					if (aBTChat != null) {
						// 0xAB is written back only when aBTChat exists and reports state 3; a
						// write failure is printed and the command still finishes.
						if (aBTChat.getState() == 3) {
							byte[] byteCMD = new byte[1];
							byteCMD[0] = (byte) 0xAB;
							try {
								aBTChat.write(byteCMD);
							} catch (NoBTWriterException e) {
								e.printStackTrace();
							}
						}
					}
					
					bFinished = true;
				}
			}
			if (iCommandStatus == COMMAND_STATUS_56) {
				if (iRealTimeDataLength == 2) {
					// get device result, battery level
					Message mMsg = mCallBackHandler.obtainMessage(2019, (int) byteRealTimeData[1], -1);
					Bundle bData = new Bundle();
					bData.putByteArray("Data", Arrays.copyOf(byteRealTimeData, iRealTimeDataLength)); 
					bData.putParcelable("BTInfo", aBTInfo);
					mMsg.setData(bData);
					mCallBackHandler.sendMessage(mMsg);
					// send message here to device
					if (aBTChat != null) {
						if (aBTChat.getState() == 3) {
							byte[] byteCMD = new byte[1];
							byteCMD[0] = (byte) 0xAB;
							try {
								aBTChat.write(byteCMD);
							} catch (NoBTWriterException e) {
								e.printStackTrace();
							}
						}
					}
					bFinished = true;
				}
			}
			
			// The frame letter is checked after the status handlers, and those handlers act only
			// at positions 2, 3 or 10, so the letter sets iCommandStatus for the bytes that
			// follow. 'S', 'W' and 'g' are one-byte frames that end the session at once.
			if (iRealTimeDataLength == 1) {
				if (((byte) bit) == (byte) 'S') {
					// medium pressure : counting according to cuff's size
					Message mMsg = mCallBackHandler.obtainMessage(2017, 1, -1);
					Bundle bData = new Bundle();
					bData.putByteArray("Data", Arrays.copyOf(byteRealTimeData, iRealTimeDataLength)); 
					bData.putParcelable("BTInfo", aBTInfo);
					mMsg.setData(bData);
					mCallBackHandler.sendMessage(mMsg);
					iCommandStatus = COMMAND_STATUS_53;
					bFinished = true;
				} else if (((byte) bit) == (byte) 'W') {
					// cuff not be placed
					iCommandStatus = COMMAND_STATUS_57;
					Message mMsg = mCallBackHandler.obtainMessage(2018, 1, -1);
					Bundle bData = new Bundle();
					bData.putByteArray("Data", Arrays.copyOf(byteRealTimeData, iRealTimeDataLength)); 
					bData.putParcelable("BTInfo", aBTInfo);
					mMsg.setData(bData);
					mCallBackHandler.sendMessage(mMsg);
					bFinished = true;
				} else if (((byte) bit) == (byte) 'g') {
					// battery low voltage, not good for doing test
					iCommandStatus = COMMAND_STATUS_67;
					Message mMsg = mCallBackHandler.obtainMessage(2020, 1, -1);
					Bundle bData = new Bundle();
					bData.putByteArray("Data", Arrays.copyOf(byteRealTimeData, iRealTimeDataLength)); 
					bData.putParcelable("BTInfo", aBTInfo);
					mMsg.setData(bData);
					mCallBackHandler.sendMessage(mMsg);
					bFinished = true;
				} else if (((byte) bit) == (byte) 'V') {
					iCommandStatus = COMMAND_STATUS_56;
				} else if (((byte) bit) == (byte) 'T') {
					iCommandStatus = COMMAND_STATUS_54;
				} else if (((byte) bit) == (byte) 'U') {
					iCommandStatus = COMMAND_STATUS_55;
				} else {
					// With status zero the next two bytes are stored but ignored, and the fourth
					// resets the frame.
					iCommandStatus = COMMAND_STATUS_ZERO;
				}
			}
			if (D) Log.i(TAG, "iStatus = " + iStatus + ",iCommandStatus =" + iCommandStatus + ",iRealTimeDataLength=" + iRealTimeDataLength);	
		}
		// The first byte skips the real-time block above because iDataLength is 1; storing it in
		// byteData[0] is what makes the earlier check drop every later byte unless it was 'P'.
		if (iDataLength == 1) {
			byteData[iDataLength - 1] = (byte) bit;
			if (D) Log.i(TAG, "CommandRemoteStarting length=" + iDataLength + ",data=" + bit);	
			if ((!bFinished) && (((byte) bit) == (byte) 'P')) {
				// Remote Starting Ack				
				Message mMsg = mCallBackHandler.obtainMessage(2013, iUserZone, -1);
				Bundle bData = new Bundle();
				bData.putByteArray("Data", Arrays.copyOf(byteData, iDataLength)); 
				bData.putParcelable("BTInfo", aBTInfo);
				mMsg.setData(bData);
				mCallBackHandler.sendMessage(mMsg);
				// bFinished is not set here, the measurement data follows
			}
		} 
		
	}

	public static BPRecord getBPRecord(byte[] byteD) throws DataFormatException {
		return BPRawDataParser.getInstance().convertToRemoteStartingFinalRecord(byteD);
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
		if (D) Log.d(TAG, "handleTimeout() " + ",bFinished=" + bFinished + ",data length=" + iDataLength);
	
		// Reports 2014 only if no finishing frame arrived, then finishes so that late bytes are
		// ignored.
		if (!bFinished) {// timeout, send time out message				
			Message mMsg = mCallBackHandler.obtainMessage(2014, 1, -1);
			Bundle bData = new Bundle();
			bData.putParcelable("BTInfo", aBTInfo);
			mMsg.setData(bData);
			mCallBackHandler.sendMessage(mMsg);
			bFinished = true;
		}
	}
	
	@Override
	public void sendExtraCommands(Object object) {
		// Only a CommandRemoteStop is acted on: its first queued command bytes are written
		// straight to the chat under the same state-3 condition as the 0xAB replies, and this
		// command is not finished by it.
		if (object instanceof CommandRemoteStop) {
			if (aBTChat != null) {
				if (aBTChat.getState() == 3) {
					BTCommand aBTCmd = ((CommandRemoteStop)object).getCommandList().get(0);
					byte[] byteCMD = aBTCmd.getCommandString();
					try {
						aBTChat.write(byteCMD);
					} catch (NoBTWriterException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	@Override
	public void handleException(Object object) {
		// go to send extra command
		sendExtraCommands(object);
	}
	
	public void setReturnRealTimeMeasurementData(boolean bFlag) {
		bReturnRealTimeMeasurementData = bFlag;
	}
}
