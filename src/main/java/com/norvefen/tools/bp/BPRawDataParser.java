/*
 * Decodes the 8-byte blood pressure records read from a device into BPRecord and BPValues objects,
 * and supplies hex and byte-array helpers. parseValuesHexData takes a BPHeader, which gives the
 * memory type, base year, current user, person index and full flag. When the memory is full it
 * rotates the slot buffer with rebuildFullValue, then decodes each 8-byte slot in place.
 * parseSingleHexData decodes one slot with the same layout. convertToDeviceLatestRecord parses a
 * header from bytes 8..24 and then decodes one or four such slots, while
 * convertToRemoteStartingFinalRecord reads its own layout. The only shared state is the lazily
 * created singleton.
 */
package com.norvefen.tools.bp;

import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.HeadDataParser;

import java.util.Calendar;

public class BPRawDataParser {
	/**
	 * Holds the single instance, which getInstance creates on its first call.
	 */
	private static BPRawDataParser instance = null;
	/**
	 * Lookup table for getHex, indexed by a 4-bit nibble value (0-15).
	 */
	static final String HEXES = "0123456789ABCDEF";
	
	private BPRawDataParser(){}
	
	public static BPRawDataParser getInstance(){
		if(instance == null)
			instance = new BPRawDataParser();
		return instance;
	}
	
	/**
	 * Rotates 1-based 8-byte slots so that slots currentNumber+1..maxvalues come first, followed
	 * by slots 1..currentNumber. For example, with maxvalues 3 and currentNumber 1 the output is
	 * old slot 2, old slot 3, old slot 1. oldBytes must hold at least maxvalues*8 bytes; any bytes
	 * past that stay zero in the same-length result.
	 */
	private byte[] rebuildFullValue(int maxvalues,int currentNumber,byte[] oldBytes){
		byte[] newBytes = new byte[oldBytes.length];
	
		int index = -1;
		for(int j=currentNumber + 1; j <= maxvalues ; j++)
		{
			index++;
			newBytes[index*8] = oldBytes[(j-1)*8];
			newBytes[index*8 + 1] = oldBytes[(j-1)*8 + 1];
			newBytes[index*8 + 2] = oldBytes[(j-1)*8 + 2];
			newBytes[index*8 + 3] = oldBytes[(j-1)*8 + 3];
			newBytes[index*8 + 4] = oldBytes[(j-1)*8 + 4];
			newBytes[index*8 + 5] = oldBytes[(j-1)*8 + 5];
			newBytes[index*8 + 6] = oldBytes[(j-1)*8 + 6];
			newBytes[index*8 + 7] = oldBytes[(j-1)*8 + 7];
		}
		for(int j=1;j<=currentNumber;j++)
		{
			index++;
			newBytes[index*8] = oldBytes[(j-1)*8];
			newBytes[index*8 + 1] = oldBytes[(j-1)*8 + 1];
			newBytes[index*8 + 2] = oldBytes[(j-1)*8 + 2];
			newBytes[index*8 + 3] = oldBytes[(j-1)*8 + 3];
			newBytes[index*8 + 4] = oldBytes[(j-1)*8 + 4];
			newBytes[index*8 + 5] = oldBytes[(j-1)*8 + 5];
			newBytes[index*8 + 6] = oldBytes[(j-1)*8 + 6];
			newBytes[index*8 + 7] = oldBytes[(j-1)*8 + 7];
		}
		return newBytes;
		
	}
	
