/*
 * Tries to keep the app running in the background. On API 26 and above, each start posts an
 * ongoing, low-importance notification on its own channel and runs the service in the foreground.
 * Below 26, onCreate builds a looping player for a raw audio clip, and each start plays it from a
 * new thread. onStartCommand returns START_STICKY so the system recreates the service after
 * killing it. onDestroy releases the player and starts the service again.
 */
package com.yf.qinkeshi.common.callSystemIntranet.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.MainActivity;

public class KeepLiveMusicService extends Service {

    /**
     * Created in onCreate only below API 26, so it stays null on 26 and above, and again after
     * stopPlayMusic; both helpers check for null before use.
     */
    private MediaPlayer mMediaPlayer;

    Notification notification;

    private static final String TAG = "KeepLiveMusicService";

    /**
     * The channel is registered and the builder is given this same id; on 26 and above a
     * notification only shows on an existing channel.
     */
    private static final String CHANNEL_ID="com.yf.qinkeshi";

    /** A foreground notification's id must not be 0. */
    private static final int NOTIFICATION_ID = 1;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "KeepLiveMusicService---->onCreate,启动服务");

        // This guard matches the else branch of setForegroundService, so the player exists exactly
        // where audio playback is the keep-alive path.
        if (Build.VERSION.SDK_INT < 26) {
            mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.no_notice);

            mMediaPlayer.setLooping(true);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start, including a sticky restart, where the intent may be null; the
        // intent is never read here.
        setForegroundService();

        return START_STICKY;
    }

    /**
     * 设置为前台服务
     */
    @SuppressLint("WrongConstant")
    public void setForegroundService() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 注册NotificationChannel

                String name="亲可视";

                String description = "亲可视内网呼叫系统";

                //重要性
                int importance = NotificationManager.IMPORTANCE_LOW;

                // Re-registering on every start does no harm: creating a channel whose id already
                // exists only updates its name and description.
                NotificationChannel notificationChannel = new NotificationChannel
                        (CHANNEL_ID,name,importance);
                notificationChannel.setDescription(description);

                //设置点击通知栏 跳转的页面
                Intent intent=new Intent(this,MainActivity.class);
                PendingIntent pendingIntent = PendingIntent
                        .getActivity(this, 0, intent, 0);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setWhen(System.currentTimeMillis())
                        .setTicker("亲可视")
                        .setContentTitle("亲可视")
                        .setContentText("亲可视后台运行中...")
                        .setOngoing(true)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(false)
                        .setWhen(System.currentTimeMillis());

                NotificationManager notificationManager = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.createNotificationChannel(notificationChannel);

                // This must come after createNotificationChannel, because the notification refers
                // to CHANNEL_ID. The id is non-zero, as startForeground requires.
                startForeground(NOTIFICATION_ID,builder.build());

            } else {

                // A new thread is spawned on each start; calling start() on a player that is
                // already playing just keeps it playing.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        startPlayMusic();
                    }
                }).start();

            }
        } catch (Exception e) {
            // A failure in channel setup or startForeground is only printed, so the service keeps
            // running without foreground status.
            e.printStackTrace();
        }
    }

    /**
     * 启动后台播放音乐
     */
    private void startPlayMusic() {
        if (null != mMediaPlayer) {
            Log.d(TAG, "启动后台播放音乐");
            mMediaPlayer.start();
        }
    }

    /**
     * 停止后台播放音乐
     */
    private void stopPlayMusic() {
        if (null != mMediaPlayer) {
            Log.d(TAG, "关闭后台播放音乐");
            mMediaPlayer.stop();
            mMediaPlayer.release();
            // Nulling the field after release makes a second call a no-op instead of touching a
            // released player.
            mMediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayMusic();
        // Passing true also removes the ongoing notification.
        stopForeground(true);
        Log.d(TAG, "KeepLiveMusicService---->onCreate,停止服务");
        // Starts the service again straight after destruction, which leads to a fresh onCreate and
        // onStartCommand.
        startService(new Intent(getApplicationContext(), KeepLiveMusicService.class));
    }
}
