/*
 * Holds a report date range as two millisecond timestamps, set together in the constructor.
 */
package com.yf.qinkeshi.event;

/**
 * 睡眠带(SMB)相关事件
 */
public class SmbEvent {

	/**
	 * 报告日期范围改变事件:[startTime, endTime](毫秒)
	 */
	public static class CalendarChangeEvent {
		private long startTime;
		private long endTime;

		/**
		 * Nothing checks that startTime <= endTime; one inclusive day from midnight t is start t
		 * and end t + 86399999.
		 */
		public CalendarChangeEvent(long startTime, long endTime) {
			this.startTime = startTime;
			this.endTime = endTime;
		}

		public long getStartTime() {
			return startTime;
		}

		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}

		public long getEndTime() {
			return endTime;
		}

		public void setEndTime(long endTime) {
			this.endTime = endTime;
		}
	}
}
