/*
 * Groups UI actions for one Context: it plays a fixed recording file through a single reusable
 * MediaPlayer, opens the add-device screen, and publishes a local file list as a sticky EventBus
 * event.
 */
package com.yf.qinkeshi.common;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentManager;

import com.yf.qinkeshi.activity.ri.AddRemoteDeviceActivity;
import com.yf.qinkeshi.domain.MediaFileInfo;
import com.yf.qinkeshi.event.LocalFileListEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class MediaCtrlEventHandler {
	
	 private Context _context;

	    private MediaPlayer _audioPlayer;
	    private static final String file = "/sdcard/data/files/myrecord.3gp";

	    public MediaCtrlEventHandler(Context context) {
	        _context = context;
	    }

	    public void playRecord() {
	        // Any earlier player is released first, so at most one player holds native resources
	        // at a time.
	        if (_audioPlayer != null) {
	            _audioPlayer.release();
	        }
	        _audioPlayer = new MediaPlayer();

	        try {
	            File path = new File(file);
	            _audioPlayer.setDataSource(path.getAbsolutePath());
	            _audioPlayer.prepare();
	        } catch (Exception e) {
	            e.printStackTrace();
	            _audioPlayer.release();
	            _audioPlayer = null;
	            return;
	        }

	        _audioPlayer.start();
	    }

	    public void showAddDevice(FragmentManager fm) {
	        Intent intent = new Intent(_context, AddRemoteDeviceActivity.class);
	        _context.startActivity(intent);
	    }
	    
	    public void showThumbnail(ArrayList<MediaFileInfo> _localFileList) {
	        ArrayList<String> thumbnails = new ArrayList<String>();
	        // An empty list posts nothing, so subscribers keep whatever sticky list was posted
	        // before.
	        if (_localFileList.size() > 0) {
	            for (int i = 0; i < _localFileList.size(); i++)
	            	thumbnails.add(_localFileList.get(i).getFileName());
	            
	            LocalFileListEvent event = new LocalFileListEvent();
		        event.setLocalFileList(_localFileList);
		        
		        // The event is sticky, so a subscriber that registers after this post still
		        // receives the latest list.
		        EventBus.getDefault().postSticky(event);
	        }
	    }
}
