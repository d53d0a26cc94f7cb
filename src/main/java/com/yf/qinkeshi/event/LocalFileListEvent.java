/*
 * Carries a list of local media files, set after construction, and through its nested class a list
 * of photo albums, given at construction. The two lists are independent of each other, and both
 * are kept as the exact lists passed in.
 */
package com.yf.qinkeshi.event;

import com.yf.qinkeshi.common.FileInfoTools;
import com.yf.qinkeshi.domain.MediaFileInfo;

import java.util.ArrayList;

public class LocalFileListEvent {

	/**
	 * Null until setLocalFileList runs, because the outer class has only the default constructor.
	 */
	private ArrayList<MediaFileInfo> localFileList = null;

	public void setLocalFileList(ArrayList<MediaFileInfo> localFileList) {
		this.localFileList = localFileList;
	}

	public ArrayList<MediaFileInfo> getLocalFileList() {
		return localFileList;
	}
	
	/**
	 * Takes its album list at construction, since there is no no-arg constructor.
	 */
	public static class LocalFileAlbumListEvent{
		private ArrayList<FileInfoTools.PhotoAlbum> albumList;

		public LocalFileAlbumListEvent(ArrayList<FileInfoTools.PhotoAlbum> albumList){
			this.albumList = albumList;
		}

		public ArrayList<FileInfoTools.PhotoAlbum> getAlbumList() {
			return albumList;
		}

		public void setAlbumList(ArrayList<FileInfoTools.PhotoAlbum> albumList) {
			this.albumList = albumList;
		}
	}
}
