/*
 * Posts the app's call and call-message notifications, and plays alert sound or vibration
 * according to the device ringer mode. Call alerts use notification id 100; call-message
 * notifications use id 101 and send their click and dismissal to NotificationBroadcastReceiver.
 * The _mediaPlayer field is shared: createVGCallNotification and createScreenOnCallMsgNotification
 * set it, createNotification rings it again, and clearNotification stops and clears it. System
 * services come from MyApp.app.
 */
package com.yf.qinkeshi.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.ri.VGCallIncomingActivity;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.common.receiver.NotificationBroadcastReceiver;
import com.yf.qinkeshi.domain.VGCallInfo;

public class NotificationUtils {
	/**
	 * Also sent as the notification_id extra of the click and delete broadcasts.
	 */
	public final static int CALL_MSG_NOTIFICATION_ID = 101;
	/**
	 * clearNotification cancels only this id.
	 */
	private static final int VG_CALL_NOTIFICATION_ID = 100;
	private Context _context = MyApp.app;
	private MediaPlayerUtils _mediaPlayer;
	public NotificationUtils(Context context) {
	}

	/**
	 * Sets a notification's sound, vibration and light flags from the ringer mode. Silent clears
	 * sound and vibration, vibrate keeps only default vibration, and normal adds default sound,
	 * vibration and lights.
	 */
	private void setAlarmParams(Notification notification) {
		AudioManager am = (AudioManager) MyApp.app.getSystemService(Context.AUDIO_SERVICE);
		switch (am.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			notification.sound = null;
			notification.vibrate = null;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			notification.sound = null;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			break;
		}
	}
	
	/**
	 * Gives the call alert only: vibration through VibratorUtils in vibrate mode, one non-looping
	 * default notification sound in normal mode, nothing in silent mode. The player is kept so
	 * createNotification can ring it and clearNotification can stop it.
	 */
	public void createVGCallNotification() throws Exception{
		AudioManager am = (AudioManager) MyApp.app.getSystemService(Context.AUDIO_SERVICE);
		switch (am.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			VibratorUtils.startVibrate(new long[]{1000,1000}, true);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			_mediaPlayer = new MediaPlayerUtils(RingtoneManager.TYPE_NOTIFICATION,false);
			_mediaPlayer.ring();
			break;
		}
	}
	