	/**
	 * Passes userid -1, which the overload treats as "leave the user id unset".
	 */
	public BPRecord parseSingleHexData(int baseYear,byte[] byteBuffer) throws DataFormatException{
		return parseSingleHexData(baseYear,-1,byteBuffer);
	}
	/**
	 * Slot layout: byte0 holds the year offset (high nibble) and month (low nibble); byte1 holds
	 * the day; byte2 holds the pm flag (bit 7), multiread (bits 6 and 5), IHB (bit 4) and the hour
	 * (low nibble); byte3 holds the 3D flag (bit 7) and the minute (low 6 bits); bytes 4-6 hold
	 * the BCD pressures; byte7 holds the pulse.
	 */
	public BPRecord parseSingleHexData(int baseYear,int userid,byte[] byteBuffer) throws DataFormatException{
		BPRecord record = new BPRecord();
		
		try{
			// Pressures are BCD. Each nibble is printed as a hex digit and parsed as decimal, so a
			// nibble A-F throws NumberFormatException, which is wrapped below. Example: bytes
			// 0x10, 0x25, 0x80 give SYS 100+20+5=125 and DIA 0+80+0=80.
			String high = getHex(byteBuffer[4]);
			int SYS_H = Integer.parseInt(high.substring(0, 1)) * 100;
			int DIA_H = Integer.parseInt(high.substring(1, 2)) * 100;
			high = getHex(byteBuffer[5]);
			int SYS_T = Integer.parseInt(high.substring(0, 1)) * 10;
			int SYS_O = Integer.parseInt(high.substring(1, 2));
			high = getHex(byteBuffer[6]);
			int DIA_T = Integer.parseInt(high.substring(0, 1)) * 10;
			int DIA_O = Integer.parseInt(high.substring(1, 2));
			
			
			int month = (byteBuffer[0] & 0x0f);
			String Month = (month < 10) ? "0" + month : "" + month ;
			int day = (byteBuffer[1] & 0xff);
			String Day = (day < 10) ? "0" + day : "" + day ;
			int year = 0;
			// With a base year the year is 2000 + baseYear + the high nibble of byte0; for
			// example, baseYear 15 and nibble 3 give 2018.
			if(baseYear > 0){
				int baseyear = baseYear + 2000;
				year = (byteBuffer[0] >> 4)& 0x0f;
				year = baseyear + year ;
			}else{
				// Without a base year the year is inferred: the current year, or the previous year
				// if this month and day would fall later than now.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.MONTH, month-1);
				c.set(Calendar.DAY_OF_MONTH, day);
				if(c.getTimeInMillis() > Calendar.getInstance().getTimeInMillis())
					year = Calendar.getInstance().get(Calendar.YEAR) - 1;
				else
					year = Calendar.getInstance().get(Calendar.YEAR);
			}
			
			// Bits 5 and 6 both set give 2, and bit 5 alone gives 1. Bit 6 alone falls through
			// every branch and leaves 0.
			int multiread = 0;
			int mr0 = (byteBuffer[2] >> 5) & 0x01;
			int mr1 = (byteBuffer[2] >> 6) & 0x01;
			if(mr0 == 1 && mr1 == 1)
				multiread = 2;
			else if(mr0 == 1 && mr1 == 0)
				multiread = 1;
			else if(mr0 == 0 && mr1 == 0)
				multiread = 0;
			
			// Shifting right by 4 and masking with 0x08 isolates bit 7 of byte2, so ampm is either
			// 8 (pm) or 0.
			int ampm = (byteBuffer[2] >> 4) & 0x08;
			int IHB = (byteBuffer[2] >> 4) & 0x01;
			int hour = (byteBuffer[2] & 0x0f);
			
			record.setDate(year + Month + Day);
			
			// Converts 12-hour time to 24-hour time: pm 3 becomes 15, pm 12 stays 12, and am 12
			// becomes 0.
			if(ampm == 8){
				if(hour != 12)
					hour = hour + 12;
			}else if(ampm == 0){
				if(hour == 12)
					hour = 0;
			}
			
			String Hour = (hour < 10) ? "0" + hour : "" + hour;
			
			int minute = (byteBuffer[3] & 0x3f);
			String Minute = (minute < 10) ? "0" + minute : "" + minute;
			
			// Keeps the raw masked value, 0 or 128, not 0 or 1.
			int bit3d = byteBuffer[3] & 0x80;
			
			// Date and time checks are skipped for multiread 2, but the pressure and pulse checks
			// below always run.
			if(multiread != 2){
				if(hour < 0 || hour > 24)
					throw new DataFormatException("hour is not reasonable");
				if(minute < 0 || minute > 60)
					throw new DataFormatException("minutes is not reasonable");
				if(year < 2000 || year > 2050)
					throw new DataFormatException("year is not reasonable");
				if(month < 0 || month > 12)
					throw new DataFormatException("month is not reasonable");
				if(day < 0  || day > 31)
					throw new DataFormatException("day is not reasonable");
			}
			
			int SYS = SYS_H+SYS_T+SYS_O;
			if((SYS < 70) || (SYS > 280))
				throw new DataFormatException("SYS is not reasonable small than 70 or large than 280 ");
			int DIA = DIA_H+DIA_T+DIA_O;
			if((DIA < 40) || (DIA >180))
				throw new DataFormatException("DIA is not reasonable small than 40 or large than 180");
			
			record.setMultiRead(multiread);
			record.setTime(Hour + ":" + Minute);
			record.setSystolic(SYS);
			record.setDiastolic(DIA);
			// Pulse is read unsigned from byte7 and must lie in 40..250.
			if(((byteBuffer[7]&0xff)< 40) || ((byteBuffer[7]&0xff) > 250))
				throw new DataFormatException("PULSE is not reasonable small than 40 or large than 250");
			record.setPulse(byteBuffer[7]&0xff);
			record.setIHB(IHB);
			record.set3DPosition(bit3d);
			if(userid!=-1)
				record.setUserID("" + userid);
			
			
		
		}catch(Exception e){
			// A DataFormatException passes through unchanged. Any other failure, such as a hex
			// digit parse error or a buffer shorter than 8 bytes, is rethrown as a
			// DataFormatException carrying its message.
			if(e instanceof DataFormatException){
				throw (DataFormatException)e ;
			}else
				throw new DataFormatException(e.getMessage());
		}
		return record;
	}
	
	
	 /*
	    Parses the final record of a remotely started measurement; its byte layout differs from the memory records.
	 */
	public BPRecord convertToRemoteStartingFinalRecord(byte[] data) throws DataFormatException{
		BPRecord record = new BPRecord();
		
		try{
			// Layout here: data[1] holds the minute and 3D bit, data[2..4] the BCD pressures,
			// data[5] the pulse, data[6] the user (high nibble) and IHB (bit 0), data[7] the
			// month, data[8] the day (low 5 bits) and data[9] the hour with its pm flag in bit 7.
			String high = getHex(data[2]);
			int SYS_H = Integer.parseInt(high.substring(0, 1)) * 100;
			int DIA_H = Integer.parseInt(high.substring(1, 2)) * 100;
			high = getHex(data[3]);
			int SYS_T = Integer.parseInt(high.substring(0, 1)) * 10;
			int SYS_O = Integer.parseInt(high.substring(1, 2));
			high = getHex(data[4]);
			int DIA_T = Integer.parseInt(high.substring(0, 1)) * 10;
			int DIA_O = Integer.parseInt(high.substring(1, 2));
			
			// The frame carries no year, so the current year is always used; the year check below
			// therefore only fails if the clock is outside 2010..2050.
			int year = Calendar.getInstance().get(Calendar.YEAR);
			
			int month = data[7] & 0x0f;
			String Month = (month < 10) ? "0" + month :""+month;
			int day = data[8] & 0x1f;
			String Day = (day < 10) ? "0" + day :""+day;
			
			
			int hour = (data[9]&0x0f) ;
			
			if((data[9]&0x80) == 0x00){
				if(hour == 12)
					hour = 0;
			}else if((data[9]&0x80) == 0x80){
				if(hour == 12)
					hour = 12;
				else
					hour = hour + 12;
			}
			
			// A high nibble of 1, 2 or 3 becomes the user index; any other value leaves -1, which
			// is stored as the string "-1".
			int rem = (data[6]>>4)&0x0f;
			int useridx = -1;
			if(rem == 1)
				useridx = 1 ;
			else if(rem == 2)
				useridx = 2;
			else if(rem == 3)
				useridx = 3;
			
			record.setDate(year + Month + Day);
			
			String Hour = (hour < 10) ? "0" + hour : "" + hour;
			
			int minute = data[1] & 0x3f;
			String Minute = (minute < 10) ? "0" + minute : "" + minute;
			
			int bit3d = data[1]&0x80;
			
			int IHB = data[6]&0x01;
			record.setIHB(IHB);
			
			record.setUserID(""+useridx);	//设置用户
						
			// Unlike memory slots, these date and time checks always run, and the diastolic upper
			// limit is 150 instead of 180.
			if(hour < 0 || hour > 24)
				throw new DataFormatException("Hour is not reasonable!Hour = "+hour);
			if(minute < 0 || minute > 60)
				throw new DataFormatException("Minutes is not reasonable!Min = "+minute);
			if(year < 2010 || year > 2050)
				throw new DataFormatException("App Device Year is not reasonable!Year = "+year);
			if(month < 0 || month > 12)
				throw new DataFormatException("Month is not reasonable!Month = "+month);
			if(day < 0  || day > 31)
				throw new DataFormatException("Day is not reasonable!Day = "+day);
			
			int SYS = SYS_H+SYS_T+SYS_O;
			if((SYS < 70) || (SYS > 280))
				throw new DataFormatException("Systolic is not reasonable! <70 or >280");
			int DIA = DIA_H+DIA_T+DIA_O;
			if((DIA < 40) || (DIA > 150))
				throw new DataFormatException("Diastolic is not reasonable! <40 or >150");
			record.setTime(Hour + ":" + Minute);
			if(((data[5]&0xff)< 40) || ((data[5]&0xff) > 250))
				throw new DataFormatException("Hear Pulse is not reasonable! <40 or >250");
			record.setPulse(data[5]&0xff);
			record.setSystolic(SYS);
			record.setDiastolic(DIA);
			record.set3DPosition(bit3d);
			
		}catch(NumberFormatException e){
			// Only NumberFormatException is converted here. An array index error on a short frame
			// escapes as an unchecked exception, and the message does not include the cause.
			throw new DataFormatException("data can convert to integer,ex=");
		}
		
		return record;
	}
	
