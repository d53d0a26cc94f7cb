/*
 * Carries one int response code, plus two nested holders: an empty marker and a file name string.
 */
package com.yf.qinkeshi.event;

public class RemoteFileInfoEvent {
	/**
	 * The constructor accepts any int, so a value other than 1, 2 or 3 is passed through
	 * unchanged.
	 */
	public final static int HAS_RESP = 1;// 已回响应
	public final static int NO_RESP = 2;// 未回响应
	public final static int GET_RESP_FAIL = 3;// 获取响应失败
	/**
	 * Has no default, because the only constructor requires it.
	 */
	private int respAck;// 响应码

	public RemoteFileInfoEvent(int respAck) {
		this.respAck = respAck;
	}

	public int getRespAck() {
		return respAck;
	}

	public void setRespAck(int respAck) {
		this.respAck = respAck;
	}

	// 获取文件缩略图失败事件
	public static class GetFileThumbFailEvent {

	}

	public static class CompleteOneFileCacheEvent {
		private String fileName;

		public CompleteOneFileCacheEvent(String fileName) {
			this.fileName = fileName;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
	}
}