	/**
	 * Rings through _mediaPlayer when createVGCallNotification has set it in normal ringer
	 * mode; otherwise it only posts the notification.
	 */
	public void createNotification(String title, String content, VGCallInfo callInfo) throws Exception {
		NotificationManager nm = (NotificationManager) MyApp.app.getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		Notification.Builder builder = new Notification.Builder(MyApp.app);
		builder.setContentText(content);
		builder.setContentTitle(title);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setTicker(content);
		builder.setAutoCancel(true);
		builder.setWhen(when);
		// The call info travels as parcelable vg_call_info inside the bundle extra vgcall, which
		// VGCallIncomingActivity receives on tap.
		Intent intent = new Intent(_context,VGCallIncomingActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("vg_call_info", callInfo);
		intent.putExtra("vgcall", bundle);
		// FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent for this
		// activity, so a tap carries the latest callInfo.
		builder.setContentIntent(PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
		Notification notification = builder.build();
		// FLAG_NO_CLEAR is added after build, so clear-all leaves the call notification;
		// auto-cancel still removes it when tapped.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		nm.notify(VG_CALL_NOTIFICATION_ID, notification);
		if(_mediaPlayer!=null){
			_mediaPlayer.ring();
		}
	}
	
	/**
	 * 创建屏幕开启状态下通话消息通知
	 */
	public void createScreenOnCallMsgNotification() throws Exception {
		// No notification is posted here. Vibrate and normal modes both use the same short
		// vibration pattern, and normal mode also plays the default notification sound once.
		AudioManager am = (AudioManager) MyApp.app.getSystemService(Context.AUDIO_SERVICE);
		switch (am.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			VibratorUtils.startVibrate(new long[]{250,250,250,250}, false);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			VibratorUtils.startVibrate(new long[]{250,250,250,250}, false);
			// Replaces _mediaPlayer, so a later clearNotification stops this player.
			_mediaPlayer = new MediaPlayerUtils(RingtoneManager.TYPE_NOTIFICATION,false);
			_mediaPlayer.ring();
			break;
		}
	}
	
	/**
	 * 创建屏幕关闭状态下通话消息通知
	 * @param title
	 * @param content
	 * @throws Exception
	 */
	public void createScreenOffCallMsgNotification(String title,String content) throws Exception {
		// Click and dismissal both go to NotificationBroadcastReceiver as different actions
		// carrying id 101.
		Intent clickIntent = new Intent(_context,NotificationBroadcastReceiver.class);
		clickIntent.setAction("notification_clicked");
		clickIntent.putExtra("notification_id", CALL_MSG_NOTIFICATION_ID);
		// Both broadcasts use request code 0 but stay separate pending intents because their
		// actions differ; FLAG_CANCEL_CURRENT replaces an earlier one with the same action.
		PendingIntent clickPendingIntent = PendingIntent.getBroadcast(_context, 0, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		Intent cancelIntent = new Intent(_context,NotificationBroadcastReceiver.class);
		cancelIntent.setAction("notification_cancelled");
		cancelIntent.putExtra("notification_id", CALL_MSG_NOTIFICATION_ID);
		PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(_context, 0, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationManager nm = (NotificationManager) MyApp.app.getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Notification.Builder builder = new Notification.Builder(MyApp.app);
		builder.setContentText(content);
		builder.setContentTitle(title);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setTicker(content);
		builder.setAutoCancel(true);
		builder.setWhen(when);
		// The system plays this sound when the notification is posted; no MediaPlayerUtils is
		// used.
		builder.setSound(alert);
		builder.setContentIntent(clickPendingIntent);
		builder.setDeleteIntent(cancelPendingIntent);
		// Posting again under id 101 replaces the previous call-message notification.
		nm.notify(CALL_MSG_NOTIFICATION_ID, builder.build());
	}
	
	
	/**
	 * Builds the same notification as createScreenOffCallMsgNotification under the same id, so
	 * either one replaces the other.
	 */
	public void createCallMsgNotification(String title,String content) throws Exception {
		Intent clickIntent = new Intent(_context,NotificationBroadcastReceiver.class);
		clickIntent.setAction("notification_clicked");
		clickIntent.putExtra("notification_id", CALL_MSG_NOTIFICATION_ID);
		PendingIntent clickPendingIntent = PendingIntent.getBroadcast(_context, 0, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		Intent cancelIntent = new Intent(_context,NotificationBroadcastReceiver.class);
		cancelIntent.setAction("notification_cancelled");
		cancelIntent.putExtra("notification_id", CALL_MSG_NOTIFICATION_ID);
		PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(_context, 0, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationManager nm = (NotificationManager) MyApp.app.getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Notification.Builder builder = new Notification.Builder(MyApp.app);
		builder.setContentText(content);
		builder.setContentTitle(title);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setTicker(content);
		builder.setAutoCancel(true);
		builder.setWhen(when);
		builder.setSound(alert);
		builder.setContentIntent(clickPendingIntent);
		builder.setDeleteIntent(cancelPendingIntent);
		nm.notify(CALL_MSG_NOTIFICATION_ID, builder.build());
	}
	
	/**
	 * 清除通知
	 * @throws Exception
	 */
	public void clearNotification() throws Exception {
		// Call-message notifications under id 101 stay shown.
		NotificationManager nm = (NotificationManager) MyApp.app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(VG_CALL_NOTIFICATION_ID);
		// The field is set to null after stop, so createNotification does not ring a released
		// player.
		if(_mediaPlayer!=null){
			_mediaPlayer.stop();
			_mediaPlayer = null;
		}
		// Runs in every ringer mode, whether or not vibration was started.
		VibratorUtils.stopVibrate();
	}
}