	/**
	 * A 42-byte frame has its latest slot at 34..42; any other length has it at 33..41. If that
	 * slot's multiread is non-zero, all four slots are returned only when the frame has at least
	 * 65 bytes. A shorter frame in that case yields an empty BPValues.
	 */
	public BPValues convertToDeviceLatestRecord(byte[] data) throws DataFormatException{
		BPValues values = new BPValues();
		int start = 0;
		int end   = 0;
		if(data.length == 42){
			start = 34;	end = 42 ;
		}else{
			start = 33; end = 41 ;
		}
		
		// Bytes 8..24 hold the header; its base year and current user are applied to every decoded
		// slot. Errors from HeadDataParser propagate unchanged.
		BPHeader header = (BPHeader)HeadDataParser.getInstance().parseHeaderHexData(subbytes(data,8,24));
		BPRecord record = BPRawDataParser.getInstance().
				parseSingleHexData(header.getBaseYear(),header.getCurrentUser(),subbytes(data,start,end));
		if(record == null || record.getMultiRead() != 0){
			if(data.length >= 65){
				values.addRecord(record);
				values.addRecord(BPRawDataParser.getInstance().parseSingleHexData(header.getBaseYear(),header.getCurrentUser(),subbytes(data,41,49)));
				values.addRecord(BPRawDataParser.getInstance().parseSingleHexData(header.getBaseYear(),header.getCurrentUser(),subbytes(data,49,57)));
				values.addRecord(BPRawDataParser.getInstance().parseSingleHexData(header.getBaseYear(),header.getCurrentUser(),subbytes(data,57,65)));
			}
		}else{
			values.addRecord(record);
		}
		return values;
	}
	
