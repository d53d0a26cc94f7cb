/*
 * Holds the reply that lists a remote device's files. The response carries a list of file items,
 * and each item pairs a file name with a size in bytes. Both types have setters, and the item has
 * a no-argument constructor, so either can be filled field by field.
 */
package com.yf.qinkeshi.iaparam;

import java.util.ArrayList;

/**
 * 与远程(P2P)设备交互的指令及应答
 */
public class P2PCmd {

	/**
	 * 获取远程设备文件列表的应答
	 */
	public static class GetRemoteFileListResp {
		/**
		 * Stays null until setFileList is called; the getter returns this same list object.
		 */
		private ArrayList<FileItem> fileList;

		public ArrayList<FileItem> getFileList() {
			return fileList;
		}

		public void setFileList(ArrayList<FileItem> fileList) {
			this.fileList = fileList;
		}

		/**
		 * 远程文件:文件名及大小(字节)
		 */
		public static class FileItem {
			private String fileName;
			private long size;

			public FileItem() {
			}

			public FileItem(String fileName, long size) {
				this.fileName = fileName;
				this.size = size;
			}

			public String getFileName() {
				return fileName;
			}

			public void setFileName(String fileName) {
				this.fileName = fileName;
			}

			public long getSize() {
				return size;
			}

			public void setSize(long size) {
				this.size = size;
			}
		}
	}
}
