/*
 * Groups three nested holders: an int priority, a string naming which messages to clear, and an
 * operator string paired with a PushMsgRecord. The outer class has no fields or methods of its
 * own, and the nested classes share no state with it or with each other.
 */
package com.yf.qinkeshi.event;

import com.yf.qinkeshi.domain.PushMsgRecord;

public class JPushEvent {
	public static class MainSmbJpushMsgEvent {
		private int msgPriority;

		public MainSmbJpushMsgEvent(int msgPriority){
			this.msgPriority = msgPriority;
		}

		public int getMsgPriority() {
			return msgPriority;
		}

		public void setMsgPriority(int msgPriority) {
			this.msgPriority = msgPriority;
		}
	}
	
	public static class ClearMainSmbJpushMsgEvent {
		/**
		 * The constructor accepts any string and nothing checks it against these two constants, so
		 * any other value is passed through unchanged.
		 */
		public final static String TYPE_ALARM_MSG = "alarm_msg";
		public final static String TYPE_ALL_MSG = "all_msg";
		
		private String clearMsgType;

		public ClearMainSmbJpushMsgEvent(String clearMsgType){
			this.clearMsgType = clearMsgType;
		}

		public String getClearMsgType() {
			return clearMsgType;
		}

		public void setClearMsgType(String clearMsgType) {
			this.clearMsgType = clearMsgType;
		}
	}
	
	public static class JpushMsgRecordEvent{
		private String operator;//操作
		private PushMsgRecord pushMsgRecord;
		
		/**
		 * Leaves operator and pushMsgRecord null until their setters run.
		 */
		public JpushMsgRecordEvent(){
			
		}
		
		public JpushMsgRecordEvent(String operator, PushMsgRecord pushMsgRecord){
			this.operator = operator;
			this.pushMsgRecord = pushMsgRecord;
		}

		public String getOperator() {
			return operator;
		}

		public void setOperator(String operator) {
			this.operator = operator;
		}

		public PushMsgRecord getPushMsgRecord() {
			return pushMsgRecord;
		}

		public void setPushMsgRecord(PushMsgRecord pushMsgRecord) {
			this.pushMsgRecord = pushMsgRecord;
		}
	}
}