	/**
	 * The header must be a BPHeader. The result lists the current user's slots in buffer order
	 * after any rotation.
	 */
	public BPValues parseValuesHexData(Object header,byte[] bufferBytes) throws DataFormatException{
		BPHeader bpheader = (BPHeader)header;
		int currentUser = bpheader.getCurrentUser();
		BPValues values = new BPValues();	
		if(!(header instanceof BPHeader))
			throw new DataFormatException("parameter is not bp header");
		
		// The capacity per memory type matches getMaxRecordByMemType. An unknown type sets
		// maxRecords to 0 and returns an empty BPValues.
		int memType = bpheader.getMemType();
		int maxRecords = 99;
		int baseYear = bpheader.getBaseYear();
		// When the memory is not full, personIndex is taken as the number of filled slots. When it
		// is full, all maxRecords slots are decoded after rotating at personIndex; for example,
		// type 5 full with index 10 reads slots 11..30 and then 1..10.
		int personIndex = bpheader.getPersonIndex(currentUser);
		boolean isFull = bpheader.getPersonFull(bpheader.getCurrentUser());
		// The clone and the rotated copy mean the caller's buffer is never modified. bufferBytes
		// must hold at least maxRecords*8 bytes, or the slot reads fail.
		byte[] validBuffer = bufferBytes.clone();
		try{
			switch(memType){
			
			case 0:
				maxRecords = 99;
				if(isFull)
					validBuffer = rebuildFullValue(maxRecords,personIndex,bufferBytes);
				else
					maxRecords = personIndex;
				break;
			case 1:
				maxRecords = 90;
				if(isFull)
					validBuffer = rebuildFullValue(maxRecords,personIndex,bufferBytes);
				else
					maxRecords = personIndex;
				break;
			case 2:
				maxRecords = 60;
				if(isFull){
					validBuffer = rebuildFullValue(maxRecords,personIndex,bufferBytes);
				}else{
					maxRecords = personIndex;
				}
				break;
			case 3:
				maxRecords = 48;
				if(isFull){
					validBuffer = rebuildFullValue(maxRecords,personIndex,bufferBytes);
				}else{
					maxRecords = personIndex;
				}
				break;
			case 4:
				maxRecords = 60;
				if(isFull){
					validBuffer = rebuildFullValue(maxRecords,personIndex,bufferBytes);
				}else{
					maxRecords = personIndex;
				}
				break;
			case 5:
				maxRecords = 30;
				if(isFull){
					validBuffer = rebuildFullValue(maxRecords,personIndex,bufferBytes);
				}else{
					maxRecords = personIndex;
				}
				break;
			case 6:
				maxRecords = 40;
				if(isFull){
					validBuffer = rebuildFullValue(maxRecords,personIndex,bufferBytes);
				}else{
					maxRecords = personIndex;
				}
				break;
			case 7:
				maxRecords = 80;
				if(isFull){
					validBuffer = rebuildFullValue(maxRecords,personIndex,bufferBytes);
				}else{
					maxRecords = personIndex;
				}
				break;
			case 8:
				maxRecords = 120;
				if(isFull){
					validBuffer = rebuildFullValue(maxRecords,personIndex,bufferBytes);
				}else{
					maxRecords = personIndex;
				}
				break;
			default:
				maxRecords = 0;
			}
		
			int multiread = 0;
			// Slot i starts at offset i*8 and is decoded with the same layout and rules as
			// parseSingleHexData, so every branch there applies here too.
			for(int i=0 ;i < maxRecords;i++){		
		
				BPRecord record = new BPRecord();
				
				int SYS_H = Integer.parseInt(getHex(validBuffer[i*8+4]).substring(0, 1)) * 100;
				int DIA_H = Integer.parseInt(getHex(validBuffer[i*8+4]).substring(1, 2)) * 100;
				int SYS_T = Integer.parseInt(getHex(validBuffer[i*8+5]).substring(0, 1)) * 10;
				int SYS_O = Integer.parseInt(getHex(validBuffer[i*8+5]).substring(1, 2));
				int DIA_T = Integer.parseInt(getHex(validBuffer[i*8+6]).substring(0, 1)) * 10;
				int DIA_O = Integer.parseInt(getHex(validBuffer[i*8+6]).substring(1, 2));;
				

				int month = (validBuffer[i*8+0] & 0x0f);
				String Month = (month < 10) ? "0" + month : "" + month;
				int day = (validBuffer[i*8+1] & 0xff);
				String Day = (day < 10) ? "0" + day : "" + day;
				int year = 0;
				if(baseYear > 0){
					int baseyear = baseYear + 2000;
					year = (validBuffer[i*8+0] >> 4)& 0x0f;
					year = baseyear + year ;
				}else{
					Calendar c = Calendar.getInstance();
					c.set(Calendar.MONTH, month-1);
					c.set(Calendar.DAY_OF_MONTH, day);
					if(c.getTimeInMillis() > Calendar.getInstance().getTimeInMillis())
						year = Calendar.getInstance().get(Calendar.YEAR) -1;
					else
						year = Calendar.getInstance().get(Calendar.YEAR);
				}
				
				
				
				
				
				multiread = 0;
				int mr0 = (validBuffer[i*8+2] >> 5) & 0x01;
				int mr1 = (validBuffer[i*8+2] >> 6) & 0x01;
				if(mr0 == 1 && mr1 == 1)
					multiread = 2;
				else if(mr0 == 1 && mr1 == 0)
					multiread = 1;
				else if(mr0 == 0 && mr1 == 0)
					multiread = 0;
					
				// ms_a_b is the pm flag (8 or 0), and am_pm holds the hour before and after the
				// 12-hour to 24-hour conversion.
				int ms_a_b = (validBuffer[i*8+2] >> 4) & 0x08;
				int IHB = (validBuffer[i*8+2] >> 4) & 0x01;
				int am_pm = (validBuffer[i*8+2] & 0x0f);
				
				
				record.setDate(year + Month + Day);
				
				if(ms_a_b == 8){
					if(am_pm != 12)
						am_pm = am_pm + 12;
				}else if(ms_a_b == 0){
					if(am_pm == 12)
						am_pm = 0;
				}
				
				String Hour = (am_pm < 10) ? "0" + am_pm : "" + am_pm;
				
				int minute = (validBuffer[i*8+3] & 0x3f);
				String Minute = (minute < 10) ? "0" + minute : "" + minute;
				int bit7 = (validBuffer[i*8+3] & 0x80);
				 
				if(multiread != 2){
					// Error messages give the 1-based record number and the user as currentUser+1,
					// to locate the bad slot.
					if(am_pm < 0 || am_pm > 24)
						throw new DataFormatException("hour is not reasonable,Records = "+(i+1)+",user = "+(currentUser+1)+" ,memory type = "+memType+",base year = "+baseYear+",Person_index="+personIndex+",full bits="+isFull);
					if(minute < 0 || minute > 60)
						throw new DataFormatException("minutes is not reasonable,Records = "+(i+1)+",user = "+(currentUser+1)+" ,memory type = "+memType+",base year = "+baseYear+",Person_index="+personIndex+",full bits="+isFull);
					if(year < 2000 || year > 2050)
						throw new DataFormatException("year is not reasonable,Records = "+(i+1)+",user = "+(currentUser+1)+" ,memory type = "+memType+",base year = "+baseYear+",Person_index="+personIndex+",full bits="+isFull);
					if(month < 0 || month > 12)
						throw new DataFormatException("month is not reasonable,Records = "+(i+1)+",user = "+(currentUser+1)+" ,memory type = "+memType+",base year = "+baseYear+",Person_index="+personIndex+",full bits="+isFull);
					if(day < 0  || day > 31)
						throw new DataFormatException("day is not reasonable,Records = "+(i+1)+",user = "+(currentUser+1)+" ,memory type = "+memType+",base year = "+baseYear+",Person_index="+personIndex+",full bits="+isFull);
				}
				
				int SYS = SYS_H+SYS_T+SYS_O;
				if((SYS < 70) || (SYS > 280))
					throw new DataFormatException("SYS is not reasonable small than 70 or large than 280 ,Records = "+(i+1)+",user = "+(currentUser+1)+" ,memory type = "+memType+",base year = "+baseYear+",Person_index="+personIndex+",full bits="+isFull);
				int DIA = DIA_H+DIA_T+DIA_O;
				if((DIA < 40) || (DIA >180))
					throw new DataFormatException("DIA is not reasonable small than 40 or large than 180 ,Records = "+(i+1)+",user = "+(currentUser+1)+" ,memory type = "+memType+",base year = "+baseYear+",Person_index="+personIndex+",full bits="+isFull);
				
				record.setMultiRead(multiread);
				record.setTime(Hour + ":" + Minute);
				record.setSystolic(SYS);
				record.setDiastolic(DIA);
				if(((validBuffer[i*8+7]&0xff) < 40) || ((validBuffer[i*8+7]&0xff) > 250))
					throw new DataFormatException("PULSE is not reasonable small than 40 or large than 250 ,Records = "+(i+1)+",user = "+(currentUser+1)+" ,memory type = "+memType+",base year = "+baseYear+",Person_index="+personIndex+",full bits="+isFull);
				record.setPulse((validBuffer[i*8+7]&0xff));
				record.setIHB(IHB);
				// Every slot gets the header's current user, unlike parseSingleHexData, where -1
				// leaves the id unset.
				record.setUserID(""+currentUser);
				record.set3DPosition(bit7);
				
				values.addRecord(record);
				
				
				
			}//END FOR
		}catch(Exception e){
			// The first invalid slot aborts the whole parse, so no partial BPValues is returned.
			if(e instanceof DataFormatException){
				throw (DataFormatException)e ;
			}else
				throw new DataFormatException(e.getMessage());
		}
		
		return values;
	}
	
	
	/**
	 * Returns two uppercase hex digits, high nibble first; for example, 0x5A gives "5A" and -1
	 * gives "FF". The masks keep negative bytes in range 0..15.
	 */
	public static String getHex(byte raw) {
        StringBuilder hex = new StringBuilder(2);
        byte b = raw;
        hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
        return hex.toString();
    }

	
	/**
	 * Encodes the first len bytes. It returns null for a null array and throws if len exceeds the
	 * array length.
	 */
	public static String getHex( byte[] raw,int len ) {

        if (raw == null) {
            return null;
        }

        final StringBuilder hex = new StringBuilder(2 * len);
        for (int i = 0; i < len; i++) {
            final byte b = raw[i];
            hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
        }

        return hex.toString();
    }
	
