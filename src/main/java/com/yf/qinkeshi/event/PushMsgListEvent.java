/*
 * Carries a list of PushMsgRecord items. The list is null with the no-arg constructor, and
 * otherwise it is the caller's list itself, not a copy.
 */
package com.yf.qinkeshi.event;

import com.yf.qinkeshi.domain.PushMsgRecord;

import java.util.ArrayList;

public class PushMsgListEvent {
	private ArrayList<PushMsgRecord> msgList;

	public PushMsgListEvent(){
		
	}
	
	public PushMsgListEvent(ArrayList<PushMsgRecord> msgList){
		this.msgList = msgList;
	}

	public ArrayList<PushMsgRecord> getMsgList() {
		return msgList;
	}

	public void setMsgList(ArrayList<PushMsgRecord> msgList) {
		this.msgList = msgList;
	}
}
