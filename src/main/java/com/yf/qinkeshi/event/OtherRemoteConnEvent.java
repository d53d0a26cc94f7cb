/*
 * Reports whether a remote end is online, plus an error text. These stay false and null until the
 * setters run, because only the default constructor exists.
 */
package com.yf.qinkeshi.event;

public class OtherRemoteConnEvent {
	
	private boolean isRemoteOnline = false; 
	private String ErrInfo = null;
	public void setRemoteOnlineStatus(boolean isRemoteOnline) {
		this.isRemoteOnline = isRemoteOnline;
	}
	public boolean getRemoteOnlineStatus() {
		return isRemoteOnline;
	}
	public String getErrInfo() {
		return ErrInfo;
	}
	public void setErrInfo(String errInfo) {
		ErrInfo = errInfo;
	}
}
