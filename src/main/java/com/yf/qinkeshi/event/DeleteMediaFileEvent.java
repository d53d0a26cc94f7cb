/*
 * Carries the name of one remote media file to delete, stored exactly as given, null included.
 */
package com.yf.qinkeshi.event;

/**
 * 删除远程媒体文件事件
 */
public class DeleteMediaFileEvent {
	private String fileName;

	public DeleteMediaFileEvent(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