	/**
	 * Parses two hex digits per byte; an odd trailing character is ignored because the length is
	 * halved. For example, "0AFF" gives {10, -1}. Any parse failure prints the stack trace and
	 * returns null.
	 */
	public static byte[] getStringHexToByte(String Value){
		byte[]aa = new byte[Value.length()/2];
		String sValues = Value;
		for(int i=0;i<aa.length;i++)
		{
			try {
				String sByte = sValues.substring(0,2);
				sValues = sValues.substring(2);
				int value = Integer.parseInt(sByte, 16);
				// Values above 128 are shifted into signed range; 128 itself also becomes -128
				// through the byte cast.
				if (value > 128)value = value - 256;
				aa[i] = (byte)value;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return aa;
	}
	  
	
	/**
	 * Copies from start to the end of the array.
	 */
	public static byte[] subbytes(byte[] bytes,int start){
		return subbytes(bytes,start,bytes.length);
	}
	/**
	 * Copies the half-open range [start, end) into a new array of length end-start. A negative
	 * length or an out-of-range index throws.
	 */
	public static byte[] subbytes(byte[] bytes,int start,int end){
		byte[] bb = new byte[end - start];
		BPRawDataParser.getBytes(bytes, start, end, bb, 0);
		return bb;
	}
	public static void getBytes(byte[] srcBytes, int srcBegin, int srcEnd,
			byte[] dest, int dest_pos) {
		System.arraycopy(srcBytes, srcBegin, dest, dest_pos, srcEnd - srcBegin);
	}
	
	/**
	 * Slot capacity per memory type. Any type outside 0..8 returns 0, because the default branch
	 * overrides the initial 60.
	 */
	public static int getMaxRecordByMemType(int memType){
		int maxRecords = 60;
		switch(memType){
		case 0:
			maxRecords = 99;
			break;
		case 1:
			maxRecords = 90;
			break;
		case 2:
			maxRecords = 60;
			break;
		case 3:
			maxRecords = 48;
			break;
		case 4:
			maxRecords = 60;
			break;
		case 5:
			maxRecords = 30;
			break;
		case 6:
			maxRecords = 40;
			break;
		case 7:
			maxRecords = 80;
			break;
		case 8:
			maxRecords = 120;
			break;
		default:
			maxRecords = 0;
		}
		return maxRecords;
	}
	
	/**
	 * Number of users per memory type. Any type outside 0..8 returns -1, because there is no
	 * default branch.
	 */
	public static int getTotalUsersByMemType(int memType){
		int user = -1;
		switch(memType){
		case 0:
			user = 1;
			break;
		case 1:
			user = 2;
			break;
		case 2:
			user = 1;
			break ;
		case 3:
			user = 2;
			break;
		case 4:
			user = 2;
			break;
		case 5:
			user = 3;
			break;
		case 6:
			user = 3;
			break;
		case 7:
			user = 3;
			break;
		case 8:
			user = 2;
			break;
		}
		return user;
	}

}
