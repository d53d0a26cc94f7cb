package com.yf.qinkeshi.common;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *  获取本地图片和视频的信息，按所在目录分组为相册
 * */
public class FileInfoTools {
	/**
	 * Type tag placed at the start of every icon entry, so readers can tell photo entries (six
	 * fields) from video entries (seven fields, with duration).
	 */
	private final static String IS_PHOTO = "photo";
	private final static String IS_VIDEO = "video";
	/**
	 * Projection for the image query; the loop below looks each column up by name, so the order
	 * here does not matter.
	 */
	private final static String[] STORE_IMAGES = {
			MediaStore.Images.Media.DISPLAY_NAME,
			MediaStore.Images.Media.DATA,
	        MediaStore.Images.Media._ID,
	        MediaStore.Images.Media.BUCKET_ID,
	        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
	        MediaStore.Images.Media.SIZE
	    };
	private final static String[] STORE_VIDEOS = {
		MediaStore.Video.Media.DISPLAY_NAME,
        MediaStore.Video.Media.DATA,
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.BUCKET_ID,
        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Video.Media.SIZE,
        MediaStore.Video.Media.DURATION
    };
	
	/**
	 * Bucket ID to album, shared by both create methods within one getAllFile call. Because it is
	 * static and only cleared at the end of getAllFile, calling a create method on its own leaves
	 * old entries behind that a later call would append to.
	 */
	private static HashMap<Integer, PhotoAlbum> _albumMap = new HashMap<Integer, PhotoAlbum>();
	
	/**
	 * 获取外部存储中所有的图片和视频
	 */
	public static ArrayList<PhotoAlbum> getAllFile(Context mContext, ArrayList<PhotoAlbum> albumList){
		// Order matters: photos run before videos, so a folder holding both gets its album name
		// from the image row and lists its photos before its videos.
		updateGallery(mContext);
		createPhotoAlbum(mContext, albumList);
		createVideoAlbum(mContext, albumList);
		// Cleared after both passes, so the next scan starts with no albums and does not append to
		// album objects already handed out in an earlier list.
		_albumMap.clear();
		return albumList;
	}
	
	
	/**更新图库 */
	private static void updateGallery(Context mContext){
		 // The same intent is broadcast twice, once with the images URI and once with the video
		 // URI; the queries below do not wait for any rescan to finish.
		 Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
	     intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
	        mContext.sendBroadcast(intent);  
	        intent.setData(MediaStore.Video.Media.EXTERNAL_CONTENT_URI); 
	       mContext.sendBroadcast(intent); 
	}
	
