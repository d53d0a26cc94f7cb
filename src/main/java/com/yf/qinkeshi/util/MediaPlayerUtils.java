/*
 * Plays the system default sound of one ringtone category through a single reused MediaPlayer on
 * the notification stream. Call ring to start playback and stop to end it.
 */
package com.yf.qinkeshi.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.yf.qinkeshi.common.MyApp;

public class MediaPlayerUtils {

	private int ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
	private MediaPlayer _mediaPlayer = new MediaPlayer();
	private boolean loop;

	/**
	 * A ringtoneType other than alarm, notification or ringtone is ignored, which keeps the
	 * notification default.
	 */
	public MediaPlayerUtils(int ringtoneType, boolean loop) {
		if (RingtoneManager.TYPE_ALARM == ringtoneType
				|| RingtoneManager.TYPE_NOTIFICATION == ringtoneType
				|| RingtoneManager.TYPE_RINGTONE == ringtoneType) {
			this.ringtoneType = ringtoneType;
		}
		this.loop = loop;
	}
	
	public MediaPlayer ring() throws Exception {
	    _mediaPlayer.reset();
		Uri alert = RingtoneManager.getDefaultUri(ringtoneType);
		_mediaPlayer.setDataSource(MyApp.app, alert);
		final AudioManager audioManager = (AudioManager) MyApp.app
				.getSystemService(Context.AUDIO_SERVICE);
		// When the notification stream volume is zero, the player keeps its data source but is not
		// prepared or started, and it is still returned.
		if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
			_mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			_mediaPlayer.setLooping(loop);
			_mediaPlayer.prepare();
			_mediaPlayer.start();
		}
		return _mediaPlayer;
	}

	public void stop()throws Exception  {
		_mediaPlayer.reset();
		_mediaPlayer.release();
	}
}