	// 获取图片的文件名称、文件路径、文件大小、专辑ID，文件所在专辑的名字
    public static void createPhotoAlbum(Context mContext, ArrayList<PhotoAlbum> albumList)  
    {
        // Newest first, so each album's first entry, set when the album is created, is its most
        // recently added file.
        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " desc";// 以加入的时间降序排列
        Cursor cursor = MediaStore.Images.Media.query(mContext.getContentResolver(),  
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
                STORE_IMAGES,  
                null,  
                null, sortOrder);  
        // One row per image; the count and icon list of the row's album grow together, so count
        // always equals the icon list size for albums built here.
        while (cursor.moveToNext()) {  
            String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));  
            String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)); 
            int ImageID = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));  
            String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));  
            long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));  
            // First row seen for this bucket creates the album with count 1 and appends it to the
            // caller's list, so albums appear in the order of their newest file.
            if (!_albumMap.containsKey(id)) {
            	PhotoAlbum album = new PhotoAlbum();
            	album.setName(albumName);
            	album.setCount(1);
            	StringBuffer iconBuf = new StringBuffer();
            	iconBuf.append(IS_PHOTO).append("$").append(ImageDownloader.Scheme.FILE.wrap(filePath));
            	iconBuf.append("$").append(fileName);
            	iconBuf.append("$").append(filePath);
            	iconBuf.append("$").append(fileSize);
            	iconBuf.append("$").append(ImageID);
				album.getIconList().add(iconBuf);
            	albumList.add(album);
            	_albumMap.put(id, album);
			}else {
				PhotoAlbum album = _albumMap.get(id);
				album.setCount(album.getCount() + 1);
				StringBuffer iconBuf = new StringBuffer();
				iconBuf.append(IS_PHOTO).append("$").append(ImageDownloader.Scheme.FILE.wrap(filePath));
				iconBuf.append("$").append(fileName);
				iconBuf.append("$").append(filePath);
				iconBuf.append("$").append(fileSize);
				iconBuf.append("$").append(ImageID);
				album.getIconList().add(iconBuf);
			}
        }
        
        cursor.close();
    }  
    /**
     * 获取视频的文件名称、文件路径、文件大小、时长、专辑ID，文件所在专辑的名字
     * 同一专辑ID的文件放在同一个相册中
     */
    public static void createVideoAlbum(Context mContext, ArrayList<PhotoAlbum> albumList)  
    {  
    	// The intent is only used to carry the external video content URI, which is read straight
    	// back and queried.
    	Intent localIntent = new Intent("android.intent.action.PICK", MediaStore.Video.Media.EXTERNAL_CONTENT_URI);  
        Uri localContentURI  = localIntent.getData();  
        
        // The image DATE_ADDED column name is reused for the video query; both tables sort on a
        // column with that name.
        String sortOrder = MediaStore.Images.Media.DATE_ADDED + " desc";// 以加入的时间降序排列
        Cursor cursor = mContext.getContentResolver().query(localContentURI,  
                                         STORE_VIDEOS,  
                                         null,  
                                         null,  
                                         sortOrder);  
       
        while (cursor.moveToNext()) {  
            String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));  
            String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)); 
            int ImageID = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));  
            String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));  
            long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));  
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
            // A bucket already created by the photo pass is reused here, so a folder holding both
            // kinds yields one album whose count covers photos plus videos.
            if (!_albumMap.containsKey(id)) {
            	PhotoAlbum photoAlbum = new PhotoAlbum();
            	photoAlbum.setName(albumName);
            	photoAlbum.setCount(1);
            	StringBuffer iconBuf = new StringBuffer();
            	iconBuf.append(IS_VIDEO).append("$").append(ImageDownloader.Scheme.FILE.wrap(filePath));
            	iconBuf.append("$").append(fileName);
            	iconBuf.append("$").append(filePath);
            	iconBuf.append("$").append(fileSize);
            	// The duration goes between the size and the ID, so for video entries the ID is
            	// the seventh field rather than the sixth.
            	iconBuf.append("$").append(duration);
            	iconBuf.append("$").append(ImageID);
            	photoAlbum.getIconList().add(iconBuf);
            	albumList.add(photoAlbum);
            	_albumMap.put(id, photoAlbum);
			}else {
				PhotoAlbum photoAlbum = _albumMap.get(id);
		        photoAlbum.setCount(photoAlbum.getCount() + 1);
		        StringBuffer iconBuf = new StringBuffer();
		        iconBuf.append(IS_VIDEO).append("$").append(ImageDownloader.Scheme.FILE.wrap(filePath));
		        iconBuf.append("$").append(fileName);
		        iconBuf.append("$").append(filePath);
		        iconBuf.append("$").append(fileSize);
		        iconBuf.append("$").append(duration);
		        iconBuf.append("$").append(ImageID);
		        photoAlbum.getIconList().add(iconBuf);
			}
        }
        cursor.close();
    }
	
    /** 自定义一个可以序列化的相册类 */
	public static class PhotoAlbum implements Serializable {
		
		/**
		 * Serializable so whole albums, including their icon lists, can be written out or passed
		 * between components.
		 */
		private static final long serialVersionUID = 1L;
		private String name;
		private int count;
		/**
		 * Callers add entries to the list returned by getIconList directly, so the list is shared
		 * rather than copied.
		 */
		private ArrayList<StringBuffer> _iconList = new ArrayList<StringBuffer>();
		/**
		 * The create methods never set id, so albums built by this class keep the default 0; the
		 * bucket ID lives only in the map.
		 */
		private int id;
		public PhotoAlbum(){};
		public PhotoAlbum(String name, int count, int id){
			this.id = id;
			this.name = name;
			this.count = count;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public ArrayList<StringBuffer> getIconList() {
			return _iconList;
		}
		public void setIconList(ArrayList<StringBuffer> _iconList) {
			this._iconList = _iconList;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		@Override
		public String toString() {
			return "PhotoAibum [name=" + name + ", count=" + count + ", _iconList=" + _iconList + "]";
		}
	}
}
